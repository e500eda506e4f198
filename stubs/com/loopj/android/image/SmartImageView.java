/*
 * Stand-in for com.loopj.android.image.SmartImageView, which no registry these machines reach
 * serves: an ImageView that shows a fallback picture at once and the picture at a URL once it
 * has been fetched in the background. Only the members that the app calls.
 */
package com.loopj.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class SmartImageView extends ImageView {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** The URL last asked for; a reused view drops pictures of earlier URLs that arrive late. */
    private String currentUrl;

    public SmartImageView(Context context) {
        super(context);
    }

    public SmartImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmartImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setImageUrl(final String url, Integer fallbackResource) {
        currentUrl = url;
        // Shown at once, unlike the real view, which shows it only on failure.
        if (fallbackResource != null) {
            setImageResource(fallbackResource);
        }
        Thread fetch = new Thread(new Runnable() {
            public void run() {
                final Bitmap bitmap = fetch(url);
                if (bitmap == null) {
                    return;
                }
                MAIN.post(new Runnable() {
                    public void run() {
                        if (url.equals(currentUrl)) {
                            setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
        fetch.setDaemon(true);
        fetch.start();
    }

    /**
     * No cache here, unlike the real view.
     */
    private static Bitmap fetch(String url) {
        try (InputStream in = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }
}
