/*
 * Process-wide singleton holding the order being built across screens as public mutable fields:
 * city, addresses, checked wishes, passenger count, route days and related order and route
 * objects. Helpers turn the wish and route-day CheckBoxItem lists into comma-separated strings and
 * pick a promo from the wishes. reset clears the per-order fields. Static helpers choose the map
 * implementation from the device locale's country.
 */
package ru.fentador.lib;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import ru.fentador.R;
import ru.fentador.api.json.Order.Client.Order;
import ru.fentador.api.json.Order.Join;
import ru.fentador.api.json.Order.OrderCore;
import ru.fentador.api.json.Order.Route;
import ru.fentador.api.json.SearchAddress.AddressItem;
import ru.fentador.lib.adapters.CheckBoxItem;
import ru.fentador.maps.Google;
import ru.fentador.maps.InterfaceMap;
import ru.fentador.maps.YandexMap;

public class Config {

    /**
     * Created eagerly when the class loads. The fields carry no synchronization, so they are
     * shared unguarded by every caller.
     */
    private static Config ourInstance = new Config();

    public static Config getInstance() {
        return ourInstance;
    }

    private Config() {
    }

    public ru.fentador.api.json.City.City city;
    public Order searchCar;
    public String comment;
    public String type = "order";

    public AddressItem addressFrom;
    public AddressItem addressTo;
    public ArrayList<CheckBoxItem> wishes = new ArrayList<>();
    public int passengers = 1;

    public ArrayList<CheckBoxItem> routeDays = new ArrayList<>();

    public ArrayList<Join> joins;
    public Route route;
    public Join join;
    public OrderCore orderCore;
    public ru.fentador.api.json.Routes.Join routeJoin;

    public String getWishesString(){
        return getGroupCheckString(wishes, false);
    }

    public String getRouteDaysString(){
        return getGroupCheckString(routeDays, false);
    }

    /**
     * Unlike getRouteDaysString, a null routeDays returns "" here instead of throwing inside
     * getGroupCheckString.
     */
    public String getRouteDaysStringValues(){
        if (routeDays == null || routeDays.size() == 0)
            return "";
        return getGroupCheckString(routeDays, true);
    }

    /**
     * Each item's value is a day key of getRouteWeeks: 1..6 map to day_array[0..5] and 0 to
     * day_array[6].
     */
    public String getDaysString(Context ctx){
        String result = "";
        int i = 0;
        String[] day_array = ctx.getResources().getStringArray(R.array.offter_route_days);
        int num = routeDays.size();
        for (CheckBoxItem item: routeDays){
            if (i > 0 && i < num)
                result += ", ";

            // Worked example: an item value of 3 gives (3 + 6) % 7 = 2, so its label is
            // day_array[2].
            result += day_array[(item.value + 6) % 7];
            i++;
        }

        return result;
    }

    public String getGroupCheckString(ArrayList<CheckBoxItem> listItem, boolean value){
        StringBuilder result = new StringBuilder();
        int num = listItem.size();
        if (num > 0){
            int i = 0;
            for (CheckBoxItem item: listItem){
                // Inside the loop i is always below num, so a separator goes before every item
                // except the first. Names A, B and C give "A, B, C", and an empty list gives "".
                if (i > 0 && i < num)
                    result.append(", ");

                // With value true, the Integer keys are appended, and a null key appears as
                // "null".
                if (value)
                    result.append(item.value);
                else
                    result.append(item.name);

                i++;
            }
        }
        return result.toString();
    }


    /**
     * Returns the valueItem of the first wish that is both checked and has a non-null valueItem,
     * or null if there is none.
     */
    public String getPromo(){
        String result = null;
        if (wishes.size() > 0) {
            for (CheckBoxItem item : wishes) {
                if (item.isChecked && item.valueItem != null) {
                    result = item.valueItem;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Only the per-order input is cleared. city, type, searchCar, joins, route, join, orderCore
     * and routeJoin keep their values.
     */
    public void reset(){
        addressFrom = null;
        addressTo = null;
        passengers = 1;
        wishes = new ArrayList<>();
        comment = null;

        routeDays = new ArrayList<>();
    }

    /**
     * Builds a new map on each call, with keys 0 to 6 and every label read from the
     * offter_route_days array.
     */
    public Map<Integer,String> getRouteWeeks(Context ctx){

        Map<Integer,String> hm = new HashMap<>();

        String[] day_array = ctx.getResources().getStringArray(R.array.offter_route_days);
        hm.put(1, day_array[0]);
        hm.put(2, day_array[1]);
        hm.put(3, day_array[2]);
        hm.put(4, day_array[3]);
        hm.put(5, day_array[4]);
        hm.put(6, day_array[5]);
        hm.put(0, day_array[6]);

        return hm;
    }


    public static boolean isYandexMap(){
        // A country code of "RU" picks Yandex. Any other code, including an empty one, falls
        // through to Google.
        return Locale.getDefault().getCountry().toLowerCase().equals("ru");
    }

    public static InterfaceMap getMap(){
        if (isYandexMap())
            return new YandexMap();
        else
            return new Google();
    }
}
