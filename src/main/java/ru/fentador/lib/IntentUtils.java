/*
 * Static builders for the image pick-and-crop flow. A caller checks isCropAvailable before sending
 * a crop intent, because that action may have no handler on the device.
 */
package ru.fentador.lib;

import android.content.Context;
import android.content.Intent;

/**
 * Intents for picking and cropping an image.
 */
public class IntentUtils {

    /**
     * Asks for any image; the result's data is the image's URI.
     */
    public static Intent pickImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        return intent;
    }

    /**
     * True when some installed activity handles the camera crop action for images.
     */
    public static boolean isCropAvailable(Context context) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setType("image/*");
        // queryIntentActivities with flags 0 lists every matching activity. An empty list means
        // starting the crop intent would throw ActivityNotFoundException.
        return context.getPackageManager().queryIntentActivities(intent, 0).size() > 0;
    }
}
