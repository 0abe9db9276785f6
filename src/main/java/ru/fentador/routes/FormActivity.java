/*
 * Shared base for route forms: it builds the form, opens picker screens for cities, addresses,
 * passengers, days and time, and folds their results back into its fields and labels. onCreate
 * fixes the order: the subclass's init sets the layout and may preload values, then the base
 * copies the addresses from Config, finds the views, attaches listeners, calls clearOrder and
 * finally the subclass's initAfter. Chosen addresses are kept both in the fields and in Config,
 * while the chosen days live only in Config.routeDays. Subclasses supply init and save and may
 * replace onListenerPassengers.
 */
package ru.fentador.routes;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import ru.fentador.CityActivity;
import ru.fentador.MapActivity;
import ru.fentador.R;
import ru.fentador.SearchAddressActivity;
import ru.fentador.SelectPassengerFreeActivity;
import ru.fentador.api.json.City.City;
import ru.fentador.api.json.SearchAddress.AddressItem;
import ru.fentador.lib.Activity;
import ru.fentador.lib.Config;
import ru.fentador.lib.adapters.CheckBoxItem;

abstract public class FormActivity extends Activity
{
    /**
     * Both cities start as empty City objects, never null; a null id is how the form tells an
     * unchosen city, and the map and search pickers refuse to open until it is set.
     */
    protected City cityFrom = new City();
    protected City cityTo = new City();
    /**
     * Null until an address is chosen or preloaded through Config; setCityOrder sets it back to
     * null when its side's city changes.
     */
    protected AddressItem addressFrom;
    protected AddressItem addressTo;

    /**
     * Time "0" means no time chosen, and 4 passengers is both the starting count and the fallback
     * when the passenger screen returns no amount; reset restores both.
     */
    protected String time = "0";
    protected int passengers = 4;

    protected TextView textViewAddressFrom;
    protected TextView textViewAddressTo;

    protected TextView textViewFromCity;
    protected TextView textViewToCity;
    protected ImageView imageViewSelectFromCity;
    protected ImageView imageViewSelectToCity;

    protected TextView textViewPriceLeft;
    protected TextView textViewPriceRight;
    protected TextView textViewCount;
    protected TextView textViewDays;
    protected TextView textViewTime;
    protected ImageView imageViewSelectDays;
    protected ImageView imageViewSelectTime;
    protected TextView textViewComment;

    protected EditText editTextCost;

    protected Button buttonOrder;
    protected TextView textViewReset;


    /**
     * Hook run at the end of onCreate, after views, listeners and clearOrder; empty here so
     * subclasses that need no late setup can skip it.
     */
    public void initAfter(){}
    /**
     * Request codes tell onActivityResult which picker returned; each must be distinct, since the
     * handler tests them one after another and a shared code would run two branches.
     */
    protected static int REQUEST_FROM_ADDRESS_SEARCH = 1;
    protected static int REQUEST_TO_ADDRESS_SEARCH = 2;
    protected static int REQUEST_PASSENGERS = 3;
    protected static int REQUEST_DAYS = 4; private static  int REQUEST_FROM_ADDRESS_MAP = 9;
    private static int REQUEST_TO_ADDRESS_MAP = 10;
    private static  int REQUEST_FROM_CITY = 11;
    private static  int REQUEST_TO_CITY = 12;
    protected static int REQUEST_TIME = 5;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init runs before any view lookup because it sets the layout that every findViewById
        // below is run against.
        init();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Addresses are read from Config only after init, so a subclass can preload them there;
        // the form and Config then hold the same objects.
        addressFrom = Config.getInstance().addressFrom;
        addressTo = Config.getInstance().addressTo;

        textViewAddressFrom = (TextView) findViewById(R.id.textView175);
        textViewAddressTo = (TextView) findViewById(R.id.textView176);

        textViewFromCity = (TextView) findViewById(R.id.textView174);
        textViewToCity = (TextView) findViewById(R.id.textViewCityTo);
        imageViewSelectFromCity = (ImageView) findViewById(R.id.imageView51);
        imageViewSelectToCity = (ImageView) findViewById(R.id.imageView55);

        textViewPriceLeft = (TextView) findViewById(R.id.textViewPriceLeft);
        textViewPriceRight = (TextView) findViewById(R.id.textViewPriceRight);

        textViewCount = (TextView) findViewById(R.id.textViewCount);
        textViewDays = (TextView) findViewById(R.id.textViewDay);
        textViewTime = (TextView) findViewById(R.id.textViewDateTime);
        imageViewSelectDays = (ImageView) findViewById(R.id.imageView8);
        imageViewSelectTime = (ImageView) findViewById(R.id.imageView27);
        textViewComment = (TextView) findViewById(R.id.textViewComment);
        editTextCost = (EditText) findViewById(R.id.editTextCost);

        // Clearing focus, together with the hidden soft input mode set above, keeps the keyboard
        // from opening on the cost field when the form appears.
        editTextCost.clearFocus();

        // Only a preloaded address replaces the layout's label here; a subclass that preloads
        // nothing can set the labels itself in initAfter.
        if(addressFrom != null)
            textViewAddressFrom.setText(addressFrom.getName());

        if(addressTo != null)
            textViewAddressTo.setText(addressTo.getName());


        RelativeLayout relativeLayoutMapFrom =(RelativeLayout)findViewById(R.id.relativeLayout53);
        relativeLayoutMapFrom.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Map and search pickers need a city first; with a null city id they show an error
                // and open nothing.
                if(cityFrom.getId() == null){
                    displayErrorMessage(getString(R.string.order_city_from));
                }else{
                    showProgressDialog();
                    Intent intent = new Intent(FormActivity.this, MapActivity.class);
                    intent.putExtra("title", getString(R.string.title_from_address));
                    intent.putExtra("city", cityFrom);
                    intent.putExtra("address", addressFrom);
                    // The map starts at the first known point: the chosen address's coordinates,
                    // else getLat and getLng when getLat is non-null and cityFrom has the same id
                    // as getCity(), else the city's own coordinates. E.g. with no address, a
                    // non-null getLat and a different city chosen, the city's coordinates are
                    // used.
                    if(addressFrom != null && addressFrom.getLng() != null){
                        intent.putExtra("lon", addressFrom.getLng());
                        intent.putExtra("lat", addressFrom.getLat());
                    }else if(getLat() != null && cityFrom.getId().equals(getCity().getId())){
                        intent.putExtra("lon", getLng());
                        intent.putExtra("lat", getLat());
                    }else{
                        intent.putExtra("lon", cityFrom.getLng());
                        intent.putExtra("lat", cityFrom.getLat());
                    }

                    startActivityForResult(intent, REQUEST_FROM_ADDRESS_MAP);
                }
            }
        });

        RelativeLayout relativeLayoutMapTo =(RelativeLayout)findViewById(R.id.relativeLayout56);
        relativeLayoutMapTo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(cityTo.getId() == null){
                    displayErrorMessage(getString(R.string.order_city_to));
                }else{
                    showProgressDialog();
                    Intent intent = new Intent(FormActivity.this, MapActivity.class);
                    intent.putExtra("title", getString(R.string.title_from_address));
                    intent.putExtra("city", cityTo);
                    intent.putExtra("address", addressTo);
                    // The destination map has no getLat fallback: it goes straight from the
                    // address's coordinates to the city's.
                    if(addressTo != null && addressTo.getLng() != null){
                        intent.putExtra("lon", addressTo.getLng());
                        intent.putExtra("lat", addressTo.getLat());
                    }else{
                        intent.putExtra("lon", cityTo.getLng());
                        intent.putExtra("lat", cityTo.getLat());
                    }
                    startActivityForResult(intent, REQUEST_TO_ADDRESS_MAP);
                }
            }
        });

        RelativeLayout relativeLayoutSearchFrom =(RelativeLayout)findViewById(R.id.relativeLayout54);
        relativeLayoutSearchFrom.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(cityFrom.getId() == null){
                    displayErrorMessage(getString(R.string.order_city_from));
                }else{
                    // The search screen gets the current address and city; its result is read back
                    // from the "address" extra in onActivityResult.
                    Intent intent = new Intent(FormActivity.this, SearchAddressActivity.class);
                    intent.putExtra("address", addressFrom);
                    intent.putExtra("city", cityFrom);
                    startActivityForResult(intent, REQUEST_FROM_ADDRESS_SEARCH);
                }
            }
        });

        RelativeLayout relativeLayoutSearchTo =(RelativeLayout)findViewById(R.id.relativeLayout57);
        relativeLayoutSearchTo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                if(cityTo.getId() == null){
                    displayErrorMessage(getString(R.string.order_city_to));
                }else{
                    Intent intent = new Intent(FormActivity.this, SearchAddressActivity.class);
                    intent.putExtra("address", addressTo);
                    intent.putExtra("city", cityTo);
                    startActivityForResult(intent, REQUEST_TO_ADDRESS_SEARCH);
                }
            }
        });

        // City pickers open with no current value; the chosen city comes back under "city" and is
        // applied through setCityOrder.
        RelativeLayout relativeLayoutSelectCityFrom =(RelativeLayout)findViewById(R.id.relativeLayoutCityFrom);
        RelativeLayout relativeLayoutSelectCityTo =(RelativeLayout)findViewById(R.id.relativeLayoutCityTo);
        relativeLayoutSelectCityFrom.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FormActivity.this, CityActivity.class);
                intent.putExtra("title", getString(R.string.select_title));
                startActivityForResult(intent, REQUEST_FROM_CITY);
            }
        });
        relativeLayoutSelectCityTo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FormActivity.this, CityActivity.class);
                intent.putExtra("title", getString(R.string.select_title));
                startActivityForResult(intent, REQUEST_TO_CITY);
            }
        });


        RelativeLayout relativeLayoutSelectPassengers =(RelativeLayout)findViewById(R.id.relativeLayoutSelectPassengers);
        // The click goes through the overridable onListenerPassengers, so a subclass override,
        // such as EditActivity's for client routes, decides which passenger screen opens.
        relativeLayoutSelectPassengers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                onListenerPassengers();
            }
        });

        RelativeLayout RelativeLayoutDay =(RelativeLayout)findViewById(R.id.relativeLayout4);
        RelativeLayoutDay.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The day screen gets no extras, and its result is read from Config.routeDays in
                // onActivityResult rather than from the returned intent.
                Intent intent = new Intent(FormActivity.this, SelectDaysActivity.class);
                startActivityForResult(intent, REQUEST_DAYS);
            }
        });

        RelativeLayout RelativeLayoutTime =(RelativeLayout)findViewById(R.id.relativeLayout21);
        RelativeLayoutTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The time screen gets the current time, "0" when none is set.
                Intent intent = new Intent(FormActivity.this, TimeActivity.class);
                intent.putExtra("time",time);
                startActivityForResult(intent,REQUEST_TIME);
            }
        });


        buttonOrder = (Button) findViewById(R.id.buttonNext);
        buttonOrder.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                save();
            }
        });

        textViewReset = (TextView) findViewById(R.id.textViewReset);
        // Reset restores the defaults: 4 passengers, time "0", an empty day list, no cities and no
        // addresses, in the form and in Config.
        textViewReset.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                textViewFromCity.setText(getString(R.string.label_select_city));
                textViewToCity.setText(getString(R.string.label_select_city));

                imageViewSelectToCity.setImageDrawable(getResources().getDrawable(R.drawable.select_active));
                imageViewSelectFromCity.setImageDrawable(getResources().getDrawable(R.drawable.select_active));

                textViewAddressFrom.setText(getString(R.string.point_address));
                textViewAddressTo.setText(getString(R.string.point_address));

                // Config's addresses are cleared along with the fields, since onCreate copies its
                // addresses from Config and would otherwise bring them back.
                Config.getInstance().addressTo = null;
                Config.getInstance().addressFrom = null;
                addressTo = null;
                addressFrom = null;
                // Fresh City objects, not nulls, keep the null-id checks in the picker listeners
                // working after a reset.
                cityFrom = new City();
                cityTo = new City();


                textViewCount.setText(getString(R.string.passengers_free_chetyre));
                passengers = 4;

                textViewTime.setText(getString(R.string.offter_route_time_default));
                time = "0";

                textViewDays.setText(getString(R.string.offter_route_day_default));
                Config.getInstance().routeDays = new ArrayList<CheckBoxItem>();
                editTextCost.setText("");
            }
        });


        // clearOrder runs before initAfter, so the subclass's view updates are the last ones made
        // during onCreate.
        clearOrder();

        initAfter();
    }

    /**
     * Called first in onCreate, before any view is looked up; it must set a content view
     * containing every id read below.
     */
    abstract void init();

    /**
     * Default passenger screen: it receives the current count as "amount" and returns its result
     * under REQUEST_PASSENGERS.
     */
    protected  void onListenerPassengers(){
        Intent intent = new Intent(this, SelectPassengerFreeActivity.class);
        intent.putExtra("amount", passengers);
        startActivityForResult(intent, REQUEST_PASSENGERS);
    }

    /**
     * Called by the order button; subclasses read the current fields and send them.
     */
    abstract void save();

    /**
     * Sets the departure side when name is "from" and the destination side for any other string,
     * e.g. "to". Picking a city also resets that side's address and label, so an address from the
     * earlier city is not kept with the new one.
     */
    private void setCityOrder(City city, String name)
    {
        String cityName = String.format(getString(R.string.city_name), city.getName());
        if(name.equals("from"))
        {
            cityFrom = city;
            textViewFromCity.setText(cityName);
            imageViewSelectFromCity.setImageDrawable(getResources().getDrawable(R.drawable.select_active));
            textViewAddressFrom.setText(getString(R.string.point_address));
            addressFrom = null;
        }else{
            cityTo = city;
            textViewToCity.setText(cityName);
            imageViewSelectToCity.setImageDrawable(getResources().getDrawable(R.drawable.select_active));
            textViewAddressTo.setText(getString(R.string.point_address));
            addressTo = null;
        }
    }

    /**
     * Only RESULT_OK results are handled, so a cancelled picker leaves every field as it was; each
     * branch below matches its own request code and updates both the field and its label.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if(resultCode == RESULT_OK)
        {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            if(requestCode == REQUEST_FROM_ADDRESS_SEARCH || requestCode == REQUEST_FROM_ADDRESS_MAP)
            {
                // A null address leaves the current one and Config's copy in place.
                AddressItem address = (AddressItem)data.getSerializableExtra("address");
                if(address != null)
                {
                    Config.getInstance().addressFrom = address;
                    addressFrom = address;
                    textViewAddressFrom.setText(address.getName());
                }
            }
            if(requestCode == REQUEST_TO_ADDRESS_SEARCH || requestCode == REQUEST_TO_ADDRESS_MAP)
            {
                AddressItem address = (AddressItem)data.getSerializableExtra("address");
                if(address != null)
                {
                    Config.getInstance().addressTo = address;
                    addressTo = address;
                    textViewAddressTo.setText(address.getName());
                }
            }
            if(requestCode == REQUEST_FROM_CITY){
                City city = (City)data.getSerializableExtra("city");
                if(city != null){
                    setCityOrder(city, "from");
                }
            }
            if(requestCode == REQUEST_TO_CITY) {
                City city = (City)data.getSerializableExtra("city");
                if(city != null){
                    setCityOrder(city,"to");
                }
            }
            if(requestCode == REQUEST_PASSENGERS)
            {
                // A missing "amount" falls back to 4, and the label shows the screen's "name"
                // extra as returned.
                passengers = data.getIntExtra("amount",4);
                textViewCount.setText(data.getStringExtra("name"));
            }

            if(requestCode == REQUEST_DAYS)
            {
                // The choice is read from Config.routeDays: a non-empty list shows its summary
                // with the active icon, an empty one the default text with the inactive icon.
                if (Config.getInstance().routeDays.size() > 0)
                {
                    imageViewSelectDays.setImageDrawable(getResources().getDrawable(R.drawable.select_active));
                    textViewDays.setText(Config.getInstance().getRouteDaysString());
                }
                else
                {
                    imageViewSelectDays.setImageDrawable(getResources().getDrawable(R.drawable.seelct_no_active));
                    textViewDays.setText(getString(R.string.offter_route_day_default));
                }
            }
            if (requestCode == REQUEST_TIME)
            {
                String t = data.getStringExtra("time");
                textViewTime.setText("ds");
                // An empty time string resets to "0", the same no-time value the field starts with
                // and reset restores.
                if (t.length()>0)
                {
                    imageViewSelectTime.setImageDrawable(getResources().getDrawable(R.drawable.select_active));
                    textViewTime.setText(t);
                    time = t;
                }
                else
                {
                    imageViewSelectTime.setImageDrawable(getResources().getDrawable(R.drawable.seelct_no_active));
                    textViewTime.setText(getString(R.string.offter_route_time_default));
                    time = "0";
                }
            }
        }
    }

}
