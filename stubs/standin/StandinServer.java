// Stand-in for the school messaging API and its sign-in (OAuth) server: one HTTP server on 127.0.0.1
// that keeps accounts, messages and tokens in memory, loaded first from stubs/standin/data.json.
// The blobs that the seed data names are the placeholder.* files beside it, put on Azurite.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.microsoft.azure.storage.CloudStorageAccount;
import com.microsoft.azure.storage.RetryNoRetry;
import com.microsoft.azure.storage.blob.BlobContainerPublicAccessType;
import com.microsoft.azure.storage.blob.BlobRequestOptions;
import com.microsoft.azure.storage.blob.CloudBlobClient;
import com.microsoft.azure.storage.blob.CloudBlobContainer;
import com.microsoft.azure.storage.blob.SharedAccessBlobPermissions;
import com.microsoft.azure.storage.blob.SharedAccessBlobPolicy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import zalrofen.b12.zalrofen.main.utils.SmsLengthCalculator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Sign-in: GET /connect/authorize redirects with a code, POST /connect/token trades codes and
 * refresh tokens. API: the paths of the app's ApiService, each checking the bearer token. Tests
 * start it with {@code new StandinServer().start(port)} and steer it with the public methods.
 */
public class StandinServer {

    public static final int DEFAULT_PORT = 8089;
    private static final String DATA_FILE = "stubs/standin/data.json";
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    private static final String[] CONTAINERS = {"doc", "photo", "audio", "video"};

    private final JsonArray accounts;
    private final JsonObject config = new JsonObject();
    private final List<JsonObject> messages = new ArrayList<>();
    private final Map<String, List<JsonElement>> records = new HashMap<>();
    /** "taskId|profile uuid" of every message a profile reported read. */
    private final Set<String> reads = new HashSet<>();
    /** container, blob name and placeholder file of every blob URL in the seed data */
    private final List<String[]> seedBlobs = new ArrayList<>();
    /** code -> email, client_id, redirect_uri, code_challenge, code_challenge_method */
    private final Map<String, String[]> codes = new HashMap<>();
    /** access token -> email */
    private final Map<String, String> accessTokens = new HashMap<>();
    /** refresh token -> email, client_id, the access token issued with it */
    private final Map<String, String[]> refreshTokens = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int lastId;
    private int failNextCreate;
    private boolean containersCreated;
    private HttpServer server;

    public StandinServer() throws IOException {
        this(DATA_FILE);
    }

    public StandinServer(String dataFile) throws IOException {
        String text = new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8);
        JsonObject data = new JsonParser().parse(text).getAsJsonObject();
        String endpoint = CloudStorageAccount.getDevelopmentStorageAccount().getBlobEndpoint().toString();
        Matcher blob = Pattern.compile(Pattern.quote(endpoint) + "/(\\w+)/([^\"]+(\\.\\w+))\"").matcher(text);
        while (blob.find()) {
            File placeholder = new File(new File(dataFile).getParentFile(), "placeholder" + blob.group(3));
            seedBlobs.add(new String[]{blob.group(1), blob.group(2), placeholder.getPath()});
        }
        accounts = data.getAsJsonArray("Accounts");
        for (String key : new String[]{"Categories", "Reminders", "Recipients"}) {
            config.add(key, data.get(key));
        }
        long now = System.currentTimeMillis();
        for (JsonElement element : data.getAsJsonArray("Messages")) {
            JsonObject message = element.getAsJsonObject();
            long due = dueTime(message, now);
            // Seeds were written a day before their due time, or a day ago when already due.
            String created = format(new Date(Math.min(due, now) - 86400000L));
            message.addProperty("Created", created);
            message.addProperty("Modified", created);
            store(message);
        }
    }

    public static void main(String[] args) throws Exception {
        StandinServer standin = new StandinServer().start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("Stand-in server on http://127.0.0.1:" + standin.port());
        Thread.currentThread().join();
    }

    /** Listens on 127.0.0.1 at the port, 0 for any free one. */
    public StandinServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Every access token issued so far stops working; refresh tokens still work. */
    public synchronized void expireAccessTokens() {
        accessTokens.clear();
    }

    /** Every refresh token issued so far is refused. */
    public synchronized void revokeRefreshTokens() {
        refreshTokens.clear();
    }

    /** The live staff details (UserConfigurations JSON) of an account, to read or change; null if unknown. */
    public synchronized JsonObject account(String email) {
        for (JsonElement element : accounts) {
            String accountEmail = str(element.getAsJsonObject().getAsJsonObject("Account"), "Email");
            if (accountEmail != null && accountEmail.equalsIgnoreCase(email)) return element.getAsJsonObject();
        }
        return null;
    }

    /** The live stored messages, deleted and inactive ones included. */
    public synchronized List<JsonObject> messages() {
        return new ArrayList<>(messages);
    }

    /**
     * Stores a message in the data file's form ("DueInHours", "RecipientIds", "CreatedById"...) as
     * modified now, so the next sync brings it. Returns the stored message.
     */
    public synchronized JsonObject addMessage(JsonObject message) {
        long now = System.currentTimeMillis();
        if (message.has("DueInHours")) dueTime(message, now);
        message.addProperty("Created", format(new Date(now)));
        message.addProperty("Modified", format(new Date(now)));
        return store(message);
    }

    /** Flags a message deleted, so the next sync removes it; false if unknown. */
    public synchronized boolean deleteMessage(String taskId) {
        JsonObject message = message(taskId);
        if (message == null) return false;
        message.addProperty("Deleted", true);
        message.addProperty("Modified", format(new Date()));
        return true;
    }

    /** The next CreateMessage answers this HTTP status and stores nothing. */
    public synchronized void failNextCreate(int status) {
        failNextCreate = status;
    }

    /**
     * What the recording calls received, in order: form fields (as a JSON object) or the JSON body
     * item. Calls: SubscribePushNotification, UnSubscribePushNotification, UpdateUserDeviceModel,
     * UpdateTask (one entry per item), UpdateProfileDetails, StudentOnboardingToGuardian, B12UserFeedback.
     */
    public synchronized List<JsonElement> records(String call) {
        List<JsonElement> list = records.get(call);
        return list == null ? new ArrayList<JsonElement>() : new ArrayList<>(list);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
            String body = read(exchange.getRequestBody());
            if (path.equals("/connect/authorize")) {
                authorize(exchange, query);
            } else if (path.equals("/connect/token")) {
                token(exchange, parseForm(body));
            } else if (path.equals("/api/Identity/CheckIfEmailExists")) {
                send(exchange, account(parseForm(body).get("Email")) != null ? 200 : 404, null);
            } else if (path.startsWith("/api/Onboarding/")) {
                // The onboarding calls need no token; only this one is served.
                if (path.endsWith("/StudentOnboardingToGuardian")) {
                    record("StudentOnboardingToGuardian", new JsonParser().parse(body));
                    send(exchange, 200, null);
                } else {
                    send(exchange, 404, null);
                }
            } else {
                String auth = exchange.getRequestHeaders().getFirst("Authorization");
                // The scheme word is matched case-sensitively here, though HTTP treats
                // authentication scheme names as case-insensitive, so a header such as "bearer
                // abc" is answered with 401.
                String email = auth != null && auth.startsWith("Bearer ") ? accessTokens.get(auth.substring(7)) : null;
                if (email == null) {
                    // This 401 carries no WWW-Authenticate header, which a bearer-token resource
                    // server is meant to send with it.
                    send(exchange, 401, null);
                    return;
                }
                String call = path.substring(path.lastIndexOf('/') + 1);
                JsonObject caller = account(email);
                if (caller == null && !call.equals("GetStaffDetails")) {
                    send(exchange, 403, null);
                    return;
                }
                api(exchange, call, caller, query, body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, null);
        }
    }

    private void api(HttpExchange exchange, String call, JsonObject caller, Map<String, String> query, String body)
            throws Exception {
        String uuid = caller == null ? null : str(caller.getAsJsonObject("Account"), "UUID");
        switch (call) {
            case "GetStaffDetails":
                if (caller != null) {
                    send(exchange, 200, caller);
                } else {
                    JsonObject refused = new JsonObject();
                    refused.addProperty("Success", false);
                    refused.addProperty("MessageEn", "This account is not registered as school staff.");
                    refused.addProperty("MessageAr", "هذا الحساب غير مسجل ضمن موظفي المدرسة.");
                    send(exchange, 200, refused);
                }
                return;
            case "GetMessageConfiguration":
                JsonObject configuration = config.deepCopy();
                configuration.add("BlobContainers", blobContainers());
                send(exchange, 200, configuration);
                return;
            case "SubscribePushNotification":
            case "UnSubscribePushNotification":
            case "UpdateUserDeviceModel":
                record(call, toJson(parseForm(body)));
                send(exchange, 200, null);
                return;
            case "UpdateProfileDetails":
                Map<String, String> form = parseForm(body);
                record(call, toJson(form));
                JsonObject profile = caller.getAsJsonObject("Account");
                for (Map.Entry<String, String> field : form.entrySet()) {
                    if (field.getKey().equals("Gender")) profile.addProperty("Gender", Boolean.parseBoolean(field.getValue()));
                    else if (!field.getKey().equals("UUID") && !field.getKey().equals("Email")) profile.addProperty(field.getKey(), field.getValue());
                }
                send(exchange, 200, null);
                return;
            case "B12UserFeedback":
                record(call, new JsonParser().parse(body));
                send(exchange, 200, null);
                return;
            case "GetOrganizationMessages":
                String lastUpdate = parseForm(body).get("LastUpdate");
                Date since = lastUpdate == null || lastUpdate.isEmpty() ? null : parse(lastUpdate);
                JsonArray changed = new JsonArray();
                for (JsonObject message : messages) {
                    if (visible(message, caller) && (since == null || !parse(str(message, "Modified")).before(since))) {
                        changed.add(forCaller(message, uuid));
                    }
                }
                send(exchange, 200, changed);
                return;
            case "GetMessagesForApproval":
                JsonArray pending = new JsonArray();
                for (JsonObject message : messages) {
                    if (visible(message, caller) && !bool(message, "Approved") && !bool(message, "Deleted") && bool(message, "Active")) {
                        pending.add(forCaller(message, uuid));
                    }
                }
                send(exchange, 200, pending);
                return;
            case "GetMessageById":
                JsonObject found = message(query.get("MessageId"));
                if (found != null && visible(found, caller)) send(exchange, 200, forCaller(found, uuid));
                else send(exchange, 404, null);
                return;
            case "UpdateTask":
                for (JsonElement item : new JsonParser().parse(body).getAsJsonArray()) {
                    JsonObject update = item.getAsJsonObject();
                    record(call, update);
                    if (bool(update, "MarkRead")) reads.add(str(update, "TaskId") + "|" + str(update, "UUID"));
                }
                send(exchange, 200, null);
                return;
            case "ApproveMessage":
                JsonObject toApprove = message(parseForm(body).get("UUID"));
                if (!bool(caller, "ApprovalPermission")) {
                    send(exchange, 403, null);
                } else if (toApprove == null || !visible(toApprove, caller)) {
                    send(exchange, 404, null);
                } else {
                    toApprove.addProperty("Approved", true);
                    toApprove.addProperty("StatusID", 2);
                    toApprove.addProperty("Modified", format(new Date()));
                    send(exchange, 200, null);
                }
                return;
            case "CreateMessage":
                if (failNextCreate != 0) {
                    int status = failNextCreate;
                    failNextCreate = 0;
                    send(exchange, status, null);
                    return;
                }
                JsonObject created = new JsonParser().parse(body).getAsJsonObject();
                // The server decides who wrote it, when, and its state.
                for (String key : new String[]{"TaskId", "Id", "CreatedBy", "OrgLogoURL", "Deleted", "Active", "MarkRead", "RecipientIds"}) {
                    created.remove(key);
                }
                String now = format(new Date());
                created.addProperty("CreatedById", uuid);
                created.addProperty("Created", now);
                created.addProperty("Modified", now);
                created.addProperty("Approved", bool(caller, "ApprovalPermission"));
                store(created);
                send(exchange, 200, null);
                return;
            case "GetMessagesCount":
                JsonObject request = new JsonParser().parse(body).getAsJsonObject();
                int reached = arr(request, "Individuals").size();
                for (JsonElement id : arr(request, "Groups")) {
                    JsonObject group = recipient(id.getAsString());
                    reached += group != null && group.has("Members") ? group.get("Members").getAsInt() : 1;
                }
                String text = str(request, "MessageDescription");
                JsonObject count = new JsonObject();
                count.addProperty("MessageTotalSMSCount", new SmsLengthCalculator().getPartCount(text == null ? "" : text) * reached);
                send(exchange, 200, count);
                return;
            default:
                send(exchange, 404, null);
        }
    }

    private void authorize(HttpExchange exchange, Map<String, String> query) throws IOException {
        String redirectUri = query.get("redirect_uri");
        if (!"code".equals(query.get("response_type")) || query.get("client_id") == null || redirectUri == null) {
            // Errors here get a 400 JSON body, while OAuth 2.0 sends errors back to a valid
            // redirect URI as a redirect; the redirect URI is also accepted as given, not checked
            // against a registered one.
            send(exchange, 400, error("invalid_request"));
            return;
        }
        String email = query.get("login_hint");
        // A code is issued at once for login_hint, or with none for the first seeded account, with
        // no sign-in page and no password, where an OAuth 2.0 server signs the user in before
        // issuing a code.
        if (email == null) email = str(accounts.get(0).getAsJsonObject().getAsJsonObject("Account"), "Email");
        String code = newToken();
        codes.put(code, new String[]{email, query.get("client_id"), redirectUri,
                query.get("code_challenge"), query.get("code_challenge_method")});
        String location = redirectUri + (redirectUri.contains("?") ? "&" : "?") + "code=" + encode(code);
        if (query.get("state") != null) location += "&state=" + encode(query.get("state"));
        exchange.getResponseHeaders().set("Location", location);
        send(exchange, 302, null);
    }

    private void token(HttpExchange exchange, Map<String, String> form) throws Exception {
        String grantType = form.get("grant_type");
        String email = null;
        String clientId = null;
        if ("authorization_code".equals(grantType)) {
            String[] grant = codes.remove(form.get("code"));
            // The client_id of this request is not compared with the one the code was issued to,
            // which OAuth 2.0 asks the token endpoint to check.
            if (grant != null && grant[2].equals(form.get("redirect_uri"))
                    && verifierMatches(grant[3], grant[4], form.get("code_verifier"))) {
                email = grant[0];
                clientId = grant[1];
            }
        } else if ("refresh_token".equals(grantType)) {
            String[] session = refreshTokens.remove(form.get("refresh_token"));
            if (session != null) {
                accessTokens.remove(session[2]);
                email = session[0];
                clientId = session[1];
            }
        } else {
            send(exchange, 400, error("unsupported_grant_type"));
            return;
        }
        if (email == null) {
            send(exchange, 400, error("invalid_grant"));
            return;
        }
        String accessToken = newToken();
        // A refresh replaces the access token; the refresh token stays, as the app keeps the one it
        // got at sign-in.
        String refreshToken = "refresh_token".equals(grantType) ? form.get("refresh_token") : newToken();
        accessTokens.put(accessToken, email);
        refreshTokens.put(refreshToken, new String[]{email, clientId, accessToken});
        JsonObject response = new JsonObject();
        response.addProperty("access_token", accessToken);
        response.addProperty("refresh_token", refreshToken);
        response.addProperty("token_type", "Bearer");
        // expires_in claims an hour, but access tokens here never lapse by time; they stop only
        // when a refresh replaces them or expireAccessTokens clears them.
        response.addProperty("expires_in", 3600);
        response.addProperty("id_token", idToken(email, clientId));
        send(exchange, 200, response);
    }

    /** An unsigned JWT ("alg": "none") naming the account. */
    private String idToken(String email, String clientId) {
        JsonObject account = account(email);
        long now = System.currentTimeMillis() / 1000;
        JsonObject header = new JsonObject();
        // OpenID Connect accepts alg none only for clients that are registered to take unsigned ID
        // tokens, so a client library that requires a signed ID token will reject this one.
        header.addProperty("alg", "none");
        header.addProperty("typ", "JWT");
        JsonObject claims = new JsonObject();
        claims.addProperty("iss", "http://127.0.0.1:" + port());
        claims.addProperty("sub", account != null ? str(account.getAsJsonObject("Account"), "UUID")
                : UUID.nameUUIDFromBytes(email.getBytes(StandardCharsets.UTF_8)).toString());
        claims.addProperty("aud", clientId);
        claims.addProperty("email", email);
        claims.addProperty("iat", now);
        claims.addProperty("exp", now + 3600);
        Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
        return encoder.encodeToString(header.toString().getBytes(StandardCharsets.UTF_8)) + "."
                + encoder.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8)) + ".";
    }

    /** PKCE: plain compares, S256 hashes the verifier. No challenge, nothing to check. */
    private static boolean verifierMatches(String challenge, String method, String verifier) throws Exception {
        if (challenge == null) return true;
        if (verifier == null) return false;
        // A challenge sent without code_challenge_method, or with any method other than plain, is
        // checked as S256 here, while PKCE treats a missing method as plain and refuses methods it
        // does not know.
        if ("plain".equals(method)) return challenge.equals(verifier);
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII));
        return challenge.equals(Base64.getUrlEncoder().withoutPadding().encodeToString(hash));
    }

    /**
     * The four upload containers on Azurite's development account, each with a day's container SAS.
     * The containers are created (readable by blob URL) the first time Azurite answers, with the
     * seed data's blobs in them.
     */
    private JsonArray blobContainers() throws Exception {
        CloudBlobClient client = CloudStorageAccount.getDevelopmentStorageAccount().createCloudBlobClient();
        if (!containersCreated) {
            try {
                BlobRequestOptions options = new BlobRequestOptions();
                options.setRetryPolicyFactory(new RetryNoRetry());
                options.setTimeoutIntervalInMs(3000);
                for (String name : CONTAINERS) {
                    client.getContainerReference(name).createIfNotExists(BlobContainerPublicAccessType.BLOB, options, null);
                }
                for (String[] blob : seedBlobs) {
                    client.getContainerReference(blob[0]).getBlockBlobReference(blob[1]).uploadFromFile(blob[2], null, options, null);
                }
                containersCreated = true;
            } catch (Exception e) {
                System.err.println("Stand-in server: Azurite not reachable (" + e + ")");
            }
        }
        SharedAccessBlobPolicy policy = new SharedAccessBlobPolicy();
        policy.setPermissions(EnumSet.of(SharedAccessBlobPermissions.READ, SharedAccessBlobPermissions.WRITE,
                SharedAccessBlobPermissions.CREATE, SharedAccessBlobPermissions.LIST));
        policy.setSharedAccessExpiryTime(new Date(System.currentTimeMillis() + 86400000L));
        JsonArray containers = new JsonArray();
        for (String name : CONTAINERS) {
            CloudBlobContainer container = client.getContainerReference(name);
            JsonObject item = new JsonObject();
            item.addProperty("SasUri", container.getUri().toString());
            item.addProperty("SASToken", "?" + container.generateSharedAccessSignature(policy, null));
            containers.add(item);
        }
        return containers;
    }

    /** Fills what the server owns (ids, creator, state, recipients, image URLs) and keeps the message. */
    private JsonObject store(JsonObject message) {
        if (!message.has("TaskId")) message.addProperty("TaskId", UUID.randomUUID().toString());
        message.addProperty("Id", ++lastId);
        JsonObject creator = null;
        for (JsonElement element : accounts) {
            String creatorUuid = str(element.getAsJsonObject().getAsJsonObject("Account"), "UUID");
            if (creatorUuid != null && creatorUuid.equals(str(message, "CreatedById"))) creator = element.getAsJsonObject();
        }
        if (creator != null) {
            JsonObject profile = creator.getAsJsonObject("Account");
            if (!message.has("CreatedBy")) message.addProperty("CreatedBy", str(profile, "FirstName") + " " + str(profile, "FamilyName"));
            if (!message.has("OrgLogoURL")) message.add("OrgLogoURL", creator.get("OrganizationImgUrl"));
        }
        if (!message.has("Active")) message.addProperty("Active", true);
        if (!message.has("Deleted")) message.addProperty("Deleted", false);
        message.addProperty("Approved", bool(message, "Approved"));
        message.addProperty("StatusID", bool(message, "Approved") ? 2 : 1);
        if (!message.has("DescriptionHTML")) message.add("DescriptionHTML", message.get("Description"));
        JsonArray ids = new JsonArray();
        if (message.has("RecipientIds")) {
            ids.addAll(message.remove("RecipientIds").getAsJsonArray());
        } else {
            ids.addAll(arr(message, "Groups"));
            ids.addAll(arr(message, "Individuals"));
        }
        JsonArray recipients = new JsonArray();
        JsonArray groups = new JsonArray();
        JsonArray individuals = new JsonArray();
        for (JsonElement id : ids) {
            JsonObject recipient = recipient(id.getAsString());
            if (recipient == null) continue;
            recipients.add(recipient);
            (recipient.get("Type").getAsInt() == 1 ? groups : individuals).add(id);
        }
        message.add("Recipients", recipients);
        message.add("Groups", groups);
        message.add("Individuals", individuals);
        JsonArray images = new JsonArray();
        for (JsonElement file : arr(message, "ImagesList")) images.add(file.getAsJsonObject().get("FileUrl"));
        message.add("Images", images);
        messages.add(message);
        return message;
    }

    /** Replaces "DueInHours" with the "TaskTime" it gives; returns that time. */
    private static long dueTime(JsonObject message, long now) {
        long due = now + Math.round(message.remove("DueInHours").getAsDouble() * 3600000);
        message.addProperty("TaskTime", format(new Date(due)));
        return due;
    }

    /** Without the view-others permission an account sees only its own messages. */
    private static boolean visible(JsonObject message, JsonObject caller) {
        return bool(caller, "ViewOthersMessagesPermission")
                || str(caller.getAsJsonObject("Account"), "UUID").equals(str(message, "CreatedById"));
    }

    /** A copy with MarkRead as the given profile reported it. */
    private JsonObject forCaller(JsonObject message, String uuid) {
        JsonObject copy = message.deepCopy();
        copy.addProperty("MarkRead", bool(message, "MarkRead") || reads.contains(str(message, "TaskId") + "|" + uuid));
        return copy;
    }

    private JsonObject message(String taskId) {
        for (JsonObject message : messages) {
            if (str(message, "TaskId").equals(taskId)) return message;
        }
        return null;
    }

    private JsonObject recipient(String id) {
        for (JsonElement element : config.getAsJsonArray("Recipients")) {
            if (id.equals(str(element.getAsJsonObject(), "Id"))) return element.getAsJsonObject();
        }
        return null;
    }

    private void record(String call, JsonElement entry) {
        List<JsonElement> list = records.get(call);
        if (list == null) records.put(call, list = new ArrayList<>());
        list.add(entry);
    }

    private String newToken() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static JsonObject error(String code) {
        JsonObject error = new JsonObject();
        error.addProperty("error", code);
        return error;
    }

    private static void send(HttpExchange exchange, int status, JsonElement json) throws IOException {
        if (json == null) {
            exchange.sendResponseHeaders(status, -1);
        } else {
            byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Form or query fields; the last value of a repeated name wins. */
    private static Map<String, String> parseForm(String raw) throws UnsupportedEncodingException {
        Map<String, String> fields = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return fields;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) fields.put(URLDecoder.decode(pair, "UTF-8"), "");
            else fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return fields;
    }

    private static JsonObject toJson(Map<String, String> fields) {
        JsonObject json = new JsonObject();
        for (Map.Entry<String, String> field : fields.entrySet()) json.addProperty(field.getKey(), field.getValue());
        return json;
    }

    private static String encode(String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
    }

    private static String format(Date date) {
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(date);
    }

    private static Date parse(String date) throws ParseException {
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(date);
    }

    private static String str(JsonObject json, String key) {
        JsonElement value = json == null ? null : json.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static boolean bool(JsonObject json, String key) {
        JsonElement value = json == null ? null : json.get(key);
        return value != null && !value.isJsonNull() && value.getAsBoolean();
    }

    private static JsonArray arr(JsonObject json, String key) {
        JsonElement value = json == null ? null : json.get(key);
        return value == null || !value.isJsonArray() ? new JsonArray() : value.getAsJsonArray();
    }
}
