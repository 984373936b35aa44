/*
 * Stand-in for the app's own server, which can't be had: a small working replacement that serves
 * the data version, the list, the icons and the app files from stubs/data, keeps the users that it
 * registers and their profiles while it runs, and prints each SOS that it receives.
 * Run it by itself with: java stubs/server/AutoClubServer.java
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class AutoClubServer {
    /** The port that the app's url_* settings name. */
    public static final int PORT = 18080;
    /** The data folder, relative to the project's root. */
    public static final Path DATA = Paths.get("stubs", "data");

    private final Path data;
    /** mobile number to password, name, gender, model and car number (" " when empty). */
    private final Map<String, String[]> users = new HashMap<>();

    private AutoClubServer(Path data) {
        this.data = data.toAbsolutePath().normalize();
    }

    public static void main(String[] args) throws IOException {
        start(PORT, DATA);
        System.out.println("server stand-in on http://127.0.0.1:" + PORT + "/");
    }

    public static HttpServer start(int port, Path data) throws IOException {
        AutoClubServer server = new AutoClubServer(data);
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", server::handle);
        http.start();
        return http;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] reply;
        if (path.startsWith("/update/") || path.startsWith("/files/")) {
            Path file = data.resolve(path.substring(1)).normalize();
            reply = file.startsWith(data) && Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
        } else {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String text = answer(path, form(body));
            reply = text == null ? null : text.getBytes(StandardCharsets.UTF_8);
        }
        if (reply == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, reply.length == 0 ? -1 : reply.length);
            exchange.getResponseBody().write(reply);
        }
        exchange.close();
    }

    private synchronized String answer(String path, Map<String, String> form) {
        String mobile = form.getOrDefault("mobile", "");
        String password = form.getOrDefault("password", "");
        String[] user = users.get(mobile);
        boolean known = user != null && user[0].equals(password);
        switch (path) {
            case "/user/register":
            case "/user/login":
                if (mobile.isEmpty() || password.isEmpty()) {
                    return "1";
                }
                if (!mobile.matches("1\\d{10}")) {
                    return "2";
                }
                if (path.equals("/user/login")) {
                    return known ? "0" : "3";
                }
                if (user != null) {
                    return "3";
                }
                users.put(mobile, new String[] {password, " ", "0", " ", " "});
                return "0";
            case "/user/info":
                return known ? String.join("\n", user[1], user[2], user[3], user[4]) : "";
            case "/user/changeinfo":
                if (!known || !form.getOrDefault("gender", "").matches("[012]")) {
                    return "1";
                }
                user[1] = orBlank(form.get("name"));
                user[2] = form.get("gender");
                user[3] = orBlank(form.get("model"));
                user[4] = orBlank(form.get("plateno"));
                return "0";
            case "/user/changepwd":
                String newPassword = form.getOrDefault("newpassword", "");
                if (!known || newPassword.isEmpty()) {
                    return "1";
                }
                user[0] = newPassword;
                return "0";
            case "/sos":
                if (form.getOrDefault("contact", "").isEmpty() || form.getOrDefault("location", "").isEmpty()) {
                    return "1";
                }
                System.out.println("SOS " + new TreeMap<>(form));
                return "0";
            default:
                return null;
        }
    }

    private static String orBlank(String value) {
        return value == null || value.trim().isEmpty() ? " " : value.trim();
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }
}
