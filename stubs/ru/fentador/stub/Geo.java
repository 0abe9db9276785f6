/*
 * Part of the replacement backend (see Backend): the replacement of the outside geocoders (Yandex, Google) and of the
 * address search, answered from the street table in seed.json ("streets": a city name, a street name and its houses
 * with coordinates; city centres and address-search codes come from the seed "cities").
 *
 *   Yandex geocoder  POST /1.x/ {geocode, kind, format, results}  -> {"response":{"GeoObjectCollection":...}}
 *   Google geocoder  GET /maps/api/geocode/json?address&language  -> {"status":"OK"|"ZERO_RESULTS","results":[...]}
 *   Address search   GET /orders3/index.php?...&city=<code>&query  -> a bare array of {AddressID, AddressName, Name, House}
 *
 * Rules the app leaves open (the plainest ones taken):
 *   A point ("lon, lat" for Yandex, "lat, lng" for Google) gives the houses nearest to it, nearest first, within
 *     MAX_KM; a point farther from every house gives nothing.
 *   A text names a city (any words before the city name are skipped, e.g. "город"); what follows is the street and,
 *     as its last word when that starts with a digit, the house. A street matches when every word typed is the
 *     start of a word of its name ("ул ленина" matches "улица Ленина"; case and ё/е are ignored). A text without
 *     a known city is looked up in every city.
 *   Geocoders: a house number must match exactly; with no house (or no such house) the street itself is answered,
 *     at the middle of its houses; the city name alone gives the city at its centre. At most `results` answers
 *     (Yandex, default 10), at most 10 for Google; the language asked for is ignored (the table has one).
 *   Address search: only within the city of the code; the typed house is a prefix of the house number; streets
 *     without a typed house come without a house (House null), as the app then asks for one. An empty query or an
 *     unknown code gives [].
 *   Answers are JSON with every non-ASCII letter escaped, so any reader's charset gets the same text.
 */
package ru.fentador.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds its tables once in the constructor and then registers its three handlers, so a request
 * sees only what the seed held at start-up. Seed cities are read before streets, so a city that
 * appears only in "streets" takes its first listed house as its centre through putIfAbsent. Each
 * handler merges the query and body fields, then picks a nearest-house lookup or a text lookup,
 * and answers through send.
 */
public class Geo {

    static final double MAX_KM = 10;
    private static final Pattern POINT = Pattern.compile("\\s*(-?\\d+(?:\\.\\d+)?(?:E-?\\d+)?)\\s*,\\s*(-?\\d+(?:\\.\\d+)?(?:E-?\\d+)?)\\s*");

    /** A city, a street or a house of the table: the fields below it stay null. */
    static class Place {
        String city, street, house;
        double lat, lng;

        Place(String city, String street, String house, double lat, double lng) {
            this.city = city;
            this.street = street;
            this.house = house;
            this.lat = lat;
            this.lng = lng;
        }
    }

    private final Backend backend;
    private final List<Place> houses = new ArrayList<>();
    private final Map<String, Place> cities = new LinkedHashMap<>();
    private final Map<String, String> codes = new HashMap<>();

    public Geo(Backend backend) {
        this.backend = backend;
        for (JsonObject city : backend.seed("cities")) {
            String name = city.get("name").getAsString();
            cities.put(name, new Place(name, null, null, city.get("lat").getAsDouble(), city.get("lng").getAsDouble()));
            if (city.has("code") && !city.get("code").isJsonNull())
                codes.put(city.get("code").getAsString(), name);
        }
        for (JsonObject street : backend.seed("streets")) {
            String city = street.get("city").getAsString();
            for (JsonElement element : street.getAsJsonArray("houses")) {
                JsonObject house = element.getAsJsonObject();
                Place place = new Place(city, street.get("street").getAsString(), house.get("house").getAsString(),
                        house.get("lat").getAsDouble(), house.get("lng").getAsDouble());
                houses.add(place);
                cities.putIfAbsent(city, new Place(city, null, null, place.lat, place.lng));
            }
        }
        backend.raw("/1.x/", this::yandex);
        backend.raw("/maps/api/geocode/json", this::google);
        backend.raw("/orders3/index.php", this::addressSearch);
    }

    private void yandex(HttpExchange exchange) throws IOException {
        Map<String, String> form = fields(exchange);
        // Only "geocode" and "results" are read here: an apikey, "kind" and "format" are ignored,
        // so the answer is always JSON and a point always yields houses. The Yandex geocoder
        // instead requires a key, narrows a reverse lookup to the toponym kind asked for, and
        // answers XML unless JSON is asked for.
        String text = form.getOrDefault("geocode", "");
        int results = form.containsKey("results") ? Integer.parseInt(form.get("results")) : 10;
        Matcher point = POINT.matcher(text);
        List<Place> found = point.matches()
                ? nearest(Double.parseDouble(point.group(2)), Double.parseDouble(point.group(1)), results)
                : geocode(text, results);
        JsonArray members = new JsonArray();
        for (Place place : found) {
            JsonObject locality = new JsonObject();
            locality.addProperty("LocalityName", place.city);
            if (place.street != null) {
                JsonObject thoroughfare = new JsonObject();
                thoroughfare.addProperty("ThoroughfareName", place.street);
                if (place.house != null) {
                    JsonObject premise = new JsonObject();
                    premise.addProperty("PremiseNumber", place.house);
                    thoroughfare.add("Premise", premise);
                }
                locality.add("Thoroughfare", thoroughfare);
            }
            JsonObject country = new JsonObject();
            country.add("Locality", locality);
            JsonObject details = new JsonObject();
            details.add("Country", country);
            JsonObject meta = new JsonObject();
            meta.addProperty("kind", place.house != null ? "house" : place.street != null ? "street" : "locality");
            meta.add("AddressDetails", details);
            JsonObject metaData = new JsonObject();
            metaData.add("GeocoderMetaData", meta);
            JsonObject pos = new JsonObject();
            pos.addProperty("pos", place.lng + " " + place.lat);
            JsonObject geoObject = new JsonObject();
            geoObject.addProperty("name", place.street == null ? place.city : name(place));
            geoObject.addProperty("description", place.street == null ? null : place.city);
            geoObject.add("Point", pos);
            geoObject.add("metaDataProperty", metaData);
            JsonObject member = new JsonObject();
            member.add("GeoObject", geoObject);
            members.add(member);
        }
        // The collection carries only featureMember here, unlike the Yandex geocoder, whose
        // GeoObjectCollection also holds metaDataProperty.GeocoderResponseMetaData with the
        // request and the found and returned counts.
        JsonObject collection = new JsonObject();
        collection.add("featureMember", members);
        JsonObject response = new JsonObject();
        response.add("GeoObjectCollection", collection);
        JsonObject answer = new JsonObject();
        answer.add("response", response);
        send(exchange, answer);
    }

    private void google(HttpExchange exchange) throws IOException {
        // No key is read, so every request is answered, whereas the Google Geocoding API answers
        // REQUEST_DENIED without a valid key.
        String text = fields(exchange).getOrDefault("address", "");
        Matcher point = POINT.matcher(text);
        List<Place> found = point.matches()
                ? nearest(Double.parseDouble(point.group(1)), Double.parseDouble(point.group(2)), 10)
                : geocode(text, 10);
        JsonArray results = new JsonArray();
        for (Place place : found) {
            JsonArray components = new JsonArray();
            if (place.house != null)
                components.add(component(place.house, "street_number"));
            if (place.street != null)
                components.add(component(place.street, "route"));
            components.add(component(place.city, "locality"));
            JsonObject location = new JsonObject();
            location.addProperty("lat", place.lat);
            location.addProperty("lng", place.lng);
            JsonObject geometry = new JsonObject();
            geometry.add("location", location);
            // Each result holds only address_components, formatted_address and geometry.location,
            // unlike Google's results, which also carry place_id, types and
            // geometry.location_type.
            JsonObject result = new JsonObject();
            result.add("address_components", components);
            result.addProperty("formatted_address", place.street == null ? place.city : name(place) + ", " + place.city);
            result.add("geometry", geometry);
            results.add(result);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("status", found.isEmpty() ? "ZERO_RESULTS" : "OK");
        answer.add("results", results);
        send(exchange, answer);
    }

    private void addressSearch(HttpExchange exchange) throws IOException {
        Map<String, String> form = fields(exchange);
        String city = codes.get(form.get("city"));
        JsonArray items = new JsonArray();
        if (city != null)
            for (Place place : find(city, form.getOrDefault("query", ""), false)) {
                JsonObject item = new JsonObject();
                item.addProperty("AddressID", city + "/" + name(place));
                item.addProperty("Name", place.street);
                item.addProperty("House", place.house);
                items.add(item);
                if (items.size() == 10)
                    break;
            }
        send(exchange, items);
    }

    /** A text lookup for the geocoders: the city, else its streets and houses (see the rules at the top). */
    private List<Place> geocode(String text, int results) {
        String city = null;
        String lower = norm(text);
        int at = -1;
        for (String name : cities.keySet()) {
            int index = lower.indexOf(norm(name));
            if (index >= 0 && (city == null || name.length() > city.length())) {
                city = name;
                at = index + name.length();
            }
        }
        String rest = city == null ? text : text.substring(at);
        List<Place> found = new ArrayList<>();
        if (city != null && words(rest).isEmpty())
            found.add(cities.get(city));
        else
            for (String name : city == null ? cities.keySet() : List.of(city))
                found.addAll(find(name, rest, true));
        return found.subList(0, Math.min(results, found.size()));
    }

    /** The streets (without a house typed) or houses of one city that the typed text matches. */
    private List<Place> find(String city, String text, boolean exactHouse) {
        List<String> words = words(text);
        String house = words.size() > 1 && Character.isDigit(words.get(words.size() - 1).charAt(0))
                ? words.remove(words.size() - 1) : null;
        Map<String, List<Place>> streets = new LinkedHashMap<>();
        for (Place place : houses)
            if (place.city.equals(city) && !words.isEmpty() && matches(place.street, words))
                streets.computeIfAbsent(place.street, key -> new ArrayList<>()).add(place);
        List<Place> found = new ArrayList<>();
        for (List<Place> street : streets.values()) {
            List<Place> numbers = new ArrayList<>();
            for (Place place : street)
                if (house != null && (exactHouse ? norm(place.house).equals(house) : norm(place.house).startsWith(house)))
                    numbers.add(place);
            if (!numbers.isEmpty())
                found.addAll(numbers);
            else if (house == null || exactHouse) {
                double lat = 0, lng = 0;
                for (Place place : street) {
                    lat += place.lat / street.size();
                    lng += place.lng / street.size();
                }
                found.add(new Place(city, street.get(0).street, null, lat, lng));
            }
        }
        return found;
    }

    /** The houses nearest to the point, nearest first, within MAX_KM. */
    private List<Place> nearest(double lat, double lng, int results) {
        List<Place> found = new ArrayList<>();
        for (Place place : houses)
            if (km(place, lat, lng) <= MAX_KM)
                found.add(place);
        found.sort(Comparator.comparingDouble(place -> km(place, lat, lng)));
        return found.subList(0, Math.min(results, found.size()));
    }

    static double km(Place place, double lat, double lng) {
        return Backend.km(place.lat, place.lng, lat, lng);
    }

    private static boolean matches(String street, List<String> words) {
        List<String> names = words(street);
        for (String word : words)
            if (names.stream().noneMatch(name -> name.startsWith(word)))
                return false;
        return true;
    }

    private static List<String> words(String text) {
        List<String> words = new ArrayList<>();
        for (String word : norm(text).split("[\\s,.;]+"))
            if (!word.isEmpty())
                words.add(word);
        return words;
    }

    private static String norm(String text) {
        return text.toLowerCase(Locale.ROOT).replace('ё', 'е');
    }

    private static String name(Place place) {
        return place.house == null ? place.street : place.street + ", " + place.house;
    }

    private static JsonObject component(String name, String type) {
        JsonObject component = new JsonObject();
        component.addProperty("long_name", name);
        component.addProperty("short_name", name);
        JsonArray types = new JsonArray();
        types.add(type);
        component.add("types", types);
        return component;
    }

    /** The query fields, and for a POST the form fields of the body. */
    private static Map<String, String> fields(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        Backend.form(exchange.getRequestURI().getRawQuery(), form);
        Backend.form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), form);
        return form;
    }

    private void send(HttpExchange exchange, JsonElement answer) throws IOException {
        StringBuilder json = new StringBuilder();
        for (char c : backend.gson.toJson(answer).toCharArray())
            json.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
        Backend.send(exchange, 200, "application/json; charset=UTF-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }
}
