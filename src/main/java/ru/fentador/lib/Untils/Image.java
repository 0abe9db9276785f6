/*
 * Decodes bitmaps with little memory: the image's size is read first, and the image is then
 * sampled down before the real decode.
 */
package ru.fentador.lib.Untils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Bitmap helpers.
 */
public class Image {

    /**
     * Decodes the file scaled down by a power of two so that it is still at least reqWidth x
     * reqHeight; with either size 0 or less (a view not laid out yet) it decodes at full size.
     * Returns null when the file cannot be decoded.
     */
    public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
        // allocated. For a file that cannot be decoded they are -1, so the loop below never runs.
        BitmapFactory.decodeFile(path, options);

        int inSampleSize = 1;
        if (reqWidth > 0 && reqHeight > 0) {
            // Doubles while half the current size still covers the request. Example: a 4000x3000
            // file with a 1000x700 request goes to 2 (2000x1500), then 4 (1000x750), and stops
            // because 500x375 is too small, giving a 1000x750 bitmap.
            while (options.outWidth / (inSampleSize * 2) >= reqWidth
                    && options.outHeight / (inSampleSize * 2) >= reqHeight) {
                inSampleSize *= 2;
            }
        }

        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
