/*
 * Answers one HTTP request per connection: a daemon acceptor thread hands each socket to its own
 * daemon worker, which peeks at the first byte to choose whether to wrap the socket in TLS, then
 * reads the request line, headers and a Content-Length body, replies and closes. Paths under /oss/
 * go to the object store with no session check. Other paths are taken as JSON endpoints: login,
 * password reset and logout need no session, while the rest are looked up by the sessionid cookie,
 * giving errno 1 without a session and errno 2 for an unknown endpoint. All state sits in
 * concurrent maps that the tests can read, shared by every worker of the one instance.
 */
package com.eldevik.stubs;

/*
 * Stand-in for the app's sync server (sync-server.example:8077) and its cloud storage, which can't
 * be had here. JDK only: plain HTTP and TLS on the one port 127.0.0.1:8077 (a first byte of 0x16
 * starts a TLS handshake), with the certificate that the build makes with keytool. It checks
 * passwords against stubs/accounts.txt, keeps a session per login in a cookie, stores per user
 * what the app sends (user info, settings, plan progress, custom groups, records) and keeps an
 * object store (PUT and GET /oss/<key>); keys under video/ not yet stored are read from stubs/videos/.
 * It notes the paths that were asked for over plain HTTP.
 */

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncServer {

    public static final int PORT = 8077;
    private static SyncServer instance;

    public final Map<String, String> passwords = new ConcurrentHashMap<>();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    public final Map<String, JSONObject> userinfo = new ConcurrentHashMap<>();
    public final Map<String, JSONObject> settings = new ConcurrentHashMap<>();
    public final Map<String, JSONObject> planProgress = new ConcurrentHashMap<>();
    public final Map<String, Map<Integer, JSONObject>> customGroups = new ConcurrentHashMap<>();
    public final Map<String, Map<Integer, JSONObject>> records = new ConcurrentHashMap<>();
    public final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    /** Paths that were asked for over plain HTTP rather than TLS. */
    public final Set<String> plainPaths = ConcurrentHashMap.newKeySet();
    private final SSLSocketFactory tls;

    /** Starts the server once per class loader; later calls return the running one. */
    public static synchronized SyncServer start() throws Exception {
        if (instance == null) {
            instance = new SyncServer();
        }
        return instance;
    }

    private SyncServer() throws Exception {
        for (String line : Files.readAllLines(new File("stubs/accounts.txt").toPath())) {
            String[] parts = line.trim().split("\\s+");
            if (parts.length == 2 && !line.startsWith("#")) {
                passwords.put(parts[0], parts[1]);
            }
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        char[] pass = "changeit".toCharArray();
        try (InputStream in = Files.newInputStream(new File("target/stub-server.p12").toPath())) {
            keyStore.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keyStore, pass);
        // the JDK's own TLS, which can take over a socket whose first byte was already read
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(kmf.getKeyManagers(), null, new SecureRandom());
        tls = context.getSocketFactory();
        final ServerSocket server = new ServerSocket(PORT, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(() -> {
            while (true) {
                try {
                    Socket socket = server.accept();
                    Thread worker = new Thread(() -> serve(socket));
                    worker.setDaemon(true);
                    worker.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "sync-server");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    private void serve(Socket socket) {
        try {
            BufferedInputStream in = new BufferedInputStream(socket.getInputStream());
            in.mark(1);
            int first = in.read();
            in.reset();
            if (first == 0x16) {
                socket = tls.createSocket(socket, in, true);
                ((javax.net.ssl.SSLSocket) socket).setUseClientMode(false);
                in = new BufferedInputStream(socket.getInputStream());
            }
            handle(in, socket.getOutputStream(), first == 0x16);
        } catch (Exception e) {
            System.err.println("sync-server: " + e);
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString("UTF-8");
    }

    private void handle(InputStream in, OutputStream out, boolean secure) throws IOException, JSONException {
        String[] request = readLine(in).split(" ");
        if (request.length < 2) {
            return;
        }
        if (!secure) {
            plainPaths.add(request[1]);
        }
        Map<String, String> headers = new HashMap<>();
        for (String line = readLine(in); line.length() > 0; line = readLine(in)) {
            int colon = line.indexOf(':');
            headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
        }
        int length = Integer.parseInt(headers.getOrDefault("content-length", "0"));
        byte[] body = new byte[length];
        for (int read = 0; read < length; ) {
            int n = in.read(body, read, length - read);
            if (n < 0) {
                break;
            }
            read += n;
        }
        String method = request[0];
        String path = request[1];
        String user = sessions.get(cookie(headers.get("cookie")));
        if (path.startsWith("/oss/")) {
            String key = path.substring(5);
            if (method.equals("PUT")) {
                objects.put(key, body);
                reply(out, 200, "application/json; charset=utf-8", "{\"errno\":0}".getBytes(StandardCharsets.UTF_8), null);
            } else {
                byte[] data = object(key);
                reply(out, data == null ? 404 : 200, "application/octet-stream", data == null ? new byte[0] : data, null);
            }
            return;
        }
        JSONObject params = length == 0 ? new JSONObject() : new JSONObject(new String(body, StandardCharsets.UTF_8));
        JSONObject answer = new JSONObject();
        String setCookie = null;
        int now = (int) (System.currentTimeMillis() / 1000);
        String endpoint = path.endsWith("/") ? path : path + "/";
        switch (endpoint) {
            case "/user/login/": {
                String name = params.optString("username");
                String password = passwords.get(name);
                if (password == null) {
                    answer.put("errno", 3);
                } else if (!password.equals(params.optString("password"))) {
                    answer.put("errno", 4);
                } else {
                    String session = Long.toHexString(new SecureRandom().nextLong());
                    sessions.put(session, name);
                    setCookie = "sessionid=" + session + "; Path=/; HttpOnly";
                    answer.put("errno", 0);
                }
                break;
            }
            case "/user/reset_password/": {
                String name = params.optString("username");
                if (passwords.containsKey(name)) {
                    String temporary = Integer.toString(100000 + new SecureRandom().nextInt(900000));
                    passwords.put(name, temporary);
                    System.out.println("sync-server: temporary password for " + name + ": " + temporary);
                    answer.put("errno", 0).put("code", "1040");
                } else {
                    answer.put("errno", 3).put("code", "1041");
                }
                break;
            }
            case "/user/logout/":
                sessions.remove(cookie(headers.get("cookie")));
                setCookie = "sessionid=; Max-Age=0; Path=/";
                answer.put("errno", 0);
                break;
            default:
                if (user == null) {
                    answer.put("errno", 1);
                } else {
                    answer = userRequest(endpoint, user, params, now);
                }
        }
        reply(out, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8), setCookie);
    }

    private JSONObject userRequest(String endpoint, String user, JSONObject params, int now) throws JSONException {
        JSONObject answer = new JSONObject().put("errno", 0).put("syn_time", now);
        switch (endpoint) {
            case "/user/change_password/":
                if (!passwords.get(user).equals(params.optString("old_password"))) {
                    return new JSONObject().put("errno", 4);
                }
                passwords.put(user, params.getString("new_password"));
                return new JSONObject().put("errno", 0);
            case "/user/set_userinfo/":
                userinfo.put(user, params.getJSONObject("userinfo"));
                return answer;
            case "/kcoach/set_setting/":
                settings.put(user, params.getJSONObject("setting"));
                return answer;
            case "/kcoach/set_plan_progress/":
                planProgress.put(user, params.getJSONObject("plan_progress"));
                return answer;
            case "/kcoach/get_plan_progress/":
                return answer.put("plan_progress", planProgress.get(user));
            case "/kcoach/set_custom_group/":
                return answer.put("errno", upsert(customGroups, user, params.optJSONArray("custom_groups"), "group_id", now));
            case "/kcoach/get_custom_group/": {
                JSONArray local = params.optJSONArray("local_groups");
                JSONArray groups = new JSONArray();
                int since = params.optInt("syn_time");
                for (JSONObject group : customGroups.getOrDefault(user, new HashMap<>()).values()) {
                    boolean known = false;
                    for (int i = 0; local != null && i < local.length(); i++) {
                        known |= local.getInt(i) == group.getInt("group_id");
                    }
                    if (group.getInt("modified") > since || !known) {
                        groups.put(group);
                    }
                }
                return answer.put("custom_groups", groups);
            }
            case "/kcoach/sync_record/": {
                int since = params.optInt("syn_time");
                int errno = upsert(records, user, params.optJSONArray("records"), "record_id", now);
                JSONArray changed = new JSONArray();
                for (JSONObject record : records.getOrDefault(user, new HashMap<>()).values()) {
                    if (record.getInt("modified") > since) {
                        changed.put(record);
                    }
                }
                return answer.put("errno", errno).put("records", changed);
            }
            default:
                return new JSONObject().put("errno", 2);
        }
    }

    private static int upsert(Map<String, Map<Integer, JSONObject>> table, String user, JSONArray rows, String key, int now)
            throws JSONException {
        if (rows == null) {
            return 2;
        }
        Map<Integer, JSONObject> own = table.computeIfAbsent(user, u -> new ConcurrentHashMap<>());
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            own.put(row.getInt(key), row.put("modified", now));
        }
        return 0;
    }

    private byte[] object(String key) throws IOException {
        byte[] data = objects.get(key);
        File file = new File("stubs/videos", key.substring(key.indexOf('/') + 1));
        if (data == null && key.startsWith("video/") && file.isFile()) {
            data = Files.readAllBytes(file.toPath());
        }
        return data;
    }

    private static String cookie(String header) {
        if (header != null) {
            for (String part : header.split(";")) {
                String[] pair = part.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals("sessionid")) {
                    return pair[1];
                }
            }
        }
        return "";
    }

    private static void reply(OutputStream out, int status, String type, byte[] body, String setCookie) throws IOException {
        StringBuilder head = new StringBuilder("HTTP/1.1 " + status + (status == 200 ? " OK" : " Not Found") + "\r\n");
        head.append("Content-Type: ").append(type).append("\r\n");
        head.append("Content-Length: ").append(body.length).append("\r\n");
        head.append("Cache-Control: no-store\r\nConnection: close\r\n");
        if (setCookie != null) {
            head.append("Set-Cookie: ").append(setCookie).append("\r\n");
        }
        out.write(head.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
        out.write(body);
        out.flush();
    }
}
