package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's backend, which cannot be had here: the JSON API under "api/", the salary
 * page "{fr|ar}/_listSalaires.asp" and the documents under "include/_fichier.asp?file=" and
 * "fichiers/". It serves the data of stubs/backend on 127.0.0.1, keeps what the app changes in
 * memory (BackendData holds the rules) and starts afresh each time.
 * Run alone: BackendServer [port], then start the app with -Demploispublic.server=http://127.0.0.1:port/
 */
public class BackendServer {

    /** The app's setting that points it at another server. */
    public static final String SERVER_PROPERTY = "emploispublic.server";
    public static final Path HOME = Paths.get("stubs", "backend");

    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static final Pattern DEVICE = Pattern.compile("push/devices/(\\w+)\\.json");
    private static final Pattern REMOVE_CONCOURS = Pattern.compile("user/remove/(\\w+)/concour/(\\w+)/candidate\\.json");
    private static final Pattern MY_CONCOURS = Pattern.compile("user/my/(\\w+)/concours\\.json");
    private static final Pattern REMOVE_ALERT = Pattern.compile("user/remove/(\\w+)/alert\\.json");
    private static final Pattern SALARIES = Pattern.compile("(fr|ar)/_listSalaires\\.asp");

    private static BackendServer sRunning;

    private final HttpServer mServer;
    private final BackendData mData;

    private BackendServer(int port, BackendData data) throws IOException {
        mData = data;
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", this::handle);
        mServer.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "backend");
            thread.setDaemon(true);
            return thread;
        }));
        mServer.start();
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080, new BackendData(HOME));
        System.out.println("Backend stand-in at " + server.url());
    }

    /**
     * Starts one server on a free port, unless the setting already names a server, and points the
     * app at it. Returns the server started here, or null when another one is used.
     */
    public static synchronized BackendServer ensureRunning() {
        if (sRunning == null && System.getProperty(SERVER_PROPERTY) == null) {
            try {
                sRunning = new BackendServer(0, new BackendData(HOME));
            } catch (IOException e) {
                throw new IllegalStateException("backend stand-in", e);
            }
            System.setProperty(SERVER_PROPERTY, sRunning.url());
        }
        return sRunning;
    }

    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    public BackendData data() {
        return mData;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        // a form body's fields (the passwords) join the query's
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            query.putAll(parseQuery(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        }
        try {
            if (path.startsWith("api/")) {
                String token = exchange.getRequestHeaders().getFirst("X-AUTH-TOKEN");
                BackendData.Answer answer;
                synchronized (mData) {
                    answer = api(path.substring(4), exchange.getRequestMethod(), query, token);
                }
                send(exchange, answer.status, "application/json; charset=utf-8", GSON.toJson(answer.body).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Matcher salaries = SALARIES.matcher(path);
            if (salaries.matches()) {
                JsonObject body;
                synchronized (mData) {
                    body = mData.salaries(query.get("codeGrade"), salaries.group(1));
                }
                send(exchange, 200, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("include/_fichier.asp")) {
                sendFile(exchange, query.get("file"));
            } else if (path.startsWith("fichiers/")) {
                sendFile(exchange, path.substring("fichiers/".length()));
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private BackendData.Answer api(String path, String method, Map<String, String> q, String token) {
        switch (path) {
            case "administrations/by/type.json": return mData.list("administrations");
            case "corps.json": return mData.list("corps");
            case "grades.json": return mData.list("grades");
            case "echelles.json": return mData.list("echelles");
            case "typesEmplois.json": return mData.list("typesEmplois");
            case "inscriptionDetail.json": return mData.inscriptionDetail();
            case "concours.json": return mData.latestConcours(q);
            case "emplois.json": return mData.latestEmplois(q);
            case "concour.json": return mData.oneConcours(q.get("id"));
            case "emploi.json": return mData.oneEmploi(q.get("id"));
            case "count/concours/by/administration.json": return mData.countConcours("administration", q.get("typeAdministration"));
            case "count/concours/by/grade.json": return mData.countConcours("grade", q.get("typeAdministration"));
            case "count/emplois/by/type.json": return mData.countEmplois("type");
            case "count/emplois/by/administration.json": return mData.countEmplois("administration");
            case "search/concours.json": return mData.searchConcours(q);
            case "search/emplois.json": return mData.searchEmplois(q);
            case "verify/email.json": return mData.verifyEmail(q.get("email"));
            case "register.json": return mData.register(q);
            case "user/login.json": return mData.login(q.get("email"), q.get("password"));
            case "forgot/password.json": return mData.forgotPassword(q.get("email"));
            case "push/register.json": return mData.registerDevice(q);
            case "contact.json": return mData.contact(q.get("email"), q.get("message"));
            default:
        }
        Matcher device = DEVICE.matcher(path);
        if (device.matches() && "PUT".equals(method)) return mData.updateDevice(device.group(1), q);
        if (!path.startsWith("user/")) return BackendData.Answer.notFound();

        // Every user call carries the token given at login.
        String user = mData.userOfToken(token);
        if (user == null) return BackendData.Answer.unauthorized();
        Matcher matcher;
        switch (path) {
            case "user/change/password.json": return mData.changePassword(user, q.get("oldPassword"), q.get("newPassword"));
            case "user/edit/profil.json": return mData.editProfile(user, q);
            case "user/change/notification.json": return mData.notifications(user, q.get("email"), q.get("push"));
            case "user/add/concour.json": return mData.follow(user, q.get("idConcour"));
            case "user/alerts.json": return mData.alerts(user);
            case "user/add/alert.json": return mData.saveAlert(user, null, q);
            case "user/edit/alert.json": return mData.saveAlert(user, q.get("id"), q);
            default:
        }
        if ((matcher = REMOVE_CONCOURS.matcher(path)).matches()) return mData.unfollow(user, matcher.group(1));
        if ((matcher = MY_CONCOURS.matcher(path)).matches()) return mData.followed(user, matcher.group(1));
        if ((matcher = REMOVE_ALERT.matcher(path)).matches()) return mData.removeAlert(user, matcher.group(1));
        return BackendData.Answer.notFound();
    }

    /**
     * Only the PDF files shipped in stubs/backend/files, by their plain name.
     */
    private void sendFile(HttpExchange exchange, String name) throws IOException {
        Path file = name == null || name.contains("/") || name.contains("..") ? null : HOME.resolve("files").resolve(name);
        if (file == null || !Files.isRegularFile(file)) {
            send(exchange, 404, "text/plain", new byte[0]);
        } else {
            send(exchange, 200, "application/pdf", Files.readAllBytes(file));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) return query;
        for (String pair : rawQuery.split("&")) {
            int equals = pair.indexOf('=');
            if (equals <= 0) continue;
            query.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
        }
        return query;
    }

    static JsonElement toTree(Object value) {
        return GSON.toJsonTree(value);
    }
}
