/*
 * Part of the replacement backend (see Backend): the driver-side endpoints (/v1/orders_cars/*, /v1/cars/map,
 * /v1/user/carInfo) working on the orders kept by Orders.
 *
 * State kept here: the drivers' queue registrations (going on line, with start point, destination, seats, price,
 * auto-take, minimum cost, maximum distance) and the drivers' event-order time windows.
 *
 * Rules the app leaves open (the plainest ones taken):
 *   Balance: a driver's balance is sufficient (is_balance 1) when it is at least CAR_MIN_COST roubles; car_min_cost
 *     is that amount. Going on line (registerQueueCars) and taking an order (by hand or auto-take) are refused
 *     below it. A driver must also have a complete car profile to go on line (refused with error_code "profile").
 *   Offers (/v1/orders_cars/getOrder): a driver who holds an order gets it back with is_work 1. A registered driver
 *     otherwise gets the oldest searching order (status 0, no car) that is not his own and that he has not
 *     declined, from his start city, going to his destination city when he set one, for at most the seats he
 *     offers when he set a number above 0, worth at least his min_cost when he typed one, and starting within
 *     max_dis km of his position when he typed one. With auto-take the order is taken for him at once.
 *     Anyone not registered gets no offer (data null).
 *   Declining an offer (cancel of a searching order) keeps it from being offered to that driver again. Cancelling
 *     an order the driver holds (status 1, 4 or 5) puts it back to searching (status 0, no car), together with
 *     the orders riding along in it, and keeps it from being offered to him again.
 *   arrived / start / complete move the held order 1 -> 4 -> 5 -> 7 and answer result "ok"; on an order the
 *     driver no longer holds (the client cancelled it) they answer result "cancel", which sends the app back to
 *     the driver map; in another status they are refused.
 *   editCost: on a held order at status 7, the cost must be a whole number of roubles, 0 or more.
 *   Cash payment: the order is paid (8). Account payment: the server makes a one-time 4-digit code and queues it
 *     for the passenger as an INFO event (action 9, obj_id/obj_hash = the order); the driver types it in; the
 *     right code takes the cost from the passenger's balance (refused if it does not cover it) and gives it to
 *     the driver; the order is paid (8, Orders.paid). Both answer the driver's next unfinished order
 *     (core_order_id, car_status), or nulls.
 *   carInfo: count_routes = the passengers' routes on the drivers' board (Routes.board), chat_last_id = the newest
 *     message of the drivers' chat of the driver's city (Accounts.chatLastId).
 *   /v1/cars/map: the positions of the registered drivers of the caller's city (all cities for a caller without
 *     one), other than the caller; a driver's position is his last reported one, else his registered start.
 *   Event orders: the window (city name, time_from, time_to) is kept as typed; get answers it under both the
 *     keys from/to and time_from/time_to, or null.
 */
package ru.fentador.stub;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.fentador.stub.Backend.Failure;
import ru.fentador.stub.Backend.User;
import ru.fentador.stub.Orders.Order;

import static ru.fentador.stub.Backend.number;

public class Cars {

    /** The least balance, in roubles, a driver needs to go on line and take orders. */
    public static final double CAR_MIN_COST = 100;

    /** A driver's place in the order queue. */
    public static class Queue {
        public String fromCityId, toCityId, cost, minCost, maxDis;
        public Double lat, lng, toLat, toLng;
        public int passengers;
        public boolean autoTake;
    }

    /** A driver's event-order window. */
    public static class EventOrder {
        public String city, from, to;
    }

    public final Map<String, Queue> queue = new LinkedHashMap<>();
    public final Map<String, EventOrder> eventOrders = new HashMap<>();

    private final Backend backend;
    private final SecureRandom random = new SecureRandom();

    public Cars(Backend backend) {
        this.backend = backend;
        backend.on("/v1/user/carInfo", this::carInfo);
        backend.on("/v1/cars/map", this::map);
        backend.on("/v1/orders_cars/registerQueueCars", this::register);
        backend.on("/v1/orders_cars/registerQueueCars/cancel", call -> {
            queue.remove(call.me().id);
            return null;
        });
        backend.on("/v1/orders_cars/getOrder", this::offer);
        backend.on("/v1/orders_cars/take", this::take);
        backend.on("/v1/orders_cars/cancel", this::cancel);
        backend.on("/v1/orders_cars/arrived", call -> step(call, Orders.TAKE, Orders.ARRIVED));
        backend.on("/v1/orders_cars/start", call -> step(call, Orders.ARRIVED, Orders.DESTINATION));
        backend.on("/v1/orders_cars/complete", call -> step(call, Orders.DESTINATION, Orders.COMPLETE));
        backend.on("/v1/orders_cars/editCost", this::editCost);
        backend.on("/v1/orders_cars/payment/cash", call -> paid(completed(call)));
        backend.on("/v1/orders_cars/payment/account", this::accountCode);
        backend.on("/v1/orders_cars/payment/account/code", this::accountPay);
        backend.on("/v1/orders_cars/event/order", call -> {
            EventOrder window = new EventOrder();
            window.city = call.get("city");
            window.from = call.get("time_from");
            window.to = call.get("time_to");
            eventOrders.put(call.me().id, window);
            return null;
        });
        backend.on("/v1/orders_cars/event/order/get", call -> {
            EventOrder window = eventOrders.get(call.me().id);
            if (window == null)
                return null;
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("city", window.city);
            json.put("from", window.from);
            json.put("to", window.to);
            json.put("time_from", window.from);
            json.put("time_to", window.to);
            return json;
        });
        backend.on("/v1/orders_cars/event/order/delete", call -> {
            eventOrders.remove(call.me().id);
            return null;
        });
    }

    public boolean isBalance(User driver) {
        return driver.balance >= CAR_MIN_COST;
    }

    private void checkBalance(User driver) throws Failure {
        if (!isBalance(driver))
            throw new Failure("Недостаточно средств на балансе: нужно не менее " + Accounts.money(CAR_MIN_COST) + " руб");
    }

    private Object carInfo(Backend.Call call) throws Failure {
        User me = call.me();
        Map<String, Object> json = new LinkedHashMap<>();
        JsonObject city = backend.accounts.city(me.cityId);
        json.put("count_routes", backend.routes.board(me, Routes.CLIENT).size());
        json.put("is_register", queue.containsKey(me.id) ? 1 : 0);
        json.put("chat_last_id", city == null ? 0 : backend.accounts.chatLastId(city.get("name").getAsString(), "car"));
        json.put("is_balance", isBalance(me) ? 1 : 0);
        json.put("car_min_cost", Accounts.money(CAR_MIN_COST));
        return json;
    }

    private Object map(Backend.Call call) throws Failure {
        User me = call.me();
        List<Map<String, Object>> cars = new ArrayList<>();
        for (Map.Entry<String, Queue> entry : queue.entrySet()) {
            User driver = backend.users.get(entry.getKey());
            Queue place = entry.getValue();
            if (driver == me || me.cityId != null && !me.cityId.equals(place.fromCityId))
                continue;
            Double lat = driver.lat != null ? driver.lat : place.lat, lng = driver.lat != null ? driver.lng : place.lng;
            if (lat == null || lng == null)
                continue;
            Map<String, Object> pos = new LinkedHashMap<>();
            pos.put("lat", lat);
            pos.put("lng", lng);
            cars.add(pos);
        }
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("cars", cars);
        return json;
    }

    private Object register(Backend.Call call) throws Failure {
        User me = call.me();
        if (!me.isSettingCar())
            throw new Failure("profile", "Заполните данные автомобиля");
        checkBalance(me);
        String from = call.get("from_city_id");
        if (from == null || from.isEmpty())
            throw new Failure("city", "Выберите город");
        Queue place = new Queue();
        place.fromCityId = from;
        place.toCityId = empty(call.get("to_city_id")) ? null : call.get("to_city_id");
        place.lat = number(call.get("lat"));
        place.lng = number(call.get("lng"));
        place.toLat = number(call.get("to_lat"));
        place.toLng = number(call.get("to_lng"));
        place.cost = call.get("cost");
        Double seats = number(call.get("passengers"));
        place.passengers = seats == null ? 0 : seats.intValue();
        place.autoTake = "1".equals(call.get("is_auto_take"));
        place.minCost = call.get("min_cost");
        place.maxDis = call.get("max_dis");
        queue.put(me.id, place);
        return null;
    }

    private Object offer(Backend.Call call) throws Failure {
        User me = call.user();
        if (me == null)
            return null;
        Double lat = number(call.get("lat")), lng = number(call.get("lng"));
        if (lat != null && lng != null) {
            me.lat = lat;
            me.lng = lng;
        }
        List<Order> held = backend.orders.driverOrders(me);
        if (!held.isEmpty())
            return offerJson(held.get(0), me, 1);
        Queue place = queue.get(me.id);
        if (place == null)
            return null;
        for (Order order : backend.orders.orders.values()) {
            if (!offered(order, me, place))
                continue;
            if (place.autoTake && isBalance(me)) {
                backend.orders.take(order, me);
                return offerJson(order, me, 1);
            }
            return offerJson(order, me, 0);
        }
        return null;
    }

    /** Whether the searching order fits the driver's registration (see the rules at the top). */
    private boolean offered(Order order, User driver, Queue place) {
        if (order.carStatus != Orders.ACTIVE || order.car != null || order.client == driver
                || order.declined.contains(driver.id) || !place.fromCityId.equals(order.fromCityId))
            return false;
        if (place.toCityId != null && !place.toCityId.equals(order.toCityId))
            return false;
        if (place.passengers > 0 && order.passengers > place.passengers)
            return false;
        Double minCost = number(place.minCost), maxDis = number(place.maxDis);
        if (minCost != null && backend.orders.price(order) < minCost)
            return false;
        Double lat = driver.lat != null ? driver.lat : place.lat, lng = driver.lat != null ? driver.lng : place.lng;
        return maxDis == null || lat == null || lng == null || order.fromLat == null
                || Backend.km(lat, lng, order.fromLat, order.fromLng) <= maxDis;
    }

    /** An order as /v1/orders_cars/getOrder gives it. */
    private Map<String, Object> offerJson(Order order, User driver, int isWork) {
        Map<String, Object> json = backend.orders.coreJson(order);
        json.put("id", order.id);
        json.put("hash", order.hash);
        json.put("is_work", isWork);
        json.put("is_join", order.core != null ? 1 : 0);
        return json;
    }

    private Object take(Backend.Call call) throws Failure {
        User me = call.me();
        Order order = backend.orders.byHash(call.get("hash"));
        if (order == null || order.carStatus != Orders.ACTIVE || order.car != null)
            throw new Failure("Заказ уже взят или отменён");
        if (order.client == me)
            throw new Failure("Это ваш собственный заказ");
        if (!backend.orders.driverOrders(me).isEmpty())
            throw new Failure("Сначала завершите текущий заказ");
        checkBalance(me);
        backend.orders.take(order, me);
        return null;
    }

    private Object cancel(Backend.Call call) throws Failure {
        User me = call.me();
        Order order = backend.orders.byHash(call.get("hash"));
        if (order != null && order.carStatus == Orders.ACTIVE && order.car == null) {
            order.declined.add(me.id);
            return null;
        }
        if (order == null || order.car != me || order.carStatus != Orders.TAKE && order.carStatus != Orders.ARRIVED
                && order.carStatus != Orders.DESTINATION)
            throw new Failure("Заказ нельзя отменить");
        for (Order rider : backend.orders.orders.values())
            if (rider.core == order && rider.open())
                release(rider, me);
        release(order, me);
        return null;
    }

    private static void release(Order order, User driver) {
        order.car = null;
        order.core = null;
        order.carStatus = Orders.ACTIVE;
        order.arrivedAt = 0;
        order.declined.add(driver.id);
    }

    /** Moves the driver's order from one status to the next (arrived, start, complete). */
    private Object step(Backend.Call call, int from, int to) throws Failure {
        User me = call.me();
        Order order = backend.orders.byHash(call.get("hash"));
        Map<String, Object> json = new LinkedHashMap<>();
        if (order == null || order.car != me || !order.open()) {
            json.put("result", "cancel");
            return json;
        }
        if (order.carStatus != from)
            throw new Failure("Заказ сейчас в другом состоянии");
        order.carStatus = to;
        if (to == Orders.ARRIVED)
            order.arrivedAt = System.currentTimeMillis();
        json.put("result", "ok");
        return json;
    }

    /** The caller's held order of the hash, at status 7 COMPLETE. */
    private Order completed(Backend.Call call) throws Failure {
        User me = call.me();
        Order order = backend.orders.byHash(call.get("hash"));
        if (order == null || order.car != me || order.carStatus != Orders.COMPLETE)
            throw new Failure("Заказ не завершён");
        return order;
    }

    private Object editCost(Backend.Call call) throws Failure {
        Order order = completed(call);
        String cost = call.get("cost") == null ? "" : call.get("cost").trim();
        if (!cost.matches("\\d{1,7}"))
            throw new Failure("Введите стоимость целым числом рублей");
        order.costEdited = String.valueOf(Integer.parseInt(cost));
        return null;
    }

    private Object accountCode(Backend.Call call) throws Failure {
        Order order = completed(call);
        checkCovers(order);
        order.payCode = String.format("%04d", random.nextInt(10000));
        backend.event(order.client, Accounts.ACTION_INFO, "Оплата поездки", "Код для оплаты поездки со счёта: " + order.payCode,
                order.id, order.hash);
        return Map.of("result", "ok");
    }

    private Object accountPay(Backend.Call call) throws Failure {
        Order order = completed(call);
        if (order.payCode == null || !order.payCode.equals(call.get("code")))
            throw new Failure("Неверный код");
        checkCovers(order);
        double cost = cost(order);
        order.client.balance -= cost;
        order.car.balance += cost;
        order.payCode = null;
        return paid(order);
    }

    private void checkCovers(Order order) throws Failure {
        if (order.client.balance < cost(order))
            throw new Failure("На счёте пассажира недостаточно средств");
    }

    /** The price to pay in roubles (Orders.cost); a price that is not a number counts as 0. */
    private double cost(Order order) {
        Double cost = number(backend.orders.cost(order));
        return cost == null ? 0 : cost;
    }

    /** Marks the order paid and answers the driver's next unfinished order (Payment). */
    private Object paid(Order order) {
        User driver = order.car;
        order.payCode = null;
        backend.orders.paid(order);
        Map<String, Object> json = new LinkedHashMap<>();
        List<Order> held = backend.orders.driverOrders(driver);
        json.put("core_order_id", held.isEmpty() ? null : held.get(0).id);
        json.put("car_status", held.isEmpty() ? null : held.get(0).carStatus);
        return json;
    }

    private static boolean empty(String text) {
        return text == null || text.isEmpty() || text.equals("null");
    }

}
