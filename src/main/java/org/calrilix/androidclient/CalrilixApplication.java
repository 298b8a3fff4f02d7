/*
 * At process start it works out the backend host, builds one SSL socket factory and gives it to
 * the downloaders of both image libraries. Every connection either library opens passes through
 * trust(), which swaps in that factory only for https connections to the backend host and leaves
 * other hosts on the system trust. backendHost is static and set in onCreate, before either
 * library is initialised, because trust() compares each URL against it. getConfig is a static
 * helper that reads the chat settings fresh on each call.
 */
package org.calrilix.androidclient;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.jaldeza.apps.yaarri.utils.NetworkRequestClass;
import com.jaldeza.apps.yaarri.utils.MyUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.UrlConnectionDownloader;

import org.calrilix.androidclient.data.CalrilixConfiguration;

import java.io.IOException;
import java.net.HttpURLConnection;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * The application (named in the manifest). At start it sets up the two image libraries the screens
 * use, Universal Image Loader and Picasso. Pictures come from the app's backend over https, so
 * connections to the backend's host trust the bundled keystore R.raw.yaarri, like
 * NetworkRequestClass; other hosts (social profile pictures) keep the system trust.
 */
public class CalrilixApplication extends Application {

    /** The backend's host name, from MyUtils.BASE_URL ("host:port/path/"). */
    private static String backendHost;

    @Override
    public void onCreate() {
        super.onCreate();
        // The scheme is prepended so Uri can find the host; for "host:port/path/" getHost returns
        // "host" without the port.
        backendHost = Uri.parse("https://" + MyUtils.BASE_URL).getHost();
        // Built once and shared by both libraries; when it is null, trust() changes nothing.
        SSLSocketFactory trusted = trustedSocketFactory(this);
        initImageLoader(trusted);
        initPicasso(trusted);
    }

    /**
     * The chat settings as they are stored now.
     */
    public static CalrilixConfiguration getConfig(Context ctx) {
        // A new object on every call, so it reflects the preferences as they are at that moment.
        return new CalrilixConfiguration(PreferenceManager.getDefaultSharedPreferences(ctx));
    }

    private void initImageLoader(final SSLSocketFactory trusted) {
        // RGB_565 stores 2 bytes a pixel instead of 4 for ARGB_8888, at the cost of alpha.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(options)
                .imageDownloader(new BaseImageDownloader(this) {
                    @Override
                    protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
                        // Every connection the loader opens passes through trust() before it is
                        // used.
                        HttpURLConnection connection = super.createConnection(url, extra);
                        trust(connection, trusted);
                        return connection;
                    }
                })
                .build();
        // The loader is a process-wide singleton: a second application instance in the same process
        // (as in tests) replaces the first one's set-up.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
        ImageLoader.getInstance().init(config);
    }

    private void initPicasso(final SSLSocketFactory trusted) {
        // Its UrlConnectionDownloader subclass makes Picasso's connections go through the same
        // trust() check.
        Picasso picasso = new Picasso.Builder(this)
                .downloader(new UrlConnectionDownloader(this) {
                    @Override
                    protected HttpURLConnection openConnection(Uri path) throws IOException {
                        HttpURLConnection connection = super.openConnection(path);
                        trust(connection, trusted);
                        return connection;
                    }
                })
                .build();
        try {
            // Once set, Picasso.with(context), as used by the chat rows, returns this instance.
            Picasso.setSingletonInstance(picasso);
        } catch (IllegalStateException alreadySet) {
            // Picasso.with() was already used in this process; that instance stays.
        }
    }

    private static void trust(HttpURLConnection connection, SSLSocketFactory trusted) {
        // A null factory, a plain http connection or another host leaves the connection as it is;
        // the host comparison ignores case and port.
        if (trusted != null && connection instanceof HttpsURLConnection
                && connection.getURL().getHost().equalsIgnoreCase(backendHost)) {
            ((HttpsURLConnection) connection).setSSLSocketFactory(trusted);
        }
    }

    /** The socket factory NetworkRequestClass builds: it trusts only the BKS keystore R.raw.yaarri. */
    private static SSLSocketFactory trustedSocketFactory(Context context) {
        // NetworkRequestClass is made with a null first argument here only to obtain its socket
        // factory.
        return new NetworkRequestClass(null, context).newSslSocketFactory();
    }
}
