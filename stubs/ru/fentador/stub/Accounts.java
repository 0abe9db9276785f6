/*
 * Part of the replacement backend (see Backend): the account, city, user, settings, reviews, billing, promo code,
 * event, chat and log endpoints.
 *
 * Stand-ins for outside services:
 *   SMS: nothing is sent. Each code the server "sends" is printed to the output and kept in `sms` (phone -> last
 *     code), where a test reads it (smsCode(phone)).
 *   Billing: nothing is charged. /v1/billing/getTopUrl makes an unpaid top-up and returns the address of a page
 *     served here that shows the amount and stays unpaid. Only a test's own call to paid(url) marks it paid: the
 *     balance is credited, and the page then redirects to <base>v1/billing/success, the address the app watches for.
 *
 * Rules the app leaves open (the plainest ones taken):
 *   Phone: only its digits count; "+7 900 000-00-01" and "79000000001" are the same user. Fewer than 10 digits is
 *     refused. The SMS code is 4 random digits; the sign-in token it goes with is used once.
 *   City by position: the seed city whose centre is nearest, if within CITY_RADIUS_KM (50 km); else none. Without a
 *     position: the user's chosen city (/v1/user/setCity), else the city of his last known position.
 *   City list: all seed cities, nearest first when a position is sent, else in seed order.
 *   Avatar: the uploaded file is kept as sent and served at <base>files/avatar/<name>, the url_image answered.
 *   Balance: balance_left is the amount in roubles ("500" or "500.50"), balance_right the currency "руб.".
 *     A top-up amount is a positive number (comma or point).
 *   Rating: the average of the reviews a user got; a review is about the other party of an order (the client
 *     rates the driver, the driver the client), one per author and order, rating 1..5. Without order fields the
 *     caller's latest finished (completed or paid) order is meant.
 *   Phone of another user (/v1/user/getPhone): given to any signed-in user who knows the id and its phone_hash.
 *   Referral: the phone text is read left to right in pieces split on spaces and commas; pieces are gathered
 *     into one number until it has 10+ digits (a piece starting with "+" starts a new number), so "8900 000 00 01
 *     +7 900 000-00-02" is two numbers. Each is recorded as invited by the caller; none at all is refused.
 *   Chat: per city name and type ("all" general, "car" drivers); all messages, newest first; a reply to another
 *     user's message queues him an event (action 9, INFO) with the reply. user_name is the full name, or
 *     "Пользователь <id>" while the profile has none. chat_last_id is the newest message id of that chat.
 *   Events: getAll returns the caller's unread events oldest first, ticker = title; setRead marks those up to
 *     last_id read.
 */
package ru.fentador.stub;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static ru.fentador.stub.Backend.number;

public class Accounts {

    public static final double CITY_RADIUS_KM = 50;
    public static final int ACTION_INFO = 9;

    /** A review of a user by another party of an order. */
    public static class Review {
        public Backend.User author, target;
        public String orderId, text;
        public float rating;
        public Date date;
    }

    /** A balance top-up waiting for payment. */
    public static class TopUp {
        public String hash;
        public Backend.User user;
        public double amount;
        public boolean paid;
    }

    /** A chat message. */
    public static class Message {
        public int id;
        public String hash, city, type, text, parent;
        public Backend.User author;
        public Date date;
    }

    /** Phone -> the last SMS code sent to it. */
    public final Map<String, String> sms = new HashMap<>();
    /** Sign-in token of /v1/login -> the user waiting for his code. */
    private final Map<String, Backend.User> pending = new HashMap<>();
    private final Map<String, String> pendingCode = new HashMap<>();
    /** User id -> the phones he invited. */
    public final Map<String, List<String>> referrals = new HashMap<>();
    public final List<Review> reviews = new ArrayList<>();
    public final Map<String, TopUp> topUps = new LinkedHashMap<>();
    public final List<Message> messages = new ArrayList<>();
    /** Uploaded avatars by file name. */
    private final Map<String, byte[]> avatars = new HashMap<>();
    public final List<String> logs = new ArrayList<>();

    private final Backend backend;
    private final SecureRandom random = new SecureRandom();

    public Accounts(Backend backend) {
        this.backend = backend;
        backend.on("/v1/login", this::login);
        backend.on("/v1/login/auth", this::auth);
        backend.on("/v1/city/getAll", this::cities);
        backend.on("/v1/city/getCity", this::getCity);
        backend.on("/v1/city/search", call -> result("city", byName(call.get("city"))));
        backend.on("/v1/user/pos", this::pos);
        backend.on("/v1/user/setCity", this::setCity);
        backend.on("/v1/user/getPhone", this::getPhone);
        backend.on("/v1/user/joinReferral", this::joinReferral);
        backend.on("/v1/user/getSetting", this::getSetting);
        backend.on("/v1/user/setSetting", this::setSetting);
        backend.on("/v1/user/setAvatar", this::setAvatar);
        backend.on("/v1/users_reviews/user", this::userReviews);
        backend.on("/v1/users_reviews/add", this::addReview);
        backend.on("/v1/billing/getTopUrl", this::getTopUrl);
        backend.on("/v1/promo_codes/getCode", this::promoCode);
        backend.on("/v1/events/getAll", this::events);
        backend.on("/v1/events/setRead", this::setRead);
        backend.on("/v1/chat/getAll", this::chat);
        backend.on("/v1/chat/send", this::send);
        backend.on("/v1/logs/add", this::log);
        backend.raw("/files/avatar/", this::avatar);
        backend.raw("/v1/billing/pay/", this::payPage);
        backend.raw("/v1/billing/success", exchange -> page(exchange, "Баланс пополнен"));
    }

    private static Map<String, Object> result(String key, Object value) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put(key, value);
        return data;
    }

    /** The digits of a phone text, or null when there are fewer than 10. */
    public static String phone(String text) {
        String digits = text == null ? "" : text.replaceAll("\\D", "");
        return digits.length() < 10 ? null : digits;
    }

    /** The last SMS code the server "sent" to this phone (for tests), or null. */
    public String smsCode(String phone) {
        return sms.get(phone(phone));
    }

    // Sign-in

    private Object login(Backend.Call call) throws Backend.Failure {
        String phone = phone(call.get("phone"));
        if (phone == null)
            throw new Backend.Failure("Введите номер телефона полностью");
        Backend.User user = backend.user(phone);
        String code = String.format("%04d", random.nextInt(10000));
        String token = backend.hash();
        pending.put(token, user);
        pendingCode.put(token, code);
        sms.put(phone, code);
        System.out.println("SMS to +" + phone + ": code " + code);
        return result("token", token);
    }

    private Object auth(Backend.Call call) throws Backend.Failure {
        String token = call.get("token");
        Backend.User user = token == null ? null : pending.get(token);
        if (user == null)
            throw new Backend.Failure("Запросите код ещё раз");
        if (!pendingCode.get(token).equals(call.get("code")))
            throw new Backend.Failure("Неверный код из SMS");
        pending.remove(token);
        pendingCode.remove(token);
        Map<String, Object> data = result("token", backend.signIn(user));
        data.put("city", city(user.cityId));
        return data;
    }

    // Cities

    /** The seed city with this id, or null. */
    public JsonObject city(String id) {
        for (JsonObject city : backend.seed("cities"))
            if (city.get("id").getAsString().equals(id))
                return city;
        return null;
    }

    private JsonObject byName(String name) {
        for (JsonObject city : backend.seed("cities"))
            if (city.get("name").getAsString().equalsIgnoreCase(name == null ? "" : name.trim()))
                return city;
        return null;
    }

    private static double km(JsonObject city, double lat, double lng) {
        return Backend.km(city.get("lat").getAsDouble(), city.get("lng").getAsDouble(), lat, lng);
    }

    /** The seed city around this point, or null. */
    public JsonObject cityAt(Double lat, Double lng) {
        if (lat == null || lng == null)
            return null;
        JsonObject nearest = null;
        for (JsonObject city : backend.seed("cities"))
            if (km(city, lat, lng) <= CITY_RADIUS_KM && (nearest == null || km(city, lat, lng) < km(nearest, lat, lng)))
                nearest = city;
        return nearest;
    }

    private Object cities(Backend.Call call) {
        List<JsonObject> cities = backend.seed("cities");
        Double lat = number(call.get("lat")), lng = number(call.get("lng"));
        if (lat != null && lng != null)
            cities.sort(Comparator.comparingDouble(city -> km(city, lat, lng)));
        return result("cities", cities);
    }

    private Object getCity(Backend.Call call) {
        Double lat = number(call.get("lat")), lng = number(call.get("lng"));
        JsonObject city;
        if (lat != null && lng != null) {
            city = cityAt(lat, lng);
        } else {
            Backend.User user = call.user();
            city = user == null ? null : user.cityId != null ? city(user.cityId) : cityAt(user.lat, user.lng);
        }
        return result("city", city);
    }

    // User

    private Object pos(Backend.Call call) {
        Backend.User user = call.user();
        Double lat = number(call.get("lat")), lng = number(call.get("lng"));
        if (user != null && lat != null && lng != null) {
            user.lat = lat;
            user.lng = lng;
        }
        return new JsonObject();
    }

    private Object setCity(Backend.Call call) throws Backend.Failure {
        Backend.User user = call.me();
        if (city(call.get("city_id")) == null)
            throw new Backend.Failure("city", "Выберите город из списка");
        user.cityId = call.get("city_id");
        return new JsonObject();
    }

    private Object getPhone(Backend.Call call) throws Backend.Failure {
        call.me();
        Backend.User user = call.get("user_id") == null ? null : backend.users.get(call.get("user_id"));
        if (user == null || !user.phoneHash.equals(call.get("phone_hash")))
            throw new Backend.Failure("Номер телефона недоступен");
        return result("result", "+" + user.phone);
    }

    private Object joinReferral(Backend.Call call) throws Backend.Failure {
        Backend.User user = call.me();
        List<String> phones = new ArrayList<>();
        String number = "";
        for (String text : (call.get("phone") == null ? "" : call.get("phone")).split("[\\s,;]+")) {
            if (text.startsWith("+"))
                number = "";
            number += text;
            if (phone(number) != null) {
                phones.add(phone(number));
                number = "";
            }
        }
        if (phones.isEmpty())
            throw new Backend.Failure("Введите номер телефона друга");
        referrals.computeIfAbsent(user.id, id -> new ArrayList<>()).addAll(phones);
        return new JsonObject();
    }

    /** The amount as the app shows it: whole roubles without a fraction. */
    public static String money(double amount) {
        return amount == Math.rint(amount) ? String.valueOf((long) amount) : String.format(Locale.ROOT, "%.2f", amount);
    }

    private Object getSetting(Backend.Call call) throws Backend.Failure {
        Backend.User user = call.me();
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("user_name", user.userName);
        data.put("last_name", user.lastName);
        data.put("car_model", user.carModel);
        data.put("car_number", user.carNumber);
        data.put("balance", money(user.balance));
        data.put("balance_left", money(user.balance));
        data.put("balance_right", "руб.");
        data.put("url_image", user.urlImage);
        data.put("rating", user.rating());
        data.put("is_setting_car", user.isSettingCar() ? 1 : 0);
        return data;
    }

    private static String text(String value) {
        return value == null ? "" : value.trim();
    }

    private Object setSetting(Backend.Call call) throws Backend.Failure {
        Backend.User user = call.me();
        user.lastName = text(call.get("last_name"));
        user.userName = text(call.get("user_name"));
        user.carNumber = text(call.get("car_number"));
        user.carModel = text(call.get("car_model"));
        return result("is_setting_car", user.isSettingCar() ? 1 : 0);
    }

    private Object setAvatar(Backend.Call call) throws Backend.Failure {
        Backend.User user = call.me();
        byte[] photo = call.files.get("photo");
        if (photo == null || photo.length == 0)
            throw new Backend.Failure("Выберите фотографию");
        String name = user.hash + "-" + backend.nextId() + (photo.length > 1 && photo[0] == (byte) 0xFF && photo[1] == (byte) 0xD8 ? ".jpg" : ".png");
        avatars.put(name, photo);
        user.urlImage = backend.url() + "files/avatar/" + name;
        return result("url_image", user.urlImage);
    }

    private void avatar(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/files/avatar/".length());
        byte[] photo = avatars.get(name);
        if (photo == null)
            Backend.send(exchange, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
        else
            Backend.send(exchange, 200, name.endsWith(".jpg") ? "image/jpeg" : "image/png", photo);
    }

    // Reviews

    private Object userReviews(Backend.Call call) throws Backend.Failure {
        call.me();
        Backend.User user = call.get("id") == null ? null : backend.users.get(call.get("id"));
        if (user == null || !user.hash.equals(call.get("hash")))
            throw new Backend.Failure("Пользователь не найден");
        List<Map<String, Object>> items = new ArrayList<>();
        for (int i = reviews.size() - 1; i >= 0; i--) {
            Review review = reviews.get(i);
            if (review.target != user)
                continue;
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("user", review.author.json());
            item.put("text", review.text);
            item.put("date", new SimpleDateFormat("dd.MM.yyyy").format(review.date));
            item.put("rating", review.rating);
            items.add(item);
        }
        Map<String, Object> data = result("items", items);
        data.put("user", user.json());
        return data;
    }

    private Object addReview(Backend.Call call) throws Backend.Failure {
        Backend.User me = call.me();
        Orders.Order order = null;
        if (call.get("order_hash") != null || call.get("order_id") != null) {
            Orders.Order named = backend.orders.byHash(call.get("order_hash"));
            if (named != null && (call.get("order_id") == null || named.id.equals(call.get("order_id"))))
                order = named;
        } else {
            for (Orders.Order each : backend.orders.orders.values())
                if ((each.client == me || each.car == me)
                        && (each.carStatus == Orders.COMPLETE || each.carStatus == Orders.PAY))
                    order = each;
        }
        if (order == null || (order.client != me && order.car != me) || order.car == null)
            throw new Backend.Failure("Поездка не найдена");
        Double rating = number(call.get("rating"));
        if (rating == null || rating < 1 || rating > 5)
            throw new Backend.Failure("Поставьте оценку от 1 до 5");
        for (Review review : reviews)
            if (review.author == me && review.orderId.equals(order.id))
                throw new Backend.Failure("Отзыв об этой поездке уже оставлен");
        Review review = new Review();
        review.author = me;
        review.target = order.client == me ? order.car : order.client;
        review.orderId = order.id;
        review.text = text(call.get("text"));
        review.rating = rating.floatValue();
        review.date = new Date();
        reviews.add(review);
        review.target.ratingSum += review.rating;
        review.target.ratingCount++;
        return result("result", "ok");
    }

    // Billing

    private Object getTopUrl(Backend.Call call) throws Backend.Failure {
        Backend.User user = call.me();
        Double amount = number(call.get("amount"));
        if (amount == null || amount <= 0 || amount.isInfinite())
            throw new Backend.Failure("Введите сумму пополнения");
        TopUp topUp = new TopUp();
        topUp.hash = backend.hash();
        topUp.user = user;
        topUp.amount = Math.round(amount * 100) / 100.0;
        topUps.put(topUp.hash, topUp);
        return result("url", backend.url() + "v1/billing/pay/" + topUp.hash);
    }

    /** Marks the top-up behind a payment page address paid and credits the balance. Called only by tests. */
    public void paid(String url) {
        TopUp topUp = topUps.get(url.substring(url.lastIndexOf('/') + 1));
        if (topUp == null)
            throw new IllegalArgumentException("no such top-up: " + url);
        synchronized (backend) {
            if (!topUp.paid) {
                topUp.paid = true;
                topUp.user.balance += topUp.amount;
            }
        }
    }

    private void payPage(HttpExchange exchange) throws IOException {
        TopUp topUp = topUps.get(exchange.getRequestURI().getPath().substring("/v1/billing/pay/".length()));
        if (topUp == null) {
            Backend.send(exchange, 404, "text/plain", "no such payment".getBytes(StandardCharsets.UTF_8));
        } else if (topUp.paid) {
            exchange.getResponseHeaders().set("Location", backend.url() + "v1/billing/success");
            Backend.send(exchange, 302, "text/plain", new byte[0]);
        } else {
            // Unpaid: the page looks again every few seconds, so it goes on once the payment is marked.
            page(exchange, "<meta http-equiv=\"refresh\" content=\"5\">Пополнение баланса на " + money(topUp.amount)
                    + " руб.<br>Оплата не проведена.");
        }
    }

    private static void page(HttpExchange exchange, String body) throws IOException {
        Backend.send(exchange, 200, "text/html; charset=UTF-8",
                ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>" + body + "</body></html>")
                        .getBytes(StandardCharsets.UTF_8));
    }

    // Promo codes

    /** The discount percent of a seed promo code, or null when there is no such code. */
    public Integer discount(String code) {
        for (JsonObject promo : backend.seed("promo_codes"))
            if (code != null && promo.get("code").getAsString().equalsIgnoreCase(code.trim()))
                return promo.get("discount").getAsInt();
        return null;
    }

    private Object promoCode(Backend.Call call) throws Backend.Failure {
        call.me();
        Integer discount = discount(call.get("promo_code"));
        if (discount == null)
            throw new Backend.Failure("Промокод не найден");
        return result("discount", String.valueOf(discount));
    }

    // Events

    private Object events(Backend.Call call) throws Backend.Failure {
        Backend.User user = call.me();
        pos(call);
        List<Map<String, Object>> list = new ArrayList<>();
        String last = null;
        for (Backend.Event event : backend.events) {
            if (event.user != user || event.read)
                continue;
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("title", event.title);
            item.put("text", event.text);
            item.put("ticker", event.title);
            item.put("action", event.action);
            item.put("obj_id", event.objId);
            item.put("obj_hash", event.objHash);
            list.add(item);
            last = String.valueOf(event.id);
        }
        Map<String, Object> data = result("events", list);
        data.put("last_id", last);
        return data;
    }

    private Object setRead(Backend.Call call) throws Backend.Failure {
        Backend.User user = call.me();
        Double last = number(call.get("last_id"));
        if (last == null)
            throw new Backend.Failure("Нет last_id");
        for (Backend.Event event : backend.events)
            if (event.user == user && event.id <= last)
                event.read = true;
        return new JsonObject();
    }

    // Chat

    private Object chat(Backend.Call call) throws Backend.Failure {
        Backend.User me = call.me();
        String city = chatCity(call), type = chatType(call);
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = messages.size() - 1; i >= 0; i--) {
            Message message = messages.get(i);
            if (!message.city.equals(city) || !message.type.equals(type))
                continue;
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("message", message.text);
            item.put("date", new SimpleDateFormat("dd.MM HH:mm").format(message.date));
            item.put("is_my", message.author == me ? 1 : 0);
            item.put("user_image", message.author.urlImage);
            item.put("user_name", name(message.author));
            item.put("hash", message.hash);
            list.add(item);
        }
        Map<String, Object> data = result("messages", list);
        data.put("chat_last_id", chatLastId(city, type));
        return data;
    }

    /** The newest message id of a chat (city name, type "all" or "car"), 0 when it is empty. */
    public int chatLastId(String city, String type) {
        int last = 0;
        for (Message message : messages)
            if (message.city.equals(city) && message.type.equals(type))
                last = message.id;
        return last;
    }

    private static String name(Backend.User user) {
        return user.fullName().isEmpty() ? "Пользователь " + user.id : user.fullName();
    }

    private String chatCity(Backend.Call call) throws Backend.Failure {
        JsonObject city = byName(call.get("city"));
        if (city == null)
            throw new Backend.Failure("city", "Выберите город");
        return city.get("name").getAsString();
    }

    private static String chatType(Backend.Call call) throws Backend.Failure {
        String type = call.get("type");
        if (!"all".equals(type) && !"car".equals(type))
            throw new Backend.Failure("Нет такого чата");
        return type;
    }

    private Object send(Backend.Call call) throws Backend.Failure {
        Backend.User me = call.me();
        String city = chatCity(call), type = chatType(call);
        if (text(call.get("message")).isEmpty())
            throw new Backend.Failure("Введите сообщение");
        Message parent = null;
        if (call.get("parent") != null) {
            for (Message each : messages)
                if (each.hash.equals(call.get("parent")))
                    parent = each;
            if (parent == null)
                throw new Backend.Failure("Сообщение не найдено");
        }
        Message message = new Message();
        message.id = Integer.parseInt(backend.nextId());
        message.hash = backend.hash();
        message.city = city;
        message.type = type;
        message.text = text(call.get("message"));
        message.parent = parent == null ? null : parent.hash;
        message.author = me;
        message.date = new Date();
        messages.add(message);
        if (parent != null && parent.author != me)
            backend.event(parent.author, ACTION_INFO, "Ответ в чате: " + name(me), message.text, null, null);
        return new JsonObject();
    }

    // Logs

    private Object log(Backend.Call call) {
        Backend.User user = call.user();
        String line = (user == null ? "guest" : "user " + user.id) + " " + call.get("action") + ": " + call.get("message");
        logs.add(line);
        System.out.println("Log " + line);
        return new JsonObject();
    }
}
