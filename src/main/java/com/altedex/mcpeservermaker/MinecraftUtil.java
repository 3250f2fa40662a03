/*
 * Reads and rewrites the game's external server list, a text file of lines
 * "number:name:address:port", and checks for, restarts and launches the installed game package.
 * addServer reads the current entries through getSavedServers, then truncates the file and writes
 * the new server first, followed by the old ones, leaving out any whose address and port match the
 * new server or an entry already kept. One shared static instance is exposed; the class keeps no
 * per-instance state.
 */
package com.altedex.mcpeservermaker;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MinecraftUtil {
    public static MinecraftUtil instance = new MinecraftUtil();
    private static final String MINECRAFT_EXTERNAL_SERVERS_FILE = Environment.getExternalStorageDirectory().getAbsolutePath() + "/games/com.mojang/minecraftpe/external_servers.txt";
    /**
     * Returns LoadedServer objects as an Object array. Lines that do not split into at least four
     * fields, or whose number or port is not an integer, are skipped by the catch; extra fields
     * are ignored, so a name containing a colon shifts the fields and that line is dropped.
     */
    private Object[] getSavedServers() throws IOException {
        List<LoadedServer> servers = new ArrayList<LoadedServer>();
        File externalServers = new File(MINECRAFT_EXTERNAL_SERVERS_FILE);
        if(externalServers.exists())
            if(MainActivity.DEBUG_ON) System.out.println("Found file for reading....!");
        BufferedReader reader = new BufferedReader(new FileReader(externalServers));
        String allLine;
        while((allLine = reader.readLine()) != null){
            try{
                String[] data = allLine.split(":");
                int serverNumber = Integer.parseInt(data[0]);
                String serverName = data[1];
                String serverAddress = data[2];
                int portNumber = Integer.parseInt(data[3]);
                servers.add(new LoadedServer(serverNumber, serverName, serverAddress, portNumber));
                if(MainActivity.DEBUG_ON) System.out.println("Loaded server " + serverNumber + " " + serverName + " " + serverAddress + " " + portNumber);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        reader.close();
        return servers.toArray();
    }
    public boolean addServer(String serverName, String serverIP, int serverPort){
        try{
            File f = new File(MINECRAFT_EXTERNAL_SERVERS_FILE);
            // The file is created first so getSavedServers can open it even on first use.
            if(!f.exists()) f.createNewFile();
            List<String> loadedServers = new ArrayList<String>();
            // Existing entries must be read before the FileWriter opens the file, because opening
            // it truncates the contents.
            Object[] objects = getSavedServers();
            BufferedWriter fileWriter = new BufferedWriter(new FileWriter(f));
            // The new server is numbered one past the old count while old entries are renumbered
            // from 1, e.g. with two saved servers the file becomes "3:new…", "1:…", "2:…"; skipped
            // duplicates leave gaps.
            fileWriter.write((objects.length + 1) + ":" + serverName + ":" + serverIP + ":" + serverPort);
            fileWriter.newLine();
            for(int a = 0; a < objects.length; a++){
                LoadedServer server = (LoadedServer)objects[a];
                String serverString = (a+1) + ":" + server.getName() + ":" + server.getIP() + ":" + server.getPort();
                // An entry is dropped when its address and port equal the new server's, or when an
                // earlier kept entry had the same address and port.
                boolean alreadyLoaded = (server.getIP().equals(serverIP) && server.getPort() == (serverPort));
                if(!alreadyLoaded && !loadedServers.contains(server.getIP()+":"+server.getPort())){
                    fileWriter.write(serverString);
                    fileWriter.flush();
                    fileWriter.newLine();
                    loadedServers.add(server.getIP()+":"+server.getPort());
                    if(MainActivity.DEBUG_ON) System.out.println("Loaded " + server.getName() + " " + server.getIP() + " " + server.getPort());
                }
            }
            loadedServers.clear();
            fileWriter.close();
            // Returns true after a full rewrite and false when any step throws, in which case the
            // file may already be truncated.
            return true;
        } catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }
    /**
     * getPackageInfo throws NameNotFoundException when the package is not installed, which maps to
     * false.
     */
    public boolean checkMCPE(Activity activity){
        PackageManager pm = activity.getPackageManager();
        try{
            pm.getPackageInfo("com.mojang.minecraftpe", PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
    /**
     * Kills the game's background processes and then starts its launch intent; any failure, such
     * as a null intent when the package is missing, is only printed.
     */
    public void exitOtherMCS(Activity activity){
        PackageManager pm = activity.getPackageManager();
        try{
            Intent intent = pm.getLaunchIntentForPackage("com.mojang.minecraftpe");
            ActivityManager mngr = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            mngr.killBackgroundProcesses("com.mojang.minecraftpe");
            activity.startActivity(intent);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Same kill-then-launch sequence, but reports success as true and any thrown exception as
     * false.
     */
    public boolean launchMCPE(Activity activity){
        PackageManager pm = activity.getPackageManager();
        try {
            Intent intent = pm.getLaunchIntentForPackage("com.mojang.minecraftpe");
            ActivityManager mngr = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            mngr.killBackgroundProcesses("com.mojang.minecraftpe");
            activity.startActivity(intent);
            return true;
        } catch(Exception e){
            e.printStackTrace();
        }
        return false;
    }
}
