package com.altedex.mcpeservermaker;

/**
 * One entry of the game's external server list, as read by MinecraftUtil.
 */
public class LoadedServer {

    private int number;
    private String name;
    private String ip;
    private int port;

    public LoadedServer(int number, String name, String ip, int port) {
        this.number = number;
        this.name = name;
        this.ip = ip;
        this.port = port;
    }

    public String getName() {
        return name;
    }

    public String getIP() {
        return ip;
    }

    public int getPort() {
        return port;
    }
}
