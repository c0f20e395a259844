// Stand-in for the event's hosted services (event feed, accounts, ticketing/RFID, goals, sync, image hosts), for the tests and the start.
package com.velnotra.standin;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Clock;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.net.HttpURLConnection.HTTP_BAD_REQUEST;
import static java.net.HttpURLConnection.HTTP_FORBIDDEN;
import static java.net.HttpURLConnection.HTTP_INTERNAL_ERROR;
import static java.net.HttpURLConnection.HTTP_NOT_FOUND;
import static java.net.HttpURLConnection.HTTP_OK;
import static java.net.HttpURLConnection.HTTP_UNAUTHORIZED;

/**
 * One in-process server on a loopback address (-Dstandin.address, 127.0.0.1 unless told), ports 443
 * (HTTPS) and 80 (HTTP). Hosts media.example, cdn.example
 * and qr.example answer images; every other host answers the service paths. State comes from the
 * data files under /standin/ on the class path; "{{DAYn}}" / "{{DAYn:pattern}}" in them stand for
 * the n-th day of the event, day 1 being today, so the event is always running.
 */
@SuppressWarnings("unchecked")
public class StandInServer implements HttpHandler {

    private static final String SECRET = "SECRET_KEY_PLACEHOLDER";
    private static final Pattern DAY_TOKEN = Pattern.compile("\\{\\{DAY(\\d)(?::([^}]*))?\\}\\}");
    private static final String RUNNING = "standin.running";
    private static StandInServer instance;

    private final Gson gson = new Gson();
    private Clock clock = Clock.systemDefaultZone();
    private LocalDate firstDay;

    // state, rebuilt from the data files by reset()
    private final List<String> requests = new ArrayList<>();
    private final List<String> cleartext = new ArrayList<>();
    private List<Map<String, Object>> accounts;
    private Map<String, Map<String, Object>> panels;          // event -> {schedule_id -> panel}
    private Map<String, Set<String>> panelBookings;           // "event/panel" -> users
    private Map<String, Map<String, Object>> queues;          // event -> {schedule_id -> queue item}
    private Map<String, Set<String>> slotBookings;            // "event/slot" -> users
    private Map<String, Map<String, List<Map<String, Object>>>> photoOps; // event -> user -> ops
    private Map<String, Integer> points;                      // "user/event" -> points
    private Map<String, Set<String>> completed;               // "user/event" -> goal ids
    private Map<String, Set<String>> picks;                   // "user/event" -> schedule ids
    private Map<String, Map<String, Integer>> ratings;        // "kind/event/item" -> user -> rating
    private List<String> activationEmails;

    /**
     * Starts the server once per JVM and returns the running one. Each Robolectric sandbox loads
     * this class anew, so the listening sockets are kept JVM-wide (a system property holding JDK
     * objects): the sandbox that calls start takes them over instead of binding the ports again,
     * also when it comes back after another sandbox's tests.
     */
    public static synchronized StandInServer start() {
        StandInServer server = instance;
        if (server == null) {
            System.setProperty("java.awt.headless", "true");
            server = new StandInServer();
            server.reset();
        }
        HttpServer[] running = (HttpServer[]) System.getProperties().get(RUNNING);
        try {
            if (running == null) {
                running = server.listen();
                System.getProperties().put(RUNNING, running);
            } else {
                for (HttpServer listener : running) {
                    listener.removeContext("/");
                    listener.createContext("/", server);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server failed to start", e);
        }
        instance = server;
        return instance;
    }

    /** Stops the running server (the start command ends with it). */
    public static synchronized void stop() {
        HttpServer[] running = (HttpServer[]) System.getProperties().remove(RUNNING);
        if (running != null) {
            for (HttpServer listener : running) listener.stop(0);
        }
        instance = null;
    }

    private HttpServer[] listen() throws Exception {
        String password = System.getProperty("standin.password");
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("standin.keystore"))) {
            keyStore.load(in, password.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keyStore, password.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);

        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin");
            t.setDaemon(true);
            return t;
        });
        // The loopback address the hosts file points at (a setting; 127.0.0.1 unless told).
        String address = System.getProperty("standin.address", "127.0.0.1");
        HttpsServer https = HttpsServer.create(new InetSocketAddress(address, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        HttpServer http = HttpServer.create(new InetSocketAddress(address, 80), 0);
        HttpServer[] listeners = {https, http};
        for (HttpServer listener : listeners) {
            listener.createContext("/", this);
            listener.setExecutor(executor);
            listener.start();
        }
        return listeners;
    }

    /** Puts all state back to the data files (and the clock back to the system's). */
    public synchronized void reset() {
        clock = Clock.systemDefaultZone();
        firstDay = LocalDate.now();
        requests.clear();
        cleartext.clear();
        accounts = (List<Map<String, Object>>) load("accounts.json");
        panels = new HashMap<>();
        panelBookings = new HashMap<>();
        for (Map.Entry<String, Object> e : ((Map<String, Object>) load("panels.json")).entrySet()) {
            Map<String, Object> byId = new LinkedHashMap<>();
            for (Map<String, Object> p : (List<Map<String, Object>>) e.getValue()) {
                byId.put((String) p.get("schedule_id"), p);
            }
            panels.put(e.getKey(), byId);
        }
        queues = new HashMap<>();
        slotBookings = new HashMap<>();
        for (Map.Entry<String, Object> e : ((Map<String, Object>) load("queue.json")).entrySet()) {
            Map<String, Object> byId = new LinkedHashMap<>();
            for (Map<String, Object> q : (List<Map<String, Object>>) e.getValue()) {
                byId.put((String) q.get("schedule_id"), q);
            }
            queues.put(e.getKey(), byId);
        }
        photoOps = (Map<String, Map<String, List<Map<String, Object>>>>) load("photo_ops.json");
        points = new HashMap<>();
        completed = new HashMap<>();
        for (Map.Entry<String, Object> ev : ((Map<String, Object>) load("goals_state.json")).entrySet()) {
            for (Map.Entry<String, Object> u : ((Map<String, Object>) ev.getValue()).entrySet()) {
                Map<String, Object> s = (Map<String, Object>) u.getValue();
                String key = u.getKey() + "/" + ev.getKey();
                points.put(key, Integer.parseInt((String) s.get("points")));
                completed.put(key, new LinkedHashSet<>((List<String>) s.get("complete")));
            }
        }
        picks = new HashMap<>();
        ratings = new HashMap<>();
        activationEmails = new ArrayList<>();
    }

    // ---- read accessors for the tests ----

    /** "METHOD host path?query" of every request since the last reset. */
    public synchronized List<String> requests() { return new ArrayList<>(requests); }

    /** The requests that came over plain HTTP, in the same form. */
    public synchronized List<String> cleartextRequests() { return new ArrayList<>(cleartext); }

    /** Schedule ids synced for the user and event. */
    public synchronized List<String> syncedPicks(String userId, String eventId) {
        return new ArrayList<>(picks.getOrDefault(userId + "/" + eventId, Set.of()));
    }

    public synchronized int points(String userId, String eventId) {
        return points.getOrDefault(userId + "/" + eventId, 0);
    }

    /** Completed goal ids (points goals and scavenger finds) of the user for the event. */
    public synchronized List<String> completedGoals(String userId, String eventId) {
        return new ArrayList<>(completed.getOrDefault(userId + "/" + eventId, Set.of()));
    }

    /** kind "schedule" or "guest"; null when the user has not rated the item. */
    public synchronized Integer rating(String kind, String eventId, String itemId, String userId) {
        return ratings.getOrDefault(kind + "/" + eventId + "/" + itemId, Map.of()).get(userId);
    }

    /** Users holding a reservation of the panel (a schedule id). */
    public synchronized List<String> panelReservations(String eventId, String panelId) {
        return new ArrayList<>(panelBookings.getOrDefault(eventId + "/" + panelId, Set.of()));
    }

    /** Users booked into the priority-queue time slot. */
    public synchronized List<String> queueBookings(String eventId, String slotId) {
        return new ArrayList<>(slotBookings.getOrDefault(eventId + "/" + slotId, Set.of()));
    }

    /** Ids of the user's photo ops currently attached to the badge. */
    public synchronized List<String> attachedPhotoOps(String userId, String eventId) {
        List<String> ids = new ArrayList<>();
        for (Map<String, Object> op : ops(eventId, userId)) {
            if (Boolean.TRUE.equals(op.get("attached"))) ids.add((String) op.get("id"));
        }
        return ids;
    }

    /** Email addresses a verification email was (re)sent to. */
    public synchronized List<String> activationEmails() { return new ArrayList<>(activationEmails); }

    /** The account with this email (id, names, email_address, password, email_verified...), or null. */
    public synchronized Map<String, Object> account(String email) {
        Map<String, Object> a = accountBy("email_address", email);
        return a == null ? null : new LinkedHashMap<>(a);
    }

    /** The event's first day (today at the last reset); "{{DAY1}}" in the data. */
    public synchronized LocalDate firstDay() { return firstDay; }

    /** The clock validity is answered from; reset() puts the system clock back. */
    public synchronized void setClock(Clock clock) { this.clock = clock; }

    // ---- HTTP ----

    private static class Reply {
        final int status; final String type; final byte[] body;
        Reply(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String host = ex.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.US);
            String rawPath = ex.getRequestURI().getRawPath();
            String rawQuery = ex.getRequestURI().getRawQuery();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            List<String> seg = new ArrayList<>();
            for (String s : rawPath.substring(1).split("/", -1)) seg.add(decode(s));
            Map<String, String> params = form(rawQuery);
            if ("POST".equals(ex.getRequestMethod())) params.putAll(form(body));
            synchronized (this) {
                String request = ex.getRequestMethod() + " " + host + " " + rawPath + (rawQuery == null ? "" : "?" + rawQuery);
                requests.add(request);
                if (!(ex instanceof HttpsExchange)) cleartext.add(request);
                reply = route(host, ex.getRequestMethod(), seg, params);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = json(HTTP_INTERNAL_ERROR, Map.of("error", String.valueOf(e)));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply route(String host, String method, List<String> s, Map<String, String> p) throws Exception {
        int n = s.size();
        String a = s.get(0), b = n > 1 ? s.get(1) : "";
        if (host.equals("qr.example")) {
            return a.equals("qrcode") && n == 2 ? qr(b) : notFound();
        }
        if (host.equals("media.example") || host.equals("cdn.example")) {
            return picture(String.join("/", s));
        }
        if (method.equals("POST") && a.equals("consumer_app")) {
            if (b.equals("login") && n == 2) return login(p);
            if (b.equals("create_account") && n == 2) return createAccount(p);
            return notFound();
        }
        if (!method.equals("GET")) return notFound();
        String key = a + "/" + b + "/" + (n - 2);   // first two segments and the number of arguments
        switch (key) {
            case "mobileApp/eventList/0": return json(HTTP_OK, load("event_list.json"));
            case "mobileApp/eventStyle/1": return dataFile("event_style_" + s.get(2) + ".json");
            case "mobileApp/eventData/1": return dataFile("event_data_" + s.get(2) + ".json");
            case "mobileApp/loadSmallMap/1": return picture("maps/" + s.get(2));
            case "consumer_app/sync_item/1": return sync(s.get(2), p);
            case "consumer_app/rate/4": return rate("schedule", s.get(2), s.get(3), s.get(4), s.get(5));
            case "consumer_app/rate_guest/4": return rate("guest", s.get(2), s.get(3), s.get(4), s.get(5));
            case "consumer_app/track/6": return json(HTTP_OK, Map.of("tracked", true, "section", s.get(5), "action", s.get(6)));
            case "consumer_app/get_points/3": return getPoints(s.get(2), s.get(3), s.get(4), false);
            case "consumer_app/add_points/5": return addPoints(s.get(2), s.get(3), s.get(4), s.get(5), s.get(6));
            case "consumer_app/track_scavenger/3": return trackScavenger(s.get(2), s.get(3), s.get(4));
            case "consumer_app/get_scavenger_points/2": return getPoints(s.get(3), s.get(2), null, true);
            case "point_affiliates/get_affiliate_products/1":
                return json(HTTP_OK, ((Map<String, Object>) load("products.json")).getOrDefault(s.get(2), List.of()));
            case "RFID/mobile_list_products_short/1": return badgeProducts(s.get(2));
            case "RFID/send_activation_email/1": return sendActivation(s.get(2));
            case "RFID/validatePanelTime/2": return json(HTTP_OK, panelValid(s.get(3), s.get(2)) ? "1" : "0");
            case "RFID/validateTime/2": return json(HTTP_OK, slotValid(s.get(3), s.get(2)) ? "1" : "0");
            case "RFID/app_get_photos/2": return photos(s.get(2), s.get(3), false);
            case "RFID/app_get_photos/3": return photos(s.get(2), s.get(3), true);
            case "RFID/attach_op_to_badge/2": return attach(s.get(2), s.get(3), true);
            case "RFID/remove_op_from_badge/2": return attach(s.get(2), s.get(3), false);
            case "mobile/getFastPassPanels/2": return json(HTTP_OK, panelList(s.get(2), s.get(3), false));
            case "mobile/checkFastPassUsage/2": return json(HTTP_OK, panelList(s.get(2), s.get(3), true));
            case "mobile/checkFastPassEligibility/3": return reservePanel(s.get(2), s.get(3), s.get(4), false);
            case "mobile/toggleFastPass/3": return reservePanel(s.get(2), s.get(3), s.get(4), true);
            case "mobile/getEntitlementItems/2": return json(HTTP_OK, queueList(s.get(2), s.get(3), false));
            case "mobile/checkQueueUsage/2": return json(HTTP_OK, queueList(s.get(2), s.get(3), true));
            case "mobile/checkQueueEligibility/4": return bookQueue(s.get(2), s.get(3), s.get(4), s.get(5));
            case "SMS/generate_qr/1": return qr(s.get(2));
            default:
                if (a.equals("e") && (n == 2 || (n == 3 && s.get(2).equals("activate")))) return eventPage(b, n == 3);
                return notFound();
        }
    }

    // ---- accounts ----

    private Reply login(Map<String, String> p) {
        Map<String, Object> account = accountBy("email_address", p.get("email_address"));
        if (account == null || !account.get("password").equals(p.get("password"))) {
            return json(HTTP_UNAUTHORIZED, Map.of("error", "Invalid email address or password."));
        }
        return json(HTTP_OK, Map.of("User", userOf(account)));
    }

    private Reply createAccount(Map<String, String> p) {
        for (String field : new String[]{"first_name", "last_name", "email_address", "password"}) {
            if (p.get(field) == null || p.get(field).isEmpty()) return json(HTTP_BAD_REQUEST, Map.of("error", "Missing " + field + "."));
        }
        if (accountBy("email_address", p.get("email_address")) != null) {
            return json(HTTP_BAD_REQUEST, Map.of("error", "An account with this email address already exists."));
        }
        if (p.get("password").length() < 6) {
            return json(HTTP_BAD_REQUEST, Map.of("error", "The password must be at least 6 characters."));
        }
        int max = 0;
        for (Map<String, Object> a : accounts) max = Math.max(max, Integer.parseInt((String) a.get("id")));
        Map<String, Object> account = new LinkedHashMap<>();
        account.put("id", String.valueOf(max + 1));
        account.put("first_name", p.get("first_name"));
        account.put("last_name", p.get("last_name"));
        account.put("email_address", p.get("email_address"));
        account.put("password", p.get("password"));
        account.put("email_verified", false);   // until the emailed link is followed
        account.put("upgraded", false);
        accounts.add(account);
        return json(HTTP_OK, Map.of("User", userOf(account)));
    }

    private Map<String, Object> userOf(Map<String, Object> account) {
        Map<String, Object> user = new LinkedHashMap<>();
        for (String k : new String[]{"id", "first_name", "last_name", "email_address"}) user.put(k, account.get(k));
        user.put("token", UUID.randomUUID().toString().replace("-", ""));
        return user;
    }

    private Map<String, Object> accountBy(String field, String value) {
        for (Map<String, Object> a : accounts) {
            if (value != null && value.equalsIgnoreCase((String) a.get(field))) return a;
        }
        return null;
    }

    private Reply sendActivation(String userId) {
        Map<String, Object> account = accountBy("id", userId);
        if (account == null) return json(HTTP_NOT_FOUND, List.of(Map.of("error", "Unknown badge.")));
        activationEmails.add((String) account.get("email_address"));
        return json(HTTP_OK, List.of(Map.of("sent_to", account.get("email_address"))));
    }

    // ---- schedule picks, ratings, goals ----

    private Reply sync(String action, Map<String, String> p) {
        if (!action.equals("add") && !action.equals("remove")) return notFound();
        String user = p.get("user_id"), event = p.get("event_id"), item = p.get("schedule_id");
        if (user == null || event == null || item == null || scheduleItem(event, item) == null) {
            return json(HTTP_BAD_REQUEST, Map.of("error", "Unknown schedule item."));
        }
        Set<String> mine = picks.computeIfAbsent(user + "/" + event, k -> new LinkedHashSet<>());
        if (action.equals("add")) mine.add(item); else mine.remove(item);
        return json(HTTP_OK, Map.of("user_id", user, "event_id", event, "type", String.valueOf(p.get("type")), "items", new ArrayList<>(mine)));
    }

    private Reply rate(String kind, String event, String item, String user, String value) {
        int r;
        try { r = Integer.parseInt(value); } catch (NumberFormatException e) { r = 0; }
        boolean known = kind.equals("schedule") ? scheduleItem(event, item) != null : guest(event, item) != null;
        if (!known || r < 1 || r > 5) return json(HTTP_BAD_REQUEST, Map.of("error", "Unknown item or rating out of 1-5."));
        Map<String, Integer> all = ratings.computeIfAbsent(kind + "/" + event + "/" + item, k -> new LinkedHashMap<>());
        all.put(user, r);
        double sum = 0;
        for (int v : all.values()) sum += v;
        return json(HTTP_OK, Map.of("id", item, "rating", r, "count", all.size(), "average", sum / all.size()));
    }

    private Reply getPoints(String user, String event, String key, boolean scavengerOnly) {
        if (key != null && !key.equals(md5(user + SECRET + user))) return json(HTTP_FORBIDDEN, Map.of("error", "Bad key."));
        Map<String, Object> account = accountBy("id", user);
        List<Map<String, String>> done = new ArrayList<>();
        for (String id : completed.getOrDefault(user + "/" + event, Set.of())) {
            Map<String, Object> goal = goal(event, id);
            if (!scavengerOnly || (goal != null && "13".equals(goal.get("type")))) done.add(Map.of("id", id));
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("points", points.getOrDefault(user + "/" + event, 0));
        out.put("upgraded", account != null && Boolean.TRUE.equals(account.get("upgraded")));
        out.put("complete", done);
        return json(HTTP_OK, out);
    }

    private Reply addPoints(String user, String event, String key, String claimed, String task) {
        if (!key.equals(md5(user + SECRET + user))) return json(HTTP_FORBIDDEN, "Bad key.");
        Map<String, Object> goal = goal(event, task);
        if (goal == null || !goal.get("points").equals(claimed)) return json(HTTP_BAD_REQUEST, "Unknown goal or wrong points.");
        return json(HTTP_OK, String.valueOf(complete(user, event, goal)));
    }

    private Reply trackScavenger(String event, String user, String task) {
        Map<String, Object> goal = goal(event, task);
        if (goal == null || !"13".equals(goal.get("type"))) return json(HTTP_BAD_REQUEST, "Not a scavenger goal.");
        complete(user, event, goal);
        int found = 0;
        for (String id : completed.get(user + "/" + event)) {
            Map<String, Object> g = goal(event, id);
            if (g != null && "13".equals(g.get("type"))) found++;
        }
        return json(HTTP_OK, String.valueOf(found));
    }

    /** Marks the goal done and adds its points once; returns the user's points. */
    private int complete(String user, String event, Map<String, Object> goal) {
        String k = user + "/" + event;
        if (completed.computeIfAbsent(k, x -> new LinkedHashSet<>()).add((String) goal.get("id"))) {
            points.merge(k, Integer.parseInt((String) goal.get("points")), Integer::sum);
        }
        return points.getOrDefault(k, 0);
    }

    // ---- badge: products, photo ops ----

    private Reply badgeProducts(String userId) {
        Map<String, Object> account = accountBy("id", userId);
        if (account == null) return json(HTTP_NOT_FOUND, Map.of("error", "Unknown badge."));
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("rfid", userId);
        out.put("email_address", account.get("email_address"));
        out.put("product_id", account.get("product_id"));
        List<Object> ops = new ArrayList<>();
        for (Map<String, List<Map<String, Object>>> byUser : photoOps.values()) {
            for (Map<String, Object> op : byUser.getOrDefault(userId, List.of())) ops.add(op.get("itemTitle"));
        }
        out.put("products", ops);
        return json(HTTP_OK, out);
    }

    private List<Map<String, Object>> ops(String event, String user) {
        return photoOps.getOrDefault(event, Map.of()).getOrDefault(user, List.of());
    }

    /** null (JSON) while the account's email is not verified: the app shows "Email Not Verified". */
    private Reply photos(String user, String event, boolean attachedOnly) {
        Map<String, Object> account = accountBy("id", user);
        if (account == null) return json(HTTP_OK, List.of());
        if (!Boolean.TRUE.equals(account.get("email_verified"))) return json(HTTP_OK, null);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> op : ops(event, user)) {
            if (attachedOnly && !Boolean.TRUE.equals(op.get("attached"))) continue;
            Map<String, Object> m = new LinkedHashMap<>(op);
            m.put("clientEmail", account.get("email_address"));
            out.add(m);
        }
        return json(HTTP_OK, out);
    }

    /** The app sends the op's id where the path names the event id (EpicAdapter). */
    private Reply attach(String user, String opId, boolean attach) {
        for (Map<String, List<Map<String, Object>>> byUser : photoOps.values()) {
            for (Map<String, Object> op : byUser.getOrDefault(user, List.of())) {
                if (op.get("id").equals(opId)) {
                    op.put("attached", attach);
                    return json(HTTP_OK, List.of(Map.of("id", opId, "attached", attach)));
                }
            }
        }
        return json(HTTP_NOT_FOUND, List.of(Map.of("error", "No such photo op on this badge.")));
    }

    // ---- panel reservations (fast pass) ----

    private int badgeLimit(String event, String user, String field) {
        Map<String, Object> account = accountBy("id", user);
        if (account == null) return 0;
        Object style = load("event_style_" + event + ".json");
        if (style == null) return 0;
        String limit = null;
        for (Map<String, Map<String, Object>> q : (List<Map<String, Map<String, Object>>>) ((Map<String, Object>) style).get("BadgeQueue")) {
            Map<String, Object> pq = q.get("PanelQueue");
            if (limit == null || pq.get("product_id").equals(account.get("product_id"))) limit = (String) pq.get(field);
        }
        return limit == null || limit.isEmpty() ? 0 : Integer.parseInt(limit);
    }

    private List<Map<String, Object>> panelList(String event, String user, boolean bookedOnly) throws ParseException {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map.Entry<String, Object> e : panels.getOrDefault(event, Map.of()).entrySet()) {
            Map<String, Object> panel = (Map<String, Object>) e.getValue();
            Map<String, Object> item = scheduleItem(event, e.getKey());
            Set<String> booked = panelBookings.getOrDefault(event + "/" + e.getKey(), Set.of());
            boolean mine = booked.contains(user);
            if (bookedOnly && !mine) continue;
            int taken = Integer.parseInt((String) panel.get("reserved")) + booked.size();
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", e.getKey());
            m.put("title", item.get("title"));
            m.put("description", item.get("description"));
            m.put("start_time", weekday((String) item.get("start_date")) + " " + item.get("start_time"));
            m.put("time", weekday((String) item.get("start_date")) + " " + item.get("start_time") + " - " + item.get("end_time")
                    + ", " + item.get("location"));
            m.put("user_booked", mine);
            m.put("full", !mine && taken >= Integer.parseInt((String) panel.get("capacity")));
            m.put("seats_left", String.valueOf(Math.max(0, Integer.parseInt((String) panel.get("capacity")) - taken)));
            out.add(Map.of("Schedule", m));
        }
        return out;
    }

    private Reply reservePanel(String event, String panelId, String user, boolean toggle) {
        Map<String, Object> panel = (Map<String, Object>) panels.getOrDefault(event, Map.of()).get(panelId);
        if (panel == null) return json(HTTP_NOT_FOUND, List.of(Map.of("status", "unknown panel")));
        Set<String> booked = panelBookings.computeIfAbsent(event + "/" + panelId, k -> new LinkedHashSet<>());
        String status;
        if (booked.contains(user)) {
            if (toggle) { booked.remove(user); status = "cancelled"; } else status = "booked";
        } else {
            int mine = 0;
            for (String id : panels.get(event).keySet()) {
                if (panelBookings.getOrDefault(event + "/" + id, Set.of()).contains(user)) mine++;
            }
            int taken = Integer.parseInt((String) panel.get("reserved")) + booked.size();
            if (accountBy("id", user) == null) status = "unknown badge";
            else if (mine >= badgeLimit(event, user, "fast_pass_capacity")) status = "limit reached";
            else if (taken >= Integer.parseInt((String) panel.get("capacity"))) status = "full";
            else { booked.add(user); status = "booked"; }
        }
        return json(HTTP_OK, List.of(Map.of("id", panelId, "status", status)));
    }

    /** From 30 minutes before the panel's start until its end, by the server clock. */
    private boolean panelValid(String event, String panelId) throws ParseException {
        Map<String, Object> item = panels.getOrDefault(event, Map.of()).containsKey(panelId) ? scheduleItem(event, panelId) : null;
        if (item == null) return false;
        long now = clock.millis();
        long start = parse("yyyy-MM-dd HH:mm:ss", (String) item.get("start_date")) - 30 * 60 * 1000L;
        return now >= start && now < parse("yyyy-MM-dd HH:mm:ss", (String) item.get("end_date"));
    }

    // ---- priority queue ----

    private List<Map<String, Object>> queueList(String event, String user, boolean bookedOnly) throws ParseException {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map.Entry<String, Object> e : queues.getOrDefault(event, Map.of()).entrySet()) {
            Map<String, Object> item = scheduleItem(event, e.getKey());
            Map<String, List<Map<String, Object>>> days = new LinkedHashMap<>();
            Map<String, Object> mySlot = null;
            boolean allFull = true;
            for (Map<String, Object> slot : (List<Map<String, Object>>) ((Map<String, Object>) e.getValue()).get("slots")) {
                Set<String> booked = slotBookings.getOrDefault(event + "/" + slot.get("id"), Set.of());
                int total = Integer.parseInt((String) slot.get("total"));
                int queued = Integer.parseInt((String) slot.get("queued")) + booked.size();
                if (booked.contains(user)) mySlot = slot;
                allFull &= queued >= total;
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("id", slot.get("id"));
                m.put("day", format("EEEE, MMMM d", parse("yyyy-MM-dd", (String) slot.get("date"))));
                m.put("start", slot.get("start"));
                m.put("end", slot.get("end"));
                m.put("full", queued >= total);
                m.put("total", String.valueOf(total));
                m.put("queued", String.valueOf(queued));
                days.computeIfAbsent((String) slot.get("date"), k -> new ArrayList<>()).add(m);
            }
            if (bookedOnly && mySlot == null) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", e.getKey());
            m.put("title", item.get("title"));
            m.put("description", item.get("description"));
            m.put("start_time", item.get("start_time"));
            m.put("user_booked", mySlot != null);
            m.put("full", mySlot == null && allFull);
            if (mySlot != null) {
                m.put("time_id", mySlot.get("id"));
                m.put("time", weekday(mySlot.get("date") + " 00:00:00") + " " + mySlot.get("start") + " - " + mySlot.get("end"));
            } else {
                m.put("time", weekday((String) item.get("start_date")) + " " + item.get("start_time") + " - " + item.get("end_time")
                        + ", " + item.get("location"));
            }
            m.put("days", new ArrayList<>(days.values()));
            out.add(Map.of("Schedule", m));
        }
        return out;
    }

    private Reply bookQueue(String event, String panelId, String user, String slotId) {
        Map<String, Object> q = (Map<String, Object>) queues.getOrDefault(event, Map.of()).get(panelId);
        Map<String, Object> slot = null;
        if (q != null) {
            for (Map<String, Object> s : (List<Map<String, Object>>) q.get("slots")) if (s.get("id").equals(slotId)) slot = s;
        }
        if (slot == null) return json(HTTP_NOT_FOUND, List.of(Map.of("status", "unknown time")));
        int mine = 0;
        boolean thisItem = false;
        for (Map.Entry<String, Object> e : queues.get(event).entrySet()) {
            for (Map<String, Object> s : (List<Map<String, Object>>) ((Map<String, Object>) e.getValue()).get("slots")) {
                if (slotBookings.getOrDefault(event + "/" + s.get("id"), Set.of()).contains(user)) {
                    mine++;
                    thisItem |= e.getKey().equals(panelId);
                }
            }
        }
        Set<String> booked = slotBookings.computeIfAbsent(event + "/" + slotId, k -> new LinkedHashSet<>());
        int queued = Integer.parseInt((String) slot.get("queued")) + booked.size();
        String status;
        if (accountBy("id", user) == null) status = "unknown badge";
        else if (thisItem) status = "already queued";
        else if (mine >= badgeLimit(event, user, "entitlements")) status = "limit reached";
        else if (queued >= Integer.parseInt((String) slot.get("total"))) status = "full";
        else { booked.add(user); status = "booked"; }
        return json(HTTP_OK, List.of(Map.of("id", slotId, "status", status)));
    }

    /** The booked slot's window contains the server clock. */
    private boolean slotValid(String event, String slotId) throws ParseException {
        for (Object q : queues.getOrDefault(event, Map.of()).values()) {
            for (Map<String, Object> s : (List<Map<String, Object>>) ((Map<String, Object>) q).get("slots")) {
                if (s.get("id").equals(slotId)) {
                    long now = clock.millis();
                    return now >= parse("yyyy-MM-dd h:mma", s.get("date") + " " + s.get("start"))
                            && now < parse("yyyy-MM-dd h:mma", s.get("date") + " " + s.get("end"));
                }
            }
        }
        return false;
    }

    // ---- pages and pictures ----

    private Reply eventPage(String slug, boolean activate) {
        for (Map<String, Object> e : (List<Map<String, Object>>) load("event_list.json")) {
            Map<String, Object> style = (Map<String, Object>) load("event_style_" + e.get("id") + ".json");
            if (style == null) continue;
            Map<String, Object> app = (Map<String, Object>) style.get("ConsumerApp");
            if (!slug.equals(app.get("slug"))) continue;
            StringBuilder html = new StringBuilder("<html><head><title>").append(app.get("title")).append("</title></head><body>");
            html.append("<h1>").append(app.get("title")).append("</h1><p>").append(app.get("dates")).append(" &middot; ")
                    .append(app.get("location")).append("</p>");
            if (activate) {
                html.append("<h2>Activate your badge</h2><form action=\"https://www.growtix.com/\" method=\"get\">")
                        .append("<input name=\"rfid\" placeholder=\"Badge number\"><button>Activate</button></form>");
            } else {
                html.append("<h2>Badges</h2><ul>");
                for (Map<String, Map<String, Object>> b : (List<Map<String, Map<String, Object>>>) style.get("BadgeQueue")) {
                    html.append("<li>").append(b.get("PanelQueue").get("name")).append("</li>");
                }
                html.append("</ul>");
            }
            return new Reply(HTTP_OK, "text/html; charset=utf-8", html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
        }
        return notFound();
    }

    /** A solid picture with a frame, its colour and size taken from the path (maps are larger). */
    private Reply picture(String path) throws IOException {
        boolean map = path.toLowerCase(Locale.US).contains("map");
        int w = map ? 800 : 320, h = map ? 600 : 320;
        int rgb = path.hashCode() & 0xFFFFFF;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(rgb).darker().darker());
        g.fillRect(0, 0, w, h);
        g.setColor(new Color(rgb));
        g.fillRect(12, 12, w - 24, h - 24);
        g.dispose();
        return png(img);
    }

    private Reply qr(String text) throws WriterException, IOException {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < m.getWidth(); x++) {
            for (int y = 0; y < m.getHeight(); y++) img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
        }
        return png(img);
    }

    private Reply png(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new Reply(HTTP_OK, "image/png", out.toByteArray());
    }

    // ---- data ----

    /** A data file with its day tokens filled in, parsed; null when there is no such file. */
    private Object load(String name) {
        try (InputStream in = StandInServer.class.getResourceAsStream("/standin/" + name)) {
            if (in == null) return null;
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            Matcher m = DAY_TOKEN.matcher(text);
            StringBuffer sb = new StringBuffer();
            while (m.find()) {
                LocalDate day = firstDay.plusDays(Integer.parseInt(m.group(1)) - 1);
                String pattern = m.group(2) == null ? "yyyy-MM-dd" : m.group(2);
                m.appendReplacement(sb, Matcher.quoteReplacement(day.format(DateTimeFormatter.ofPattern(pattern, Locale.US))));
            }
            m.appendTail(sb);
            return gson.fromJson(sb.toString(), new TypeToken<Object>() {}.getType());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private Reply dataFile(String name) {
        Object data = load(name);
        return data == null ? notFound() : json(HTTP_OK, data);
    }

    /** The item's Schedule map plus "location", or null. */
    private Map<String, Object> scheduleItem(String event, String id) {
        Map<String, Object> data = (Map<String, Object>) load("event_data_" + event + ".json");
        if (data == null) return null;
        for (Map<String, List<Map<String, Map<String, Object>>>> days : (List<Map<String, List<Map<String, Map<String, Object>>>>>) data.get("Schedule")) {
            for (List<Map<String, Map<String, Object>>> items : days.values()) {
                for (Map<String, Map<String, Object>> item : items) {
                    if (id.equals(item.get("Schedule").get("id"))) {
                        Map<String, Object> m = new LinkedHashMap<>(item.get("Schedule"));
                        m.put("location", item.get("VenueLocation").get("name"));
                        return m;
                    }
                }
            }
        }
        return null;
    }

    private Map<String, Object> guest(String event, String id) {
        return find(event, "Guest", "Guest", id);
    }

    private Map<String, Object> goal(String event, String id) {
        return find(event, "AppReward", "AppReward", id);
    }

    private Map<String, Object> find(String event, String list, String inner, String id) {
        Map<String, Object> data = (Map<String, Object>) load("event_data_" + event + ".json");
        if (data == null) return null;
        for (Map<String, Map<String, Object>> e : (List<Map<String, Map<String, Object>>>) data.get(list)) {
            if (id.equals(e.get(inner).get("id"))) return e.get(inner);
        }
        return null;
    }

    // ---- helpers ----

    private Reply json(int status, Object body) {
        return new Reply(status, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private Reply notFound() {
        return json(HTTP_NOT_FOUND, Map.of("error", "Not found"));
    }

    private static long parse(String pattern, String text) throws ParseException {
        return new SimpleDateFormat(pattern, Locale.US).parse(text).getTime();
    }

    private static String format(String pattern, long millis) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }

    private static String weekday(String dateTime) throws ParseException {
        return format("EEE MMM d", parse("yyyy-MM-dd HH:mm:ss", dateTime));
    }

    private static String decode(String s) {
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> out = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) return out;
        for (String pair : encoded.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            out.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return out;
    }

    private static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
