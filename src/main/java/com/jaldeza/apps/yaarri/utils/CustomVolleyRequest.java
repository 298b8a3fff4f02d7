/*
 * Builds one shared instance lazily on the first getInstance call and keeps it for the rest of the
 * process. Its queue sends requests over HurlStack with the socket factory taken from
 * NetworkRequestClass. Its ImageLoader checks the memory cache before queuing a download.
 */
package com.jaldeza.apps.yaarri.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import javax.net.ssl.SSLSocketFactory;

/**
 * One Volley request queue and image loader (with a small in-memory bitmap cache) for the whole
 * app, used for NetworkImageView. Its https connections trust the bundled keystore R.raw.yaarri,
 * like NetworkRequestClass, so images served by the app's backend load.
 */
public class CustomVolleyRequest {

    private static CustomVolleyRequest customVolleyRequest;
    private final RequestQueue requestQueue;
    private final ImageLoader imageLoader;

    private CustomVolleyRequest(Context context) {
        // HurlStack gets no URL rewriter here, only the custom socket factory for https.
        requestQueue = Volley.newRequestQueue(context, new HurlStack(null, trustedSocketFactory(context)));
        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
            // An LruCache without a sizeOf override counts entries, so this holds up to 20 bitmaps
            // whatever their size and evicts the least recently used.
            private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(20);

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    /**
     * synchronized so that two first calls on different threads cannot build two queues.
     */
    public static synchronized CustomVolleyRequest getInstance(Context context) {
        if (customVolleyRequest == null) {
            // Only the application context is kept, so the singleton never holds an Activity
            // alive.
            customVolleyRequest = new CustomVolleyRequest(context.getApplicationContext());
        }
        return customVolleyRequest;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    /** The socket factory NetworkRequestClass builds: it trusts only the BKS keystore R.raw.yaarri. */
    private static SSLSocketFactory trustedSocketFactory(Context context) {
        return new NetworkRequestClass(null, context).newSslSocketFactory();
    }
}
