/*
 * Checks where MainActivity sends the app for each account state, then the phone-then-SMS sign-in
 * against the Backend. With no session the app goes to phone entry. With a session but no home
 * city it goes to the city screen with a location error. With a home city it goes to the start
 * screen. The second test signs in as another number over an existing session and checks that the
 * new token reaches both the preferences and the SMS screen.
 */
package ru.fentador;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import ru.fentador.stub.Backend;

import static org.junit.Assert.assertEquals;

/** Start and resume, and sign in by phone and SMS code. */
public class SignInTest extends AppTest {

    @Test
    public void startRoutesByAccountState() {
        start(MainActivity.class);
        waitStarted(AuthPhoneActivity.class);

        Backend.User user = signedIn("79000000001");
        start(MainActivity.class);
        waitStarted(CityActivity.class);
        // The city screen is reached together with the location-error toast.
        assertEquals(context().getString(R.string.error_location), ShadowToast.getTextOfLatestToast());

        homeCity(user, 1);
        start(MainActivity.class);
        waitStarted(StartActivity.class);
    }

    /** Signing in again (here over another account's session) replaces the session the screens use. */
    @Test
    public void signInByPhoneAndSmsCode() {
        signedIn("79000000001");
        AuthPhoneActivity phone = start(AuthPhoneActivity.class);
        ((EditText) phone.findViewById(R.id.code_sms)).setText("+7 900 000-00-02");
        phone.findViewById(R.id.authPhoneButtonNext).performClick();
        // waitStarted only confirms that the app asked for the SMS screen; the screen is started
        // below so the test can drive it.
        waitStarted(AuthPhoneSmsActivity.class);

        AuthPhoneSmsActivity sms = start(AuthPhoneSmsActivity.class);
        EditText code = sms.findViewById(R.id.code_sms);
        code.setText("wrong");
        sms.findViewById(R.id.authPhoneSmsButtonNext).performClick();
        // The server's refusal of a wrong code shows up as a toast, and the screen stays on the
        // SMS step.
        waitFor("the server's message", () -> "Неверный код из SMS".equals(ShadowToast.getTextOfLatestToast()));

        // The valid code is read from backend.accounts for that number.
        code.setText(backend.accounts.smsCode("79000000002"));
        sms.findViewById(R.id.authPhoneSmsButtonNext).performClick();
        waitStarted(MainActivity.class);
        // The token is stored after the switch to MainActivity, so it is polled instead of
        // asserted at once.
        waitFor("the session token", () -> backend.user("79000000002").token.equals(prefs().getString("token", null)));
        assertEquals(backend.user("79000000002").token, sms.getToken());
    }
}
