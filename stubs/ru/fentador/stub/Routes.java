/*
 * Part of the replacement backend (see Backend): the regular route endpoints (/v1/users_routes/*,
 * /v1/users_routes_joins/*, /v1/users_routes_suggestions/*, /v1/routes/*).
 *
 * State:
 *   routes        Map id -> Route. type 0 = a passenger's route (passengers = people), 1 = a driver's route
 *                 (passengers = free seats). days = the app's day values (1..6 = Monday..Saturday, 0 = Sunday).
 *   joins         List of Join: a passenger's route (route) joined to a driver's route (car); confirm -1 waiting for
 *                 the driver, 1 confirmed, 0 refused. A passenger's route is joined to one driver's route at a time.
 *   suggestions   List of Suggestion: a driver's offer (cost, seats) on a passenger's route; status 0 waiting,
 *                 1 taken by the passenger, 2 refused by the passenger. One per driver and route.
 *
 * Rules the app leaves open (the plainest ones taken):
 *   Next trip: the first day of the route's days (every day when none is chosen) whose start time (00:00 when none is
 *     set) is less than an hour ago (a whole day when no time is set). It is "start time" (is_start_time) from an
 *     hour before. A started trip stays the next trip while any order made by the start is open.
 *   Confirm / cancel act on the next trip only (is_active); a trip that passes unstarted is forgotten.
 *   Seats: joins that are not refused take their passengers from the driver's free seats; a join or a confirmation
 *     that does not fit is refused. count_joins = joins not refused, count_yes_confirm = confirmed,
 *     count_null_confirm = waiting.
 *   No price: a cost of "", "-1" or none is kept as "0" (the app hides "0"). A cost must be a whole number.
 *   Cars going my way (searchJoins, count_car): drivers' routes of other users with the same from and to cities that
 *     share a day with the route (a route without days shares every day).
 *   Boards: /v1/routes/cars lists the drivers' routes of other users, /v1/routes/passengers the passengers' routes of
 *     other users; count_public_all is the size of the first.
 *   /v1/routes/join (booking seats on a public driver's route) makes the caller a passenger's route copying the
 *     driver's one (cities, addresses, days, time, price) with the booked seats, joined and waiting for the driver.
 *   A passenger taking a driver's offer makes the driver a driver's route copying the passenger's one with the
 *     offered price and seats (4 when none given), the passenger's route joined and confirmed; is_start is that
 *     route's next trip started (a new route's is not).
 *   /v1/users_routes/start makes one order (Orders) per confirmed join: the passenger's route's cities and addresses,
 *     the driver's route price, the driver assigned (status 1); the first is the trip's primary order, the others ride
 *     along in it.
 *   Events: a new join or a passenger leaving -> the driver (action 2, his route); confirm/refuse of a join,
 *     confirm/cancel of a trip, a deleted route -> the passengers (action 1); a started trip -> the passengers
 *     (action 5); an offer -> the passenger (action 1); an offer taken -> the driver (action 4, the route made for
 *     him); an offer refused -> the driver (action 9).
 *   days are read leniently (any separators; "null", "" and values outside 0..7 are no day; 7 is Sunday) and sent back
 *     as 1..7 with 7 for Sunday, which EditActivity maps back to 0. A route's cities must be seed cities.
 */
package ru.fentador.stub;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Routes {

    public static final int CLIENT = 0, CAR = 1;

    /** A regular route. */
    public static class Route {
        public String id, hash;
        public Backend.User owner;
        public int type;
        public String fromCityId, toCityId, addressFrom, addressTo;
        public int passengers;
        public String startTime = "0";
        public String cost = "0";
        public final TreeSet<Integer> days = new TreeSet<>();
        /** The trip the driver confirmed, the trip started and its orders, and the trips done. */
        public LocalDateTime activeTrip, startedTrip;
        public final List<Orders.Order> tripOrders = new ArrayList<>();
        public final TreeSet<LocalDateTime> doneTrips = new TreeSet<>();
    }

    public static class Join {
        public String id, hash;
        public Route car, route;
        public int confirm = -1;
    }

    public static class Suggestion {
        public String id, hash;
        public Backend.User driver;
        public Route route;
        public int cost, passengers, status;
    }

    public final Map<String, Route> routes = new LinkedHashMap<>();
    public final List<Join> joins = new ArrayList<>();
    public final List<Suggestion> suggestions = new ArrayList<>();

    private static final DateTimeFormatter TRIP = DateTimeFormatter.ofPattern("dd.MM HH:mm");
    private static final DateTimeFormatter TRIP_DAY = DateTimeFormatter.ofPattern("dd.MM");

    private final Backend backend;

    public Routes(Backend backend) {
        this.backend = backend;

        backend.on("/v1/users_routes/add", call -> {
            Backend.User me = call.me();
            Route route = new Route();
            route.type = "1".equals(call.get("type")) ? CAR : CLIENT;
            route.owner = me;
            fill(route, call);
            route.id = backend.nextId();
            route.hash = backend.hash();
            routes.put(route.id, route);
            return model(route.id, route.hash);
        });
        backend.on("/v1/users_routes/edit", call -> {
            Route route = mine(call, "id", "hash");
            fill(route, call);
            return empty();
        });
        backend.on("/v1/users_routes/delete", call -> {
            Route route = mine(call, "id", "hash");
            for (Join join : joinsOf(route))
                backend.event(join.route.owner, 1, "Маршрут удалён", "Водитель удалил маршрут",
                        join.route.id, join.route.hash);
            joins.removeIf(join -> join.car == route || join.route == route);
            suggestions.removeIf(suggestion -> suggestion.route == route);
            routes.remove(route.id);
            return empty();
        });
        backend.on("/v1/users_routes/getAll", call -> {
            Backend.User me = call.me();
            List<Object> list = new ArrayList<>();
            for (Route route : routes.values())
                if (route.owner == me)
                    list.add(json(route, me));
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("count_public_all", String.valueOf(board(me, CAR).size()));
            data.put("routes", list);
            return data;
        });
        backend.on("/v1/users_routes/info", call -> json(route(call, "id", "hash"), call.me()));
        backend.on("/v1/users_routes/confirm", call -> {
            Route route = car(mine(call, "id", "hash"));
            route.activeTrip = nextTrip(route);
            for (Join join : joinsOf(route))
                if (join.confirm != 0)
                    backend.event(join.route.owner, 1, "Поездка подтверждена", "Водитель подтвердил поездку "
                            + tripText(route, route.activeTrip), join.route.id, join.route.hash);
            return empty();
        });
        backend.on("/v1/users_routes/cancel", call -> {
            Route route = car(mine(call, "id", "hash"));
            if (started(route))
                throw new Backend.Failure("Поездка уже началась");
            route.activeTrip = null;
            for (Join join : joinsOf(route))
                if (join.confirm != 0)
                    backend.event(join.route.owner, 1, "Поездка отменена", "Водитель отменил поездку "
                            + tripText(route, nextTrip(route)), join.route.id, join.route.hash);
            return empty();
        });
        backend.on("/v1/users_routes/start", call -> start(car(mine(call, "id", "hash"))));
        backend.on("/v1/users_routes/joins", call -> {
            Backend.User me = call.me();
            Route route = route(call, "id", "hash");
            List<Object> list = new ArrayList<>();
            for (Join join : joinsOf(route)) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("route", json(join.route, me));
                item.put("is_confirm", join.confirm);
                item.put("is_my", flag(route.owner == me));
                list.add(item);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("is_my", flag(route.owner == me));
            data.put("joins", list);
            return data;
        });
        backend.on("/v1/users_routes/searchJoins", call -> {
            Route route = mine(call, "id", "hash");
            List<Object> list = new ArrayList<>();
            for (Route car : matches(route)) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("id", car.id);
                item.put("hash", car.hash);
                item.put("user", car.owner.json());
                item.put("start_time", tripText(car, nextTrip(car)));
                item.put("cost", car.cost);
                item.put("address_from", full(car.fromCityId, car.addressFrom));
                item.put("address_to", full(car.toCityId, car.addressTo));
                item.put("count_joins", countJoins(car));
                item.put("count_free", car.passengers - seatsTaken(car, null));
                list.add(item);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("routes", list);
            return data;
        });
        backend.on("/v1/users_routes/join", call -> {
            Route route = mine(call, "id", "hash");
            Route car = route(call, "join_id", "join_hash");
            if (route.type != CLIENT || car.type != CAR || car.owner == route.owner)
                throw new Backend.Failure("К этому маршруту нельзя присоединиться");
            join(route, car, -1);
            return empty();
        });
        backend.on("/v1/users_routes/cancel/join", call -> {
            Route route = mine(call, "id", "hash");
            Route car = route(call, "join_id", "join_hash");
            Join join = joinOf(route);
            if (join == null || join.car != car)
                throw new Backend.Failure("Вы не присоединены к этому маршруту");
            if (started(car))
                throw new Backend.Failure("Поездка уже началась");
            joins.remove(join);
            backend.event(car.owner, 2, "Пассажир отказался", route.owner.fullName() + " отказался от поездки",
                    car.id, car.hash);
            return empty();
        });
        backend.on("/v1/users_routes_joins/confirm", call -> moderate(call, 1));
        backend.on("/v1/users_routes_joins/cancel", call -> moderate(call, 0));
        backend.on("/v1/users_routes/carsSuggestions", call -> {
            Route route = mine(call, "id", "hash");
            List<Object> list = new ArrayList<>();
            for (Suggestion suggestion : suggestions)
                if (suggestion.route == route && suggestion.status == 0) {
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("id", suggestion.id);
                    item.put("hash", suggestion.hash);
                    item.put("user", suggestion.driver.json());
                    item.put("cost", suggestion.cost);
                    item.put("status", suggestion.status);
                    list.add(item);
                }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("suggestions", list);
            return data;
        });
        backend.on("/v1/users_routes_suggestions/take", call -> {
            Backend.User me = call.me();
            Route route = route(call, "id", "hash");
            if (route.type != CLIENT || route.owner == me)
                throw new Backend.Failure("Этому маршруту нельзя предложить поездку");
            if (!me.isSettingCar())
                throw new Backend.Failure("profile", "Заполните данные автомобиля");
            int cost = number(blank(call.get("cost")) ? route.cost : call.get("cost"), "Укажите цену целым числом");
            int passengers = blank(call.get("passengers")) ? route.passengers
                    : number(call.get("passengers"), "Укажите число мест");
            Suggestion suggestion = suggestion(me, route);
            if (suggestion == null) {
                suggestion = new Suggestion();
                suggestion.id = backend.nextId();
                suggestion.hash = backend.hash();
                suggestion.driver = me;
                suggestion.route = route;
                suggestions.add(suggestion);
            }
            suggestion.cost = cost;
            suggestion.passengers = passengers;
            suggestion.status = 0;
            backend.event(route.owner, 1, "Предложение водителя", me.fullName() + " предлагает поездку за "
                    + suggestion.cost + " руб.", route.id, route.hash);
            return empty();
        });
        backend.on("/v1/users_routes_suggestions/cancel", call -> {
            Suggestion suggestion = suggestion(call.me(), route(call, "id", "hash"));
            if (suggestion == null)
                throw new Backend.Failure("Предложение не найдено");
            suggestions.remove(suggestion);
            return empty();
        });
        backend.on("/v1/users_routes_suggestions/client/take", call -> {
            Suggestion suggestion = offer(call);
            Route car = new Route();
            car.id = backend.nextId();
            car.hash = backend.hash();
            car.owner = suggestion.driver;
            car.type = CAR;
            Route route = suggestion.route;
            car.fromCityId = route.fromCityId;
            car.toCityId = route.toCityId;
            car.addressFrom = route.addressFrom;
            car.addressTo = route.addressTo;
            car.startTime = route.startTime;
            car.days.addAll(route.days);
            car.cost = String.valueOf(suggestion.cost);
            car.passengers = suggestion.passengers > 0 ? suggestion.passengers : Orders.SEATS;
            routes.put(car.id, car);
            join(route, car, 1);
            suggestion.status = 1;
            backend.event(car.owner, 4, "Предложение принято", route.owner.fullName() + " принял ваше предложение",
                    car.id, car.hash);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("is_start", flag(started(car)));
            return data;
        });
        backend.on("/v1/users_routes_suggestions/client/cancel", call -> {
            Suggestion suggestion = offer(call);
            suggestion.status = 2;
            backend.event(suggestion.driver, Accounts.ACTION_INFO, "Предложение отклонено", suggestion.route.owner.fullName()
                    + " отклонил ваше предложение", suggestion.route.id, suggestion.route.hash);
            return empty();
        });
        backend.on("/v1/routes/cars", call -> publicRoutes(call.me(), CAR));
        backend.on("/v1/routes/passengers", call -> publicRoutes(call.me(), CLIENT));
        backend.on("/v1/routes/join", call -> {
            Backend.User me = call.me();
            Route car = route(call, "id", "hash");
            if (car.type != CAR || car.owner == me)
                throw new Backend.Failure("К этому маршруту нельзя присоединиться");
            for (Join join : joinsOf(car))
                if (join.route.owner == me && join.confirm != 0)
                    throw new Backend.Failure("Вы уже отправили заявку на этот маршрут");
            Route route = new Route();
            route.owner = me;
            route.type = CLIENT;
            route.fromCityId = car.fromCityId;
            route.toCityId = car.toCityId;
            route.addressFrom = car.addressFrom;
            route.addressTo = car.addressTo;
            route.startTime = car.startTime;
            route.days.addAll(car.days);
            route.cost = car.cost;
            route.passengers = number(call.get("passengers"), "Укажите число пассажиров");
            if (route.passengers < 1)
                throw new Backend.Failure("Укажите число пассажиров");
            route.id = backend.nextId();
            route.hash = backend.hash();
            join(route, car, -1);
            routes.put(route.id, route);
            return empty();
        });
    }

    /** A regular route (type 0) made from a finished order, for /v1/order/save. */
    public Route fromOrder(Orders.Order order) {
        Route route = new Route();
        route.id = backend.nextId();
        route.hash = backend.hash();
        route.owner = order.client;
        route.type = CLIENT;
        route.fromCityId = order.fromCityId;
        route.toCityId = order.toCityId;
        route.addressFrom = order.addressFrom;
        route.addressTo = order.addressTo;
        route.passengers = order.passengers;
        route.startTime = blank(order.time) ? "0" : order.time;
        route.cost = noPrice(order.costClient) ? "0" : order.costClient;
        days(route, order.days);
        routes.put(route.id, route);
        return route;
    }

    /** The routes of one type on the public board for this viewer. */
    public List<Route> board(Backend.User viewer, int type) {
        List<Route> list = new ArrayList<>();
        for (Route route : routes.values())
            if (route.type == type && route.owner != viewer)
                list.add(route);
        return list;
    }

    // ---------------------------------------------------------------------------------------- requests

    private void fill(Route route, Backend.Call call) throws Backend.Failure {
        if (city(call.get("from_city_id")) == null || city(call.get("to_city_id")) == null)
            throw new Backend.Failure("Выберите города отправления и назначения");
        route.fromCityId = call.get("from_city_id");
        route.toCityId = call.get("to_city_id");
        route.addressFrom = blank(call.get("address_from")) ? null : call.get("address_from");
        route.addressTo = blank(call.get("address_to")) ? null : call.get("address_to");
        route.passengers = blank(call.get("passengers")) ? (route.type == CAR ? Orders.SEATS : 1)
                : number(call.get("passengers"), "Укажите число мест");
        route.startTime = blank(call.get("start_time")) ? "0" : call.get("start_time").trim();
        String cost = call.get("cost");
        route.cost = noPrice(cost) ? "0" : String.valueOf(number(cost, "Укажите цену целым числом"));
        days(route, call.get("days"));
        route.activeTrip = null;
    }

    /** Reads the days text leniently: "1, 3, 0", ",1,3", "", "null"; 7 is taken as Sunday (0). */
    private static void days(Route route, String text) {
        route.days.clear();
        if (text == null)
            return;
        Matcher matcher = Pattern.compile("-?\\d+").matcher(text);
        while (matcher.find()) {
            int day = Integer.parseInt(matcher.group());
            if (day >= 0 && day <= 7)
                route.days.add(day % 7);
        }
    }

    private Route route(Backend.Call call, String idField, String hashField) throws Backend.Failure {
        Route route = routes.get(call.get(idField));
        if (route == null || !route.hash.equals(call.get(hashField)))
            throw new Backend.Failure("Маршрут не найден");
        return route;
    }

    private Route mine(Backend.Call call, String idField, String hashField) throws Backend.Failure {
        Backend.User me = call.me();
        Route route = route(call, idField, hashField);
        if (route.owner != me)
            throw new Backend.Failure("Это не ваш маршрут");
        return route;
    }

    private static Route car(Route route) throws Backend.Failure {
        if (route.type != CAR)
            throw new Backend.Failure("Это не маршрут водителя");
        return route;
    }

    /** The suggestion of the call's id and hash, on a route of the caller. */
    private Suggestion offer(Backend.Call call) throws Backend.Failure {
        Backend.User me = call.me();
        for (Suggestion suggestion : suggestions)
            if (suggestion.id.equals(call.get("id")) && suggestion.hash.equals(call.get("hash"))
                    && suggestion.route.owner == me) {
                if (suggestion.status != 0)
                    throw new Backend.Failure("Вы уже ответили на это предложение");
                return suggestion;
            }
        throw new Backend.Failure("Предложение не найдено");
    }

    private Suggestion suggestion(Backend.User driver, Route route) {
        for (Suggestion suggestion : suggestions)
            if (suggestion.driver == driver && suggestion.route == route)
                return suggestion;
        return null;
    }

    // ---------------------------------------------------------------------------------------- joins

    private List<Join> joinsOf(Route car) {
        List<Join> list = new ArrayList<>();
        for (Join join : joins)
            if (join.car == car)
                list.add(join);
        return list;
    }

    /** The join of a passenger's route, or null. */
    private Join joinOf(Route route) {
        for (Join join : joins)
            if (join.route == route)
                return join;
        return null;
    }

    private int seatsTaken(Route car, Join except) {
        int seats = 0;
        for (Join join : joinsOf(car))
            if (join != except && join.confirm != 0)
                seats += join.route.passengers;
        return seats;
    }

    private int countJoins(Route car) {
        int count = 0;
        for (Join join : joinsOf(car))
            if (join.confirm != 0)
                count++;
        return count;
    }

    /** Joins the passenger's route to the driver's route (in place of an earlier join of it). */
    private void join(Route route, Route car, int confirm) throws Backend.Failure {
        if (started(car))
            throw new Backend.Failure("Поездка уже началась");
        Join old = joinOf(route);
        if (old != null && old.car == car && old.confirm != 0)
            throw new Backend.Failure("Вы уже присоединились к этому маршруту");
        if (seatsTaken(car, null) + route.passengers > car.passengers)
            throw new Backend.Failure("В машине нет столько свободных мест");
        joins.remove(old);
        Join join = new Join();
        join.id = backend.nextId();
        join.hash = backend.hash();
        join.car = car;
        join.route = route;
        join.confirm = confirm;
        joins.add(join);
        if (confirm == -1)
            backend.event(car.owner, 2, "Новый попутчик", route.owner.fullName() + " хочет поехать с вами",
                    car.id, car.hash);
    }

    private Object moderate(Backend.Call call, int confirm) throws Backend.Failure {
        Route car = mine(call, "id", "hash");
        Route route = route(call, "join_id", "join_hash");
        Join join = joinOf(route);
        if (join == null || join.car != car)
            throw new Backend.Failure("Заявка не найдена");
        if (confirm == 1 && join.confirm == 0 && seatsTaken(car, join) + route.passengers > car.passengers)
            throw new Backend.Failure("В машине нет столько свободных мест");
        join.confirm = confirm;
        backend.event(route.owner, 1, confirm == 1 ? "Заявка подтверждена" : "Заявка отклонена",
                confirm == 1 ? "Водитель взял вас в поездку" : "Водитель отклонил вашу заявку", route.id, route.hash);
        return empty();
    }

    /** Drivers' routes of other users going the same way on a common day. */
    private List<Route> matches(Route route) {
        List<Route> list = new ArrayList<>();
        for (Route car : board(route.owner, CAR))
            if (car.fromCityId.equals(route.fromCityId) && car.toCityId.equals(route.toCityId)
                    && (car.days.isEmpty() || route.days.isEmpty() || !Collections.disjoint(car.days, route.days)))
                list.add(car);
        return list;
    }

    // ---------------------------------------------------------------------------------------- trips

    private static LocalTime time(Route route) {
        Matcher matcher = Pattern.compile("^(\\d{1,2})(?:\\D+(\\d{2}))?").matcher(route.startTime.trim());
        if (route.startTime.equals("0") || !matcher.find())
            return null;
        int hour = Integer.parseInt(matcher.group(1));
        int minute = matcher.group(2) == null ? 0 : Integer.parseInt(matcher.group(2));
        return hour < 24 && minute < 60 ? LocalTime.of(hour, minute) : null;
    }

    private boolean started(Route route) {
        if (route.startedTrip == null)
            return false;
        for (Orders.Order order : route.tripOrders)
            if (order.open())
                return true;
        route.doneTrips.add(route.startedTrip);
        route.startedTrip = null;
        route.tripOrders.clear();
        return false;
    }

    /** The route's next trip (see the rules at the top). */
    public LocalDateTime nextTrip(Route route) {
        if (started(route))
            return route.startedTrip;
        LocalTime time = time(route);
        LocalDateTime now = LocalDateTime.now();
        for (int i = -1; i <= 7; i++) {
            LocalDate day = now.toLocalDate().plusDays(i);
            LocalDateTime trip = day.atTime(time == null ? LocalTime.MIDNIGHT : time);
            if ((route.days.isEmpty() || route.days.contains(day.getDayOfWeek().getValue() % 7))
                    && (time == null ? trip.plusDays(1) : trip.plusHours(1)).isAfter(now)
                    && !route.doneTrips.contains(trip))
                return trip;
        }
        return null;
    }

    private static String tripText(Route route, LocalDateTime trip) {
        return trip == null ? "" : (time(route) == null ? TRIP_DAY : TRIP).format(trip);
    }

    /** Starts the next trip: one order per confirmed join, the driver assigned. */
    private Object start(Route car) throws Backend.Failure {
        LocalDateTime trip = nextTrip(car);
        if (started(car))
            throw new Backend.Failure("Поездка уже началась");
        if (trip == null || !trip.equals(car.activeTrip))
            throw new Backend.Failure("Сначала подтвердите поездку");
        if (LocalDateTime.now().isBefore(trip.minusHours(1)))
            throw new Backend.Failure("Время поездки ещё не наступило");
        Orders.Order core = null;
        for (Join join : joinsOf(car)) {
            if (join.confirm != 1)
                continue;
            Route route = join.route;
            Orders.Order order = new Orders.Order();
            order.id = backend.nextId();
            order.hash = backend.hash();
            order.client = route.owner;
            order.fromCityId = route.fromCityId;
            order.toCityId = route.toCityId;
            order.addressFrom = route.addressFrom != null ? route.addressFrom : car.addressFrom;
            order.addressTo = route.addressTo != null ? route.addressTo : car.addressTo;
            order.passengers = route.passengers;
            order.costClient = car.cost.equals("0") ? "-1" : car.cost;
            order.time = car.startTime;
            order.car = car.owner;
            order.carStatus = Orders.TAKE;
            order.createdAt = System.currentTimeMillis();
            order.isRoute = true;
            order.core = core;
            backend.orders.locate(order);
            backend.orders.orders.put(order.id, order);
            car.tripOrders.add(order);
            if (core == null)
                core = order;
            backend.event(route.owner, 5, "Поездка началась", "Водитель выехал к вам", order.id, order.hash);
        }
        if (core == null)
            throw new Backend.Failure("Нет подтверждённых попутчиков");
        car.startedTrip = trip;
        return model(core.id, core.hash);
    }

    // ---------------------------------------------------------------------------------------- answers

    private Map<String, Object> publicRoutes(Backend.User me, int type) {
        List<Object> list = new ArrayList<>();
        for (Route route : board(me, type)) {
            LocalDateTime trip = nextTrip(route);
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", route.id);
            item.put("hash", route.hash);
            item.put("user", route.owner.json());
            item.put("cost", route.cost);
            item.put("address_from", route.addressFrom);
            item.put("address_to", route.addressTo);
            item.put("address_full_from", full(route.fromCityId, route.addressFrom));
            item.put("address_full_to", full(route.toCityId, route.addressTo));
            item.put("start_time", route.startTime);
            item.put("passengers", String.valueOf(type == CAR ? route.passengers - seatsTaken(route, null)
                    : route.passengers));
            Suggestion suggestion = suggestion(me, route);
            item.put("is_my", flag(suggestion != null));
            item.put("status", suggestion == null ? 0 : suggestion.status);
            item.put("next_day", nextDay(route, trip, me));
            list.add(item);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("routes", list);
        return data;
    }

    /** The Route object of the app (also the base of RouteJoin). */
    private Map<String, Object> json(Route route, Backend.User viewer) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", route.id);
        json.put("hash", route.hash);
        json.put("type", route.type);
        json.put("is_my", flag(route.owner == viewer));
        json.put("user", route.owner.json());
        json.put("address_from", route.addressFrom);
        json.put("address_to", route.addressTo);
        json.put("address_full_from", full(route.fromCityId, route.addressFrom));
        json.put("address_full_to", full(route.toCityId, route.addressTo));
        json.put("city_from", city(route.fromCityId));
        json.put("city_to", city(route.toCityId));
        json.put("passengers", route.passengers);
        json.put("passengers_word", passengersWord(route.passengers));
        json.put("start_time", route.startTime);
        json.put("cost", route.cost);
        List<Integer> days = new ArrayList<>();
        for (int day : route.days)
            days.add(day == 0 ? 7 : day);
        days.sort(null);
        json.put("days", days);
        Join join = route.type == CLIENT ? joinOf(route) : null;
        if (join != null) {
            Map<String, Object> car = new LinkedHashMap<>();
            car.put("id", join.car.id);
            car.put("hash", join.car.hash);
            car.put("cost", join.car.cost);
            car.put("address_full_from", full(join.car.fromCityId, join.car.addressFrom));
            car.put("address_full_to", full(join.car.toCityId, join.car.addressTo));
            car.put("user", join.car.owner.json());
            car.put("is_car_confirm", join.confirm == 1 ? -1 : join.confirm == 0 ? -2 : 0);
            car.put("status_car_confirm", join.confirm == 1 ? "Водитель согласился"
                    : join.confirm == 0 ? "Водитель отказался" : "Ждём подтверждения водителя");
            json.put("join_route", car);
        }
        // A passenger's route joined to a driver's one rides on that route's next trip.
        Route trips = join != null && join.confirm != 0 ? join.car : route;
        json.put("next_day", nextDay(trips, nextTrip(trips), viewer));
        json.put("count_car", route.type == CLIENT ? matches(route).size() : 0);
        int offers = 0;
        for (Suggestion suggestion : suggestions)
            if (suggestion.route == route && suggestion.status == 0)
                offers++;
        json.put("count_suggestions", offers);
        return json;
    }

    private Map<String, Object> nextDay(Route route, LocalDateTime trip, Backend.User viewer) {
        boolean started = started(route);
        boolean active = trip != null && trip.equals(route.activeTrip);
        int yes = 0, waiting = 0;
        boolean joined = false;
        List<Object> users = new ArrayList<>();
        for (Join join : joinsOf(route)) {
            if (join.confirm == 1)
                yes++;
            if (join.confirm == -1)
                waiting++;
            if (join.confirm != 0) {
                users.add(join.route.owner.json());
                joined |= join.route.owner == viewer;
            }
        }
        Map<String, Object> day = new LinkedHashMap<>();
        day.put("is_active", flag(active));
        day.put("is_start_time", flag(trip != null && !LocalDateTime.now().isBefore(trip.minusHours(1))));
        day.put("is_start", flag(started));
        day.put("is_join", flag(joined));
        day.put("start_time", tripText(route, trip));
        day.put("status", started ? "В пути" : active ? "Поездка подтверждена" : "Поездка не подтверждена");
        day.put("count_joins", yes + waiting);
        day.put("count_free", route.passengers - seatsTaken(route, null));
        day.put("count_yes_confirm", yes);
        day.put("count_null_confirm", waiting);
        day.put("join_id", route.id);
        day.put("join_hash", route.hash);
        day.put("joins", users);
        return day;
    }

    private JsonObject city(String id) {
        for (JsonObject city : backend.seed("cities"))
            if (city.get("id").getAsString().equals(id))
                return city;
        return null;
    }

    /** "City, address" as the app shows it; the city alone without an address. */
    private String full(String cityId, String address) {
        JsonObject city = city(cityId);
        String name = city == null ? null : city.get("name").getAsString();
        if (address == null)
            return name;
        return name == null ? address : name + ", " + address;
    }

    private static String passengersWord(int count) {
        boolean few = count % 10 >= 2 && count % 10 <= 4 && (count % 100 < 10 || count % 100 >= 20);
        return count + (count % 10 == 1 && count % 100 != 11 ? " пассажир" : few ? " пассажира" : " пассажиров");
    }

    private static Map<String, Object> model(String id, String hash) {
        Map<String, Object> model = new LinkedHashMap<>();
        model.put("id", id);
        model.put("hash", hash);
        return model;
    }

    private static Map<String, Object> empty() {
        return new LinkedHashMap<>();
    }

    private static int flag(boolean value) {
        return value ? 1 : 0;
    }

    private static boolean blank(String text) {
        return text == null || text.trim().isEmpty();
    }

    private static boolean noPrice(String cost) {
        return blank(cost) || cost.trim().equals("-1");
    }

    private static int number(String text, String message) throws Backend.Failure {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            throw new Backend.Failure(message);
        }
    }
}
