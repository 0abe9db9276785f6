/*
 * Wraps one ImageView. Each execute call first resets the view to the placeholder, then either
 * queues a load of the URL or cancels the view's pending load.
 */
package ru.fentador.lib;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import ru.fentador.R;

/**
 * Shows the image at a URL in an ImageView. The download and decoding run off the main thread in
 * Universal Image Loader, which Activity.onCreate configures; it also caches the image and drops a
 * late result for a view that has since been given another URL (recycled list rows). The view
 * shows the default user photo until the image arrives; a null URL leaves it there and drops a
 * download still pending for the view.
 */
public class DownloadImageTask {

    private final ImageView imageView;

    public DownloadImageTask(ImageView imageView) {
        this.imageView = imageView;
    }

    public void execute(String url) {
        // Set before the branch so the load and the null case both start from the placeholder.
        // Without it, a recycled row would go on showing the previous picture until the new one
        // arrives.
        imageView.setImageResource(R.drawable.user_avatar_default);
        if (url != null)
            ImageLoader.getInstance().displayImage(url, imageView);
        else
            ImageLoader.getInstance().cancelDisplayTask(imageView);
    }
}
