/*
 * Collects a phone number and asks LoginService to send an SMS code to it. When that succeeds, it
 * opens the SMS-code screen with the returned token. The button and the keyboard action both go
 * through auth(), which builds a CallbackResponse whose Result handles the reply. The token goes
 * into the Intent extra "token" and into setTokenSms, and the number is saved with setPhone; the
 * SMS screen reads both through getTokenSms and getPhone.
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

public class AuthPhoneActivity extends Activity {

    EditText phone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auth_phone_activity);

        Button authPhoneButtonNext = (Button)findViewById(R.id.authPhoneButtonNext);
        authPhoneButtonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                auth();
            }
        });

        phone = (EditText) findViewById(R.id.code_sms);
        phone.setImeActionLabel(getString(R.string.auth_phone_button_next), KeyEvent.KEYCODE_ENTER);
        // Any editor action triggers auth(), because actionId is not checked, and returning true
        // consumes the action.
        phone.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                auth();
                return true;
            }
        });

        showInput(phone);
    }

    void auth(){
        CallbackResponse<Response<Login>> request = new CallbackResponse<Response<Login>>();
        request.setContext(this);
        request.setResult(new ru.fentador.api.Result<Response<Login>>() {
            @Override
            public void success(Response<Login> response) {
                hideProgressDialog("authPhoneButtonNext");

                Intent intent = new Intent(AuthPhoneActivity.this, AuthPhoneSmsActivity.class);
                intent.putExtra("token", response.data.getToken());
                // The SMS screen reads the token from getTokenSms, not from the "token" extra.
                setTokenSms(response.data.getToken());
                startActivity(intent);
                // Finishing here takes this screen off the back stack; the SMS screen's back
                // button reopens it explicitly.
                finish();
            }

            @Override
            public void error(Response<Login> response) {

            }
        });

        if(phone.getText() != null){
            showProgressDialog();
            LoginService.getService().sms(phone.getText().toString(), request);
            // The number is saved whether or not the request later succeeds; the SMS screen shows
            // it in its title.
            setPhone(phone.getText().toString());
        }
    }

}
