/*
 * Stands in for the app's HTTPS API server (Constants.Connection.BASE_URL), which cannot be had.
 * It serves, on loopback over plain HTTP, exactly the endpoints of the app's Retrofit interfaces
 * (dkh.https.webservices) with the JSON of dkh.https.models, and hands the HTTP work on to the
 * JDK's com.sun.net.httpserver. Point the app at it with the system property "idex.server.url"
 * (read by dkh.https.utilities.HttpConnection) set to the URL that start() returns.
 *
 * Its store is a folder: blob container C, folder F, file N is the file C/F/N, and that path is
 * the blob's id. A user's inspections are the *.dat files in InspectionFiles/<userId>/; each names
 * its customer file (CustomerInfoFilename), which lies in IDEX/CustomerFiles/ together with the
 * change file (<name>X). Users, tokens and the inspections' state are kept in memory.
 */
package dkh.https.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import dkh.https.models.BlobResponse;
import dkh.https.models.CustomerResponse;
import dkh.https.models.InspectionResponse;
import dkh.https.utilities.Constants.InspectionStatus;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipInputStream;

/**
 * Serves each request through handle, which picks the action by method and path, sends every
 * answer as JSON through send, and turns a RuntimeException into a 400 reply. A token grant stores
 * a new access token with its expiry and a new refresh token, and a refresh removes the token it
 * used, so each refresh token works once; every /api/ request needs a bearer access token that
 * authorizedUser finds unexpired. An inspection record is made the first time its .dat file is
 * listed and is then kept in the inspections map, so updateInspection can only change inspections
 * that a listing has already created. Blob URLs are built from the url that start() sets. handle
 * and every public method but start and stop are synchronized, so requests are served one at a
 * time and setting changes apply between them.
 */
public class ApiServer {

    private final File root;
    private final Gson gson = new Gson();
    private final Map<String, String[]> users = new HashMap<>();          // ORG/username -> password, userId, ORG
    private final Map<String, Object[]> accessTokens = new HashMap<>();   // token -> userId, expiry millis
    private final Map<String, String> refreshTokens = new HashMap<>();    // token -> ORG/username
    private final Map<String, InspectionResponse> inspections = new HashMap<>(); // userId/file name
    private final Map<String, String> customerChangeTimes = new HashMap<>();    // change file name -> ISO time
    private int tokenLifetimeSeconds = 3600;
    private boolean refuseUploads;
    private HttpServer http;
    private String url;

    public ApiServer(File root) {
        this.root = root;
    }

    /** Starts on a free loopback port; returns the base URL ("http://127.0.0.1:port/"). */
    public String start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.start();
        url = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        return url;
    }

    public void stop() {
        http.stop(0);
    }

    /** Adds a user of the organization; returns the user id the server gives it. */
    public synchronized String addUser(String organizationCode, String username, String password) {
        String userId = UUID.randomUUID().toString();
        users.put(organizationCode.toUpperCase() + "/" + username, new String[]{password, userId, organizationCode.toUpperCase()});
        new File(root, "InspectionFiles/" + userId).mkdirs();
        return userId;
    }

    /** Lifetime of the access tokens issued from now on; 0 or less makes them expire at once. */
    public synchronized void setTokenLifetime(int seconds) {
        tokenLifetimeSeconds = seconds;
    }

    /** Forgets every refresh token issued so far, as when they are revoked. */
    public synchronized void revokeRefreshTokens() {
        refreshTokens.clear();
    }

    /** Whether blob uploads are refused (503) from now on, as when the server's store is down. */
    public synchronized void setRefuseUploads(boolean refuse) {
        refuseUploads = refuse;
    }

    /** The server's record of a user's inspection file, as the app last left it (null if never listed). */
    public synchronized InspectionResponse inspection(String userId, String fileName) {
        return inspections.get(userId + "/" + fileName);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            if (method.equals("POST") && path.equals("/token")) {
                token(exchange, form(new String(body(exchange), StandardCharsets.UTF_8)));
            } else if (method.equals("GET") && path.startsWith("/blobs/")) {
                download(exchange, new File(root, path.substring("/blobs/".length())));
            } else if (path.startsWith("/api/")) {
                String userId = authorizedUser(exchange);
                if (userId == null) {
                    exchange.getResponseHeaders().set("WWW-Authenticate", "Bearer");
                    send(exchange, 401, error("invalid_token", "The access token is missing, unknown or expired."));
                } else if (method.equals("GET") && path.equals("/api/inspections")) {
                    listInspections(exchange, userId, form(exchange.getRequestURI().getRawQuery()));
                } else if (method.equals("PUT") && path.equals("/api/inspections")) {
                    updateInspection(exchange, userId, gson.fromJson(new String(body(exchange), StandardCharsets.UTF_8), InspectionResponse.class));
                } else if (method.equals("PUT") && path.equals("/api/customers")) {
                    updateCustomer(exchange, gson.fromJson(new String(body(exchange), StandardCharsets.UTF_8), CustomerResponse.class));
                } else if (method.equals("POST") && path.startsWith("/api/blobs/") && path.split("/").length == 5) {
                    String[] parts = path.split("/");
                    uploadBlob(exchange, parts[3], parts[4]);
                } else {
                    send(exchange, 404, error("not_found", path));
                }
            } else {
                send(exchange, 404, error("not_found", path));
            }
        } catch (RuntimeException e) {
            send(exchange, 400, error("bad_request", String.valueOf(e)));
        } finally {
            exchange.close();
        }
    }

    // POST token: grant_type password (username, password, organization_code) or refresh_token.
    private void token(HttpExchange exchange, Map<String, String> form) throws IOException {
        String login;
        if ("password".equals(form.get("grant_type"))) {
            login = String.valueOf(form.get("organization_code")).toUpperCase() + "/" + form.get("username");
            String[] user = users.get(login);
            if (user == null || !user[0].equals(form.get("password"))) {
                send(exchange, 400, error("invalid_grant", "The user name or password is incorrect."));
                return;
            }
        } else if ("refresh_token".equals(form.get("grant_type"))) {
            login = refreshTokens.remove(String.valueOf(form.get("refresh_token")));
            if (login == null) {
                send(exchange, 400, error("invalid_grant", "The refresh token is unknown or revoked."));
                return;
            }
        } else {
            send(exchange, 400, error("unsupported_grant_type", String.valueOf(form.get("grant_type"))));
            return;
        }
        String[] user = users.get(login);
        long now = System.currentTimeMillis();
        long expires = now + tokenLifetimeSeconds * 1000L;
        String accessToken = UUID.randomUUID().toString();
        String refreshToken = UUID.randomUUID().toString();
        accessTokens.put(accessToken, new Object[]{user[1], expires});
        refreshTokens.put(refreshToken, login);

        SimpleDateFormat httpDate = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.ENGLISH);
        httpDate.setTimeZone(TimeZone.getTimeZone("UTC"));
        Map<String, Object> token = new LinkedHashMap<>();
        token.put("access_token", accessToken);
        token.put("token_type", "bearer");
        token.put("expires_in", tokenLifetimeSeconds);
        token.put("refresh_token", refreshToken);
        token.put(".issued", httpDate.format(new Date(now)));
        token.put(".expires", httpDate.format(new Date(expires)));
        token.put("organization_id", user[2]);
        token.put("user_id", user[1]);
        send(exchange, 200, token);
    }

    private String authorizedUser(HttpExchange exchange) {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization == null || !authorization.toLowerCase().startsWith("bearer "))
            return null;
        Object[] token = accessTokens.get(authorization.substring("bearer ".length()));
        if (token == null || (Long) token[1] <= System.currentTimeMillis())
            return null;
        return (String) token[0];
    }

    // GET api/inspections?activeOnly=&userId=[&name=]: the user's inspections; activeOnly leaves the
    // finished ones out, name picks the inspection with that unique id.
    private void listInspections(HttpExchange exchange, String userId, Map<String, String> query) throws IOException {
        if (!userId.equals(query.get("userId"))) {
            send(exchange, 403, error("forbidden", "Only the token's own user can be listed."));
            return;
        }
        List<InspectionResponse> result = new ArrayList<>();
        File[] files = new File(root, "InspectionFiles/" + userId).listFiles((dir, name) -> name.toLowerCase().endsWith(".dat"));
        for (File file : files == null ? new File[0] : files) {
            InspectionResponse inspection = inspections.get(userId + "/" + file.getName());
            if (inspection == null) {
                inspection = newInspection(userId, file);
                inspections.put(userId + "/" + file.getName(), inspection);
            }
            if ("true".equals(query.get("activeOnly")) && inspection.getInspectionStatus() == InspectionStatus.FINISHED)
                continue;
            if (query.containsKey("name") && !query.get("name").equals(inspection.getInspectionUniqueID()))
                continue;
            inspection.setInspectionBlob(blob(inspection.getInspectionBlobId()));
            inspection.setIdexCustomer(customer(sectionValue(file, "CustomerInfoFilename")));
            result.add(inspection);
        }
        send(exchange, 200, envelope(result));
    }

    private InspectionResponse newInspection(String userId, File file) {
        InspectionResponse inspection = new InspectionResponse();
        inspection.setId(UUID.randomUUID().toString());
        inspection.setUserId(userId);
        inspection.setInspectionFileName(file.getName());
        inspection.setInspectionUniqueID(file.getName().substring(0, file.getName().length() - 4));
        inspection.setInspectionStatus(InspectionStatus.NOT_STARTED);
        inspection.setInspectionBlobId("InspectionFiles/" + userId + "/" + file.getName());
        inspection.setUpdatedTime(iso(file.lastModified()));
        return inspection;
    }

    // PUT api/inspections: the app's new status, room counts, blob and update time.
    private void updateInspection(HttpExchange exchange, String userId, InspectionResponse update) throws IOException {
        InspectionResponse stored = inspections.get(userId + "/" + update.getInspectionFileName());
        if (stored == null || !stored.getId().equals(update.getId())) {
            send(exchange, 404, error("not_found", "No such inspection."));
            return;
        }
        if (update.getInspectionBlobId() != null && blob(update.getInspectionBlobId()) == null) {
            send(exchange, 400, error("unknown_blob", update.getInspectionBlobId()));
            return;
        }
        stored.setInspectionStatus(update.getInspectionStatus());
        stored.setTotalRooms(update.getTotalRooms());
        stored.setInspectedRooms(update.getInspectedRooms());
        stored.setAcceptedRooms(update.getAcceptedRooms());
        stored.setRejectedRooms(update.getRejectedRooms());
        if (update.getInspectionBlobId() != null) {
            stored.setInspectionBlobId(update.getInspectionBlobId());
            stored.setInspectionBlob(blob(update.getInspectionBlobId()));
        }
        stored.setUpdatedTime(update.getUpdatedTime());
        stored.setUploadedTime(iso(System.currentTimeMillis()));
        send(exchange, 200, single(stored));
    }

    // PUT api/customers: the time of the customer's change file.
    private void updateCustomer(HttpExchange exchange, CustomerResponse update) throws IOException {
        CustomerResponse stored = customer(update.getCustomerFileName());
        if (stored == null || !stored.getId().equals(update.getId())) {
            send(exchange, 404, error("not_found", "No such customer."));
            return;
        }
        customerChangeTimes.put(stored.getCustomerChangeFileName(), update.getCustomerChangesUpdatedAt());
        send(exchange, 200, single(customer(stored.getCustomerFileName())));
    }

    private CustomerResponse customer(String fileName) throws IOException {
        File file = fileName == null ? null : new File(root, "IDEX/CustomerFiles/" + fileName);
        if (file == null || !file.isFile())
            return null;
        CustomerResponse customer = new CustomerResponse();
        customer.setId("IDEX/CustomerFiles/" + fileName);
        customer.setDkhGlobalUniqueFileID(UUID.nameUUIDFromBytes(fileName.getBytes(StandardCharsets.UTF_8)).toString());
        String dateCode = sectionValue(file, "FileDateCode");
        customer.setFileDateCode(dateCode == null ? 0 : Double.parseDouble(dateCode.replace(",", ".")));
        customer.setFileDateTime(sectionValue(file, "FileDateTime"));
        customer.setCustomerBlobId(customer.getId());
        customer.setCustomerBlob(blob(customer.getId()));
        String changeName = fileName + "X";
        File change = new File(root, "IDEX/CustomerFiles/" + changeName);
        customer.setCustomerChangeFileName(changeName);
        if (change.isFile()) {
            customer.setCustomerChangeBlobId("IDEX/CustomerFiles/" + changeName);
            customer.setCustomerChangeBlob(blob(customer.getCustomerChangeBlobId()));
        }
        String changed = customerChangeTimes.get(changeName);
        customer.setCustomerChangesUpdatedAt(changed != null ? changed : iso(change.isFile() ? change.lastModified() : 0));
        return customer;
    }

    // POST api/blobs/{container}/{folder}, multipart part "file"; a Content-MD5 header must match.
    // An inspection uploaded as a zip is kept as the inspection file taken out of it.
    private void uploadBlob(HttpExchange exchange, String container, String folder) throws IOException {
        if (refuseUploads) {
            send(exchange, 503, error("unavailable", "The blob store is unavailable."));
            return;
        }
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
        if (!contentType.startsWith("multipart/form-data") || !boundary.find()) {
            send(exchange, 400, error("bad_request", "Expected multipart/form-data."));
            return;
        }
        String body = new String(body(exchange), StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary.group(1);
        for (String part : body.split(Pattern.quote(delimiter))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            if (headersEnd < 0)
                continue;
            String headers = new String(part.substring(0, headersEnd).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            Matcher name = Pattern.compile("name=\"file\"; filename=\"([^\"]*)\"").matcher(headers);
            if (!name.find())
                continue;
            byte[] content = part.substring(headersEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            String md5 = exchange.getRequestHeaders().getFirst("Content-MD5");
            if (md5 != null && !md5.equals(Base64.getEncoder().encodeToString(md5(content)))) {
                send(exchange, 400, error("md5_mismatch", "Content-MD5 does not match the file."));
                return;
            }
            String fileName = new File(name.group(1)).getName();
            if (container.equals("InspectionFiles") && fileName.endsWith(".zip")) {
                try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(content))) {
                    fileName = new File(zip.getNextEntry().getName()).getName();
                    content = zip.readAllBytes();
                }
            }
            String id = container + "/" + folder + "/" + fileName;
            File file = new File(root, id);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), content);
            List<BlobResponse> result = new ArrayList<>();
            result.add(blob(id));
            send(exchange, 201, envelope(result));
            return;
        }
        send(exchange, 400, error("bad_request", "No part named file."));
    }

    private BlobResponse blob(String id) throws IOException {
        File file = new File(root, id);
        if (!file.isFile())
            return null;
        StringBuilder fileUrl = new StringBuilder(url).append("blobs");
        for (String segment : id.split("/"))
            fileUrl.append('/').append(URLEncoder.encode(segment, "UTF-8").replace("+", "%20"));
        BlobResponse blob = new BlobResponse();
        blob.setId(id);
        blob.setFileName(file.getName());
        blob.setFileUrl(fileUrl.toString());
        blob.setFileSizeInBytes((int) file.length());
        blob.setFileSizeInKb((int) (file.length() / 1024));
        blob.setFileContentType(file.getName().endsWith(".zip") ? "application/zip" : "application/octet-stream");
        return blob;
    }

    private void download(HttpExchange exchange, File file) throws IOException {
        if (!file.isFile()) {
            send(exchange, 404, error("not_found", file.getName()));
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, file.length());
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(file.toPath(), out);
        }
    }

    /** The value of the first "key = value" line with that key (ISO-8859-1 text, as the app writes it). */
    private static String sectionValue(File file, String key) throws IOException {
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.ISO_8859_1)) {
            int equals = line.indexOf('=');
            if (equals > 0 && line.substring(0, equals).trim().equals(key))
                return line.substring(equals + 1).trim();
        }
        return null;
    }

    private static String iso(long millis) {
        return DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(OffsetDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneOffset.UTC));
    }

    private static byte[] md5(byte[] content) {
        try {
            return MessageDigest.getInstance("MD5").digest(content);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> form(String text) throws IOException {
        Map<String, String> fields = new HashMap<>();
        if (text == null)
            return fields;
        for (String pair : text.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0)
                fields.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
        }
        return fields;
    }

    private static byte[] body(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0)
                out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }

    private static Map<String, Object> envelope(List<?> result) {
        Map<String, Object> envelope = new LinkedHashMap<>();
        envelope.put("result", result);
        envelope.put("errors", new ArrayList<>());
        envelope.put("hasErrors", false);
        envelope.put("isSuccessful", true);
        return envelope;
    }

    private static Map<String, Object> single(Object result) {
        Map<String, Object> envelope = envelope(null);
        envelope.put("result", result);
        return envelope;
    }

    private static Map<String, Object> error(String code, String description) {
        Map<String, Object> error = new LinkedHashMap<>();
        error.put("error", code);
        error.put("error_description", description);
        return error;
    }

    private void send(HttpExchange exchange, int status, Object json) throws IOException {
        byte[] bytes = gson.toJson(json).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
