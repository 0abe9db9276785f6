/*
 * Shows the price of the car order found by the stored core order id, refreshes it every 10
 * seconds, and lets the driver edit the cost or settle by account or cash. orderCar holds the
 * latest result; the payment buttons and the edit-cost link do nothing until it is set. A
 * successful payment, or a refresh that returns no order, stops the refresh and navigates on.
 * Account payment leads to PaymentAccountCodeActivity, and the other two cases to PayActivity with
 * the order's hash, id and route flag when known.
 */
package ru.fentador.car;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import ru.fentador.R;
import ru.fentador.api.CallbackResponse;
import ru.fentador.api.Response;
import ru.fentador.api.json.Empty;
import ru.fentador.api.json.Order.OrderCar;
import ru.fentador.api.json.Order.Payment;
import ru.fentador.api.services.OrderService;
import ru.fentador.api.services.OrdersCarsService;
import ru.fentador.lib.Activity;
import ru.fentador.lib.Config;

public class CompleteActivity extends Activity {

    Activity activity;
    /**
     * Latest order from update; null before the first response, and a null response ends this
     * screen.
     */
    OrderCar orderCar;
    Dialog dialog;
    TextView textViewPriceLeft;
    TextView textViewPriceRight;
    TextView textViewDialogPriceLeft;
    TextView textViewDialogPriceRight;

    /**
     * Lets only the first successful update hide the progress dialog; reset after a cost edit so
     * the next update hides that edit's progress dialog.
     */
    boolean isHideProgressDialog = false;

    private ScheduledExecutorService scheduleTaskExecutor;

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_complete);

        hiddenActionBarBack();
        setActionBarTitle(getString(R.string.order_title_cancel));

        activity = this;
        // Clears the shared searchCar value in Config when this screen opens.
        Config.getInstance().searchCar = null;
        textViewPriceLeft = (TextView) findViewById(R.id.textViewPriceLeft);
        textViewPriceRight = (TextView) findViewById(R.id.textViewPriceRight);

        Button buttonPaymentAccount = (Button) findViewById(R.id.buttonPaymentAccount);
        buttonPaymentAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            if (orderCar != null) {
                showProgressDialog();
                CallbackResponse<Response<ru.fentador.api.json.Result>> request = new CallbackResponse<Response<ru.fentador.api.json.Result>>();
                request.setContext(activity);
                request.setResult(new ru.fentador.api.Result<Response<ru.fentador.api.json.Result>>() {
                @Override
                public void success(Response<ru.fentador.api.json.Result> response) {
                    hideProgressDialog();
                    // The periodic update is stopped before leaving so it cannot navigate a second
                    // time.
                    cancelTimeOut();
                    Intent intent = new Intent(CompleteActivity.this, PaymentAccountCodeActivity.class);
                    startActivity(intent);
                    finish();
                }
                @Override
                public void error(Response<ru.fentador.api.json.Result> response) {

                }
                });
                OrdersCarsService.getService().paymentAccount(orderCar.getHash(), getToken(), request);
            }

            }
        });
        Button buttonPaymentCash = (Button) findViewById(R.id.buttonPaymentCash);
        buttonPaymentCash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (orderCar != null) {
                    showProgressDialog();
                    CallbackResponse<Response<Payment>> request = new CallbackResponse<Response<Payment>>();
                    request.setContext(activity);
                    request.setResult(new ru.fentador.api.Result<Response<Payment>>() {
                        @Override
                        public void success(Response<Payment> response) {
                            hideProgressDialog();
                            cancelTimeOut();

                            // Records the order as completed before the core order id is replaced.
                            addCompleteOrderId(orderCar.getId());

                            // The server may return a new core order id with its car status;
                            // without one the stored id is cleared.
                            if (response.getData() != null && response.getData().getCoreOrderId() != null) {
                                setCoreOrderId(response.getData().getCoreOrderId());
                                setCoreOrderStatus(response.getData().getCarStatus());
                            } else {
                                setCoreOrderId(null);
                            }

                            Intent intent = new Intent(CompleteActivity.this, PayActivity.class);
                            intent.putExtra("order_hash", orderCar.getHash());
                            intent.putExtra("order_id", orderCar.getId());
                            intent.putExtra("is_route", orderCar.isRoute());
                            startActivity(intent);
                            finish();
                        }
                        @Override
                        public void error(Response<Payment> response) {

                        }
                    });
                    OrdersCarsService.getService().paymentCash(orderCar.getHash(), getToken(), request);
                }

            }
        });
        dialog = new Dialog(this, R.style.DialogCarOrder);
        dialog.setContentView(R.layout.dialog_edit_cost);
        // The cost dialog can only be closed by its own buttons.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        textViewDialogPriceLeft = (TextView) dialog.findViewById(R.id.textViewDialogPriceLeft);
        textViewDialogPriceRight = (TextView) dialog.findViewById(R.id.textViewDialogPriceRight);
        final EditText editText = (EditText) dialog.findViewById(R.id.editText);
        Button buttonDialogEdit = (Button) dialog.findViewById(R.id.buttonDialogEdit);
        buttonDialogEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgressDialog();
                CallbackResponse<Response<Empty>> request = new CallbackResponse<Response<Empty>>();
                request.setContext(activity);
                request.setResult(new ru.fentador.api.Result<Response<Empty>>() {
                    @Override
                    public void success(Response<Empty> response) {
                        // The progress dialog from this edit stays up until update's success hides
                        // it.
                        isHideProgressDialog = false;
                        update();
                        dialog.hide();
                    }

                    @Override
                    public void error(Response<Empty> response) {

                    }
                });
                // Sends the typed text as entered, with the current order's hash.
                OrdersCarsService.getService().editCost(editText.getText().toString(), orderCar.getHash(), getToken(), request);
            }
        });
        Button buttonDialogCancel = (Button) dialog.findViewById(R.id.buttonDialogCancel);
        buttonDialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.hide();
            }
        });

        TextView textViewEditCost = (TextView) findViewById(R.id.textViewEditCost);
        textViewEditCost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (orderCar != null) {
                    // Fills the dialog with the current price range before it is shown.
                    textViewDialogPriceLeft.setText(orderCar.getPriceLeft());
                    textViewDialogPriceRight.setText(orderCar.getPriceRight());
                    dialog.show();
                }
            }
        });

        // update runs here and again from the executor at delay 0, so two requests go out at
        // start; later runs follow every 10 seconds on the UI thread.
        showProgressDialog();
        update();
        scheduleTaskExecutor = Executors.newScheduledThreadPool(1);
        scheduleTaskExecutor.scheduleAtFixedRate(
                new Runnable() {
                    public void run() {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                update();
                            }
                        });

                    }
                }, 0, 10, TimeUnit.SECONDS);
    }

    /**
     * Fetches the order for the stored core order id and either refreshes the price labels or,
     * when the server returns no order, stops refreshing and opens PayActivity.
     */
    private void update() {
        CallbackResponse<Response<OrderCar>> request = new CallbackResponse<Response<OrderCar>>();
        request.setContext(this);
        request.setResult(new ru.fentador.api.Result<Response<OrderCar>>() {
            @Override
            public void success(Response<OrderCar> response) {
                if (!isHideProgressDialog){
                    hideProgressDialog();
                    isHideProgressDialog = true;
                }

                // The previous order is kept so that a null result can still pass its hash, id and
                // route flag.
                OrderCar lastOrderCar = orderCar;
                orderCar = response.getData();
                if (orderCar != null) {
                    textViewPriceLeft.setText(orderCar.getPriceLeft());
                    textViewPriceRight.setText(orderCar.getPriceRight());
                } else {
                    cancelTimeOut();
                    Intent intent = new Intent(CompleteActivity.this, PayActivity.class);

                    // If no order was ever loaded, PayActivity starts without these extras.
                    if (lastOrderCar != null) {
                        intent.putExtra("order_hash", lastOrderCar.getHash());
                        intent.putExtra("order_id", lastOrderCar.getId());
                        intent.putExtra("is_route", lastOrderCar.isRoute());
                    }

                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void error(Response<OrderCar> response) {

            }
        });
        OrderService.getService().getOrderCar(getCoreOrderId(), getToken(), request);
    }

    /**
     * Stops the periodic update; called before every navigation away from this screen and at
     * destroy.
     */
    public void cancelTimeOut (){
        scheduleTaskExecutor.shutdownNow();
        scheduleTaskExecutor.shutdown();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ensures the executor stops even when the screen closes without navigating.
        cancelTimeOut();
    }
}
