/*
 * Gson model of a pushed event that carries display text and an action code. getIntent maps that
 * code to an Android Intent for the matching screen, adds obj_id and obj_hash, or title and text,
 * as extras where the target needs them, and returns null for codes it does not map.
 */
package ru.fentador.api.json.Events;

import android.content.Context;
import android.content.Intent;

import com.google.gson.annotations.SerializedName;

import ru.fentador.MainActivity;
import ru.fentador.MyRoutesActivity;
import ru.fentador.car.MapActivity;
import ru.fentador.events.InfoActivity;
import ru.fentador.order.MapOrderWorkActivity;
import ru.fentador.order.SearchTaxiActivity;
import ru.fentador.routes.InfoActivityCar;
import ru.fentador.routes.RouteJoinsActivity;

public class Event {
    @SerializedName("title")
    private String title;
    @SerializedName("text")
    private String text;
    @SerializedName("ticker")
    private String ticker;
    @SerializedName("action")
    private int action;
    @SerializedName("obj_id")
    private String obj_id;
    @SerializedName("obj_hash")
    private String obj_hash;

    /**
     * Codes matched against the action field in getIntent; a value with no branch there, for
     * example 10, yields a null intent.
     */
    public static int ACTION_ROUTES = 0;
    public static int ACTION_ROUTE_INFO = 1;
    public static int ACTION_ROUTE_NEW_CLIENT = 2;
    public static int ACTION_MAP = 3;
    public static int ACTION_ROUTE_CAR = 4;
    public static int ACTION_MAIN = 5;
    public static int ACTION_SEARCH_TAXI = 6;
    public static int ACTION_MAP_ORDER_CLIENT_WORK = 7;
    public static int ACTION_MAP_CAR = 8;
    public static int ACTION_INFO = 9;

    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }

    public String getTicker() {
        return ticker;
    }

    /**
     * The checks are separate ifs, but each compares against a different code, so at most one
     * branch sets the intent.
     */
    public Intent getIntent(Context context) {
        Intent intent = null;

        if (action == ACTION_ROUTES) {
            intent = new Intent(context, MyRoutesActivity.class);
        }

        // Both ACTION_ROUTES and ACTION_ROUTE_INFO open MyRoutesActivity; only this one passes id
        // and hash so the screen can target one item.
        if (action == ACTION_ROUTE_INFO) {
            intent = new Intent(context, MyRoutesActivity.class);
            intent.putExtra("id", obj_id);
            intent.putExtra("hash", obj_hash);
        }

        if (action == ACTION_ROUTE_NEW_CLIENT) {
            intent = new Intent(context, RouteJoinsActivity.class);
            intent.putExtra("id", obj_id);
            intent.putExtra("hash", obj_hash);
        }

        if (action == ACTION_ROUTE_CAR) {
            intent = new Intent(context, InfoActivityCar.class);
            intent.putExtra("id", obj_id);
            intent.putExtra("hash", obj_hash);
        }

        if (action == ACTION_MAIN) {
            intent = new Intent(context, MainActivity.class);
        }

        if (action == ACTION_SEARCH_TAXI) {
            intent = new Intent(context, SearchTaxiActivity.class);
        }

        if (action == ACTION_MAP_ORDER_CLIENT_WORK) {
            intent = new Intent(context, MapOrderWorkActivity.class);
        }

        if (action == ACTION_MAP_CAR) {
            intent = new Intent(context, MapActivity.class);
        }

        // ACTION_INFO needs no server object, so it forwards the event's own title and text for
        // display.
        if (action == ACTION_INFO) {
            intent = new Intent(context, InfoActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("text", text);
        }

        if (intent != null)
        {
            // SINGLE_TOP with CLEAR_TOP reuses a running instance of the target activity and
            // removes the activities above it, instead of stacking a duplicate.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        return intent;
    }
}
