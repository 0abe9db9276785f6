/*
 * Part of the replacement backend (see Backend): the passenger order endpoints and shared rides (/v1/order/*,
 * /v1/orders_join/*); it keeps the orders that Cars also works on.
 *
 * State (for Cars, the driver side; these names stay stable):
 *   orders        Map id -> Order, every order ever created (in creation order).
 *   joins         List of Join, every shared-ride proposal.
 *   Order         one client order. carStatus: ACTIVE 0 (searching, car == null), TAKE 1, CANCEL 2 (cancelled by the
 *                 client; final), ARRIVED 4, DESTINATION 5, COMPLETE 7, PAY 8 (paid; final). car = the assigned
 *                 driver (null while searching), declined = ids of drivers who declined it, arrivedAt = ms of the
 *                 arrival (0 before), core = the trip's primary order when this order rides along in another order's
 *                 car (null for a primary order), payCode = the one-time code of account payment (null if none),
 *                 costEdited = the driver's editCost (null if none).
 *   Join          a proposal that `order` (searching, no car) rides along with `core` (primary, car assigned).
 *                 confirmCar / confirmClient: -1 waiting, 0 declined, 1 accepted. Once both are 1 the join is
 *                 accepted: order.car = core.car, order.core = core, order.carStatus = TAKE (the car fetches them).
 *   clientOrder(user)       the user's current order as a passenger (not cancelled, not paid), or null.
 *   driverOrders(user)      the orders a driver holds (car == user, status 1/4/5/7), primary first.
 *   driverOrder(user, id)   the order `id` if the driver holds it, else his first held order, or null.
 *   trip(order)             the primary order and the open orders riding along with it.
 *   byHash(hash)            an order by its hash, or null.
 *   take(order, driver)     assigns the driver (status 1) and proposes companions (see below).
 *   paid(order)             status 8 and the success counters of both parties.
 *   price(order), priceJoin(order)  the computed prices; cost(order) the price to pay.
 *   coreJson(order)         the OrderCore keys (addresses, coordinates, prices, user...) of an order.
 *   carJson(order)          the driver's view of /v1/order/getOrder (Order + OrderCar keys).
 *
 * Rules the app leaves open (the plainest ones taken):
 *   Coordinates: the app sends none with an order (locate(order), also used by Routes). An address that starts
 *     with a street of the seed "streets" of its city is that house (the number after the comma), or the middle
 *     of the street; any other text is the seed city's centre moved by up to ~3 km by an offset taken from it.
 *   Price: 100 + 20 per km of the straight line from -> to, rounded to whole roubles, less the promo code's
 *     discount percent; price_join (a shared ride) is 70 % of it. cost(order): the driver's editCost, else the
 *     client's own price (cost_client above 0; -1 and 0 mean none, other text is refused), else price_join when
 *     the ride is or was shared, else price.
 *     price_left = cost(order); price_right = the shared price (or the cost when a price was set by hand).
 *   A missing from/to city or address is refused by getPrice and create; an unknown promo code is refused.
 *   One open order per passenger: create is refused while the caller has one.
 *   type_route: 0 (city) when from and to city are the same (or to is unset), else 1 (intercity).
 *   Join proposal: when a driver takes an order, and when an order is created, every searching order (no car) of
 *     the same from/to cities, of another client, whose passengers fit in the seats left (4 minus the trip's
 *     passengers) is proposed to ride along with each primary order in status 1 or 4, once per pair. The driver
 *     answers for the car (is_confirm_car); the searching client's take sets is_confirm_client; either client's
 *     cancel sets is_confirm_client 0 (the riding client sees the proposal as new_join; his take only acknowledges).
 *     A proposal lapses when its searching order gets a car or is cancelled, or when the car has set off with
 *     the primary order (5) or dropped it.
 *   Account payment by the client (/v1/order/payment/account): the order must be complete (7) and the client's
 *     balance must cover cost(order); it moves from the client to the driver and the order is paid (8).
 *   /v1/order/save: a regular route (type 0) is made from the finished (7 or 8) order once (Routes.fromOrder).
 *   count_car: drivers on line (registered in Cars.queue) from the order's city, holding no order.
 *   title_time: minutes for the car (its last /v1/user/pos) to reach the pickup at 30 km/h ("N мин"); a car with
 *     no known position is taken to be at the pickup (car_user lat/lng too).
 *   wishes are read back as the names of the wish codes sent (0 promo code, 2 animals, 3 child seat).
 *   cost_arrived: the first 10 minutes of waiting are free, then 5 roubles per started minute.
 */
package ru.fentador.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps every order and join proposal in memory for the life of the process, with nothing removed.
 * Each endpoint registered in the constructor reads the caller and its fields from the call and
 * changes or reads these shared collections. fill must run before price, because price reads the
 * coordinates that locate sets, and getPrice prices an Order that is never stored. create and take
 * both call propose, so new companion proposals appear from either side, and answerJoin turns an
 * agreed proposal into a shared ride.
 */
public class Orders {

    public static final int ACTIVE = 0, TAKE = 1, CANCEL = 2, ARRIVED = 4, DESTINATION = 5, COMPLETE = 7, PAY = 8;

    /** Seats of a car, the driver not counted. */
    public static final int SEATS = 4;

    /** One client order (the "core order" of a driver's trip when core == null). */
    public static class Order {
        public String id, hash;
        public Backend.User client;
        public String fromCityId, toCityId, addressFrom, addressTo;
        public Double fromLat, fromLng, toLat, toLng;
        public int passengers = 1;
        public String wishes = "", comment, time, days;
        public boolean searchTaxi;
        public String costClient = "-1";
        public String promo;
        public int discount;
        /** Cost set by the driver (editCost), or null. */
        public String costEdited;
        public int carStatus = ACTIVE;
        public Backend.User car;
        public final Set<String> declined = new LinkedHashSet<>();
        public long createdAt, arrivedAt;
        public boolean isRoute;
        public String payCode;
        public Order core;

        public int typeRoute() {
            return toCityId == null || toCityId.isEmpty() || toCityId.equals(fromCityId) ? 0 : 1;
        }

        public boolean open() {
            return carStatus != CANCEL && carStatus != PAY;
        }
    }

    /** A proposal that `order` rides along in the car of `core`. */
    public static class Join {
        public String id, hash;
        public Order core, order;
        public int confirmCar = -1, confirmClient = -1;

        public boolean accepted() {
            return confirmCar == 1 && confirmClient == 1;
        }

        public boolean declined() {
            return confirmCar == 0 || confirmClient == 0;
        }

        /** Still waiting for an answer, and both orders can still ride together. */
        public boolean pending() {
            return !accepted() && !declined() && order.carStatus == ACTIVE && order.car == null && core.car != null
                    && (core.carStatus == TAKE || core.carStatus == ARRIVED);
        }
    }

    public final Map<String, Order> orders = new LinkedHashMap<>();
    public final List<Join> joins = new ArrayList<>();

    private final Backend backend;

    public Orders(Backend backend) {
        this.backend = backend;
        backend.on("/v1/order/getPrice", this::getPrice);
        backend.on("/v1/order/create", this::create);
        backend.on("/v1/order/getSearchCar", call -> {
            Order order = clientOrder(call.me());
            return order == null ? null : clientJson(order);
        });
        backend.on("/v1/order/getOrder", this::getOrder);
        backend.on("/v1/order/cancel", this::cancel);
        backend.on("/v1/order/payment/account", this::paymentAccount);
        backend.on("/v1/order/save", this::save);
        backend.on("/v1/orders_join/info", this::joinInfo);
        backend.on("/v1/orders_join/take", call -> answerJoin(call, 1));
        backend.on("/v1/orders_join/cancel", call -> answerJoin(call, 0));
        backend.on("/v1/orders_join/status", call -> {
            Join join = join(call);
            party(join, call.me());
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("is_confirm_car", join.confirmCar);
            json.put("is_confirm_client", join.confirmClient);
            return json;
        });
    }

    // ---- state, shared with Cars ----

    public Order byHash(String hash) {
        if (hash != null)
            for (Order order : orders.values())
                if (order.hash.equals(hash))
                    return order;
        return null;
    }

    /** The user's current order as a passenger, or null. */
    public Order clientOrder(Backend.User user) {
        Order current = null;
        for (Order order : orders.values())
            if (order.client == user && order.open())
                current = order;
        return current;
    }

    /** The orders the driver holds (status 1, 4, 5 or 7), primary orders first. */
    public List<Order> driverOrders(Backend.User driver) {
        List<Order> held = new ArrayList<>();
        for (Order order : orders.values())
            if (order.car == driver && order.carStatus != ACTIVE && order.open() && order.core == null)
                held.add(order);
        for (Order order : orders.values())
            if (order.car == driver && order.carStatus != ACTIVE && order.open() && order.core != null)
                held.add(order);
        return held;
    }

    /** The order id when the driver holds it, else his first held order, or null. */
    public Order driverOrder(Backend.User driver, String id) {
        List<Order> held = driverOrders(driver);
        for (Order order : held)
            if (order.id.equals(id))
                return order;
        return held.isEmpty() ? null : held.get(0);
    }

    /** The primary order and the orders riding along with it that are still open. */
    public List<Order> trip(Order order) {
        Order core = order.core == null ? order : order.core;
        List<Order> trip = new ArrayList<>();
        trip.add(core);
        for (Order other : orders.values())
            if (other.core == core && other.open())
                trip.add(other);
        return trip;
    }

    /** Assigns the driver to a searching order and proposes the searching orders that fit as companions. */
    public void take(Order order, Backend.User driver) {
        order.car = driver;
        order.carStatus = TAKE;
        for (Join join : joins)
            if (join.order == order && !join.accepted() && !join.declined())
                join.confirmClient = 0;
        propose(order);
    }

    /** Marks a completed order paid; both parties count one more successful order. */
    public void paid(Order order) {
        order.carStatus = PAY;
        order.client.countOrdersSuccess++;
        if (order.car != null)
            order.car.countOrdersSuccess++;
    }

    /** The computed price of the trip in whole roubles, promo discount taken off. */
    public int price(Order order) {
        double km = km(order.fromLat, order.fromLng, order.toLat, order.toLng);
        long price = Math.round(100 + 20 * km);
        return (int) (price - price * order.discount / 100);
    }

    public int priceJoin(Order order) {
        return (int) Math.round(price(order) * 0.7);
    }

    /** The price to pay: the driver's edit, else the client's own price, else the (shared) computed price. */
    public String cost(Order order) {
        if (order.costEdited != null)
            return order.costEdited;
        if (!"-1".equals(order.costClient))
            return order.costClient;
        return String.valueOf(shared(order) ? priceJoin(order) : price(order));
    }

    /** True when the order rides along with another or has had companions (paid ones too). */
    public boolean shared(Order order) {
        if (order.core != null)
            return true;
        for (Order other : orders.values())
            if (other.core == order)
                return true;
        return false;
    }

    // ---- JSON ----

    /** The OrderCore keys of an order. */
    public Map<String, Object> coreJson(Order order) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("order_id", order.id);
        json.put("order_hash", order.hash);
        json.put("user", order.client.json());
        json.put("address_from", order.addressFrom);
        json.put("address_to", order.addressTo);
        json.put("from_lat", order.fromLat);
        json.put("from_lng", order.fromLng);
        json.put("to_lat", order.toLat);
        json.put("to_lng", order.toLng);
        json.put("distance", (float) km(order.fromLat, order.fromLng, order.toLat, order.toLng));
        json.put("passengers", order.passengers);
        json.put("wishes", wishesText(order.wishes));
        json.put("comment", order.comment);
        json.put("cost", cost(order));
        json.put("price_left", cost(order));
        json.put("price_right", "-1".equals(order.costClient) && order.costEdited == null
                ? String.valueOf(priceJoin(order)) : cost(order));
        json.put("car_status", order.carStatus);
        json.put("title_time", titleTime(order));
        json.put("count_car", String.valueOf(countCar(order)));
        json.put("is_join", order.core != null ? 1 : 0);
        json.put("is_route", order.isRoute ? 1 : 0);
        return json;
    }

    /** The client's view (/v1/order/getSearchCar): OrderCore, the car, companions and join proposals. */
    public Map<String, Object> clientJson(Order order) {
        Map<String, Object> json = coreJson(order);
        Map<String, Object> car = null;
        if (order.car != null) {
            car = order.car.json();
            if (order.car.lat == null) {
                car.put("lat", order.fromLat);
                car.put("lng", order.fromLng);
            }
            car.put("status", order.carStatus);
        }
        json.put("car_user", car);
        List<Object> companions = new ArrayList<>();
        for (Order other : trip(order))
            if (other != order)
                companions.add(joinJson(joinOf(other), other, order));
        json.put("joins", companions);
        Join offer = null, riding = null;
        for (Join join : joins)
            if (join.pending()) {
                if (join.order == order && offer == null)
                    offer = join;
                if (join.core == order && riding == null)
                    riding = join;
            }
        json.put("join", offer == null ? null : joinJson(offer, offer.core, order));
        json.put("new_join", riding == null ? null : joinJson(riding, riding.order, order));
        return json;
    }

    /** The driver's view of /v1/order/getOrder (the Order and OrderCar keys). */
    public Map<String, Object> carJson(Order order) {
        Map<String, Object> json = coreJson(order);
        json.put("id", order.id);
        json.put("hash", order.hash);
        json.put("is_car_work", 1);
        json.put("is_work", 1);
        json.put("type_route", order.typeRoute());
        long waited = order.arrivedAt == 0 ? 0 : (System.currentTimeMillis() - order.arrivedAt) / 1000;
        json.put("elapsed_time", (int) waited);
        json.put("cost_arrived", (float) (waited > 600 ? 5 * ((waited - 600 + 59) / 60) : 0));
        Backend.User driver = order.car;
        json.put("car_lat", driver != null && driver.lat != null ? driver.lat : order.fromLat);
        json.put("car_lng", driver != null && driver.lng != null ? driver.lng : order.fromLng);
        List<Order> trip = trip(order);
        List<Object> companions = new ArrayList<>();
        for (Order other : trip)
            if (other != order)
                companions.add(joinJson(joinOf(other), other, null));
        json.put("joins", companions);
        json.put("order_core", trip.size() > 1 ? coreJson(trip.get(0)) : null);
        Join offer = null;
        for (Join join : joins)
            if (join.pending() && join.core == trip.get(0) && join.confirmCar == -1 && offer == null)
                offer = join;
        json.put("join", offer == null ? null : joinJson(offer, offer.order, null));
        return json;
    }

    /**
     * A Join as one viewer sees it: `other` is the order shown (the other party's), `viewer` the viewer's own
     * order (null for the driver). Car prices: the joining order's and the primary order's shared prices; client
     * prices: the viewer's shared and full price.
     */
    private Map<String, Object> joinJson(Join join, Order other, Order viewer) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", join == null ? other.id : join.id);
        json.put("hash", join == null ? other.hash : join.hash);
        json.put("order", coreJson(other));
        json.put("client", other.client.json());
        Order joining = join == null ? other : join.order;
        Order core = join == null ? trip(other).get(0) : join.core;
        Order mine = viewer == null ? joining : viewer;
        json.put("cost_client", String.valueOf(priceJoin(mine)));
        json.put("cost_car", String.valueOf(priceJoin(joining)));
        json.put("price_left", String.valueOf(priceJoin(joining)));
        json.put("price_right", String.valueOf(priceJoin(core)));
        json.put("car_price_left", String.valueOf(priceJoin(joining)));
        json.put("car_price_right", String.valueOf(priceJoin(core)));
        json.put("client_price_left", String.valueOf(priceJoin(mine)));
        json.put("client_price_right", String.valueOf(price(mine)));
        json.put("info", other.addressFrom + " — " + other.addressTo);
        json.put("car_status", other.carStatus);
        json.put("is_confirm_car", join == null ? 1 : join.confirmCar);
        json.put("is_confirm_client", join == null ? 1 : join.confirmClient);
        return json;
    }

    private Join joinOf(Order order) {
        for (Join join : joins)
            if (join.order == order && join.accepted())
                return join;
        return null;
    }

    // ---- endpoints ----

    private Object getPrice(Backend.Call call) throws Backend.Failure {
        call.me();
        Order order = new Order();
        fill(order, call);
        order.discount = discount(call.get("promo_code"));
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("price", String.valueOf(price(order)));
        json.put("price_join", String.valueOf(priceJoin(order)));
        return json;
    }

    private Object create(Backend.Call call) throws Backend.Failure {
        Backend.User me = call.me();
        if (clientOrder(me) != null)
            throw new Backend.Failure("У вас уже есть текущий заказ");
        Order order = new Order();
        fill(order, call);
        order.promo = blank(call.get("promo_code_id")) ? null : call.get("promo_code_id");
        order.discount = discount(order.promo);
        order.passengers = Math.max(1, Math.min(SEATS, number(call.get("passengers"), 1)));
        order.wishes = call.get("wishes") == null ? "" : call.get("wishes");
        order.time = call.get("time");
        order.days = call.get("days");
        order.comment = call.get("comment");
        order.searchTaxi = "1".equals(call.get("is_search_taxi"));
        int cost = blank(call.get("cost_client")) ? -1 : number(call.get("cost_client"), Integer.MIN_VALUE);
        if (cost == Integer.MIN_VALUE)
            throw new Backend.Failure("Укажите цену числом");
        order.costClient = cost <= 0 ? "-1" : String.valueOf(cost);
        order.id = backend.nextId();
        order.hash = backend.hash();
        order.client = me;
        order.createdAt = System.currentTimeMillis();
        orders.put(order.id, order);
        for (Order ride : new ArrayList<>(orders.values()))
            if (ride.car != null && ride.core == null)
                propose(ride);
        return clientView(order);
    }

    private Object getOrder(Backend.Call call) throws Backend.Failure {
        Backend.User me = call.me();
        String id = call.get("order_id");
        Order named = id == null ? null : orders.get(id);
        if (named != null && named.car == me && named.open() && named.carStatus != ACTIVE)
            return carJson(named);
        Order mine = clientOrder(me);
        if (mine != null)
            return clientView(mine);
        Order held = driverOrder(me, id);
        return held == null ? null : carJson(held);
    }

    /** /v1/order/getOrder for the client: is_car_work 0, is_work = a car is assigned. */
    private Map<String, Object> clientView(Order order) {
        Map<String, Object> json = coreJson(order);
        json.put("id", order.id);
        json.put("hash", order.hash);
        json.put("is_car_work", 0);
        json.put("is_work", order.car != null ? 1 : 0);
        return json;
    }

    private Object cancel(Backend.Call call) throws Backend.Failure {
        Order order = clientOrder(call.me());
        if (order == null)
            throw new Backend.Failure("Нет текущего заказа");
        if (order.carStatus == COMPLETE)
            throw new Backend.Failure("Поездка уже завершена");
        order.carStatus = CANCEL;
        for (Join join : joins)
            if ((join.order == order || join.core == order) && !join.accepted() && !join.declined())
                join.confirmClient = 0;
        return null;
    }

    private Object paymentAccount(Backend.Call call) throws Backend.Failure {
        Backend.User me = call.me();
        Order order = clientOrder(me);
        if (order == null || order.carStatus != COMPLETE)
            throw new Backend.Failure("Нет завершённой поездки для оплаты");
        int cost = number(cost(order), 0);
        if (me.balance < cost)
            throw new Backend.Failure("Недостаточно средств на счёте");
        me.balance -= cost;
        order.car.balance += cost;
        paid(order);
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("result", "ok");
        return json;
    }

    private Object save(Backend.Call call) throws Backend.Failure {
        Backend.User me = call.me();
        Order order = orders.get(call.get("id"));
        if (order == null || !order.hash.equals(call.get("hash")) || order.client != me)
            throw new Backend.Failure("Заказ не найден");
        if (order.carStatus != COMPLETE && order.carStatus != PAY)
            throw new Backend.Failure("Поездка ещё не завершена");
        if (!order.isRoute) {
            backend.routes.fromOrder(order);
            order.isRoute = true;
        }
        return null;
    }

    private Object joinInfo(Backend.Call call) throws Backend.Failure {
        Join join = join(call);
        Backend.User me = call.me();
        party(join, me);
        List<Object> users = new ArrayList<>();
        int passengers = 0;
        for (Order order : trip(join.core)) {
            users.add(order.client.json());
            passengers += order.passengers;
        }
        if (!join.accepted()) {
            users.add(join.order.client.json());
            passengers += join.order.passengers;
        }
        boolean car = join.core.car == me;
        Order mine = join.order.client == me ? join.order : join.core;
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("users", users);
        json.put("type_user", car ? 1 : 0);
        json.put("price_left", String.valueOf(priceJoin(car ? join.order : mine)));
        json.put("price_right", String.valueOf(car ? priceJoin(join.core) : price(mine)));
        json.put("count_passengers", String.valueOf(passengers));
        return json;
    }

    /** take (1) or cancel (0) by one party: the driver answers for the car, either client for the clients. */
    private Object answerJoin(Backend.Call call, int answer) throws Backend.Failure {
        Join join = join(call);
        Backend.User me = call.me();
        party(join, me);
        if (join.declined() || !join.accepted() && !join.pending())
            throw new Backend.Failure("Предложение уже не действует");
        if (!join.accepted()) {
            if (join.core.car == me)
                join.confirmCar = answer;
            else if (join.order.client == me || answer == 0)
                join.confirmClient = answer;
            if (join.accepted()) {
                join.order.car = join.core.car;
                join.order.core = join.core;
                join.order.carStatus = TAKE;
            }
        }
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("result", "ok");
        return json;
    }

    private Join join(Backend.Call call) throws Backend.Failure {
        for (Join join : joins)
            if (join.id.equals(call.get("id")) && join.hash.equals(call.get("hash")))
                return join;
        throw new Backend.Failure("Предложение не найдено");
    }

    private static void party(Join join, Backend.User user) throws Backend.Failure {
        if (join.core.car != user && join.core.client != user && join.order.client != user)
            throw new Backend.Failure("Предложение не найдено");
    }

    /** Proposes every searching order that goes the same way and fits in the free seats to ride along. */
    private void propose(Order core) {
        if (core.core != null || core.car == null || (core.carStatus != TAKE && core.carStatus != ARRIVED))
            return;
        int taken = 0;
        for (Order rider : trip(core))
            taken += rider.passengers;
        for (Order order : orders.values()) {
            if (order == core || order.car != null || order.carStatus != ACTIVE || order.client == core.client
                    || !same(order.fromCityId, core.fromCityId) || !same(order.toCityId, core.toCityId)
                    || taken + order.passengers > SEATS)
                continue;
            boolean known = false;
            for (Join join : joins)
                known |= join.core == core && join.order == order;
            if (known)
                continue;
            Join join = new Join();
            join.id = backend.nextId();
            join.hash = backend.hash();
            join.core = core;
            join.order = order;
            joins.add(join);
        }
    }

    // ---- helpers ----

    /** Cities, addresses and their points; a missing city or address is refused. */
    private void fill(Order order, Backend.Call call) throws Backend.Failure {
        order.fromCityId = call.get("from_city_id");
        order.toCityId = blank(call.get("to_city_id")) ? order.fromCityId : call.get("to_city_id");
        order.addressFrom = call.get("address_from");
        order.addressTo = call.get("address_to");
        JsonObject from = city(order.fromCityId);
        JsonObject to = city(order.toCityId);
        if (from == null)
            throw new Backend.Failure("Выберите город отправления");
        if (to == null)
            throw new Backend.Failure("Выберите город назначения");
        if (blank(order.addressFrom))
            throw new Backend.Failure("Укажите адрес отправления");
        if (blank(order.addressTo))
            throw new Backend.Failure("Укажите адрес назначения");
        locate(order);
    }

    /** Fills the order's points from its cities and address texts (see the rule at the top); unknown cities give none. */
    public void locate(Order order) {
        double[] a = point(city(order.fromCityId), order.addressFrom);
        double[] b = point(city(order.toCityId == null || order.toCityId.isEmpty() ? order.fromCityId : order.toCityId),
                order.addressTo);
        order.fromLat = a == null ? null : a[0];
        order.fromLng = a == null ? null : a[1];
        order.toLat = b == null ? null : b[0];
        order.toLng = b == null ? null : b[1];
    }

    private JsonObject city(String id) {
        if (id != null)
            for (JsonObject city : backend.seed("cities"))
                if (city.has("id") && city.get("id").getAsString().equals(id))
                    return city;
        return null;
    }

    /**
     * The point of an address: the house of a seed street named in the text (the number right after the street
     * name's comma), else the middle of that street's houses, else the city's centre moved by up to ~3 km by an
     * offset taken from the text.
     */
    private double[] point(JsonObject city, String address) {
        if (city == null)
            return null;
        String text = address == null ? "" : address.trim().toLowerCase().replace('ё', 'е');
        for (JsonObject street : backend.seed("streets")) {
            String name = street.get("street").getAsString().toLowerCase().replace('ё', 'е');
            if (!street.get("city").getAsString().equals(city.get("name").getAsString()) || !text.startsWith(name))
                continue;
            String house = text.substring(name.length()).replaceFirst("^\\s*,\\s*", "").split("[\\s,]")[0];
            double lat = 0, lng = 0;
            JsonArray houses = street.getAsJsonArray("houses");
            for (JsonElement element : houses) {
                JsonObject item = element.getAsJsonObject();
                if (item.get("house").getAsString().equalsIgnoreCase(house))
                    return new double[] {item.get("lat").getAsDouble(), item.get("lng").getAsDouble()};
                lat += item.get("lat").getAsDouble() / houses.size();
                lng += item.get("lng").getAsDouble() / houses.size();
            }
            return new double[] {lat, lng};
        }
        int h = text.hashCode();
        double dLat = ((h & 0xffff) / 65535.0 - 0.5) * 0.05, dLng = (((h >>> 16) & 0xffff) / 65535.0 - 0.5) * 0.08;
        return new double[] {city.get("lat").getAsDouble() + dLat, city.get("lng").getAsDouble() + dLng};
    }

    /** The discount percent of a promo code; "" or null is none, an unknown code is refused. */
    private int discount(String code) throws Backend.Failure {
        if (blank(code))
            return 0;
        for (JsonObject promo : backend.seed("promo_codes"))
            if (promo.get("code").getAsString().equalsIgnoreCase(code.trim()))
                return promo.get("discount").getAsInt();
        throw new Backend.Failure("Промокод не найден");
    }

    /** Drivers on line (Cars.queue) starting from the order's city, other than its client, holding no order. */
    private int countCar(Order order) {
        int count = 0;
        for (Map.Entry<String, Cars.Queue> place : backend.cars.queue.entrySet()) {
            Backend.User driver = backend.users.get(place.getKey());
            if (driver != null && driver != order.client && same(place.getValue().fromCityId, order.fromCityId)
                    && driverOrders(driver).isEmpty())
                count++;
        }
        return count;
    }

    /** Minutes for the car to reach the pickup at 30 km/h (at least 1), or null without a car. */
    private static String titleTime(Order order) {
        if (order.car == null)
            return null;
        double km = order.car.lat == null ? 0 : km(order.car.lat, order.car.lng, order.fromLat, order.fromLng);
        return Math.max(1, (int) Math.ceil(km * 2)) + " мин";
    }

    private static String wishesText(String codes) {
        List<String> names = new ArrayList<>();
        for (String code : codes.split(","))
            switch (code.trim()) {
                case "0": names.add("промокод"); break;
                case "2": names.add("перевозка животных"); break;
                case "3": names.add("детское кресло"); break;
                default: break;
            }
        return names.isEmpty() ? null : String.join(", ", names);
    }

    private static double km(Double lat1, Double lng1, Double lat2, Double lng2) {
        if (lat1 == null || lng1 == null || lat2 == null || lng2 == null)
            return 0;
        return Backend.km(lat1, lng1, lat2, lng2);
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    private static boolean blank(String text) {
        return text == null || text.trim().isEmpty() || text.equals("null");
    }

    private static int number(String text, int otherwise) {
        try {
            return (int) Math.round(Double.parseDouble(text.trim().replace(',', '.')));
        } catch (RuntimeException e) {
            return otherwise;
        }
    }
}
