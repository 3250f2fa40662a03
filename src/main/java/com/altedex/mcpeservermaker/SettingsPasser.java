/*
 * Serializable bundle of one server's settings, passed between activities as the "settings" intent
 * extra and sent back in results. Every field is public and mutable. The only constructor assigns
 * all of the fields from its arguments, so the initial values written on the fields are always
 * overwritten when an instance is built.
 */
package com.altedex.mcpeservermaker;

import java.io.Serializable;
import java.util.ArrayList;

public class SettingsPasser implements Serializable {

    public int serverId;
    public short serverStatus;
    public boolean registered;
    public String serverIP = "gamehost.example";
    public int port;
    public String serverName = "No Server Found!";
    /**
     * Stays null unless the caller passes a list; readers must handle null.
     */
    public ArrayList<String> admins = null;
    public String gamemode = "None Selected";
    public boolean mapType;
    public boolean spawnProtection;
    public ArrayList<String> whitelistedPlayers = null;
    public int numberOfSlots;
    public boolean pvp = false;
    public boolean alwaysDay = false;
    public boolean userLogin = false;
    public boolean customRanks = false;
    public int userCredits = 0;
    public int dailyCredits = 0;
    public boolean whitelist = false;
    /**
     * Serialization of the whole object requires these elements to be serializable as well.
     */
    public MainActivity.PremiumFeatures[] premiumFeatures;
    public int spawnRadius = 0;
    public String language = "English";
    public String motd = "Server made with gamehost.example";
    public String version;
    public String referalCode = "N/A";
    public int server_suspended = 0;
    /**
     * The lists are raw ArrayList parameters stored by reference, so later changes to the caller's
     * lists show up here and no element type is checked. Argument order must match the field order
     * exactly, because several neighbouring parameters share a type and a swap still compiles.
     */
    public SettingsPasser(int serverId, short serverStatus, boolean registered, String serverIP, int port, String serverName, ArrayList admins, String gamemode, boolean mapType, boolean spawnProtection, ArrayList whitelistedPlayers, int numberOfSlots, boolean pvp, boolean alwaysDay, boolean userLogin, boolean customRanks, int userCredits, int dailyCredits, boolean whitelist, MainActivity.PremiumFeatures[] premiumFeatures, int spawnRadius, String language, String motd, String version, String referalCode, int server_suspended){
        this.serverId = serverId;
        this.serverStatus = serverStatus;
        this.registered = registered;
        this.serverIP = serverIP;
        this.port = port;
        this.serverName = serverName;
        this.admins = admins;
        this.gamemode = gamemode;
        this.mapType = mapType;
        this.spawnProtection = spawnProtection;
        this.whitelistedPlayers = whitelistedPlayers;
        this.numberOfSlots = numberOfSlots;
        this.pvp = pvp;
        this.alwaysDay = alwaysDay;
        this.userLogin = userLogin;
        this.customRanks = customRanks;
        this.userCredits = userCredits;
        this.dailyCredits = dailyCredits;
        this.whitelist = whitelist;
        this.premiumFeatures = premiumFeatures;
        this.spawnRadius = spawnRadius;
        this.language = language;
        this.motd = motd;
        this.version = version;
        this.referalCode = referalCode;
        this.server_suspended = server_suspended;
    }
}
