/*
 * Checks the SMS code by sending the token saved by the phone screen, plus the entered code, to
 * LoginService.auth. On success it opens MainActivity, stores the session token and stores the
 * city when one is returned. The title shows the number saved earlier through getPhone. The back
 * button clears that number and reopens the phone-entry screen. The keyboard action and the next
 * button both call auth().
 */
package ru.fentador;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import ru.fentador.api.CallbackResponse;
import ru.fentador.api.Response;
import ru.fentador.api.json.Login;
import ru.fentador.api.services.LoginService;
import ru.fentador.lib.Activity;

public class AuthPhoneSmsActivity extends Activity {

    EditText code;
    Activity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auth_phone_sms_activity);

        Button authPhoneSmsButtonNext = (Button)findViewById(R.id.authPhoneSmsButtonNext);

        code = (EditText) findViewById(R.id.code_sms);
        code.setImeActionLabel(getString(R.string.auth_phone_button_next), KeyEvent.KEYCODE_ENTER);
        code.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                auth();
                return true;
            }
        });

        showInput(code);

        // Kept so that auth() hands this activity to the request as its context.
        activity = this;

        TextView textViewTitle = (TextView)findViewById(R.id.textViewName);
        textViewTitle.setText(String.format(getString(R.string.auth_phone_sms_title), getPhone()));

        authPhoneSmsButtonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                auth();
            }
        });

        Button buttonBack = (Button) findViewById(R.id.button21);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the saved number before returning means the phone screen's next auth()
                // stores a fresh one.
                setPhone(null);
                Intent intent = new Intent(AuthPhoneSmsActivity.this, AuthPhoneActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    void auth(){
        CallbackResponse<Response<Login>> request = new CallbackResponse<Response<Login>>();
        request.setContext(activity);
        request.setResult(new ru.fentador.api.Result<Response<Login>>() {
            @Override
            public void success(Response<Login> response) {

                Intent intent = new Intent(AuthPhoneSmsActivity.this, MainActivity.class);
                // CLEAR_TOP makes an existing MainActivity in the task come forward, with the
                // activities above it removed, instead of a second copy being stacked.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();

                // startActivity and finish only schedule the switch, so the token, city and dialog
                // lines below still run in this callback.
                setToken(response.getData().getToken());

                // The city is optional in the reply; if it is missing, the city stored earlier is
                // kept.
                if (response.getData().getCity() != null)
                    setCity(response.getData().getCity());

                hideProgressDialog();
            }

            @Override
            public void error(Response<Login> response) {

            }
        });

        if (code.getText() != null) {
            showProgressDialog();
            // Uses the SMS token that the phone screen stored with setTokenSms, together with the
            // code exactly as typed.
            LoginService.getService().auth(getTokenSms(), code.getText().toString(), request);
        }

    }

}
