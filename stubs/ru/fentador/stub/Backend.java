/*
 * Replacement of the app's backend (the server behind ru.fentador.api.Api.getBaseUrl()), which can't be had here.
 * A small HTTP server on loopback with in-memory state and the seed data in seed.json beside this file.
 * It speaks the app's transport: form POSTs with the session token as the field "token", answers wrapped in the
 * {status, error_code, message, data} envelope, business errors as HTTP 200 with a status other than 200.
 * The endpoints live in Accounts, Orders, Cars, Routes and Geo; each registers itself here.
 * Run alone: java ru.fentador.stub.Backend [port]
 */
package ru.fentador.stub;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Backend {

    /** Status of an answer that the app takes as refused (any value but 200; the app names 421 STATUS_NO_VALID). */
    public static final int STATUS_NO_VALID = 421;

    public interface Endpoint {
        Object handle(Call call) throws Failure;
    }

    /** A refusal: sent as HTTP 200 with status 421, the message and the error_code the app routes on. */
    public static class Failure extends Exception {
        public final String errorCode;

        public Failure(String message) {
            this(null, message);
        }

        public Failure(String errorCode, String message) {
            super(message);
            this.errorCode = errorCode;
        }
    }

    /** One request: its path, its form fields (multipart parts as text, files as bytes) and the caller. */
    public class Call {
        public final String path;
        public final Map<String, String> form;
        public final Map<String, byte[]> files = new HashMap<>();

        Call(String path, Map<String, String> form) {
            this.path = path;
            this.form = form;
        }

        public String get(String field) {
            return form.get(field);
        }

        /** The caller by the token field, or null for a guest. */
        public User user() {
            String token = form.get("token");
            return token == null ? null : tokens.get(token);
        }

        /** The caller; a guest or an unknown token is refused. */
        public User me() throws Failure {
            User user = user();
            if (user == null)
                throw new Failure("Требуется вход по номеру телефона");
            return user;
        }
    }

    /** A user of the app: a passenger, and a driver once the car profile is filled in. */
    public static class User {
        public String id, hash, phone, phoneHash, token;
        public String userName = "", lastName = "", carModel = "", carNumber = "", urlImage;
        public String cityId;
        public Double lat, lng;
        public double balance;
        public float ratingSum;
        public int ratingCount, countOrdersSuccess, countOrdersFail;

        public float rating() {
            return ratingCount == 0 ? 0 : ratingSum / ratingCount;
        }

        public String fullName() {
            return (userName + " " + lastName).trim();
        }

        public boolean isSettingCar() {
            return !carModel.isEmpty() && !carNumber.isEmpty();
        }

        /** The User object nested in orders, routes and reviews. */
        public Map<String, Object> json() {
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("id", id);
            json.put("hash", hash);
            json.put("phone_hash", phoneHash);
            json.put("full_name", fullName().isEmpty() ? null : fullName());
            json.put("url_image", urlImage);
            json.put("rating", rating());
            json.put("count_orders_success", countOrdersSuccess);
            json.put("count_orders_fail", countOrdersFail);
            json.put("car", isSettingCar() ? carModel + " " + carNumber : null);
            json.put("lat", lat);
            json.put("lng", lng);
            return json;
        }
    }

    /** An event waiting in a user's queue (see /v1/events/*). */
    public static class Event {
        public int id;
        public User user;
        public int action;
        public String title, text, objId, objHash;
        public boolean read;
    }

    public final Gson gson = new Gson();
    public final JsonObject seed;
    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, User> tokens = new HashMap<>();
    public final List<Event> events = new ArrayList<>();
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;
    private int lastId;

    public final Accounts accounts;
    public final Orders orders;
    public final Cars cars;
    public final Routes routes;
    public final Geo geo;

    public Backend(int port) throws IOException {
        try (InputStream in = Backend.class.getResourceAsStream("seed.json")) {
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serve);
        accounts = new Accounts(this);
        orders = new Orders(this);
        cars = new Cars(this);
        routes = new Routes(this);
        geo = new Geo(this);
        server.start();
    }

    public static Backend start(int port) {
        try {
            return new Backend(port);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) {
        Backend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Backend on " + backend.url());
    }

    public void stop() {
        server.stop(0);
    }

    /** The base address, with the trailing slash the app keeps. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void on(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    /** A handler for a path prefix that answers without the envelope (geocoders, pages, files). */
    public void raw(String prefix, HttpHandler handler) {
        server.createContext(prefix, exchange -> {
            synchronized (Backend.this) {
                handler.handle(exchange);
            }
        });
    }

    public synchronized String nextId() {
        return String.valueOf(++lastId);
    }

    public String hash() {
        byte[] bytes = new byte[8];
        random.nextBytes(bytes);
        StringBuilder text = new StringBuilder();
        for (byte b : bytes)
            text.append(String.format("%02x", b));
        return text.toString();
    }

    /** The user with this phone, made on first sight. */
    public synchronized User user(String phone) {
        for (User user : users.values())
            if (user.phone.equals(phone))
                return user;
        User user = new User();
        user.id = nextId();
        user.hash = hash();
        user.phone = phone;
        user.phoneHash = hash();
        users.put(user.id, user);
        return user;
    }

    /** Gives the user a new session token. */
    public synchronized String signIn(User user) {
        if (user.token != null)
            tokens.remove(user.token);
        user.token = hash();
        tokens.put(user.token, user);
        return user.token;
    }

    public synchronized Event event(User user, int action, String title, String text, String objId, String objHash) {
        Event event = new Event();
        event.id = Integer.parseInt(nextId());
        event.user = user;
        event.action = action;
        event.title = title;
        event.text = text;
        event.objId = objId;
        event.objHash = objHash;
        events.add(event);
        return event;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Endpoint endpoint = endpoints.get(path);
        if (endpoint == null) {
            send(exchange, 404, "text/plain", "no such path".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Map<String, Object> envelope = new LinkedHashMap<>();
        synchronized (this) {
            Call call = new Call(path, new HashMap<>());
            read(exchange, call);
            try {
                envelope.put("status", 200);
                envelope.put("data", endpoint.handle(call));
            } catch (Failure failure) {
                envelope.put("status", STATUS_NO_VALID);
                envelope.put("error_code", failure.errorCode);
                envelope.put("message", failure.getMessage());
            }
        }
        send(exchange, 200, "application/json; charset=UTF-8", gson.toJson(envelope).getBytes(StandardCharsets.UTF_8));
    }

    private void read(HttpExchange exchange, Call call) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            readMultipart(body, type.substring(type.indexOf("boundary=") + 9), call);
            return;
        }
        String query = exchange.getRequestURI().getRawQuery();
        form(query, call.form);
        form(new String(body, StandardCharsets.UTF_8), call.form);
    }

    /** Parses an url-encoded form or query into the map. */
    public static void form(String text, Map<String, String> into) {
        if (text == null || text.isEmpty())
            return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static void readMultipart(byte[] body, String boundary, Call call) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary.replace("\"", ""))) {
            int split = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (split < 0 || name < 0 || name > split)
                continue;
            String key = part.substring(name + 6, part.indexOf('"', name + 6));
            String value = part.substring(split + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
            if (part.substring(0, split).contains("filename="))
                call.files.put(key, bytes);
            else
                call.form.put(key, new String(bytes, StandardCharsets.UTF_8));
        }
    }

    /** A number sent as text; null for none, "null" or not a number. */
    public static Double number(String text) {
        try {
            return text == null ? null : Double.valueOf(text.trim().replace(',', '.'));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Great-circle distance in km. */
    public static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    public static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The seed entries of one kind, e.g. seed("cities"). */
    public List<JsonObject> seed(String kind) {
        List<JsonObject> list = new ArrayList<>();
        if (seed.has(kind))
            for (JsonElement element : seed.getAsJsonArray(kind))
                list.add(element.getAsJsonObject());
        return list;
    }
}
