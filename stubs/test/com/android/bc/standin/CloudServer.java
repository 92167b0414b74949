// Stand-in for the maker's account, cloud-video and push servers, which can't be reached here.
package com.android.bc.standin;

import com.android.bc.URLRequest.client.HttpClientFactory;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;

/**
 * A small HTTP server that keeps accounts, tokens, devices, cloud plans and cloud videos in memory
 * and answers the requests the app makes to its account, cloud, push and web servers.
 *
 * start() listens on 127.0.0.1 and sets the system property that HttpClientFactory reads, so every
 * request to a vendor host comes here, with the host's first label in front of the path
 * ("https://apis.vendor.example/v1.0/users/" becomes "/apis/v1.0/users/"). Pictures and videos
 * are given out with this server's own address, since image loaders and video views fetch them
 * without the app's HTTP client.
 *
 * Verification codes (SMS and mail) are always {@link #VERIFY_CODE}. A phone number that logs in
 * with a code for the first time gets a new account. Errors answer like the real servers:
 * {"error":{"code","symbol","message"}}; a wrong password is refused with code 8200.
 */
public class CloudServer {
    public static final String VERIFY_CODE = "123456";

    private static final String ACCOUNT_PREFIX = "/apis/v1.0";
    private static final long DAY_S = 24 * 3600L;

    private final Gson mGson = new Gson();
    private HttpServer mServer;
    private String mBaseUrl;

    private long mNextId = 1000;
    private long mNextVerifyId = 5_000_000_000L;
    private final Map<Long, Account> mAccounts = new LinkedHashMap<>();
    private final Map<String, Long> mTokens = new HashMap<>();
    private final Map<String, Long> mRefreshTokens = new HashMap<>();
    private final Map<String, Verification> mVerifications = new HashMap<>();
    private final Map<Long, Video> mVideos = new LinkedHashMap<>();
    private final Map<String, String> mDeviceProfiles = new HashMap<>();
    private final Map<String, String> mPushSounds = new HashMap<>();
    private final Map<String, byte[]> mFiles = new HashMap<>();
    /** The newest firmware version for a device, by uid. */
    private final Map<String, String> mRoms = new HashMap<>();
    private String mLastVerifyCode;

    // ---------------------------------------------------------------------------------------------
    // The model

    public static class Account {
        public long id;
        public String account;
        public String password;
        public String nickName = "";
        public String email = "";
        public String emailStatus = "none";
        public String phone;
        public String avatarUrl;
        public Plan plan;
        /**
         * Devices by uid, in the order they were bound.
         */
        public final Map<String, Device> devices = new LinkedHashMap<>();
    }

    public static class Device {
        public String uid;
        public String title;
        public String model = "";
        public String type = "IPC";
        public String status = "associated";
        public long associatedAt;
        public long createdAt;
        public long modifiedAt;
        public String streamType = "auto";
        public int googleHomeEnabled;
        public int googleHomeFeatures = 1;
        public int alexaEnabled;
        public int alexaFeatures = 1;
        public boolean smartHomeEnabled;
        /**
         * For a device shared with the account: the owner's id and what it may do.
         */
        public Long sharedBy;
        public List<String> permissions;
    }

    public static class Plan {
        public int id;
        public long planId;
        public String status = "active";
        public long capacity;
        public int deviceQuantity;
        public long createdAt;
        public long expiredAt;
        public int lifetime;
        public final List<String> devices = new ArrayList<>();
    }

    public static class Video {
        public long id;
        public long ownerId;
        public String uid;
        public String title;
        public long createdAt;
        public long duration;
        public long size;
        public long expireAt;
    }

    private static class Verification {
        String id;
        String code;
        String subject;
        long accountId;
    }

    // ---------------------------------------------------------------------------------------------
    // Start and stop

    /**
     * Starts on a free port and points the app's base URLs here.
     */
    public static CloudServer start() throws IOException {
        return start(0);
    }

    public static CloudServer start(int port) throws IOException {
        CloudServer server = new CloudServer();
        server.mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.mServer.createContext("/", server::handle);
        server.mServer.setExecutor(Executors.newCachedThreadPool());
        server.mServer.start();
        server.mBaseUrl = "http://127.0.0.1:" + server.mServer.getAddress().getPort();
        System.setProperty(HttpClientFactory.SERVER_PROPERTY, server.mBaseUrl);
        return server;
    }

    public void stop() {
        System.clearProperty(HttpClientFactory.SERVER_PROPERTY);
        if (mServer != null) {
            mServer.stop(0);
        }
    }

    public String getUrl() {
        return mBaseUrl;
    }

    // ---------------------------------------------------------------------------------------------
    // Setting up state (for tests and the device stand-in)

    /**
     * An account that logs in with e-mail and password; the address counts as verified.
     */
    public synchronized Account addAccount(String email, String password, String nickName) {
        Account account = newAccount(email);
        account.password = password;
        account.email = email;
        account.emailStatus = "verified";
        account.nickName = nickName == null ? "" : nickName;
        return account;
    }

    /**
     * An account that logs in with a phone number ("86-13800000000") and a code.
     */
    public synchronized Account addPhoneAccount(String phone) {
        Account account = newAccount(phone);
        account.phone = phone;
        return account;
    }

    public synchronized Account getAccount(String name) {
        for (Account account : mAccounts.values()) {
            if (name.equalsIgnoreCase(account.account) || name.equalsIgnoreCase(account.email)
                    || name.equalsIgnoreCase(account.phone)) {
                return account;
            }
        }
        return null;
    }

    /**
     * Binds a device to an account, as the device does when the app binds it.
     */
    public synchronized Device bindDevice(String accountName, String uid, String title, String model) {
        Account account = getAccount(accountName);
        if (account == null) {
            throw new IllegalArgumentException("no account " + accountName);
        }
        return bindDevice(account, uid, title, model);
    }

    /**
     * Shares an owner's device with another account; permissions from "preview", "playback",
     * "talk", "ptz", "push", "cloud_video".
     */
    public synchronized void shareDevice(String ownerName, String toName, String uid, String... permissions) {
        Account owner = getAccount(ownerName);
        Account to = getAccount(toName);
        Device ownDevice = owner == null ? null : owner.devices.get(uid);
        if (ownDevice == null || to == null) {
            throw new IllegalArgumentException("no device " + uid + " of " + ownerName + " or no " + toName);
        }
        Device shared = bindDevice(to, uid, ownDevice.title, ownDevice.model);
        shared.sharedBy = owner.id;
        shared.permissions = new ArrayList<>(java.util.Arrays.asList(permissions));
    }

    /**
     * Gives an account a cloud plan, as a paid purchase in the shop would; only tests call it.
     */
    public synchronized Plan activatePlan(String accountName, int deviceQuantity, long capacityBytes, int days) {
        Account account = getAccount(accountName);
        if (account == null) {
            throw new IllegalArgumentException("no account " + accountName);
        }
        return activatePlan(account, deviceQuantity, capacityBytes, days);
    }

    /**
     * A cloud video of the device, recorded at createdAt (UTC seconds), with a small file behind
     * it. The owner is the account the device is bound to.
     */
    public synchronized Video addVideo(String accountName, String uid, String title, long createdAt, long duration) {
        Account account = getAccount(accountName);
        if (account == null) {
            throw new IllegalArgumentException("no account " + accountName);
        }
        Video video = new Video();
        video.id = mNextId++;
        video.ownerId = account.id;
        video.uid = uid;
        video.title = title;
        video.createdAt = createdAt;
        video.duration = duration;
        byte[] content = ("stand-in video " + video.id + " of " + uid).getBytes(StandardCharsets.UTF_8);
        video.size = content.length;
        video.expireAt = createdAt + 30 * DAY_S;
        mFiles.put("/files/video/" + video.id + ".mp4", content);
        mVideos.put(video.id, video);
        return video;
    }

    /**
     * A newer firmware for the device, as the maker publishes one; its file is served here.
     */
    public synchronized void addRom(String uid, String version) {
        mRoms.put(uid.toUpperCase(Locale.US), version);
        mFiles.put("/files/rom/" + uid.toUpperCase(Locale.US) + "_" + version + ".pak",
                ("stand-in firmware " + version + " of " + uid).getBytes(StandardCharsets.UTF_8));
    }

    public synchronized String getLastVerifyCode() {
        return mLastVerifyCode;
    }

    public synchronized List<Video> getVideos() {
        return new ArrayList<>(mVideos.values());
    }

    private Account newAccount(String name) {
        Account account = new Account();
        account.id = mNextId++;
        account.account = name;
        mAccounts.put(account.id, account);
        return account;
    }

    private Device bindDevice(Account account, String uid, String title, String model) {
        Device device = account.devices.get(uid);
        if (device == null) {
            device = new Device();
            device.uid = uid;
            device.createdAt = nowS();
            account.devices.put(uid, device);
        }
        device.title = title == null ? uid : title;
        device.model = model == null ? "" : model;
        device.status = "associated";
        device.associatedAt = nowS();
        device.modifiedAt = nowS();
        return device;
    }

    private Plan activatePlan(Account account, int deviceQuantity, long capacityBytes, int days) {
        Plan plan = new Plan();
        plan.id = (int) mNextId++;
        plan.planId = mNextId++;
        plan.capacity = capacityBytes;
        plan.deviceQuantity = deviceQuantity;
        plan.lifetime = days;
        plan.createdAt = System.currentTimeMillis();
        plan.expiredAt = plan.createdAt + days * DAY_S * 1000L;
        if (account.plan != null) {
            plan.devices.addAll(account.plan.devices);
        }
        account.plan = plan;
        return plan;
    }

    private static long nowS() {
        return System.currentTimeMillis() / 1000;
    }

    // ---------------------------------------------------------------------------------------------
    // Requests

    private static class Req {
        String method;
        String path;
        Map<String, String> query = new HashMap<>();
        Map<String, String> form = new HashMap<>();
        JsonObject json;
        byte[] body;
        HttpExchange exchange;

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }
    }

    private static class Resp {
        int status;
        String contentType;
        byte[] body;

        Resp(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Resp resp;
        try {
            Req req = readRequest(exchange);
            synchronized (this) {
                resp = route(req);
            }
        } catch (Exception e) {
            resp = error(500, 500, "internal_error", String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", resp.contentType);
        if (resp.body.length == 0) {
            exchange.sendResponseHeaders(resp.status, -1);
        } else {
            exchange.sendResponseHeaders(resp.status, resp.body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(resp.body);
            }
        }
        exchange.close();
    }

    private static Req readRequest(HttpExchange exchange) throws IOException {
        Req req = new Req();
        req.exchange = exchange;
        req.method = exchange.getRequestMethod().toUpperCase(Locale.US);
        req.path = exchange.getRequestURI().getRawPath();
        parseParams(exchange.getRequestURI().getRawQuery(), req.query);
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            req.body = out.toByteArray();
        }
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        String text = new String(req.body, StandardCharsets.UTF_8);
        if (contentType != null && contentType.contains("application/x-www-form-urlencoded")) {
            parseParams(text, req.form);
        } else if (contentType != null && contentType.contains("json") && !text.trim().isEmpty()) {
            try {
                JsonElement element = JsonParser.parseString(text);
                req.json = element.isJsonObject() ? element.getAsJsonObject() : null;
            } catch (Exception e) {
                req.json = null;
            }
        }
        return req;
    }

    private static void parseParams(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int index = pair.indexOf('=');
            String key = index < 0 ? pair : pair.substring(0, index);
            String value = index < 0 ? "" : pair.substring(index + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private Resp route(Req req) {
        String path = req.path;
        if (path.startsWith(ACCOUNT_PREFIX + "/")) {
            return routeAccount(req, path.substring(ACCOUNT_PREFIX.length()));
        }
        if (path.startsWith("/push/")) {
            return routePush(req, path.substring("/push".length()));
        }
        if (path.startsWith("/cloud/")) {
            return routeCloud(req, path.substring("/cloud".length()));
        }
        if (path.startsWith("/www/")) {
            return routeWeb(req, path.substring("/www".length()));
        }
        if (path.startsWith("/files/")) {
            if ("POST".equals(req.method)) {
                return uploadFile(req);
            }
            byte[] content = mFiles.get(path);
            if (content == null) {
                return notFound(path);
            }
            return new Resp(200, path.endsWith(".mp4") ? "video/mp4" : "image/jpeg", content);
        }
        return notFound(path);
    }

    // ---------------------------------------------------------------------------------------------
    // Account API

    private Resp routeAccount(Req req, String path) {
        String m = req.method;
        if ("POST".equals(m) && "/oauth2/token/".equals(path)) {
            return token(req);
        }
        if ("POST".equals(m) && "/users/".equals(path)) {
            return register(req);
        }
        if ("POST".equals(m) && "/users/identifications/".equals(path)) {
            return sendPhoneCode(req);
        }
        if ("GET".equals(m) && "/users/identifications/preflight/".equals(path)) {
            Verification verification = checkVerification(req, null);
            return verification == null ? error(400, 8201, "verify_code_invalid", "The code is not valid")
                    : json(200, new JsonObject());
        }
        if ("POST".equals(m) && "/subscriptions/".equals(path)) {
            return json(200, new JsonObject());
        }
        if ("GET".equals(m) && "/storage/availabilities/".equals(path)) {
            JsonArray countries = new JsonArray();
            countries.add("us");
            countries.add("cn");
            return json(200, countries);
        }
        if ("GET".equals(m) && "/shop/plans/".equals(path)) {
            return shopPlans();
        }
        if ("GET".equals(m) && "/lab/features/".equals(path)) {
            JsonObject feature = new JsonObject();
            feature.addProperty("id", 1);
            feature.addProperty("name", "clear_upload");
            feature.addProperty("description", "");
            feature.addProperty("status", "inactive");
            feature.addProperty("enabled", false);
            JsonObject metadata = new JsonObject();
            metadata.add("models", new JsonArray());
            feature.add("metadata", metadata);
            JsonArray features = new JsonArray();
            features.add(feature);
            return json(200, features);
        }
        if (path.startsWith("/devices/") && path.endsWith("/profile/") && "PUT".equals(m)) {
            String uid = path.substring("/devices/".length(), path.length() - "/profile/".length());
            mDeviceProfiles.put(uid.toUpperCase(Locale.US), new String(req.body, StandardCharsets.UTF_8));
            return json(200, new JsonObject());
        }
        if (path.startsWith("/devices/") && (path.endsWith("/profile") || path.endsWith("/profile/")) && "GET".equals(m)) {
            String uid = path.substring("/devices/".length(), path.lastIndexOf("/profile"));
            String profile = mDeviceProfiles.get(uid.toUpperCase(Locale.US));
            if (profile == null) {
                return error(404, 20484, "device_not_found", "No profile for " + uid);
            }
            return new Resp(200, "application/json", profile.getBytes(StandardCharsets.UTF_8));
        }

        if ("POST".equals(m) && "/users/identification/".equals(path) && req.json != null
                && "account_service.modify_user_password".equals(getString(req.json, "action"))
                && "email".equals(getString(req.json, "type"))) {
            // Password recovery is asked without a token, by the account's address.
            String name = getString(req.json, "account");
            Account account = name == null ? null : getAccount(name);
            if (account == null) {
                return error(400, 20480, "user_not_found", "The account does not exist");
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("id", newVerification(account.email, account.id).id);
            return json(200, answer);
        }

        if ("GET".equals(m) && "/devices/roms/latests".equals(trimSlash(path))) {
            // The app asks for a device's newest firmware without a token.
            return latestRom(req);
        }

        // Everything below needs a logged-in account.
        Account account = getAccountByToken(req);
        if (account == null) {
            String authorization = req.header("Authorization");
            if (authorization == null || authorization.trim().equals("Bearer")) {
                // No token at all: refused without asking the app to refresh or log out.
                return error(401, 8195, "token_missing", "Please log in");
            }
            return error(401, 8196, "token_invalid", "The token is not valid");
        }
        if ("GET".equals(m) && "/users/@me/profile/".equals(path)) {
            return json(200, accountJson(account));
        }
        if ("PATCH".equals(m) && "/users/@me/profile/".equals(path)) {
            return patchProfile(req, account);
        }
        if ("GET".equals(m) && "/users/@me/avatar/renewal-parameters/".equals(path)) {
            JsonObject params = new JsonObject();
            params.addProperty("url", mBaseUrl + "/files/avatar/" + account.id);
            JsonObject inputs = new JsonObject();
            inputs.addProperty("key", "avatar/" + account.id + ".jpg");
            inputs.addProperty("policy", UUID.randomUUID().toString());
            params.add("inputs", inputs);
            return json(200, params);
        }
        if ("POST".equals(m) && "/users/identification/".equals(path)) {
            return identification(req, account);
        }
        if ("PUT".equals(m) && "/users/@me/password/".equals(path)) {
            Verification verification = checkVerification(req, account);
            String password = getString(req.json, "password");
            if (verification == null) {
                return error(400, 8201, "verify_code_invalid", "The code is not valid");
            }
            if (password == null || password.length() < 8) {
                return error(400, 8202, "password_invalid", "The password must have at least 8 characters");
            }
            account.password = password;
            return json(200, new JsonObject());
        }
        if ("POST".equals(m) && "/users/@me/mobile-phone-verification/".equals(path)) {
            Verification verification = checkVerification(req, null);
            if (verification == null) {
                return error(400, 8201, "verify_code_invalid", "The code is not valid");
            }
            String mobileNo = getString(req.json, "mobileNo");
            if (mobileNo != null && getAccount(mobileNo) != null && getAccount(mobileNo) != account) {
                return error(400, 20482, "account_exists", "The phone number belongs to another account");
            }
            account.phone = mobileNo;
            return json(200, new JsonObject());
        }
        if ("PUT".equals(m) && "/users/@me/mobile-phone/".equals(path)) {
            String mobileNo = getString(req.json, "mobileNo");
            if (mobileNo != null && getAccount(mobileNo) != null && getAccount(mobileNo) != account) {
                return error(400, 20482, "account_exists", "The phone number belongs to another account");
            }
            return json(200, new JsonObject());
        }
        if ("GET".equals(m) && "/devices/".equals(path)) {
            return deviceList(account);
        }
        if ("POST".equals(m) && "/devices/".equals(path)) {
            // A device binds itself to the account whose token the app gave the device SDK
            // (the device stand-in does so): {"uid","title","model"}.
            String uid = getString(req.json, "uid");
            if (uid == null || uid.isEmpty()) {
                return error(400, 20485, "uid_invalid", "A device uid is needed");
            }
            for (Account other : mAccounts.values()) {
                Device bound = other.devices.get(uid);
                if (other != account && bound != null && bound.sharedBy == null
                        && "associated".equals(bound.status)) {
                    return error(400, 12306, "bound_by_other_user", "The device is bound to another account");
                }
            }
            Device device = bindDevice(account, uid, getString(req.json, "title"), getString(req.json, "model"));
            // It takes a free place in the account's plan.
            if (account.plan != null && !account.plan.devices.contains(uid)
                    && account.plan.devices.size() < account.plan.deviceQuantity) {
                account.plan.devices.add(uid);
            }
            return json(200, deviceJson(device));
        }
        if ("POST".equals(m) && "/oauth2/authorization/".equals(path)) {
            JsonObject answer = new JsonObject();
            // The code is generated on each call and stored nowhere, and token() answers a
            // grant_type of authorization_code with unsupported_grant_type. So this code can't be
            // exchanged for a token here, as an OAuth2 authorization code can at the token
            // endpoint.
            answer.addProperty("code", UUID.randomUUID().toString().replace("-", ""));
            answer.addProperty("expiresIn", 600);
            return json(200, answer);
        }
        if ("DELETE".equals(m) && path.startsWith("/devices/shares/")) {
            String uid = path.substring("/devices/shares/".length());
            Device device = account.devices.get(uid);
            if (device == null || device.sharedBy == null) {
                return error(404, 20484, "device_not_found", "No shared device " + uid);
            }
            account.devices.remove(uid);
            return json(200, new JsonObject());
        }
        if ("PATCH".equals(m) && path.startsWith("/devices/") && path.endsWith("/features/")) {
            String uid = path.substring("/devices/".length(), path.length() - "/features/".length());
            return patchFeatures(req, account, uid);
        }
        if ("DELETE".equals(m) && path.startsWith("/devices/")) {
            String uid = trimSlash(path.substring("/devices/".length()));
            if (account.devices.remove(uid) == null) {
                return error(404, 20484, "device_not_found", "No device " + uid);
            }
            if (account.plan != null) {
                account.plan.devices.remove(uid);
            }
            return json(200, new JsonObject());
        }
        if ("GET".equals(m) && ("/users/@me/storage-subscription".equals(path) || "/users/@me/storage-subscription/".equals(path))) {
            return storageSubscription(account);
        }
        if ("POST".equals(m) && "/storage/subscription/devices/".equals(path)) {
            return addPlanDevice(req, account);
        }
        if ("DELETE".equals(m) && path.startsWith("/storage/subscription/devices/")) {
            String uid = trimSlash(path.substring("/storage/subscription/devices/".length()));
            if (account.plan == null || !account.plan.devices.remove(uid)) {
                return json(200, message(20484, "The device is not in the plan"));
            }
            return json(200, message(0, "success"));
        }
        if ("POST".equals(m) && "/users/@me/shop-orders/".equals(path)) {
            // A billing stand-in: the order is made but never paid, so no plan comes of it.
            JsonObject order = new JsonObject();
            order.addProperty("id", mNextId++);
            order.addProperty("status", "unpaid");
            return json(200, order);
        }
        if (path.startsWith("/videos/")) {
            return routeVideos(req, account, path.substring("/videos".length()));
        }
        return notFound(path);
    }

    /**
     * {"version","changelog","needupdate","files":[{"type","url","name","crc","size","ver"}]}: the
     * firmware added with addRom for the uid, to install when it is not the build the device has.
     */
    private Resp latestRom(Req req) {
        String uid = req.query.getOrDefault("uid", "").toUpperCase(Locale.US);
        String build = req.query.get("build");
        String version = mRoms.get(uid);
        boolean isNewer = version != null && !version.equals(build);
        JsonArray files = new JsonArray();
        if (isNewer) {
            String name = uid + "_" + version + ".pak";
            byte[] content = mFiles.get("/files/rom/" + name);
            CRC32 crc = new CRC32();
            crc.update(content);
            JsonObject file = new JsonObject();
            file.addProperty("type", "pak");
            file.addProperty("url", mBaseUrl + "/files/rom/" + name);
            file.addProperty("name", name);
            file.addProperty("crc", Long.toHexString(crc.getValue()));
            file.addProperty("size", String.valueOf(content.length));
            file.addProperty("ver", version);
            files.add(file);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("version", isNewer ? version : build);
        answer.addProperty("changelog", "");
        answer.addProperty("needupdate", isNewer ? 1 : 0);
        answer.add("files", files);
        return json(200, answer);
    }

    private Resp token(Req req) {
        String grantType = req.form.get("grant_type");
        Account account;
        if ("password".equals(grantType)) {
            String username = req.form.get("username");
            account = username == null ? null : getAccount(username);
            if (account == null) {
                return error(400, 20480, "user_not_found", "The account does not exist");
            }
            if (account.password == null || !account.password.equals(req.form.get("password"))) {
                return error(400, 8200, "password_incorrect", "The password is wrong");
            }
        } else if ("rotp".equals(grantType)) {
            String username = req.form.get("username");
            Verification verification = checkVerification(req, null);
            if (verification == null || username == null || !username.endsWith(verification.subject)) {
                return error(400, 8201, "verify_code_invalid", "The code is not valid");
            }
            account = getAccount(username);
            if (account == null) {
                account = newAccount(username);
                account.phone = username;
            }
            mVerifications.remove(verification.id);
        } else if ("refresh_token".equals(grantType)) {
            Long id = mRefreshTokens.get(req.form.get("refresh_token"));
            account = id == null ? null : mAccounts.get(id);
            if (account == null) {
                return error(400, 8197, "refresh_token_invalid", "The refresh token is not valid");
            }
        } else {
            return error(400, 8193, "unsupported_grant_type", "Unsupported grant type " + grantType);
        }
        return json(200, newToken(account));
    }

    private JsonObject newToken(Account account) {
        String accessToken = UUID.randomUUID().toString().replace("-", "");
        String refreshToken = UUID.randomUUID().toString().replace("-", "");
        mTokens.put(accessToken, account.id);
        mRefreshTokens.put(refreshToken, account.id);
        JsonObject token = new JsonObject();
        token.addProperty("access_token", accessToken);
        // The answer says the token lasts 3600 seconds, but getAccountByToken never checks its age
        // and nothing removes it from mTokens. An access token therefore keeps working for as long
        // as this server runs, whereas under OAuth2 an access token stops being accepted once its
        // expires_in has passed.
        token.addProperty("expires_in", 3600);
        token.addProperty("token_type", "Bearer");
        token.addProperty("refresh_token", refreshToken);
        token.addProperty("refresh_token_expires_in", 30 * DAY_S);
        return token;
    }

    private Account getAccountByToken(Req req) {
        String authorization = req.header("Authorization");
        if (authorization == null || !authorization.startsWith("Bearer ")) {
            return null;
        }
        Long id = mTokens.get(authorization.substring("Bearer ".length()).trim());
        return id == null ? null : mAccounts.get(id);
    }

    private Resp register(Req req) {
        String email = getString(req.json, "email");
        String password = getString(req.json, "password");
        if (email == null || !email.contains("@")) {
            return error(400, 20481, "email_invalid", "The e-mail address is not valid");
        }
        if (password == null || password.length() < 8) {
            return error(400, 8202, "password_invalid", "The password must have at least 8 characters");
        }
        if (getAccount(email) != null) {
            return error(400, 20482, "account_exists", "The account already exists");
        }
        Account account = newAccount(email);
        account.email = email;
        account.emailStatus = "unverified";
        account.password = password;
        return json(200, accountJson(account));
    }

    /**
     * The SMS code: {"method":"mobile_phone","sence":...,"subject":{"mobileCountryCode","mobileNo"}}.
     */
    private Resp sendPhoneCode(Req req) {
        JsonObject subject = req.json == null ? null : req.json.getAsJsonObject("subject");
        String mobileNo = getString(subject, "mobileNo");
        if (mobileNo == null || mobileNo.isEmpty()) {
            return error(400, 20483, "mobile_invalid", "The phone number is not valid");
        }
        Verification verification = newVerification(mobileNo, 0);
        JsonObject answer = new JsonObject();
        answer.addProperty("id", verification.id);
        answer.addProperty("method", "mobile_phone");
        answer.addProperty("sence", getString(req.json, "sence"));
        answer.addProperty("createdAt", nowS());
        answer.addProperty("expiringAt", nowS() + 15 * 60);
        answer.addProperty("challengeTimes", 0);
        JsonObject answerSubject = new JsonObject();
        answerSubject.addProperty("mobileCountryCode", getString(subject, "mobileCountryCode"));
        answerSubject.addProperty("mobileNo", mobileNo);
        answerSubject.addProperty("type", "mobile_phone");
        answer.add("subject", answerSubject);
        return json(200, answer);
    }

    private Verification newVerification(String subject, long accountId) {
        Verification verification = new Verification();
        verification.id = String.valueOf(mNextVerifyId++);
        verification.code = VERIFY_CODE;
        verification.subject = subject;
        verification.accountId = accountId;
        mVerifications.put(verification.id, verification);
        mLastVerifyCode = verification.code;
        return verification;
    }

    /**
     * The verification named by the X-Verify-Id / X-Verify-Code headers, when the code is right
     * (and, with an account, when it was made for that account).
     */
    private Verification checkVerification(Req req, Account account) {
        String id = req.header("X-Verify-Id");
        String code = req.header("X-Verify-Code");
        Verification verification = id == null ? null : mVerifications.get(id);
        if (verification == null || !verification.code.equals(code)) {
            return null;
        }
        if (account != null && verification.accountId != 0 && verification.accountId != account.id) {
            return null;
        }
        return verification;
    }

    /**
     * Identification by password ({"type":"password"}) answers an id and a code for the next
     * step; by e-mail ({"type":"email"}) it "mails" the user, whose following the link is taken
     * as done at once.
     */
    private Resp identification(Req req, Account account) {
        String type = getString(req.json, "type");
        String action = getString(req.json, "action");
        if ("password".equals(type)) {
            if (account.password == null || !account.password.equals(getString(req.json, "password"))) {
                return error(400, 8200, "password_incorrect", "The password is wrong");
            }
            Verification verification = newVerification(account.account, account.id);
            JsonObject answer = new JsonObject();
            answer.addProperty("id", Long.parseLong(verification.id));
            answer.addProperty("code", verification.code);
            return json(200, answer);
        }
        if ("email".equals(type)) {
            JsonObject args = req.json.getAsJsonObject("email") == null ? null
                    : req.json.getAsJsonObject("email").getAsJsonObject("args");
            if ("account_service.verify_email_address".equals(action)) {
                String address = getString(args, "address");
                if (address != null && !address.isEmpty()) {
                    account.email = address;
                }
                account.emailStatus = "verified";
            } else if ("account_service.modify_email_address".equals(action)) {
                if (checkVerification(req, account) == null) {
                    return error(400, 8201, "verify_code_invalid", "The code is not valid");
                }
                account.email = getString(args, "newAddress");
                account.emailStatus = "verified";
            }
            Verification verification = newVerification(account.email, account.id);
            JsonObject answer = new JsonObject();
            answer.addProperty("id", verification.id);
            return json(200, answer);
        }
        return error(400, 8203, "identification_invalid", "Unknown identification " + type);
    }

    private Resp patchProfile(Req req, Account account) {
        if (req.json == null) {
            return error(400, 8204, "body_invalid", "A JSON body is needed");
        }
        if (req.json.has("nickName")) {
            account.nickName = req.json.get("nickName").getAsString();
        }
        if (req.json.has("avatar")) {
            String key = "/files/avatar/" + account.id;
            if (!mFiles.containsKey(key)) {
                return error(400, 8205, "avatar_missing", "No picture was uploaded");
            }
            account.avatarUrl = mBaseUrl + key + "?v=" + (mNextId++);
        }
        return json(200, accountJson(account));
    }

    /**
     * The avatar upload: a multipart form whose "file" part is the picture.
     */
    private Resp uploadFile(Req req) {
        String contentType = req.header("Content-Type");
        byte[] content = req.body;
        if (contentType != null && contentType.contains("boundary=")) {
            byte[] part = multipartFile(req.body, contentType.substring(contentType.indexOf("boundary=") + 9));
            if (part != null) {
                content = part;
            }
        }
        mFiles.put(req.path, content);
        return json(200, new JsonObject());
    }

    private static byte[] multipartFile(byte[] body, String boundary) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        for (String part : text.split(java.util.regex.Pattern.quote(delimiter))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0 || !part.substring(0, headerEnd).contains("name=\"file\"")) {
                continue;
            }
            String data = part.substring(headerEnd + 4);
            if (data.endsWith("\r\n")) {
                data = data.substring(0, data.length() - 2);
            }
            return data.getBytes(StandardCharsets.ISO_8859_1);
        }
        return null;
    }

    private JsonObject accountJson(Account account) {
        JsonObject json = new JsonObject();
        json.addProperty("id", account.id);
        json.addProperty("account", account.account);
        json.addProperty("hasPassword", account.password != null);
        JsonObject email = new JsonObject();
        email.addProperty("address", account.email);
        email.addProperty("status", account.emailStatus);
        json.add("email", email);
        json.add("roles", new JsonArray());
        if (account.phone != null) {
            JsonObject phone = new JsonObject();
            phone.addProperty("number", account.phone);
            phone.addProperty("status", "verified");
            json.add("mobilePhone", phone);
        }
        json.addProperty("nickName", account.nickName);
        json.addProperty("locale", "en_US");
        if (account.avatarUrl != null) {
            JsonObject avatar = new JsonObject();
            avatar.addProperty("url", account.avatarUrl);
            avatar.addProperty("source", "storage");
            json.add("avatar", avatar);
        }
        JsonObject metadata = new JsonObject();
        metadata.addProperty("cloud.enabled", account.plan != null);
        json.add("metadata", metadata);
        return json;
    }

    private Resp deviceList(Account account) {
        JsonArray devices = new JsonArray();
        for (Device device : account.devices.values()) {
            devices.add(deviceJson(device));
        }
        JsonObject answer = new JsonObject();
        answer.add("devices", devices);
        return json(200, answer);
    }

    private JsonObject deviceJson(Device device) {
        JsonObject json = new JsonObject();
        json.addProperty("uid", device.uid);
        json.addProperty("title", device.title);
        json.addProperty("type", device.type);
        json.addProperty("model", device.model);
        json.addProperty("status", device.status);
        json.addProperty("associatedAt", device.associatedAt);
        json.addProperty("createdAt", device.createdAt);
        json.addProperty("modifiedAt", device.modifiedAt);
        json.addProperty("loginEverywhere", false);
        JsonObject featureSet = new JsonObject();
        JsonObject googleHome = new JsonObject();
        googleHome.addProperty("enabled", device.googleHomeEnabled);
        googleHome.addProperty("features", device.googleHomeFeatures);
        JsonObject alexa = new JsonObject();
        alexa.addProperty("enabled", device.alexaEnabled);
        alexa.addProperty("features", device.alexaFeatures);
        featureSet.add("googleHome", googleHome);
        featureSet.add("amazonAlexa", alexa);
        featureSet.addProperty("mainStreamEnabled", true);
        featureSet.addProperty("extStreamEnabled", true);
        json.add("featureSet", featureSet);
        if (device.sharedBy != null) {
            JsonObject sharedInfo = new JsonObject();
            Account owner = mAccounts.get(device.sharedBy);
            sharedInfo.addProperty("owner", owner == null ? "" : owner.account);
            sharedInfo.add("permissions", mGson.toJsonTree(device.permissions));
            json.add("sharedInfo", sharedInfo);
        }
        return json;
    }

    /**
     * {"enabled":true,"googleHome":{"features":3},"amazonAlexa":{"features":0}}: a platform is on
     * where its feature bits are set and smart home is enabled.
     */
    private Resp patchFeatures(Req req, Account account, String uid) {
        Device device = account.devices.get(uid);
        if (device == null) {
            return error(404, 20484, "device_not_found", "No device " + uid);
        }
        if (req.json == null) {
            return error(400, 8204, "body_invalid", "A JSON body is needed");
        }
        boolean enabled = req.json.has("enabled") && req.json.get("enabled").getAsBoolean();
        int google = req.json.has("googleHome") ? req.json.getAsJsonObject("googleHome").get("features").getAsInt() : 0;
        int alexa = req.json.has("amazonAlexa") ? req.json.getAsJsonObject("amazonAlexa").get("features").getAsInt() : 0;
        device.smartHomeEnabled = enabled;
        device.googleHomeEnabled = enabled ? google : 0;
        device.alexaEnabled = enabled ? alexa : 0;
        device.modifiedAt = nowS();
        return json(200, deviceJson(device));
    }

    private Resp storageSubscription(Account account) {
        Plan plan = account.plan;
        if (plan == null) {
            return json(200, new JsonObject());
        }
        JsonObject json = new JsonObject();
        json.addProperty("id", plan.id);
        json.addProperty("planId", plan.planId);
        json.addProperty("autoExtend", false);
        json.addProperty("capacity", plan.capacity);
        json.addProperty("lifetime", plan.lifetime);
        json.addProperty("createdAt", plan.createdAt);
        json.addProperty("deviceQuantity", plan.deviceQuantity);
        json.addProperty("enableMotion", true);
        json.addProperty("enableRegular", false);
        json.addProperty("expiredAt", plan.expiredAt);
        long used = 0;
        for (Video video : mVideos.values()) {
            if (video.ownerId == account.id) {
                used += video.size;
            }
        }
        json.addProperty("usedSpace", used);
        json.add("devices", mGson.toJsonTree(plan.devices));
        JsonArray devicesList = new JsonArray();
        for (String uid : plan.devices) {
            Device device = account.devices.get(uid);
            JsonObject item = new JsonObject();
            item.addProperty("uid", uid);
            JsonObject stream = new JsonObject();
            stream.addProperty("type", device == null ? "auto" : device.streamType);
            item.add("stream", stream);
            devicesList.add(item);
        }
        json.add("devicesList", devicesList);
        json.addProperty("status", plan.expiredAt > System.currentTimeMillis() ? "active" : "expired");
        JsonObject speedlyPlay = new JsonObject();
        speedlyPlay.addProperty("enabled", false);
        speedlyPlay.addProperty("remainTrailTimes", 0);
        json.add("speedlyPlay", speedlyPlay);
        return json(200, json);
    }

    private Resp addPlanDevice(Req req, Account account) {
        String uid = getString(req.json, "uid");
        if (account.plan == null) {
            return json(200, message(30001, "No cloud plan"));
        }
        Device device = uid == null ? null : account.devices.get(uid);
        if (device == null || device.sharedBy != null) {
            return json(200, message(20484, "The device is not bound to the account"));
        }
        if (account.plan.devices.contains(uid)) {
            return json(200, message(0, "success"));
        }
        if (account.plan.devices.size() >= account.plan.deviceQuantity) {
            return json(200, message(30002, "The plan has no free place"));
        }
        account.plan.devices.add(uid);
        return json(200, message(0, "success"));
    }

    private Resp shopPlans() {
        JsonArray plans = new JsonArray();
        int[][] catalog = {{1, 30, 1}, {2, 30, 2}, {5, 60, 5}};
        for (int[] item : catalog) {
            JsonObject plan = new JsonObject();
            plan.addProperty("id", item[0]);
            plan.addProperty("title", item[2] + " camera(s), " + item[1] + " GB");
            plan.addProperty("deviceQuantity", item[2]);
            plan.addProperty("capacity", item[1] * 1024L * 1024 * 1024);
            plan.addProperty("status", "enabled");
            plans.add(plan);
        }
        return json(200, plans);
    }

    // ---------------------------------------------------------------------------------------------
    // Cloud videos

    /**
     * The videos the account may see: its own and those of devices shared with it for cloud
     * video. owner narrows them to one owner's account id, uid to one device.
     */
    private List<Video> visibleVideos(Account account, Req req) {
        String owner = req.query.get("owner");
        String uid = req.query.get("uid");
        List<Video> videos = new ArrayList<>();
        for (Video video : mVideos.values()) {
            boolean isOwn = video.ownerId == account.id;
            Device device = account.devices.get(video.uid);
            boolean isShared = !isOwn && device != null && device.sharedBy != null
                    && device.sharedBy == video.ownerId && device.permissions != null
                    && device.permissions.contains("cloud_video");
            if (!isOwn && !isShared) {
                continue;
            }
            if (owner != null && !owner.equals(String.valueOf(video.ownerId))) {
                continue;
            }
            if (owner == null && !isOwn) {
                continue;
            }
            if (uid != null && !uid.equalsIgnoreCase(video.uid)) {
                continue;
            }
            videos.add(video);
        }
        videos.sort((a, b) -> Long.compare(b.createdAt, a.createdAt));
        return videos;
    }

    private Resp routeVideos(Req req, Account account, String path) {
        String m = req.method;
        if ("GET".equals(m) && "/".equals(path)) {
            long start = parseLong(req.query.get("start_at"), 0);
            long end = parseLong(req.query.get("end_at"), Long.MAX_VALUE);
            long startIndex = parseLong(req.query.get("start_index"), 0);
            long count = parseLong(req.query.get("count"), Long.MAX_VALUE);
            JsonArray videos = new JsonArray();
            long index = 0;
            for (Video video : visibleVideos(account, req)) {
                if (video.createdAt < start || video.createdAt > end) {
                    continue;
                }
                if (index++ < startIndex) {
                    continue;
                }
                if (videos.size() >= count) {
                    break;
                }
                videos.add(videoJson(video));
            }
            JsonObject answer = new JsonObject();
            answer.add("videos", videos);
            return json(200, answer);
        }
        if ("GET".equals(m) && "/quantity".equals(path)) {
            long start = parseLong(req.query.get("start_at"), 0);
            long end = parseLong(req.query.get("end_at"), nowS());
            int days = (int) Math.max(0, (end - start) / DAY_S + 1);
            int[] counts = new int[days];
            for (Video video : visibleVideos(account, req)) {
                if (video.createdAt < start || video.createdAt > end) {
                    continue;
                }
                int day = (int) ((video.createdAt - start) / DAY_S);
                if (day >= 0 && day < days) {
                    counts[day]++;
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("quantity", mGson.toJsonTree(counts));
            return json(200, answer);
        }
        if ("GET".equals(m) && "/devices/".equals(path)) {
            return videoDevices(account);
        }
        if ("GET".equals(m) && path.endsWith("/url")) {
            long id = parseLong(path.substring(1, path.length() - "/url".length()), -1);
            Video video = mVideos.get(id);
            if (video == null || !canSee(account, video)) {
                return error(404, 40404, "video_not_found", "No video " + id);
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("url", mBaseUrl + "/files/video/" + video.id + ".mp4");
            answer.addProperty("type", req.query.get("type"));
            return json(200, answer);
        }
        if ("PATCH".equals(m)) {
            long id = parseLong(trimSlash(path.substring(1)), -1);
            Video video = mVideos.get(id);
            if (video == null || video.ownerId != account.id) {
                return error(404, 40404, "video_not_found", "No video " + id);
            }
            String title = getString(req.json, "title");
            if (title == null || title.trim().isEmpty()) {
                return error(400, 40400, "title_invalid", "The title can't be blank");
            }
            video.title = title;
            JsonObject answer = new JsonObject();
            answer.addProperty("id", video.id);
            answer.addProperty("title", video.title);
            return json(200, answer);
        }
        if ("DELETE".equals(m)) {
            String ids = trimSlash(path.substring(1));
            List<Long> deleted = new ArrayList<>();
            for (String idText : ids.split(",")) {
                long id = parseLong(idText.trim(), -1);
                Video video = mVideos.get(id);
                if (video == null || video.ownerId != account.id) {
                    return error(404, 40404, "video_not_found", "No video " + idText);
                }
                deleted.add(id);
            }
            for (Long id : deleted) {
                mVideos.remove(id);
                mFiles.remove("/files/video/" + id + ".mp4");
            }
            return json(200, message(0, "success"));
        }
        return notFound(path);
    }

    private boolean canSee(Account account, Video video) {
        if (video.ownerId == account.id) {
            return true;
        }
        Device device = account.devices.get(video.uid);
        return device != null && device.sharedBy != null && device.sharedBy == video.ownerId
                && device.permissions != null && device.permissions.contains("cloud_video");
    }

    private JsonObject videoJson(Video video) {
        JsonObject json = new JsonObject();
        json.addProperty("id", video.id);
        json.addProperty("title", video.title);
        json.addProperty("uid", video.uid);
        json.addProperty("owner", String.valueOf(video.ownerId));
        Account owner = mAccounts.get(video.ownerId);
        Device device = owner == null ? null : owner.devices.get(video.uid);
        json.addProperty("deviceName", device == null ? video.uid : device.title);
        json.addProperty("createdAt", video.createdAt);
        json.addProperty("duration", video.duration);
        json.addProperty("size", video.size);
        json.addProperty("expireAt", video.expireAt);
        json.addProperty("coverUrl", mBaseUrl + "/files/cover/" + video.id + ".jpg");
        return json;
    }

    /**
     * {"devices":[{"uid","title","owner","ownerNickname","isBound","isInPlan","isShared"}]}: the
     * account's own devices that are in its plan or have videos, and devices shared with it for
     * cloud video.
     */
    private Resp videoDevices(Account account) {
        JsonArray devices = new JsonArray();
        for (Device device : account.devices.values()) {
            boolean isShared = device.sharedBy != null;
            boolean isInPlan = !isShared && account.plan != null && account.plan.devices.contains(device.uid);
            boolean hasVideo = false;
            for (Video video : mVideos.values()) {
                if (video.uid.equalsIgnoreCase(device.uid)
                        && video.ownerId == (isShared ? device.sharedBy : account.id)) {
                    hasVideo = true;
                    break;
                }
            }
            if (isShared && (device.permissions == null || !device.permissions.contains("cloud_video"))) {
                continue;
            }
            if (!isShared && !isInPlan && !hasVideo) {
                continue;
            }
            Account owner = isShared ? mAccounts.get(device.sharedBy) : account;
            JsonObject json = new JsonObject();
            json.addProperty("uid", device.uid);
            json.addProperty("title", device.title);
            json.addProperty("owner", String.valueOf(owner == null ? 0 : owner.id));
            json.addProperty("ownerNickname", owner == null ? "" : owner.nickName);
            json.addProperty("isBound", "associated".equals(device.status));
            json.addProperty("isInPlan", isInPlan);
            json.addProperty("isShared", isShared);
            devices.add(json);
        }
        JsonObject answer = new JsonObject();
        answer.add("devices", devices);
        return json(200, answer);
    }

    // ---------------------------------------------------------------------------------------------
    // Push, cloud pages and web API

    private Resp routePush(Req req, String path) {
        if (!path.startsWith("/listeners/")) {
            return notFound(path);
        }
        String clientId = trimSlash(path.substring("/listeners/".length()));
        if ("PATCH".equals(req.method) || "PUT".equals(req.method) || "POST".equals(req.method)) {
            String sound = getString(req.json, "defaultSound");
            if (sound != null) {
                mPushSounds.put(clientId, sound);
            }
        }
        JsonObject status = new JsonObject();
        status.addProperty("code", 0);
        status.addProperty("message", "success");
        JsonObject data = new JsonObject();
        data.addProperty("clientId", clientId);
        data.addProperty("defaultSound", mPushSounds.getOrDefault(clientId, "default"));
        data.add("devices", new JsonArray());
        JsonObject answer = new JsonObject();
        answer.add("status", status);
        answer.add("data", data);
        return json(200, answer);
    }

    /**
     * The shop page: buying asks the app for the token through the page bridge, places the order
     * and tells the app the order's status as the server gives it (a new order is unpaid). The
     * share page: see shareList.
     */
    private Resp routeCloud(Req req, String path) {
        if (path.startsWith("/files/")) {
            byte[] content = mFiles.get(path);
            return content == null ? notFound(path) : new Resp(200, "video/mp4", content);
        }
        if (path.startsWith("/share/shareList")) {
            return shareList(req);
        }
        if (!path.startsWith("/shop")) {
            return notFound(path);
        }
        String action = req.query.getOrDefault("action", "buy");
        String html = "<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>Cloud plans</title></head><body>"
                + "<h2>Cloud plan: " + action + "</h2>"
                + "<p>1 year, 2 cameras, 30 GB</p>"
                + "<button id=\"pay\" onclick=\"pay()\">Pay</button>"
                + "<script>"
                + "function pay(){window.WebViewJavascriptBridge.callHandler('getToken','',function(r){"
                + "var t=JSON.parse(r).token;var x=new XMLHttpRequest();"
                + "x.open('POST','" + mBaseUrl + ACCOUNT_PREFIX + "/users/@me/shop-orders/');"
                + "x.setRequestHeader('Authorization','Bearer '+t);x.setRequestHeader('Content-Type','application/json');"
                + "x.onload=function(){window.WebViewJavascriptBridge.callHandler('updatePaymentStatus',"
                + "JSON.stringify({status:x.status==200?JSON.parse(x.responseText).status:'failed'}),null);};"
                + "x.send(JSON.stringify({deviceQuantity:2}));});}"
                + "</script></body></html>";
        return new Resp(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A device's share page, loaded with the owner's token: the accounts the device is shared with
     * and what each may do. The page gives the app its title through the page bridge.
     */
    private Resp shareList(Req req) {
        Account owner = getAccountByToken(req);
        String uid = req.query.getOrDefault("uid", "");
        Device device = owner == null ? null : owner.devices.get(uid);
        int status = 200;
        String title = "Shared with";
        StringBuilder body = new StringBuilder();
        if (owner == null) {
            status = 401;
            body.append("<p>Please log in.</p>");
        } else if (device == null || device.sharedBy != null) {
            status = 404;
            body.append("<p>No device ").append(html(uid)).append(" of this account.</p>");
        } else {
            title = "Shared with: " + device.title;
            StringBuilder rows = new StringBuilder();
            for (Account account : mAccounts.values()) {
                Device shared = account.devices.get(uid);
                if (shared != null && Long.valueOf(owner.id).equals(shared.sharedBy)) {
                    rows.append("<li>").append(html(account.account)).append(": ")
                            .append(html(String.join(", ", shared.permissions))).append("</li>");
                }
            }
            body.append(rows.length() == 0 ? "<p>Not shared with anyone.</p>" : "<ul>" + rows + "</ul>");
        }
        String html = "<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + html(title) + "</title></head><body>" + body
                + "<script>function ready(b){b.callHandler('modifyPageTitle',JSON.stringify({title:document.title}),null);}"
                + "if(window.WebViewJavascriptBridge){ready(window.WebViewJavascriptBridge);}else{"
                + "document.addEventListener('WebViewJavascriptBridgeReady',function(e){ready(e.bridge);});}"
                + "</script></body></html>";
        return new Resp(status, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private Resp routeWeb(Req req, String path) {
        if (path.startsWith("/wp-json/app-v2/warranties")) {
            JsonArray uids = new JsonArray();
            JsonArray asked = req.json == null ? null : req.json.getAsJsonArray("uids");
            for (int i = 0; asked != null && i < asked.size(); i++) {
                JsonObject item = new JsonObject();
                item.addProperty("uid", asked.get(i).getAsString());
                item.addProperty("registered", false);
                item.addProperty("emailRegistered", false);
                uids.add(item);
            }
            JsonObject result = new JsonObject();
            result.addProperty("code", 0);
            result.addProperty("message", "success");
            JsonObject data = new JsonObject();
            data.add("uids", uids);
            JsonObject answer = new JsonObject();
            answer.add("result", result);
            answer.add("data", data);
            return json(200, answer);
        }
        if (path.startsWith("/wp-json/app-v2/shared-videos")) {
            long id = mNextId++;
            JsonObject answer = new JsonObject();
            answer.addProperty("id", id);
            answer.addProperty("size", req.body.length);
            answer.addProperty("url", mBaseUrl + "/www/shared/" + id);
            return json(200, answer);
        }
        if (path.startsWith("/wp-json/app-v2/subscriptions")) {
            return json(200, new JsonObject());
        }
        return notFound(path);
    }

    // ---------------------------------------------------------------------------------------------
    // Answers

    private Resp json(int status, JsonElement element) {
        return new Resp(status, "application/json; charset=utf-8", mGson.toJson(element).getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject message(int code, String message) {
        JsonObject json = new JsonObject();
        json.addProperty("code", code);
        json.addProperty("message", message);
        return json;
    }

    private Resp error(int status, int code, String symbol, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("symbol", symbol);
        error.addProperty("message", message);
        JsonObject json = new JsonObject();
        json.add("error", error);
        return json(status, json);
    }

    private Resp notFound(String path) {
        return error(404, 404, "not_found", "Nothing at " + path);
    }

    private static String getString(JsonObject object, String key) {
        if (object == null || !object.has(key) || object.get(key).isJsonNull()) {
            return null;
        }
        return object.get(key).getAsString();
    }

    private static long parseLong(String text, long fallback) {
        if (text == null) {
            return fallback;
        }
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String trimSlash(String text) {
        return text.endsWith("/") ? text.substring(0, text.length() - 1) : text;
    }
}
