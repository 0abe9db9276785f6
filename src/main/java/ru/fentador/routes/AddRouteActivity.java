/*
 * Supplies the layout, title and button label for the shared form. On save it sends a car route
 * with the form's cities, addresses, passengers, time, cost and selected days. Once the server
 * accepts the route, it shows a message and returns to the user's route list.
 */
package ru.fentador.routes;

import android.content.Intent;

import ru.fentador.MyRoutesActivity;
import ru.fentador.R;
import ru.fentador.api.CallbackResponse;
import ru.fentador.api.Response;
import ru.fentador.api.json.Model;
import ru.fentador.api.json.Order.Route;
import ru.fentador.api.services.ApiService;
import ru.fentador.lib.Config;
import ru.fentador.lib.adapters.CheckBoxItem;

public class AddRouteActivity extends FormActivity {

    @Override
    void init() {
        setContentView(R.layout.add_route);
    }

    @Override
    public void initAfter() {
        setActionBarTitle(getString(R.string.offter_route_car_save));
        buttonOrder.setText(getString(R.string.next));
    }

    @Override
    void save() {
        String days = "";
        if (Config.getInstance().routeDays.size() > 0) {
            for (CheckBoxItem checkBoxItem : Config.getInstance().routeDays) {
                if (checkBoxItem.isChecked) {
                    days += "," + checkBoxItem.value;
                }
            }
        }

        // The activity is the callback context; success hides the progress dialog that is shown
        // just before the request.
        CallbackResponse<Response<Model>> request = new CallbackResponse<Response<Model>>();
        request.setContext(this);
        request.setResult(new ru.fentador.api.Result<Response<Model>>() {
            @Override
            public void success(Response<Model> response) {
                hideProgressDialog();
                displaySadMessage(getString(R.string.offter_route_true));
                Intent intent = new Intent(AddRouteActivity.this, MyRoutesActivity.class);
                // CLEAR_TOP drops any activities above an existing MyRoutesActivity in the back
                // stack, and finish removes this one too, so back does not return to the form.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }

            @Override
            public void error(Response<Model> response) {

            }
        });

        // A missing address is sent as null, while cityFrom and cityTo are used without a check
        // and must already be set when save runs.
        String addressFromName = null;
        if (addressFrom != null) {
            addressFromName = addressFrom.getAddressFull();
        }

        String addressToName = null;
        if (addressTo != null) {
            addressToName = addressTo.getAddressFull();
        }

        showProgressDialog();
        // Type and passenger count go as strings, and the cost is the field's raw text, so an
        // empty field sends an empty string.
        ApiService.getUsersRoutes().add("" + Route.TYPE_CAR, cityFrom.getId(), cityTo.getId(), addressFromName, addressToName,
                "" + passengers, time, editTextCost.getText().toString(),
                Config.getInstance().getRouteDaysStringValues(), getToken(), request);
    }
}
