/*
 * Stand-in for the vendor account server (the app's Constants.ROOT_URL, ".../api/user"): a small
 * JDK HttpServer on 127.0.0.1 with in-memory users. Contract as the app's screens use it:
 *   POST /api/user/GenerateOTP    {phoneNumber, emailId, type}  -> 200, statusMessage = a new random
 *                                 6-digit OTP (printed, as if sent by SMS); 400 without e-mail and phone
 *   POST /api/user/RegisterUser   {userName, phoneNumber, emailId, password, OS, version, device}
 *                                 -> 200; 201 when the e-mail or phone is already registered
 *   POST /api/user/GetUserDetais  {phoneNumber, emailId, type} -> 200 with the user's emailId and
 *                                 phoneNumber, or 201 (both ""); looked up by e-mail, else by phone
 *   POST /api/user/ChangePassword {phoneNumber, emailId, password, ...} -> 200; 201 unknown user
 * Replies are JSON objects of strings, always with status and statusMessage (and emailId and
 * phoneNumber for GetUserDetais). Request bodies are read as ISO-8859-1, as the app sends them.
 *
 * Run: java -cp target/classes vendorserver.AccountServer 8099   (the app then needs
 * -Dsmartapp.rootUrl=http://127.0.0.1:8099/api/user). Tests: AccountServer.start(0), getPort(), stop().
 */
package vendorserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class AccountServer {

    private static final String BASE = "/api/user/";
    private static final SecureRandom RANDOM = new SecureRandom();

    private static final class User {
        String name;
        String phone;
        String email;
        String password;
    }

    private final HttpServer server;
    private final List<User> users = new ArrayList<>();

    private AccountServer(HttpServer server) {
        this.server = server;
    }

    public static AccountServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        final AccountServer s = new AccountServer(http);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                s.handle(ex);
            }
        });
        http.start();
        return s;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        AccountServer s = start(Integer.parseInt(args[0]));
        System.out.println("account server on http://127.0.0.1:" + s.getPort() + "/api/user");
    }

    private void handle(HttpExchange ex) throws IOException {
        Map<String, String> reply;
        int code = 200;
        String path = ex.getRequestURI().getPath();
        if (!"POST".equals(ex.getRequestMethod())) {
            code = 405;
            reply = reply("405", "Method not allowed");
        } else if (!path.startsWith(BASE)) {
            code = 404;
            reply = reply("404", "Not found");
        } else {
            Map<String, String> body;
            try {
                body = parse(new String(readAll(ex.getRequestBody()), StandardCharsets.ISO_8859_1));
            } catch (RuntimeException e) {
                body = null;
            }
            if (body == null) {
                code = 400;
                reply = reply("400", "Invalid request");
            } else {
                synchronized (this) {
                    reply = answer(path.substring(BASE.length()), body);
                }
                if (reply == null) {
                    code = 404;
                    reply = reply("404", "Not found");
                }
            }
        }
        byte[] out = write(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    private Map<String, String> answer(String name, Map<String, String> b) {
        String email = text(b.get("emailId")).toLowerCase(Locale.ROOT);
        String phone = text(b.get("phoneNumber"));
        if (name.equals("GenerateOTP")) {
            if (email.isEmpty() && phone.isEmpty()) {
                return reply("400", "Email ID or mobile number is required");
            }
            String otp = String.format(Locale.ROOT, "%06d", RANDOM.nextInt(1000000));
            System.out.println("OTP for " + (phone.isEmpty() ? email : phone) + ": " + otp);
            return reply("200", otp);
        } else if (name.equals("RegisterUser")) {
            if (email.isEmpty()) {
                return reply("400", "Email ID is required");
            }
            if (find(email, "") != null || (!phone.isEmpty() && find("", phone) != null)) {
                return reply("201", "User already exists");
            }
            User u = new User();
            u.name = text(b.get("userName"));
            u.email = email;
            u.phone = phone;
            u.password = text(b.get("password"));
            users.add(u);
            return reply("200", "User registered successfully");
        } else if (name.equals("GetUserDetais")) {
            User u = find(email, phone);
            Map<String, String> r = reply(u == null ? "201" : "200", u == null ? "User not found" : "User found");
            r.put("emailId", u == null ? "" : u.email);
            r.put("phoneNumber", u == null ? "" : u.phone);
            return r;
        } else if (name.equals("ChangePassword")) {
            String password = text(b.get("password"));
            if (password.isEmpty()) {
                return reply("400", "Password is required");
            }
            User u = find(email, phone);
            if (u == null) {
                return reply("201", "User not found");
            }
            u.password = password;
            return reply("200", "Password changed successfully");
        }
        return null;
    }

    /** The user with this e-mail, else the one with this phone (empty values match nobody). */
    private User find(String email, String phone) {
        for (User u : users) {
            if (!email.isEmpty() && u.email.equals(email)) {
                return u;
            }
        }
        for (User u : users) {
            if (!phone.isEmpty() && u.phone.equals(phone)) {
                return u;
            }
        }
        return null;
    }

    private static String text(String s) {
        return s == null ? "" : s.trim();
    }

    private static Map<String, String> reply(String status, String message) {
        Map<String, String> r = new LinkedHashMap<>();
        r.put("status", status);
        r.put("statusMessage", message);
        return r;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }

    // ---- flat JSON objects: string, number, true/false/null values --------------------------

    private static Map<String, String> parse(String s) {
        Map<String, String> map = new LinkedHashMap<>();
        int[] i = {skip(s, 0)};
        expect(s, i, '{');
        if (s.charAt(skipAt(s, i)) == '}') {
            return map;
        }
        while (true) {
            skipAt(s, i);
            String key = string(s, i);
            skipAt(s, i);
            expect(s, i, ':');
            String value;
            if (s.charAt(skipAt(s, i)) == '"') {
                value = string(s, i);
            } else {
                int start = i[0];
                while (",} \t\r\n".indexOf(s.charAt(i[0])) < 0) {
                    i[0]++;
                }
                value = s.substring(start, i[0]);
                if (value.equals("null")) {
                    value = null;
                }
            }
            map.put(key, value);
            char c = s.charAt(skipAt(s, i));
            i[0]++;
            if (c == '}') {
                return map;
            }
            if (c != ',') {
                throw new IllegalArgumentException("bad JSON");
            }
        }
    }

    private static int skip(String s, int i) {
        while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
            i++;
        }
        return i;
    }

    private static int skipAt(String s, int[] i) {
        i[0] = skip(s, i[0]);
        return i[0];
    }

    private static void expect(String s, int[] i, char c) {
        if (s.charAt(i[0]) != c) {
            throw new IllegalArgumentException("bad JSON");
        }
        i[0]++;
    }

    private static String string(String s, int[] i) {
        expect(s, i, '"');
        StringBuilder sb = new StringBuilder();
        while (true) {
            char c = s.charAt(i[0]++);
            if (c == '"') {
                return sb.toString();
            }
            if (c == '\\') {
                char e = s.charAt(i[0]++);
                switch (e) {
                    case 'b': sb.append('\b'); break;
                    case 'f': sb.append('\f'); break;
                    case 'n': sb.append('\n'); break;
                    case 'r': sb.append('\r'); break;
                    case 't': sb.append('\t'); break;
                    case 'u':
                        sb.append((char) Integer.parseInt(s.substring(i[0], i[0] + 4), 16));
                        i[0] += 4;
                        break;
                    default: sb.append(e);
                }
            } else {
                sb.append(c);
            }
        }
    }

    private static String write(Map<String, String> map) {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, String> e : map.entrySet()) {
            if (sb.length() > 1) {
                sb.append(',');
            }
            quote(sb, e.getKey());
            sb.append(':');
            quote(sb, e.getValue());
        }
        return sb.append('}').toString();
    }

    private static void quote(StringBuilder sb, String s) {
        sb.append('"');
        for (int k = 0; k < s.length(); k++) {
            char c = s.charAt(k);
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        sb.append('"');
    }
}
