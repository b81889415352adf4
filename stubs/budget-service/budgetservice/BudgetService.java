/*
 * Stand-in for CloudMoney's budget service, which can't be had here: a small working server on
 * 127.0.0.1 (JDK HttpServer, everything kept in memory) behind the five paths ApiCall posts to.
 * Replies are JSON; a failure is {"error":{"code","message"}}, as ApiCall and its callers read it.
 */
package budgetservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class BudgetService {

    private static class User {
        String password;
        String userId;
        String token;
        final Map<String, JSONObject> records = new LinkedHashMap<>();
    }

    private final HttpServer server;
    private final Map<String, User> usersByEmail = new HashMap<>();
    private final Map<String, User> usersById = new HashMap<>();
    private int nextUserId = 1;
    private int nextKey = 1;

    private BudgetService(HttpServer server) {
        this.server = server;
    }

    /** Starts the service on a free port of 127.0.0.1. */
    public static BudgetService start() throws IOException {
        BudgetService service = new BudgetService(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0));
        service.server.createContext("/", service::handle);
        service.server.start();
        return service;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Registers a user as /user/create does; returns {access_token, user_id}, or null when the e-mail is taken. */
    public synchronized String[] createUser(String email, String password) {
        if (usersByEmail.containsKey(email)) {
            return null;
        }
        User user = new User();
        user.password = password;
        user.userId = String.valueOf(nextUserId++);
        user.token = UUID.randomUUID().toString();
        usersByEmail.put(email, user);
        usersById.put(user.userId, user);
        return new String[]{user.token, user.userId};
    }

    /** The user's records in the shape /account/getByDateRange answers with, dates unbounded. */
    public synchronized JSONArray records(String userId) {
        return inRange(usersById.get(userId), "", "");
    }

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject reply;
        try {
            reply = answer(exchange.getRequestURI().getPath(), exchange, form(exchange.getRequestBody()));
        } catch (JSONException e) {
            reply = error("1000", "資料格式錯誤");
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized JSONObject answer(String path, HttpExchange exchange, Map<String, String> form) throws JSONException {
        if (path.endsWith("/user/create")) {
            String email = form.get("email"), password = form.get("password");
            if (email == null || email.isEmpty() || password == null || password.isEmpty()) {
                return error("1101", "帳號與密碼不能為空白");
            }
            String[] login = createUser(email, password);
            return login == null ? error("1106", "此電子郵件已註冊，請直接登入") : session(login);
        }
        if (path.endsWith("/user/login")) {
            User user = usersByEmail.get(form.get("email"));
            if (user == null || !user.password.equals(form.get("password"))) {
                return error("1201", "帳號或密碼錯誤");
            }
            return session(new String[]{user.token, user.userId});
        }
        User user = usersById.get(exchange.getRequestHeaders().getFirst("user_id"));
        if (user == null || !user.token.equals(exchange.getRequestHeaders().getFirst("access_token"))) {
            return error("1301", "登入資訊無效");
        }
        if (path.endsWith("/account/create")) {
            JSONObject record = new JSONObject(form.get("data"));
            String key = record.optString("key", "");
            if (key.isEmpty()) {
                key = "k" + nextKey++;
                record.put("key", key);
            }
            user.records.put(key, record);
            return new JSONObject().put("key", key);
        }
        if (path.endsWith("/account/delete")) {
            String key = form.get("key");
            if (key == null || user.records.remove(key) == null) {
                return error("1401", "找不到這筆記錄");
            }
            return new JSONObject().put("key", key);
        }
        if (path.endsWith("/account/getByDateRange")) {
            return new JSONObject().put("data", inRange(user, form.get("start_date"), form.get("end_date")));
        }
        return error("1002", "沒有這個服務");
    }

    /** Records whose yyyyMMdd date lies in [start, end]; an empty or missing bound is open. */
    private static JSONArray inRange(User user, String start, String end) {
        JSONArray data = new JSONArray();
        if (user == null) {
            return data;
        }
        for (JSONObject record : user.records.values()) {
            String date = record.optString("date");
            if ((start == null || start.isEmpty() || date.compareTo(start) >= 0)
                    && (end == null || end.isEmpty() || date.compareTo(end) <= 0)) {
                data.put(record);
            }
        }
        return data;
    }

    private static JSONObject session(String[] login) throws JSONException {
        return new JSONObject().put("access_token", login[0]).put("user_id", login[1]);
    }

    private static JSONObject error(String code, String message) {
        try {
            return new JSONObject().put("error", new JSONObject().put("code", code).put("message", message));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> form(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : bytes.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }
}
