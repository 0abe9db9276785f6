/*
 * Builds a one-off taxi order or a recurring route from pickers for cities, addresses, passengers,
 * time, days, offered cost, wishes and comment. Each picker is opened with startActivityForResult,
 * and onActivityResult folds its answer back into fields here or into the shared Config singleton.
 * Passengers, addresses, wishes, comment, promo and route days are kept in Config, while cities,
 * time, cost and the isRoute flag are fields of the activity. The order button runs create(),
 * which either saves a route, or fetches a price and shows a confirm dialog whose Yes button calls
 * createOrder(), or calls createOrder() at once.
 */
package ru.fentador;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.fentador.api.CallbackResponse;
import ru.fentador.api.Response;
import ru.fentador.api.json.City.City;
import ru.fentador.api.json.Model;
import ru.fentador.api.json.Order.GetPrice;
import ru.fentador.api.json.Order.Order;
import ru.fentador.api.json.Order.Route;
import ru.fentador.api.json.SearchAddress.AddressItem;
import ru.fentador.api.services.ApiService;
import ru.fentador.api.services.OrderService;
import ru.fentador.lib.Activity;
import ru.fentador.lib.Config;
import ru.fentador.lib.adapters.CheckBoxItem;
import ru.fentador.order.CostActivity;
import ru.fentador.order.SearchTaxiActivity;
import ru.fentador.routes.SearchRoutesActivity;
import ru.fentador.routes.SelectDaysActivity;
import ru.fentador.routes.TimeActivity;

/**
 * Extends the app's own Activity base, from which it uses showProgressDialog, hideProgressDialog,
 * displayErrorMessage, getCity, getLat, getLng, getToken and clearOrder.
 */
public class OrderInfoActivity extends Activity {

    /**
     * Request codes for startActivityForResult; onActivityResult tells the returned screens apart
     * by them, so each must stay distinct. Codes 1 and 9 both lead to the departure-address
     * branch, and 2 and 10 to the destination branch.
     */
    private static int REQUEST_FROM_ADDRESS_SEARCH = 1;
    private static int REQUEST_TO_ADDRESS_SEARCH = 2;
    private static int REQUEST_PASSENGERS = 3;
    private static int REQUEST_WISHES = 4;
    private static int REQUEST_COMMENT = 5;
    private static int REQUEST_TIME = 6;
    private static int REQUEST_DAYS = 7;
    private static int REQUEST_COST = 8;
    private static int REQUEST_FROM_ADDRESS_MAP = 9;
    private static int REQUEST_TO_ADDRESS_MAP = 10;
    private static int REQUEST_FROM_CITY = 11;
    private static int REQUEST_TO_CITY = 12;

    /* Card City */
    TextView textViewFromCity;
    TextView textViewToCity;
    /* Card Order*/
    TextView textViewAddressFrom;
    TextView textViewAddressTo;
    TextView textViewPriceLeft;
    TextView textViewPriceRight;
    TextView textViewCount;
    TextView textViewWishes;
    TextView textViewComment;
    TextView textViewTime;
    TextView textViewDays;
    TextView textViewCost;
    ImageView imageViewSelectWishes;
    ImageView imageViewSelectFromCity;
    ImageView imageViewSelectToCity;
    CheckBox checkBoxSearchTaxi;
    RelativeLayout relativeLayoutSearchTaxi;
    RelativeLayout relativeLayoutComment;
    RelativeLayout relativeLayoutWishes;
    RelativeLayout relativeLayoutSelectCityFrom;
    RelativeLayout relativeLayoutSelectCityTo;

    /**
     * Read from the launching intent in onCreate; when false the screen starts in route mode with
     * the search options hidden.
     */
    boolean is_search_taxi;
    /**
     * Chooses the backend call in create(): true saves a route, false places an order. It is set
     * in onCreate when not in search mode and changed by the time and days pickers.
     */
    boolean isRoute = false;
    /**
     * True exactly when Config's type equals "join"; set once in onCreate.
     */
    boolean isJoin;

    /**
     * Stays null until the time picker returns; an empty pick stores "0". It is sent unchanged to
     * both the route and the order call.
     */
    String time;
    /**
     * "-1" means no cost has been offered; create() asks the server for a price only while cost is
     * still "-1", and the cost picker can set it back to "-1".
     */
    String cost = "-1";

    /* Values */
    City cityFrom = new City();
    City cityTo = new City();
    /**
     * May be null; they are seeded from Config in onCreate, but clearOrder, run later in onCreate,
     * sets them back to null.
     */
    private AddressItem addressFrom;
    private AddressItem addressTo;
    /**
     * Holds this activity; used as the context of the createOrder and price callbacks.
     */
    Activity activity;
    /**
     * Price labels inside the confirm dialog, filled from the price response before the dialog is
     * shown.
     */
    TextView textViewDialogPriceJoin;
    TextView textViewDialogPrice;
    /**
     * Built once in onCreate and reused for every price confirmation.
     */
    Dialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_info);
        setActionBarTitle(getString(R.string.title_order_info));
        // A missing extra counts as true, so the default is search-taxi mode.
        is_search_taxi = getIntent().getBooleanExtra("is_search_taxi", true);

        activity = this;

        // Calls equals on Config's type, so a null type would throw a NullPointerException here.
        isJoin = Config.getInstance().type.equals("join") ? true : false;

        addressFrom = Config.getInstance().addressFrom;
        addressTo = Config.getInstance().addressTo;

        /* Display City order*/
        textViewFromCity = (TextView) findViewById(R.id.textView169);
        textViewToCity = (TextView) findViewById(R.id.textView172);

        /* Display Card Order */
        textViewAddressFrom = (TextView) findViewById(R.id.textViewAddressFrom);
        textViewAddressTo = (TextView) findViewById(R.id.textViewAddressTo);
        textViewPriceLeft = (TextView) findViewById(R.id.textViewPriceLeft);
        textViewPriceRight = (TextView) findViewById(R.id.textViewPriceRight);
        textViewCount = (TextView) findViewById(R.id.textViewCount);
        textViewWishes = (TextView) findViewById(R.id.textViewWishes);
        imageViewSelectWishes = (ImageView) findViewById(R.id.imageView8);
        imageViewSelectFromCity = (ImageView) findViewById(R.id.imageView46);
        imageViewSelectToCity = (ImageView) findViewById(R.id.imageView47);
        textViewComment = (TextView) findViewById(R.id.textViewComment);
        textViewTime = (TextView) findViewById(R.id.textView78);
        textViewDays = (TextView) findViewById(R.id.textView76);
        textViewCost = (TextView) findViewById(R.id.textView83);
        checkBoxSearchTaxi = (CheckBox) findViewById(R.id.checkBox);
        relativeLayoutSearchTaxi = (RelativeLayout) findViewById(R.id.relativeLayout28);
        relativeLayoutComment = (RelativeLayout) findViewById(R.id.relativeLayout5);

        relativeLayoutSelectCityFrom = (RelativeLayout) findViewById(R.id.relativeLayout43);
        relativeLayoutSelectCityTo = (RelativeLayout) findViewById(R.id.relativeLayout45);

        // The default cost label depends on the mode; onActivityResult repeats the same choice
        // when the cost is reset to "-1".
        if (is_search_taxi) {
            textViewCost.setText(getString(R.string.offter_route_cost_default));
        } else {
            textViewCost.setText(getString(R.string.offter_route_cost_car_default));
        }

        /* Display Address */
        if (addressFrom != null) {
            textViewAddressFrom.setText(addressFrom.getName());
        }

        if (addressTo != null) {
            textViewAddressTo.setText(addressTo.getName());
        }

        // Opening the destination map requires a destination city; without one an error message
        // shows and no screen opens.
        RelativeLayout relativeLayoutMapTo = (RelativeLayout) findViewById(R.id.relativeLayoutSearchMapTo);

        /* To Address Map */
        relativeLayoutMapTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cityTo.getId() == null) {
                    displayErrorMessage(getString(R.string.order_city_to));
                } else {
                    showProgressDialog();
                    Intent i = new Intent(OrderInfoActivity.this, MapActivity.class);
                    i.putExtra("title", getString(R.string.title_from_address));
                    i.putExtra("city", cityTo);
                    i.putExtra("address", addressTo);

                    // The map is centred on the destination address when it has coordinates,
                    // otherwise on the destination city's coordinates.
                    if (addressTo != null && addressTo.getLng() != null) {
                        i.putExtra("lon", addressTo.getLng());
                        i.putExtra("lat", addressTo.getLat());
                    } else {
                        i.putExtra("lon", cityTo.getLng());
                        i.putExtra("lat", cityTo.getLat());
                    }

                    startActivityForResult(i, REQUEST_TO_ADDRESS_MAP);
                }
            }
        });

        // Opening the departure map requires a departure city, checked the same way as for the
        // destination.
        RelativeLayout relativeLayoutMapFrom = (RelativeLayout) findViewById(R.id.relativeLayoutSearchMapFrom);

        /* From Address Map */
        relativeLayoutMapFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cityFrom.getId() == null) {
                    displayErrorMessage(getString(R.string.order_city_from));
                } else {

                    showProgressDialog();
                    Intent i = new Intent(OrderInfoActivity.this, MapActivity.class);
                    i.putExtra("title", getString(R.string.title_from_address));
                    i.putExtra("city", cityFrom);
                    i.putExtra("address", addressFrom);

                    // Departure has three centring choices: the picked address, then the base
                    // class's current position, then the city. Example: with departure city id 5,
                    // no address, getLat() non-null and getCity() id 5, the map opens on
                    // getLat/getLng; with departure city id 7 it opens on city 7's coordinates.
                    if (addressFrom != null && addressFrom.getLng() != null) {
                        i.putExtra("lon", addressFrom.getLng());
                        i.putExtra("lat", addressFrom.getLat());
                    } else if (getLat() != null && cityFrom.getId().equals(getCity().getId())) {
                        i.putExtra("lon", getLng());
                        i.putExtra("lat", getLat());
                    } else {
                        i.putExtra("lon", cityFrom.getLng());
                        i.putExtra("lat", cityFrom.getLat());
                    }

                    startActivityForResult(i, REQUEST_FROM_ADDRESS_MAP);
                }
            }
        });

        // The city pickers open whether or not a city is set; their result goes through
        // setCityOrder in onActivityResult.
        relativeLayoutSelectCityFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(OrderInfoActivity.this, CityActivity.class);
                i.putExtra("title", getString(R.string.select_title));
                startActivityForResult(i, REQUEST_FROM_CITY);
            }
        });

        relativeLayoutSelectCityTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(OrderInfoActivity.this, CityActivity.class);
                i.putExtra("title", getString(R.string.select_title));
                startActivityForResult(i, REQUEST_TO_CITY);
            }
        });

        RelativeLayout relativeLayoutSearchFrom = (RelativeLayout) findViewById(R.id.relativeLayoutSearchAddressFrom);
        relativeLayoutSearchFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Address search also needs a city; it gets the current address and city so the
                // search can start from them.
                if (cityFrom.getId() == null) {
                    displayErrorMessage(getString(R.string.order_city_from));
                } else {
                    Intent i = new Intent(OrderInfoActivity.this, SearchAddressActivity.class);
                    i.putExtra("address", addressFrom);
                    i.putExtra("city", cityFrom);
                    startActivityForResult(i, REQUEST_FROM_ADDRESS_SEARCH);
                }

            }
        });

        RelativeLayout relativeLayoutSearchTo = (RelativeLayout) findViewById(R.id.relativeLayoutSearchAddressTo);
        relativeLayoutSearchTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cityTo.getId() == null) {
                    displayErrorMessage(getString(R.string.order_city_to));
                } else {
                    Intent i = new Intent(OrderInfoActivity.this, SearchAddressActivity.class);
                    i.putExtra("address", addressTo);
                    i.putExtra("city", cityTo);
                    startActivityForResult(i, REQUEST_TO_ADDRESS_SEARCH);
                }
            }
        });

        /* Select passengers*/
        RelativeLayout relativeLayoutSelectPassengers = (RelativeLayout) findViewById(R.id.relativeLayoutSelectPassengers);
        relativeLayoutSelectPassengers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(OrderInfoActivity.this, OrderSelectPassengerActivity.class);
                // Passes the current count from Config; the picked count is written back to Config
                // in onActivityResult.
                i.putExtra("amount", Config.getInstance().passengers);
                startActivityForResult(i, REQUEST_PASSENGERS);
            }
        });

        /* Select Time */
        RelativeLayout relativeLayoutTime = (RelativeLayout) findViewById(R.id.relativeLayout27);
        relativeLayoutTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(OrderInfoActivity.this, TimeActivity.class);
                // Passes the current time, which is null until a time has been picked.
                i.putExtra("time", time);
                startActivityForResult(i, REQUEST_TIME);
            }
        });

        /* Select Days */
        RelativeLayout relativeLayoutDay = (RelativeLayout) findViewById(R.id.relativeLayout26);
        relativeLayoutDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No extras are sent or read back; onActivityResult reads the chosen days from
                // Config.routeDays instead.
                Intent i = new Intent(OrderInfoActivity.this, SelectDaysActivity.class);
                startActivityForResult(i, REQUEST_DAYS);
            }
        });

        /* Select Cost */
        RelativeLayout relativeLayoutCost = (RelativeLayout) findViewById(R.id.relativeLayout29);
        relativeLayoutCost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(OrderInfoActivity.this, CostActivity.class);
                // Passes the current cost, "-1" when none has been offered, so the picker can show
                // it.
                if (cost != null) {
                    i.putExtra("cost", cost);
                }

                startActivityForResult(i, REQUEST_COST);
            }
        });

        /* Select Wishes */
        relativeLayoutWishes = (RelativeLayout) findViewById(R.id.relativeLayout4);
        relativeLayoutWishes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The wishes picker returns nothing that is read here; onActivityResult reads
                // Config.wishes afterwards.
                Intent i = new Intent(OrderInfoActivity.this, OrderSelectWishesActivity.class);
                startActivityForResult(i, REQUEST_WISHES);
            }
        });

        /* Select Comment */
        relativeLayoutComment = (RelativeLayout) findViewById(R.id.relativeLayout5);
        relativeLayoutComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The comment comes back in the "comment" extra and is stored in Config.
                Intent i = new Intent(OrderInfoActivity.this, OrderCommentActivity.class);
                startActivityForResult(i, REQUEST_COMMENT);
            }
        });


        /* Order */
        Button buttonOrder = (Button) findViewById(R.id.buttonNext);
        buttonOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // create() decides between saving a route and placing an order.
                create();
            }
        });

        /* Reset */
        TextView textViewReset = (TextView) findViewById(R.id.textViewReset);
        textViewReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shared Config state is cleared first, then clearOrder resets this screen's
                // fields and labels.
                Config.getInstance().reset();
                clearOrder();
            }
        });

        /* Dialog */
        dialog = new Dialog(this, R.style.DialogCarOrder);
        dialog.setContentView(R.layout.dialog_confirm_order);
        // Neither the back key nor a touch outside closes the dialog; only the close icon hides
        // it, or a successful order finishes the activity.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        textViewDialogPriceJoin = (TextView) dialog.findViewById(R.id.textView88);
        textViewDialogPrice = (TextView) dialog.findViewById(R.id.textView90);

        Button buttonAddOrder = (Button) dialog.findViewById(R.id.buttonYes);
        buttonAddOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the order with the price the user has just seen; on success the activity
                // finishes.
                createOrder();
            }
        });

        ImageView imageViewDialogClose = (ImageView) dialog.findViewById(R.id.imageViewDialogClose);
        imageViewDialogClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hide() is skipped once the activity is finishing.
                if (!isFinishing()) {
                    dialog.hide();
                }
            }
        });

        // Runs before the mode-specific hiding below, so the route-mode settings are not undone;
        // it also discards the addresses copied from Config above.
        clearOrder();

        /* Hidden element depend type request 'search_taxi' */
        if (!is_search_taxi) {
            relativeLayoutSearchTaxi.setVisibility(View.GONE);
            checkBoxSearchTaxi.setChecked(false);
            textViewTime.setText(getString(R.string.value_null));
            relativeLayoutWishes.setVisibility(View.GONE);
            relativeLayoutComment.setVisibility(View.GONE);
            isRoute = true;
        }

        // Prefills the departure city from the base class's getCity() when no departure city is
        // set yet, which also clears the departure address through setCityOrder.
        if (cityFrom.getId() == null && getCity() != null) {
            setCityOrder(getCity(), "from");
        }

    }

    @Override
    protected void clearOrder() {
        /* Values */
        Config.getInstance().passengers = 1;
        cityFrom = new City();
        cityTo = new City();
        addressFrom = null;
        addressTo = null;
        textViewAddressFrom.setText(getString(R.string.point_address));
        textViewAddressTo.setText(getString(R.string.point_address));
        textViewFromCity.setText(getString(R.string.label_select_city));
        textViewToCity.setText(getString(R.string.label_select_city));
        // Both city selectors show the active icon after a reset too.
        imageViewSelectToCity.setImageDrawable(getResources().getDrawable(R.drawable.select_active));
        imageViewSelectFromCity.setImageDrawable(getResources().getDrawable(R.drawable.select_active));
        super.clearOrder();
    }

    /* Create order */
    private void createOrder() {
        // A missing address is sent as null rather than an empty string.
        String tmpAddressFrom = null;
        if (addressFrom != null) {
            tmpAddressFrom = addressFrom.getAddressFull();
        }

        String tmpAddressTo = null;
        if (addressTo != null) {
            tmpAddressTo = addressTo.getAddressFull();
        }

        // Hidden only in the success callback, under the tag "create_order".
        showProgressDialog();
        CallbackResponse request = new CallbackResponse<Response<Order>>();
        request.setContext(activity);

        request.setResult(new ru.fentador.api.Result<Response<Order>>() {

            @Override
            public void success(Response<Order> response) {
                hideProgressDialog("create_order");
                Intent i = new Intent(OrderInfoActivity.this, SearchTaxiActivity.class);
                i.putExtra("is_search_taxi", is_search_taxi);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
            }

            @Override
            public void error(Response<Order> response) {

            }
        });

        // A missing promo code is sent as an empty string.
        String promo = "";
        if (Config.getInstance().getPromo() != null) {
            promo = Config.getInstance().getPromo();
        }

        // Each checked item's value is appended after a comma, so the string starts with one.
        // Example: checked values 3 and 7 give ",3,7"; nothing checked gives "".
        String wishes = "";
        if (Config.getInstance().wishes.size() > 0) {
            for (CheckBoxItem item : Config.getInstance().wishes) {
                if (item.isChecked) {
                    wishes += "," + item.value;
                }
            }
        }

        // Arguments are positional: passengers become a string by concatenation, the search flag
        // is "1" or "0", and cost is "-1" when none was offered.
        OrderService.getService().create(
                cityFrom.getId(),
                cityTo.getId(),
                tmpAddressFrom,
                tmpAddressTo,
                promo,
                "" + Config.getInstance().passengers,
                wishes,
                time,
                Config.getInstance().getRouteDaysStringValues(),
                checkBoxSearchTaxi.isChecked() ? "1" : "0",
                cost,
                Config.getInstance().comment,
                getToken(),
                request
        );
    }

    /**
     * Sends the form: a route goes straight to the routes API, a one-off order either goes out
     * directly or waits for the price dialog.
     */
    private void create() {

        String tmpAddressFrom = null;
        if (addressFrom != null) {
            tmpAddressFrom = addressFrom.getAddressFull();
        }

        String tmpAddressTo = null;
        if (addressTo != null) {
            tmpAddressTo = addressTo.getAddressFull();
        }

        showProgressDialog();

        // Route branch: saves a recurring route instead of an order.
        if (isRoute) {
            CallbackResponse request = new CallbackResponse<Response<Model>>();
            request.setContext(this);

            request.setResult(new ru.fentador.api.Result<Response<Model>>() {

                @Override
                public void success(Response<Model> response) {
                    Intent i;
                    // When the response carries an id, SearchRoutesActivity opens with that id and
                    // hash; otherwise the user is sent to MyRoutesActivity.
                    if (response.getData() != null && response.getData().getId() != null) {
                        i = new Intent(OrderInfoActivity.this, SearchRoutesActivity.class);
                        i.putExtra("id", response.getData().getId());
                        i.putExtra("hash", response.getData().getHash());
                    } else {
                        i = new Intent(OrderInfoActivity.this, MyRoutesActivity.class);
                    }

                    // With FLAG_ACTIVITY_CLEAR_TOP, if the target is already in the task, the
                    // activities above it are removed; finish() then drops this form.
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    finish();
                }

                @Override
                public void error(Response<Model> response) {

                }
            });

            // The route call sends the client route type, cities, addresses, passengers, time,
            // cost and days, but no wishes, comment or promo.
            ApiService.getUsersRoutes().add(
                    "" + Route.TYPE_CLIENT,
                    cityFrom.getId(),
                    cityTo.getId(),
                    tmpAddressFrom,
                    tmpAddressTo,
                    "" + Config.getInstance().passengers,
                    time,
                    cost,
                    Config.getInstance().getRouteDaysStringValues(),
                    getToken(),
                    request
            );

            return;
        } else {
            /* Create order by user*/
            showProgressDialog();

            /* Если выбрана опция "Поиск машины" проверяем уходить ли к вам цена*/
            if (cost.equals("-1") && !isRoute && checkBoxSearchTaxi.isChecked()) {
                // The price is fetched only when no cost was offered and the search checkbox is
                // ticked; the user then confirms in the dialog.
                CallbackResponse request = new CallbackResponse<Response<GetPrice>>();
                request.setContext(activity);
                request.setResult(new ru.fentador.api.Result<Response<GetPrice>>() {

                    @Override
                    public void success(Response<GetPrice> price) {

                        // Example: a price of 250 is shown as "250 " followed by the currency
                        // string.
                        String cur = " " + getString(R.string.rub);
                        // Both the ordinary price and the join price are shown, side by side.
                        textViewDialogPrice.setText(price.getData().getPrice() + cur);
                        textViewDialogPriceJoin.setText(price.getData().getPriceJoin() + cur);

                        // The progress indicator is hidden before the dialog appears so the two do
                        // not overlap.
                        hideProgressDialog("order_info");

                        // The dialog is not shown on a finishing activity; if show() still throws,
                        // a request error message is shown instead.
                        if (!isFinishing()) {
                            try {
                                dialog.show();
                            } catch (Exception e) {
                                showRequestError();
                            }
                        }

                    }

                    @Override
                    public void error(Response<GetPrice> response) {

                    }

                });

                String promo = "";
                if (Config.getInstance().getPromo() != null) {
                    promo = Config.getInstance().getPromo();
                }

                // The price request uses the same cities, addresses and promo as the order, but no
                // passengers, time or cost.
                OrderService.getService().price(
                        cityFrom.getId(),
                        cityTo.getId(),
                        tmpAddressFrom,
                        tmpAddressTo,
                        promo,
                        getToken(),
                        request
                );
            } else {
                // With a cost offered or the search checkbox unticked, the order goes out without
                // the confirmation dialog.
                createOrder();
            }
        }

    }

    /**
     * "from" sets the departure side and any other string sets the destination. Choosing a city
     * also clears that side's address, so an address picked for the previous city is never sent
     * with the new one.
     */
    private void setCityOrder(City city, String action) {

        // The label is the city_name format string filled with the city's name.
        String title = String.format(getString(R.string.city_name), city.getName());
        if (action.equals("from")) {
            cityFrom = city;
            textViewFromCity.setText(title);
            imageViewSelectFromCity.setImageDrawable(getResources().getDrawable(R.drawable.select_active));
            textViewAddressFrom.setText(getString(R.string.point_address));
            addressFrom = null;
        } else {
            cityTo = city;
            textViewToCity.setText(title);
            imageViewSelectToCity.setImageDrawable(getResources().getDrawable(R.drawable.select_active));
            textViewAddressTo.setText(getString(R.string.point_address));
            addressTo = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored; each block below checks its own request code, so at most
        // one runs per result.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_FROM_ADDRESS_SEARCH || requestCode == REQUEST_FROM_ADDRESS_MAP) {

                // Search and map both return the address under "address"; a null result keeps the
                // previous pick. The pick is stored in both Config and the field.
                AddressItem addressSelect = (AddressItem) data.getSerializableExtra("address");

                if (addressSelect != null) {
                    Config.getInstance().addressFrom = addressSelect;
                    addressFrom = addressSelect;
                    textViewAddressFrom.setText(addressSelect.getName());
                }
            }

            if (requestCode == REQUEST_TO_ADDRESS_SEARCH || requestCode == REQUEST_TO_ADDRESS_MAP) {

                AddressItem addressSelect = (AddressItem) data.getSerializableExtra("address");

                if (addressSelect != null) {
                    Config.getInstance().addressTo = addressSelect;
                    addressTo = addressSelect;
                    textViewAddressTo.setText(addressSelect.getName());
                }
            }

            // City results go through setCityOrder, which also resets that side's address.
            if (requestCode == REQUEST_FROM_CITY) {
                City city = (City) data.getSerializableExtra("city");
                if (city != null) {
                    setCityOrder(city, "from");
                }
            }

            if (requestCode == REQUEST_TO_CITY) {
                City city = (City) data.getSerializableExtra("city");
                if (city != null) {
                    setCityOrder(city, "to");
                }
            }

            /* Select count passengers*/
            if (requestCode == REQUEST_PASSENGERS) {
                // Defaults to 1 if the extra is missing; the label comes from the separate "name"
                // extra.
                Config.getInstance().passengers = data.getIntExtra("amount", 1);
                textViewCount.setText(data.getStringExtra("name"));
            }

            /* Select time*/
            if (requestCode == REQUEST_TIME) {
                String t = data.getStringExtra("time");
                textViewTime.setText("ds");
                // t must not be null, because length() is called on it. A non-empty time turns the
                // form into a route. An empty time stores "0" as the time and turns a taxi-search
                // form back into a one-off order; a form opened for a route stays a route.
                if (t.length() > 0) {
                    textViewTime.setText(t);
                    time = t;

                    /* если выбрали растрогнать тогда это маршрут */
                    isRoute = true;
                } else {
                    isRoute = !is_search_taxi;
                    textViewTime.setText(getString(R.string.order_form_time_default));
                    time = "0";
                }

            }

            /* Select Days*/
            if (requestCode == REQUEST_DAYS) {

                // The chosen days are read from Config.routeDays, which the days picker leaves
                // there.
                if (Config.getInstance().routeDays.size() > 0) {
                    textViewDays.setText(Config.getInstance().getRouteDaysString());

                    // A single entry with value -2 counts like no days: in search mode the form
                    // returns to a one-off order with the search options shown, and in route mode
                    // nothing changes. Any other selection makes it a route and hides the search
                    // options. Example: [-2] in search mode gives isRoute false with the checkbox
                    // ticked; [1, 3] gives isRoute true with it unticked.
                    if (Config.getInstance().routeDays.size() == 1 && Config.getInstance().routeDays.get(0).value.intValue() == -2) {
                        if (is_search_taxi) {
                            isRoute = false;
                            textViewDays.setText(getString(R.string.offter_route_time_default));
                            checkBoxSearchTaxi.setChecked(true);
                            relativeLayoutSearchTaxi.setVisibility(View.VISIBLE);
                            relativeLayoutWishes.setVisibility(View.VISIBLE);
                            relativeLayoutComment.setVisibility(View.VISIBLE);
                        }
                    } else {
                        checkBoxSearchTaxi.setChecked(false);
                        relativeLayoutSearchTaxi.setVisibility(View.GONE);
                        relativeLayoutWishes.setVisibility(View.GONE);
                        relativeLayoutComment.setVisibility(View.GONE);
                        isRoute = true;
                    }

                } else {
                    // An empty selection always returns to a one-off order with the search options
                    // shown, even when the screen opened in route mode.
                    isRoute = false;
                    textViewDays.setText(getString(R.string.offter_route_time_default));
                    checkBoxSearchTaxi.setChecked(true);
                    relativeLayoutSearchTaxi.setVisibility(View.VISIBLE);
                    relativeLayoutWishes.setVisibility(View.VISIBLE);
                    relativeLayoutComment.setVisibility(View.VISIBLE);
                }

            }

            /* Select Amount cost offter car */
            if (requestCode == REQUEST_COST) {

                // The picker must return a "cost" extra, because equals is called on it below.
                String costTitle = data.getStringExtra("cost");

                cost = costTitle;

                // Example: "300" is shown as "300 " plus the currency string; "-1" restores the
                // default label for the current mode.
                if (!costTitle.equals("-1")) {
                    textViewCost.setText(costTitle + " " + getString(R.string.rub));
                } else {
                    if (is_search_taxi) {
                        textViewCost.setText(getString(R.string.offter_route_cost_default));
                    } else {
                        textViewCost.setText(getString(R.string.offter_route_cost_car_default));
                    }
                }
            }

            /* Select Wishes */
            if (requestCode == REQUEST_WISHES) {
                // The icon and label depend only on whether Config.wishes has entries, not on how
                // many are checked.
                if (Config.getInstance().wishes.size() > 0) {
                    imageViewSelectWishes.setImageDrawable(getResources().getDrawable(R.drawable.select_active));
                    textViewWishes.setText(Config.getInstance().getWishesString());
                } else {
                    imageViewSelectWishes.setImageDrawable(getResources().getDrawable(R.drawable.seelct_no_active));
                    textViewWishes.setText(getString(R.string.no_wishes));
                }
            }

            /* Select comment */
            if (requestCode == REQUEST_COMMENT) {

                // An empty comment comes back with no intent. Stored in Config even when null,
                // which clears any earlier comment.
                String comment = data != null ? data.getStringExtra("comment") : null;
                Config.getInstance().comment = comment;

                // A null comment shows the "no comment" placeholder; any other string, including
                // an empty one, is shown as is.
                if (comment == null) {
                    textViewComment.setText(getString(R.string.no_comment));
                } else {
                    textViewComment.setText(comment);
                }
            }
        }
    }
}
