/*
 * Pre-fills the shared route form with a saved route and sends the edited values back to the
 * server. init runs inside FormActivity.onCreate before any view is looked up, so it only sets
 * fields and Config. initAfter runs at the end of onCreate, once the views exist, and writes the
 * route's cost, cities, addresses, passenger label, days and time into them. save reads the form
 * fields, which the base class keeps current as picker screens return, and submits them with the
 * route's id and hash, then goes back to the routes list on success.
 */
package ru.fentador.routes;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import ru.fentador.MyRoutesActivity;
import ru.fentador.OrderSelectPassengerActivity;
import ru.fentador.R;
import ru.fentador.api.CallbackResponse;
import ru.fentador.api.Response;
import ru.fentador.api.Result;
import ru.fentador.api.json.Empty;
import ru.fentador.api.json.Order.Route;
import ru.fentador.api.json.SearchAddress.AddressItem;
import ru.fentador.api.services.ApiService;
import ru.fentador.lib.Config;
import ru.fentador.lib.adapters.CheckBoxItem;

public class EditActivity extends FormActivity
{
    /**
     * Route being edited, taken from Config.route in init; it has to be set before this screen
     * opens, because init calls its getters with no null check.
     */
    Route route;

    @Override
    void init() {
        // The layout is set here because FormActivity.onCreate looks up all its views right after
        // init returns, and every id it reads must exist in this layout.
        setContentView(R.layout.add_route);
        this.setActionBarTitle(getString(R.string.title_routes_edit));
        route = Config.getInstance().route;
        // Config.addressFrom and addressTo must be filled before init() returns, null for a route
        // saved without one. FormActivity.onCreate copies them into addressFrom and addressTo
        // right after this call.
        Config.getInstance().addressFrom = null;
        Config.getInstance().addressTo = null;
        if (route.getAddressFrom() != null) {
            Config.getInstance().addressFrom = new AddressItem();
            Config.getInstance().addressFrom.address = route.getAddressFrom();
        }
        if (route.getAddressTo() != null) {
            Config.getInstance().addressTo = new AddressItem();
            Config.getInstance().addressTo.address = route.getAddressTo();
        }

        // A null city keeps the empty City the base class starts with, whose null id later marks
        // the city as not chosen and blocks the address pickers.
        if(route.getCityFrom() != null){
            cityFrom = route.getCityFrom();
        }
        if(route.getCityTo() != null){
            cityTo = route.getCityTo();
        }

        // Passenger count and start time seed the fields that save sends and that the passenger
        // and time screens receive as their starting values.
        passengers = route.getPassengers();
        time = route.getStartTime();
    }

    /**
     * Runs last in FormActivity.onCreate, after the views, listeners and clearOrder are done, so
     * the values written here are the ones on screen when the form opens.
     */
    @Override
    public void initAfter(){
        TextView textViewCountTitle =(TextView)findViewById(R.id.textView7);
        TextView textViewCostTitle =(TextView)findViewById(R.id.textView57);
        TextView textViewCostHelp =(TextView)findViewById(R.id.textView92);

        // For client routes a cost of "0" shows as an empty field with a hint, while any other
        // cost, e.g. "500", fills the field and sets the explanation text below it; the help text
        // is shown in both cases. Other route types show the cost as stored, "0" included.
        if(route.getType() == Route.TYPE_CLIENT){
            textViewCountTitle.setText(getString(R.string.amount_passengers));
            textViewCostTitle.setText(getString(R.string.offter_route_cost_passengers_my));
            if (route.getCost().equals("0")){
                editTextCost.setText("");
                editTextCost.setHint(getString(R.string.offter_route_cost_passengers_my_hint));
            }else{
                editTextCost.setText(route.getCost());
                textViewCostHelp.setText(getString(R.string.offter_route_cost_passengers_my_not_help));
            }
            textViewCostHelp.setVisibility(View.VISIBLE);
        }else{
            editTextCost.setText(route.getCost());
        }
        // Hiding reset keeps its listener, set by the base class, from being reached on this
        // screen.
        textViewReset.setVisibility(View.GONE);

        String address = getString(R.string.point_address);
        textViewAddressFrom.setText(route.getAddressFrom() != null ? route.getAddressFrom() : address);
        textViewAddressTo.setText(route.getAddressTo() != null ? route.getAddressTo() : address);
        String city = getString(R.string.label_select_city);
        // A null city id means the route stored no city, so the field shows the select prompt with
        // the inactive icon instead of a name.
        if(cityFrom.getId() == null){
            textViewFromCity.setText(city);
            imageViewSelectFromCity.setImageDrawable(getResources().getDrawable(R.drawable.seelct_no_active));
        }else{
            textViewFromCity.setText(cityFrom.getName());
            imageViewSelectFromCity.setImageDrawable(getResources().getDrawable(R.drawable.select_active));
        }
        if(cityTo.getId() == null){
            textViewToCity.setText(city);
            imageViewSelectToCity.setImageDrawable(getResources().getDrawable(R.drawable.seelct_no_active));
        }else{
            textViewToCity.setText(cityTo.getName());
            imageViewSelectToCity.setImageDrawable(getResources().getDrawable(R.drawable.select_active));
        }


        // The label list depends on route type, in line with the two passenger screens that
        // onListenerPassengers opens for each type.
        String[] passengers_array;
        if(route.getType() == Route.TYPE_CLIENT) {
            passengers_array = getResources().getStringArray(R.array.passengers_array);
        }else{
            passengers_array = getResources().getStringArray(R.array.passengers_free);
        }

        // Labels are matched 1-based against the passenger count: a count of 3 picks the third
        // entry. A count of 0 or above the array length matches nothing and leaves the label
        // unchanged.
        int i = 1;
        for (String passengerName : passengers_array)
        {
            if(i == route.getPassengers()) {
                textViewCount.setText(passengerName);
                break;
            }
            i++;
        }

        // Saved weeks become checked entries in Config.routeDays, the shared day list that save
        // and the day result handler read; a null or empty list shows the null-value text and
        // leaves Config's list as it was.
        if(route.getWeeks() != null && route.getWeeks().size() != 0) {
            ArrayList<CheckBoxItem> buf = new ArrayList<CheckBoxItem>();
            String[] day_array = getResources().getStringArray(R.array.offter_route_days);
            // Each week number picks its day name as getRouteWeeks does: 1..6 the first six names,
            // 0 or 7 the seventh.
            for (Integer week : route.getWeeks()){
                CheckBoxItem item = new CheckBoxItem();
                item.name = day_array[(week + 6) % 7];
                // Week 7 is stored with value 0, the key getRouteWeeks gives the seventh day.
                item.value = week == 7 ? 0 : week;
                item.isChecked = true;
                buf.add(item);
            }

            // Replaces whatever day list Config held before, so the summary text below is built
            // from this route's days only.
            Config.getInstance().routeDays = buf;
            imageViewSelectDays.setImageDrawable(getResources().getDrawable(R.drawable.select_active));
            textViewDays.setText(Config.getInstance().getDaysString(this));
        }else{
            textViewDays.setText(getString(R.string.value_null));
        }
        // The stored start time is shown as given, always with the active icon.
        imageViewSelectTime.setImageDrawable(getResources().getDrawable(R.drawable.select_active));
        textViewTime.setText(route.getStartTime());
    }

    /**
     * Client routes use a different passenger screen. It gets the current count as "amount" and
     * returns "amount" and "name" under REQUEST_PASSENGERS. Other routes keep the form's screen.
     */
    @Override
    protected void onListenerPassengers()
    {
        if(route.getType() != Route.TYPE_CLIENT){
            super.onListenerPassengers();
            return;
        }
        Intent intent = new Intent(this, OrderSelectPassengerActivity.class);
        intent.putExtra("amount", passengers);
        startActivityForResult(intent, REQUEST_PASSENGERS);
    }

    /**
     * Sends the edit through the users' routes service with the route's id and hash. Cities go as
     * their ids, addresses as full text or null when none is chosen, passengers as a string, the
     * cost as typed and the days as Config's string form of routeDays.
     */
    @Override
    void save()
    {
        String days = "";
        if(Config.getInstance().routeDays.size() > 0)
        {
            for (CheckBoxItem day : Config.getInstance().routeDays)
            {
                if(day.isChecked && day.value > 0) {
                    days += "," + day.value;
                }
            }
        }

        // The success callback hides the progress dialog shown before the call, shows a message,
        // brings the routes list to the front with FLAG_ACTIVITY_CLEAR_TOP, which drops the
        // screens above it, and finishes this screen.
        CallbackResponse<Response<Empty>> request = new CallbackResponse<Response<Empty>>();
        request.setContext(this);
        request.setResult(new Result<Response<Empty>>()
        {
            @Override
            public void success(Response<Empty> response)
            {
                EditActivity.this.hideProgressDialog();
                EditActivity.this.displaySadMessage(EditActivity.this.getString(R.string.offter_route_true));
                Intent intent_save = new Intent(EditActivity.this,MyRoutesActivity.class);
                intent_save.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                EditActivity.this.startActivity(intent_save);
                EditActivity.this.finish();
            }
            @Override
            public void error(Response<Empty> response) {}
        });

        // getAddressFull gives the text sent to the server, while the form's labels show getName.
        String from = null;
        if(addressFrom != null)
            from = addressFrom.getAddressFull();

        String to = null;
        if(addressTo != null)
            to = addressTo.getAddressFull();

        showProgressDialog();
        ApiService.getUsersRoutes().edit(route.getId(),
                route.getHash(),
                cityFrom.getId(),
                cityTo.getId(),
                from,
                to,
                "" + passengers,
                time,
                editTextCost.getText().toString(),
                Config.getInstance().getRouteDaysStringValues(),
                getToken(), request);
    }
}
