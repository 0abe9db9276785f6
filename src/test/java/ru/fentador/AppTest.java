/*
 * Base that every test class extends. Before each test it starts a new replacement backend on port
 * 0 and points the app's API and geo properties at it. It also clears the cached token and
 * rebuilds the Config singleton so nothing carries over. Tests sign a user in, start screens
 * through start or next, which record their controllers, and advance them with waitFor, which
 * idles the main looper while background requests run. After each test, every recorded screen's
 * pollers are stopped and the screen is torn down. Pending AsyncTasks are drained, the backend is
 * stopped, and the properties and locale are restored.
 */
package ru.fentador;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.function.BooleanSupplier;

import ru.fentador.lib.Config;
import ru.fentador.stub.Backend;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the replacement backend on a free loopback port, the app pointed at it,
 * and the process-wide state the app keeps in statics reset between tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /** The outside geocoders and address search, answered by the replacement too. */
    private static final String[] GEO_SETTINGS = {"ru.fentador.geocoder.yandex", "ru.fentador.geocoder.google", "ru.fentador.address_search"};

    /**
     * A new backend for each test; the system properties are pointed at its url().
     */
    protected Backend backend;
    /**
     * Every screen started through start is recorded here, so stopBackend can tear each one down.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    /** The locale picks the map (Config.getMap: Yandex for the country ru, else Google); a test may change it. */
    private final Locale locale = Locale.getDefault();

    @Before
    public void startBackend() throws Exception {
        // Port 0 lets the system choose a free port, so runs do not clash over a fixed one.
        backend = Backend.start(0);
        // Set before any screen starts, since the app's requests go wherever these properties
        // point.
        System.setProperty("ru.fentador.api", backend.url());
        for (String setting : GEO_SETTINGS)
            System.setProperty(setting, backend.url());
        // Clears the static token left by an earlier test; the field is static, so the instance
        // argument is null.
        token().set(null, null);
        // Swaps the Config singleton for a new instance made through its private constructor, so
        // no choice made in one test survives into the next.
        Field instance = Config.class.getDeclaredField("ourInstance");
        instance.setAccessible(true);
        Constructor<Config> config = Config.class.getDeclaredConstructor();
        config.setAccessible(true);
        instance.set(null, config.newInstance());
    }

    @After
    public void stopBackend() {
        // The screens' pollers stop here (their executors and timers, and what pausing stops), else
        // they would run on into the next test with this test's token and city.
        for (ActivityController<?> screen : screens)
            try {
                // Walks the activity's class and all its superclasses, since pollers may be fields
                // declared in a base screen class. Static fields are skipped because they hold no
                // per-screen value.
                for (Class<?> type = screen.get().getClass(); type != null; type = type.getSuperclass())
                    for (Field field : type.getDeclaredFields()) {
                        if (Modifier.isStatic(field.getModifiers()))
                            continue;
                        field.setAccessible(true);
                        // shutdownNow interrupts running tasks and drops queued ones, and
                        // Timer.cancel stops all future runs, so nothing fires after the backend
                        // is gone.
                        Object value = field.get(screen.get());
                        if (value instanceof ExecutorService)
                            ((ExecutorService) value).shutdownNow();
                        else if (value instanceof Timer)
                            ((Timer) value).cancel();
                    }
                // A RuntimeException from one screen's teardown is caught below, so the loop still
                // goes on to the remaining screens.
                screen.pause().stop().destroy();
            } catch (RuntimeException | IllegalAccessException ignored) {
            }
        // Their location lookups (AsyncTasks, one after another) end here too, not in the next test.
        CountDownLatch lookups = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs tasks one at a time in order, so this countdown runs only after
        // every lookup queued before it has finished. waitFor keeps idling the main looper so
        // their results can be delivered.
        AsyncTask.SERIAL_EXECUTOR.execute(lookups::countDown);
        waitFor("the screens' location lookups", () -> lookups.getCount() == 0);
        // Stopped only after the lookups, which may still be sending requests to it.
        backend.stop();
        // Restores the locale captured when this instance was built, undoing a test that changed
        // it.
        Locale.setDefault(locale);
        System.clearProperty("ru.fentador.api");
        for (String setting : GEO_SETTINGS)
            System.clearProperty(setting);
    }

    protected Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The app's own preferences file. */
    protected SharedPreferences prefs() {
        // The same file name and mode the app reads and writes, so values set here are what the
        // screens see.
        return context().getSharedPreferences("setting", Context.MODE_PRIVATE);
    }

    /** A GPS fix at this point, taken now. */
    protected static Location fix(double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        // An accuracy of 10 m and a timestamp of now make the fix count as fresh and precise
        // against ordinary thresholds.
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        return fix;
    }

    /** The app's process-wide token cache. */
    private static Field token() throws NoSuchFieldException {
        // The token cache is a private static field of the app's Activity base class, reached
        // through reflection.
        Field token = ru.fentador.lib.Activity.class.getDeclaredField("_token");
        token.setAccessible(true);
        return token;
    }

    /** A user of the replacement, signed in on this device as the app stores (and caches) a session. */
    protected Backend.User signedIn(String phone) {
        Backend.User user = backend.user(phone);
        // commit writes synchronously, so the session is in place before the caller starts any
        // screen.
        prefs().edit().putString("token", backend.signIn(user)).putString("phone", phone).commit();
        try {
            // Puts the same token in the static cache as well, matching what the app holds after a
            // real sign-in.
            token().set(null, user.token);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return user;
    }

    /** Makes a seed city the user's home city, on the server and on the device. */
    protected JsonObject homeCity(Backend.User user, int index) {
        // The index picks from the backend's seed cities. The city's JSON is stored under "city",
        // the key where the app caches a City.
        JsonObject city = backend.seed("cities").get(index);
        // The server side is set directly on the backend's user record, without any request.
        user.cityId = city.get("id").getAsString();
        prefs().edit().putString("city", city.toString()).commit();
        return city;
    }

    /** Runs the main looper, while the app's requests go on in the background, until the condition holds (15 s, past a 10 s poll). */
    protected void waitFor(String what, BooleanSupplier condition) {
        // A fixed 15 s budget. Each round idles the main looper, checks the condition, then sleeps
        // 20 ms so background threads can make progress.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and keeps looping until the deadline.
                Thread.currentThread().interrupt();
            }
        }
        // fail throws an AssertionError, which ends the test with this message.
        fail("timed out waiting for " + what);
    }

    /** The next activity the app started, or null. */
    protected Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits for the app to start an activity of this class and returns its intent. */
    protected Intent waitStarted(Class<?> activity) {
        Intent[] started = new Intent[1];
        waitFor(activity.getSimpleName(), () -> {
            Intent intent = nextStarted();
            // Drains started intents until one for the wanted class turns up. Intents for other
            // screens are consumed on the way, so a later waitStarted cannot find them.
            while (intent != null && (intent.getComponent() == null
                    || !intent.getComponent().getClassName().equals(activity.getName())))
                intent = nextStarted();
            // The one-element array lets the lambda pass the match out, since a captured local
            // must be effectively final.
            started[0] = intent;
            return intent != null;
        });
        return started[0];
    }

    protected <T extends android.app.Activity> T start(Class<T> activity, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(activity, intent);
        screens.add(screen);
        // setup runs create, start, postCreate, resume and visible, so the returned screen is
        // ready for clicks.
        return screen.setup().get();
    }

    /** Pauses a started screen and resumes it, as leaving it and coming back does. */
    protected void pauseAndResume(android.app.Activity activity) {
        // Matched by identity against the recorded controllers; an activity not started through
        // start is ignored.
        for (ActivityController<?> screen : screens)
            if (screen.get() == activity)
                screen.pause().resume();
    }

    /** Leaves a started screen for good, as back or the system does: it is paused, stopped and destroyed. */
    protected void destroy(android.app.Activity activity) {
        // The controller stays in the list, so stopBackend tears it down again, and its catch
        // covers a RuntimeException from that second call.
        for (ActivityController<?> screen : screens)
            if (screen.get() == activity)
                screen.pause().stop().destroy();
    }

    protected <T extends android.app.Activity> T start(Class<T> activity) {
        // A plain explicit intent with no extras.
        return start(activity, new Intent(context(), activity));
    }

    /** Waits for the app to start the screen, then starts it. */
    protected <T extends android.app.Activity> T next(Class<T> activity) {
        // The intent the app built is reused, so its extras reach the new screen.
        return start(activity, waitStarted(activity));
    }

    protected static void click(View view) {
        // performClick runs the click listener synchronously; work that the listener posts or
        // sends to the backend still needs waitFor.
        view.performClick();
    }

    protected static String text(View view) {
        // The cast limits this to TextView and its subclasses, such as EditText and Button.
        return ((TextView) view).getText().toString();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Plays another party: a form POST to the replacement, as the app sends them; returns the envelope. */
    protected JsonObject post(String path, String... fields) throws Exception {
        StringBuilder body = new StringBuilder();
        // Fields are taken in name/value pairs, and the i + 1 bound drops an odd trailing name.
        // Example: ("a", "1", "b", "x y") gives a=1&b=x+y.
        for (int i = 0; i + 1 < fields.length; i += 2)
            body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(fields[i], "UTF-8"))
                    .append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.url() + path).openConnection();
        // Enabling output makes HttpURLConnection send a POST instead of its default GET.
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws IOException for an error status, so a failing call fails the test.
        try (InputStream in = connection.getInputStream()) {
            // The reply must be a JSON object; for anything else, getAsJsonObject throws
            // IllegalStateException.
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }
}
