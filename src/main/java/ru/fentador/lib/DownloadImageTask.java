package ru.fentador.lib;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Shows the image at a URL in an ImageView. The download and decoding run off the main thread in
 * Universal Image Loader, which Activity.onCreate configures; it also caches the image and drops a
 * late result for a view that has since been given another URL (recycled list rows). A null URL
 * leaves the view as it is.
 */
public class DownloadImageTask {

    private final ImageView imageView;

    public DownloadImageTask(ImageView imageView) {
        this.imageView = imageView;
    }

    public void execute(String url) {
        if (url != null)
            ImageLoader.getInstance().displayImage(url, imageView);
    }
}
