/*
 * Checks the home screen's driver-mode button against the car profile held on the Backend's user.
 * With the model and number emptied, the button opens the settings with action "car" and a toast.
 * Saving a car there leads to the driver map and makes the profile complete. A second tap on the
 * same start screen then goes to the map directly.
 */
package ru.fentador.car;

import android.widget.RatingBar;

import org.junit.Test;

import ru.fentador.R;
import ru.fentador.SettingActivity;
import ru.fentador.StartActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The driver-mode gate on the home screen. */
public class DriverModeTest extends DriverTest {

    /**
     * Without a car profile the driver-mode button opens the settings (action "car"); saving the car
     * there opens the driver map; with the profile complete the button opens the map at once.
     */
    @Test
    public void incompleteCarOpensSettingsCompleteOpensTheMap() {
        // With an empty model and number the profile is incomplete, which the final isSettingCar
        // check turns around after the save.
        driver.carModel = "";
        driver.carNumber = "";
        StartActivity start = start(StartActivity.class);
        click(start.findViewById(R.id.linerLayoutCar));
        SettingActivity setting = next(SettingActivity.class);
        assertEquals("car", setting.getIntent().getStringExtra("action"));
        assertEquals(start.getString(R.string.start_is_setting), toast());
        // The rating bar becoming an indicator marks the settings as loaded, so the car fields are
        // typed only after that.
        waitFor("the settings", () -> ((RatingBar) setting.findViewById(R.id.ratingBar)).isIndicator());

        type(setting.findViewById(R.id.editTextCarModel), "Лада");
        type(setting.findViewById(R.id.editTextCarNumber), "А123ВС");
        click(setting.findViewById(R.id.buttonSave));
        waitStarted(MapActivity.class);
        // The save reached the Backend's user object, not just the screen.
        assertTrue(driver.isSettingCar());

        // The same start screen is used again, now with a complete profile.
        click(start.findViewById(R.id.linerLayoutCar));
        waitStarted(MapActivity.class);
    }
}
