/*
 * Asks for a promo code and checks a non-empty entry with PromoCodeService using the user's token.
 * On success it shows the discount and returns the typed code as the "promo" extra with RESULT_OK.
 * Empty input returns RESULT_CANCELED.
 */
package ru.fentador;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import ru.fentador.api.CallbackResponse;
import ru.fentador.api.Response;
import ru.fentador.api.Result;
import ru.fentador.api.json.PromoCodes.GetCode;
import ru.fentador.api.services.PromoCodeService;
import ru.fentador.lib.Activity;

public class OrderPromoActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_promo);
        setActionBarTitle(getString(R.string.title_order_info));

        final EditText editTextPromo = (EditText) findViewById(R.id.editTextPromo);
        // showInput is called on the promo field as soon as the screen is built.
        showInput(editTextPromo);

        Button buttonSave = (Button)findViewById(R.id.buttonSave);
        final OrderPromoActivity activity = this;
        buttonSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A null or zero-length entry skips the network call and cancels straight away.
                if (editTextPromo.getText() != null && editTextPromo.getText().length() > 0) {
                    CallbackResponse<Response<GetCode>> request = new CallbackResponse<Response<GetCode>>();
                    request.setContext(activity);
                    request.setResult(new Result<Response<GetCode>>() {
                        @Override
                        public void success(Response<GetCode> response) {
                            // A discount of 10 shows the localized discount word followed by "
                            // 10%".
                            OrderPromoActivity.this.displaySadMessage(OrderPromoActivity.this.getString(R.string.discount) + " " + response.getData().getDiscount() + "%");

                            Intent intent = new Intent();
                            intent.putExtra("promo", editTextPromo.getText().toString());
                            // The caller reads the code from the "promo" extra.
                            OrderPromoActivity.this.setResult(RESULT_OK, intent);
                            OrderPromoActivity.this.finish();
                        }

                        // A rejected code does nothing here, so the screen stays open for another
                        // try.
                        @Override
                        public void error(Response<GetCode> response) {

                        }
                    });
                    // The callback's context is this activity, which the success handler finishes.
                    PromoCodeService.getService().getCode(getToken(), editTextPromo.getText().toString(), request);
                } else {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            }
        });
    }
}
