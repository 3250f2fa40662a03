/*
 * Stand-in for the app's backend: the REST API behind HttpDispatcher.BASE_URL that keeps the users'
 * accounts, sessions and credits and creates and runs their game servers. It answers the same
 * routes in the same wire format (one line holding a JSON array; errors as a non-200 status with
 * [{"Endpoint Error":N,"Description":"..."}]) and keeps everything in memory, so whatever the app
 * sets is what it reads back. No game server runs: a server is only a record. Billing is never
 * verified (billingPaid says no unless a subclass overrides it), and Facebook / Google sign-in take
 * the sign-in stand-ins' tokens "facebook-token:<email>" and "google-token:<email>".
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendStandIn {

    public static final String HOST = "play.example.net";
    public static final int STARTING_CREDITS = 500;
    public static final int REFER_BONUS = 100;
    public static final int SOCIAL_REWARD = 5;
    public static final int VIDEO_REWARD = 2;
    public static final String RECOMMENDED = " (Recommened)";
    public static final String[] VERSIONS = {"1.1.5" + RECOMMENDED, "1.1.0", "1.0.9"};
    /** On/off settings, in this order: pvp, alwaysDay, userLogin, customRanks, spawnProtection, whitelist. */
    public static final String[] FLAG_PATHS = {"/servers/pvp", "/servers/plugins/alwaysday", "/servers/plugins/login",
            "/servers/plugins/customranks", "/servers/plugins/spawnprotection", "/servers/whitelist"};
    /** Toggle base of each plugin, indexed by the app's MainActivity.PremiumFeatures ordinal. */
    public static final String[] PLUGIN_PATHS = {"/servers/plugins/adminfun", "/servers/alwaysspawn", "/servers/plugins/economy",
            "/servers/plugins/factions", "/servers/plugins/landprotection", "/servers/plugins/modifyranks", "/servers/plugins/playerkits",
            "/servers/plugins/useractions", "/servers/plugins/worldedit", "/servers/plugins/unlimitedworld", "/servers/plugins/unbanitems",
            "/servers/genysis/mobs", "/servers/genysis/nether", "/servers/genysis/redstone", "/servers/genysis/weather",
            "/servers/plugins/slapper", "/servers/plugins/warps", "/servers/plugins/customdomain", "/servers/plugins/itemdisplay",
            "/servers/plugins/statussigns", "/servers/plugins/pvparena", "/servers/console", "/servers/donations/message",
            "/servers/plugins/lightningstrike", "/servers/plugins/vipslots", "/servers/plugins/chatfilter", "/servers/plugins/resetmine",
            "/servers/plugins/morecommands", "/servers/plugins/killrate", "/servers/plugins/basichud", "/servers/plugins/icontrolu",
            "/servers/plugins/healthstats", "/servers/plugins/voiceserver", "/servers/plugins/serverforum", "/servers/plugins/serverlove",
            "/servers/plugins/taptodo", "/servers/plugins/chestlocker", "/servers/plugins/chestshop", "/servers/plugins/clearlagg",
            "/servers/plugins/afkkick", "/servers/plugins/invsee", "/servers/plugins/bloodfx", "/servers/plugins/snowballpearl"};
    /** Price of each plugin; 0 marks the free ones (mobs, nether, redstone, weather, warps, donate message), owned from the start. */
    public static final int[] PLUGIN_PRICES = {1500, 250, 2500, 3000, 2000, 1500, 1000, 1000, 2500, 5000, 1000,
            0, 0, 0, 0, 1500, 0, 5000, 1000, 250, 2000, 3000, 0, 250, 2000, 1000, 1500, 1000, 1000, 250, 1500,
            250, 5000, 4000, 500, 1000, 1000, 2000, 500, 500, 1000, 500, 500};
    public static final int VOICE_SERVER = 32;
    /** Slot amounts the app offers and what each costs a day (the app's own price list). */
    public static final int[] SLOT_STEPS = {5, 10, 15, 20, 25, 30, 35, 40, 60, 80, 100};
    public static final int[] SLOT_COSTS = {10, 27, 46, 75, 100, 150, 215, 269, 350, 538, 750};

    /** Routes that need no session; every other route needs one. */
    private static final String[] OPEN_ROUTES = {"POST /user/create", "POST /session/start", "POST /user/forgotten",
            "POST /user/device/create", "GET /app/version/android/*", "GET /servers/versions"};
    private static final String[] SESSION_ROUTES = {"GET /servers/info", "POST /servers/create", "GET /servers/admindata/*",
            "POST /servers/op/add", "POST /servers/op/remove", "POST /servers/whitelist/add", "POST /servers/whitelist/remove",
            "POST /servers/game/version", "GET /servers/donations/logs", "POST /servers/plugins/purchase", "POST /servers/name",
            "POST /servers/gamemode/change", "POST /servers/maps/type", "POST /servers/slots", "POST /servers/world/set",
            "POST /servers/motd/set", "POST /servers/language/set", "POST /servers/game/spawnprotection/radius",
            "POST /servers/domains/set", "POST /servers/domain/real", "POST /servers/plugins/economy/tax", "POST /users/password/set",
            "POST /servers/game/password/reset", "POST /servers/infractions/unban/player", "POST /servers/infractions/unban/ip",
            "POST /user/key", "POST /servers/wakeup", "POST /servers/reboot", "POST /servers/unsuspend", "POST /servers/resetdata",
            "GET /servers/backup/list/*", "POST /servers/backup/restore", "GET /user/faq", "GET /servers/backend/voice/info",
            "POST /servers/console/reset", "POST /earning/social/facebook", "POST /earning/social/twitter",
            "POST /earning/social/youtube", "POST /earning/social/forum", "POST /earning/video/", "POST /user/credits/purchase"};

    public static class Account {
        public String email, password, referCode, uniqueKey;
        public int credits, dailyUsage, suspended;
        public String language = "eng";
        /** Device names and keys seen at registration and sign-in. */
        public ArrayList<String> devices = new ArrayList<>();
        public String pushToken, pushType;
        /** Social sites whose reward was claimed: facebook, twitter, youtube, forum. */
        public ArrayList<String> claimedRewards = new ArrayList<>();
        public Server server;
    }

    public static class Server {
        public int id, status, port, gamemode, mapType, slots, worlds, spawnRadius, tax, voicePort;
        public String name, ip, motd, language, version, domain, realDomain, rconPassword, voicePassword;
        public boolean pvp, alwaysDay, userLogin, customRanks, spawnProtection, whitelist;
        public ArrayList<String> ops = new ArrayList<>();
        public ArrayList<String> whitelisted = new ArrayList<>();
        /** Per plugin (feature id): 0 not bought, 1 on, 2 bought and off. */
        public int[] pluginStates = new int[PLUGIN_PATHS.length];
        public int[] pluginPrices = new int[PLUGIN_PATHS.length];
        public ArrayList<Backup> backups = new ArrayList<>();
        public ArrayList<Donation> donations = new ArrayList<>();
        /** Requests that only answer success, e.g. "reset password bob", "unban ip 1.2.3.4", "reset data", "restore 9". */
        public ArrayList<String> actions = new ArrayList<>();
    }

    public static class Backup {
        public int id;
        /** Seconds since the epoch. */
        public long timestamp;

        public Backup(int id, long timestamp) {
            this.id = id;
            this.timestamp = timestamp;
        }
    }

    public static class Donation {
        public String username;
        public int credits;

        public Donation(String username, int credits) {
            this.username = username;
            this.credits = credits;
        }
    }

    /** Accounts by lower-cased email. */
    public final HashMap<String, Account> accounts = new HashMap<>();
    /** Live sessions: session key to lower-cased email. */
    public final HashMap<String, String> sessions = new HashMap<>();
    /** Devices from /user/device/create: uuid to device name. */
    public final HashMap<String, String> registeredDevices = new HashMap<>();
    /** Purchase tokens already turned into credits. */
    public final ArrayList<String> creditedTokens = new ArrayList<>();
    public int nextServerId = 1;

    private final int requestedPort;
    private final HashSet<String> routes = new HashSet<>();
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;
    private ExecutorService executor;

    public BackendStandIn(int port) {
        requestedPort = port;
        routes.addAll(Arrays.asList(OPEN_ROUTES));
        routes.addAll(Arrays.asList(SESSION_ROUTES));
        for (String base : FLAG_PATHS) {
            routes.add("POST " + base + "/enable");
            routes.add("POST " + base + "/disable");
        }
        for (String base : PLUGIN_PATHS) {
            routes.add("POST " + base + "/enable");
            routes.add("POST " + base + "/disable");
        }
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", requestedPort), 0);
        executor = Executors.newFixedThreadPool(8);
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
    }

    public void stop() {
        if (server != null)
            server.stop(0);
        if (executor != null)
            executor.shutdownNow();
        server = null;
        executor = null;
    }

    public String url() {
        return "http://127.0.0.1:" + (server != null ? server.getAddress().getPort() : requestedPort);
    }

    public synchronized Account account(String email) {
        return email == null ? null : accounts.get(email.trim().toLowerCase(Locale.ROOT));
    }

    /** Billing is unpaid here; only a test subclass says a purchase was paid. */
    protected boolean billingPaid(String productId, String purchaseToken) {
        return false;
    }

    // ---- HTTP plumbing ----

    static class ApiError extends Exception {
        private static final long serialVersionUID = 1L;
        final int status;
        final int code;

        ApiError(int code, String description) {
            this(400, code, description);
        }

        ApiError(int status, int code, String description) {
            super(description);
            this.status = status;
            this.code = code;
        }
    }

    /** One request: its route, its fields (query and body) and, once authenticated, its account. */
    static class Call {
        String method, path, route;
        HttpExchange exchange;
        HashMap<String, String> params = new HashMap<>();
        Account account;

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        String opt(String key, String fallback) {
            String v = params.get(key);
            return v == null ? fallback : v;
        }

        /** A field that must be present; it may be empty. */
        String raw(String key) throws ApiError {
            String v = params.get(key);
            if (v == null)
                throw new ApiError(8, "Missing field: " + key);
            return v;
        }

        /** A field that must be present and not blank. */
        String str(String key) throws ApiError {
            String v = raw(key);
            if (v.trim().isEmpty())
                throw new ApiError(8, "Please fill in the " + key + ".");
            return v;
        }

        int num(String key, int min, int max) throws ApiError {
            try {
                int n = Integer.parseInt(str(key).trim());
                if (n >= min && n <= max)
                    return n;
            } catch (NumberFormatException ignored) {
            }
            throw new ApiError(8, "Invalid value for " + key + ".");
        }

        Server server() throws ApiError {
            if (account.server == null)
                throw new ApiError(7, "You do not have a server yet, please create one first.");
            return account.server;
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            Call c = new Call();
            c.exchange = exchange;
            c.method = exchange.getRequestMethod();
            c.path = exchange.getRequestURI().getPath();
            parseFields(exchange.getRequestURI().getRawQuery(), c.params);
            parseFields(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), c.params);
            Object result;
            synchronized (this) {
                result = dispatch(c);
            }
            body = (result instanceof JSONArray ? (JSONArray) result : new JSONArray().put(result)).toString();
        } catch (ApiError e) {
            status = e.status;
            body = new JSONArray().put(obj("Endpoint Error", e.code, "Description", e.getMessage())).toString();
        } catch (Exception e) {
            status = 500;
            body = new JSONArray().put(obj("Endpoint Error", 0, "Description", "Internal error: " + e)).toString();
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        // Length 0: the answer is sent chunked, with no Content-Length.
        exchange.sendResponseHeaders(status, 0);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** Form fields: key=value pairs joined by '&', each part URL-encoded in UTF-8. */
    static void parseFields(String text, HashMap<String, String> into) {
        if (text == null || text.isEmpty())
            return;
        for (String piece : text.split("&")) {
            int eq = piece.indexOf('=');
            if (eq > 0)
                into.put(URLDecoder.decode(piece.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(piece.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private Object dispatch(Call c) throws Exception {
        c.route = c.method + " " + c.path;
        int slash = c.path.lastIndexOf('/');
        if (!routes.contains(c.route) && slash > 0)
            c.route = c.method + " " + c.path.substring(0, slash + 1) + "*";
        if (!routes.contains(c.route))
            throw new ApiError(404, 1, "Unknown route");
        if (!Arrays.asList(OPEN_ROUTES).contains(c.route)) {
            Account a = account(sessions.get(c.header("X-Authentication")));
            String uuid = c.header("uuid");
            if (a == null || uuid == null || !uuid.trim().equalsIgnoreCase(a.email))
                throw new ApiError(2, "Your session has expired, please sign in again");
            c.account = a;
        }
        return route(c);
    }

    static JSONObject obj(Object... keysAndValues) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2)
                o.put((String) keysAndValues[i], keysAndValues[i + 1]);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o;
    }

    static JSONObject ok() {
        return obj("result", "success");
    }

    private String randomText(int length, String alphabet) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++)
            sb.append(alphabet.charAt(random.nextInt(alphabet.length())));
        return sb.toString();
    }

    private String token(int length) {
        return randomText(length, "abcdefghijklmnopqrstuvwxyz0123456789");
    }

    // ---- the model ----

    private Account byReferCode(String code) {
        for (Account a : accounts.values())
            if (a.referCode.equalsIgnoreCase(code.trim()))
                return a;
        return null;
    }

    private Server newServer() {
        Server s = new Server();
        s.id = nextServerId++;
        s.status = 1;
        s.name = "My Server";
        s.ip = HOST;
        s.port = 19132 + s.id;
        s.pvp = true;
        s.spawnProtection = true;
        s.slots = 10;
        s.worlds = 1;
        s.motd = "Server made with gamehost.example";
        s.language = "eng";
        s.version = VERSIONS[0].replace(RECOMMENDED, "");
        s.spawnRadius = 16;
        for (int i = 0; i < PLUGIN_PRICES.length; i++) {
            s.pluginPrices[i] = PLUGIN_PRICES[i];
            s.pluginStates[i] = PLUGIN_PRICES[i] == 0 ? 2 : 0;
        }
        s.rconPassword = token(10);
        s.voicePort = 9987 + s.id;
        s.voicePassword = token(10);
        return s;
    }

    /** Daily cost of a server: its slots by the app's price list, plus 10 a world once it has two or more. */
    public static int dailyCost(Server s) {
        int cost = s.worlds > 1 ? s.worlds * 10 : 0;
        for (int i = 0; i < SLOT_STEPS.length; i++)
            if (SLOT_STEPS[i] == s.slots)
                cost += SLOT_COSTS[i];
        return cost;
    }

    private JSONObject serverInfo(Account a) {
        // Without a server every field is still sent, empty, with status 0.
        Server s = a.server != null ? a.server : new Server();
        JSONArray plugins = new JSONArray();
        for (int i = 0; i < s.pluginStates.length; i++)
            plugins.put(obj("state", s.pluginStates[i], "cost", s.pluginPrices[i]));
        return obj("id", s.id, "status", s.status, "registered", a.server != null, "ip", s.ip, "port", s.port, "name", s.name,
                "gamemode", s.gamemode, "map_type", s.mapType, "spawn_protection", s.spawnProtection, "slots", s.slots,
                "worlds", s.worlds, "pvp", s.pvp, "always_day", s.alwaysDay, "user_login", s.userLogin,
                "custom_ranks", s.customRanks, "whitelist", s.whitelist, "credits", a.credits, "daily_usage", a.dailyUsage,
                "admins", new JSONArray(s.ops), "whitelisted", new JSONArray(s.whitelisted), "plugins", plugins,
                "spawn_radius", s.spawnRadius, "language", s.language, "motd", s.motd, "version", s.version,
                "refer_code", a.referCode, "server_suspended", a.suspended, "rcon_pass", s.rconPassword);
    }

    /** An on/off route: base is the path before /enable or /disable. */
    private Object toggle(Call c, String base, boolean on) throws ApiError {
        Server s = c.server();
        int flag = Arrays.asList(FLAG_PATHS).indexOf(base);
        if (flag == 0) s.pvp = on;
        if (flag == 1) s.alwaysDay = on;
        if (flag == 2) s.userLogin = on;
        if (flag == 3) s.customRanks = on;
        if (flag == 4) s.spawnProtection = on;
        if (flag == 5) s.whitelist = on;
        if (flag < 0) {
            int feature = Arrays.asList(PLUGIN_PATHS).indexOf(base);
            if (s.pluginStates[feature] == 0)
                throw new ApiError(9, "You have not purchased this plugin.");
            s.pluginStates[feature] = on ? 1 : 2;
        }
        return ok();
    }

    // ---- routes ----

    private Object route(Call c) throws Exception {
        if (c.route.endsWith("/enable") || c.route.endsWith("/disable"))
            return toggle(c, c.path.substring(0, c.path.lastIndexOf('/')), c.route.endsWith("/enable"));
        Account a = c.account;
        switch (c.route) {
            case "POST /user/create": {
                String email = c.str("email").trim();
                if (!email.contains("@"))
                    throw new ApiError(8, "Please enter a valid email address.");
                if (account(email) != null)
                    throw new ApiError(5, "That email address is already registered.");
                a = new Account();
                a.email = email;
                a.password = c.str("password");
                a.credits = STARTING_CREDITS;
                do {
                    a.referCode = randomText(6, "ABCDEFGHJKLMNPQRSTUVWXYZ23456789");
                } while (byReferCode(a.referCode) != null);
                a.uniqueKey = c.opt("unique_key", token(16));
                a.language = c.opt("language", "eng");
                if (!c.opt("device", "").isEmpty())
                    a.devices.add(c.opt("device", ""));
                Account referrer = byReferCode(c.opt("referCode", ""));
                if (referrer != null) {
                    referrer.credits += REFER_BONUS;
                    a.credits += REFER_BONUS;
                }
                accounts.put(email.toLowerCase(Locale.ROOT), a);
                return obj("result", "success", "credit", a.credits);
            }
            case "POST /session/start": {
                String type = c.opt("type", "1");
                if (type.equals("2") || type.equals("3")) {
                    String token = c.opt(type.equals("2") ? "access_token" : "id_token", "");
                    String prefix = type.equals("2") ? "facebook-token:" : "google-token:";
                    a = token.startsWith(prefix) ? account(token.substring(prefix.length())) : null;
                    if (a == null)
                        throw new ApiError(4, "No account is linked to that sign-in, please register.");
                } else if (type.equals("1")) {
                    a = account(c.opt("email", ""));
                    if (a == null || !a.password.equals(c.opt("password", "")))
                        throw new ApiError(3, "Wrong email or password.");
                } else {
                    throw new ApiError(8, "Unknown sign-in type.");
                }
                a.language = c.opt("language", a.language);
                String device = c.opt("device_key", "");
                if (!device.isEmpty() && !a.devices.contains(device))
                    a.devices.add(device);
                String key = token(32);
                sessions.put(key, a.email.toLowerCase(Locale.ROOT));
                return obj("session_key", key, "credits", a.credits, "daily_usage", a.dailyUsage, "server_suspended", a.suspended,
                        "refer_code", a.referCode, "fb_id", a.email, "unique_key", a.uniqueKey);
            }
            case "POST /user/forgotten":
                if (account(c.opt("input", "")) == null)
                    throw new ApiError(6, "No account uses that email address.");
                return ok();
            case "POST /user/device/create":
                registeredDevices.put(c.str("uuid"), c.opt("device", ""));
                return ok();
            case "GET /app/version/android/*":
                return obj("lockUpgrade", false, "updateToSend", "New: server backups, voice servers and more plugins.", "currentVersion", 1);
            case "GET /servers/versions":
                return obj("versions", new JSONArray(Arrays.asList(VERSIONS)));
            case "GET /servers/info":
                return serverInfo(a);
            case "POST /servers/create":
                if (a.server != null && a.server.status != 4 && !"lolcats".equals(c.opt("lolcats", "")))
                    throw new ApiError(12, "You already have a server.");
                a.server = newServer();
                a.dailyUsage = dailyCost(a.server);
                return ok();
            case "GET /servers/admindata/*": {
                JSONArray list = new JSONArray();
                for (String name : c.server().ops)
                    list.put(obj("username", name, "type", 0));
                for (String name : c.server().whitelisted)
                    list.put(obj("username", name, "type", 1));
                return list;
            }
            case "POST /servers/op/add":
                if (!c.server().ops.contains(c.str("name")))
                    c.server().ops.add(c.str("name"));
                return ok();
            case "POST /servers/op/remove":
                c.server().ops.remove(c.str("name"));
                return ok();
            case "POST /servers/whitelist/add":
                if (!c.server().whitelisted.contains(c.str("username")))
                    c.server().whitelisted.add(c.str("username"));
                return ok();
            case "POST /servers/whitelist/remove":
                c.server().whitelisted.remove(c.str("username"));
                return ok();
            case "POST /servers/game/version":
                for (String v : VERSIONS) {
                    if (v.replace(RECOMMENDED, "").equals(c.str("version").trim())) {
                        c.server().version = c.str("version").trim();
                        return ok();
                    }
                }
                throw new ApiError(8, "That version is not available.");
            case "GET /servers/donations/logs": {
                if (c.server().donations.isEmpty())
                    throw new ApiError(34, "No donations found.");
                JSONArray list = new JSONArray();
                for (Donation d : c.server().donations)
                    list.put(obj("username", d.username, "credits", d.credits));
                return list;
            }
            case "POST /servers/plugins/purchase": {
                Server s = c.server();
                int feature = c.num("featureId", 0, PLUGIN_PATHS.length - 1);
                if (s.pluginStates[feature] != 0)
                    throw new ApiError(10, "You have already purchased this plugin.");
                if (a.credits < s.pluginPrices[feature])
                    throw new ApiError(11, "You do not have enough credits to purchase this plugin.");
                a.credits -= s.pluginPrices[feature];
                s.pluginStates[feature] = 2;
                return ok();
            }
            case "POST /servers/name":
                c.server().name = c.str("name");
                return ok();
            case "POST /servers/gamemode/change":
                c.server().gamemode = c.num("mode", 0, 2);
                return ok();
            case "POST /servers/maps/type":
                c.server().mapType = c.num("mapType", 0, 1);
                return ok();
            case "POST /servers/slots": {
                int slots = c.num("slots", 1, 1000);
                if (Arrays.binarySearch(SLOT_STEPS, slots) < 0)
                    throw new ApiError(8, "That slot amount is not available.");
                c.server().slots = slots;
                a.dailyUsage = dailyCost(c.server());
                return ok();
            }
            case "POST /servers/world/set":
                c.server().worlds = c.num("world", 1, 8);
                a.dailyUsage = dailyCost(c.server());
                return ok();
            case "POST /servers/motd/set":
                c.server().motd = c.raw("motd");
                return ok();
            case "POST /servers/language/set":
                c.server().language = c.str("language").trim();
                return ok();
            case "POST /servers/game/spawnprotection/radius":
                c.server().spawnRadius = c.num("radius", 0, 10000);
                return ok();
            case "POST /servers/domains/set":
                c.server().domain = c.str("domain").trim();
                return ok();
            case "POST /servers/domain/real":
                c.server().realDomain = c.str("domain").trim();
                return ok();
            case "POST /servers/plugins/economy/tax":
                c.server().tax = c.num("tax", 0, 100);
                return ok();
            case "POST /users/password/set":
                a.password = c.str("password");
                return ok();
            case "POST /servers/game/password/reset":
                c.server().actions.add("reset password " + c.str("username"));
                return ok();
            case "POST /servers/infractions/unban/player":
                c.server().actions.add("unban player " + c.str("username"));
                return ok();
            case "POST /servers/infractions/unban/ip":
                c.server().actions.add("unban ip " + c.str("ip"));
                return ok();
            case "POST /user/key":
                a.pushToken = c.str("token");
                a.pushType = c.opt("type", null);
                return ok();
            case "POST /servers/wakeup":
                if (c.server().status != 2)
                    throw new ApiError(13, "Your server is not asleep.");
                c.server().status = 1;
                return ok();
            case "POST /servers/reboot":
                if (c.server().status == 3)
                    throw new ApiError(13, "Your server is suspended, please unsuspend it first.");
                if (c.server().status == 4)
                    throw new ApiError(13, "Your server has been removed, please create a new one.");
                c.server().status = 1;
                return ok();
            case "POST /servers/unsuspend":
                if (c.server().status != 3 && a.suspended == 0)
                    throw new ApiError(13, "Your server is not suspended.");
                if (a.credits < a.dailyUsage)
                    throw new ApiError(14, "You need at least " + a.dailyUsage + " credits (one day of use) to unsuspend your server.");
                c.server().status = 1;
                a.suspended = 0;
                return ok();
            case "POST /servers/resetdata": {
                int status = c.server().status;
                if (status != 1 && status != 5 && status != 6)
                    throw new ApiError(13, "Your server must be online to reset its data.");
                c.server().actions.add("reset data");
                return ok();
            }
            case "GET /servers/backup/list/*": {
                JSONArray list = new JSONArray();
                for (Backup b : c.server().backups)
                    list.put(obj("id", b.id, "timestamp", b.timestamp));
                return list;
            }
            case "POST /servers/backup/restore": {
                int id = c.num("id", Integer.MIN_VALUE, Integer.MAX_VALUE);
                for (Backup b : c.server().backups)
                    if (b.id == id) {
                        c.server().actions.add("restore " + id);
                        return ok();
                    }
                throw new ApiError(15, "That backup could not be found.");
            }
            case "GET /user/faq":
                return new JSONArray()
                        .put(obj("question", "How do I join my server?", "answer", "In Minecraft PE open Play, then Servers, add a server and enter the address and port shown on the main screen."))
                        .put(obj("question", "What are credits?", "answer", "Credits pay for your server. Each day its slots and worlds use some credits, and each plugin costs a one-time amount."))
                        .put(obj("question", "How do I get more credits?", "answer", "Buy them on the Get Credits screen, or earn them by watching videos and following us on social media."))
                        .put(obj("question", "Why is my server asleep?", "answer", "A server nobody plays on goes to sleep. Press Wake Up on the main screen and it is back in a moment."));
            case "GET /servers/backend/voice/info":
                if (c.server().pluginStates[VOICE_SERVER] != 1)
                    throw new ApiError(16, "Your voice server is not enabled.");
                return obj("port", c.server().voicePort, "password", c.server().voicePassword);
            case "POST /servers/console/reset":
                c.server().rconPassword = token(10);
                return ok();
            case "POST /earning/social/facebook":
            case "POST /earning/social/twitter":
            case "POST /earning/social/youtube":
            case "POST /earning/social/forum": {
                String site = c.path.substring(c.path.lastIndexOf('/') + 1);
                if (a.claimedRewards.contains(site))
                    throw new ApiError(17, "You have already claimed this reward.");
                a.claimedRewards.add(site);
                a.credits += SOCIAL_REWARD;
                return ok();
            }
            case "POST /earning/video/":
                a.credits += VIDEO_REWARD;
                return ok();
            case "POST /user/credits/purchase": {
                String product = c.str("product_id");
                String token = c.str("purchase_token");
                if (!billingPaid(product, token))
                    throw new ApiError(23, "This purchase could not be verified.");
                if (creditedTokens.contains(token))
                    throw new ApiError(24, "This purchase has already been verified.");
                Matcher m = Pattern.compile("buy_(\\d{1,9})_credits$").matcher(product);
                if (!m.find())
                    throw new ApiError(25, "Unknown product.");
                creditedTokens.add(token);
                a.credits += Integer.parseInt(m.group(1));
                return ok();
            }
            default:
                throw new ApiError(404, 1, "Unknown route");
        }
    }
}
