/*
 * Sends HTTP requests through Volley and reports each outcome to a VolleyResponse receiver,
 * optionally covering the screen with a non-cancelable overlay Dialog and a ProgressBarHandler
 * until the reply arrives. The public request methods follow mostly the same order: set the dialog
 * message, show the overlay if asked, get a shared queue from queue(), build a request whose
 * callbacks call onResult and then dismiss the overlay, set a 120-second timeout, and enqueue it.
 * JSON POSTs use a queue whose TLS trust comes from the bundled keystore via newSslSocketFactory,
 * and the other methods use a default queue. The two string-based methods also show an alert for
 * timeout and no-connection errors.
 */
package com.jaldeza.apps.yaarri.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;
import com.jaldeza.apps.yaarri.R;

import java.io.InputStream;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each request method adds to one of two shared RequestQueues and copies resultContext into
 * listener. Success is reported with the caller's request code and the response text; failure is
 * reported with "-111" and the error's toString().
 */
public class NetworkRequestClass {

    /**
     * Set to resultContext at the start of each request; the callbacks read this field when the
     * reply arrives, so they see whatever it holds at that moment.
     */
    VolleyResponse listener;
    /**
     * Written by every request method, but the callbacks report the requestcode parameter they
     * captured, so overlapping calls on one instance each get their own code back.
     */
    String requestCode;
    /**
     * An empty map after the one-argument constructor, null after the two-argument one, until
     * makePostRequest stores its map here.
     */
    HashMap<String, String> params;
    /**
     * Kept across calls: once makePostRequest or makeGetRequest receives a message, later calls on
     * the same instance that pass none, including makeJsonPostRequest, show that message instead
     * of "Please Wait".
     */
    String dialogMessage = "Please Wait";
    Context mContext;
    VolleyResponse resultContext;
    /**
     * Char array passed to KeyStore.load when newSslSocketFactory opens the bundled keystore.
     */
    private static char[] KEYSTORE_PASSWORD = "KEYSTORE_PASSWORD_PLACEHOLDER".toCharArray();
    /**
     * Made once each and shared by every instance, so requests do not start new dispatcher threads:
     * the keystore-backed one for makeJsonPostRequest, Volley's default one for the others.
     */
    private static RequestQueue pinnedQueue, defaultQueue;

    /**
     * For a receiver that is itself the Context the requests use.
     */
    public NetworkRequestClass(VolleyResponse resultContext) {
        this.resultContext = resultContext;
        // Throws ClassCastException when the receiver is not also a Context.
        mContext = (Context) resultContext;
        params = new HashMap<>();
    }

    public NetworkRequestClass(VolleyResponse resultContext, Context appContext) {
        // Keeps the receiver and the Context separate; params is left null here.
        mContext = appContext;
        this.resultContext = resultContext;
    }

    /**
     * Posts a JSON body on the keystore-backed queue. showDialog is unboxed, so a null Boolean
     * throws NullPointerException before anything is sent. On success the receiver gets
     * response.toString() with requestcode, and on any VolleyError it gets error.toString() with
     * "-111".
     */
    public void makeJsonPostRequest(String url, final Boolean showDialog, JSONObject params, final String requestcode) {
        RequestQueue mRequestQueue = queue(true);
        // Both the Dialog and the progress handler are null when showDialog is false, and every
        // later use of them sits behind a showDialog check.
        final Dialog mOverlayDialog = showDialog ? new Dialog(mContext,
                android.R.style.Theme_Panel) : null;
        requestCode = requestcode;
        final ProgressBarHandler mProgressBarHandler = showDialog
                ? new ProgressBarHandler(mContext, dialogMessage) : null;
        if (showDialog)
            mOverlayDialog.setCancelable(false);
        listener = resultContext;
        if (showDialog) {
            // A failure to show either window is logged to Crashlytics and the request is still
            // sent.
            try {
                mOverlayDialog.show();
            } catch (Exception e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            }

            try {
                mProgressBarHandler.show();
            } catch (Exception e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            }
        }
        // params here is the JSONObject argument, not the field, and becomes the request body.
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The receiver runs before the overlay is dismissed.
                try {
                    if (listener != null) {
                        listener.onResult(response.toString(), requestcode);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (showDialog) {
                    try {
                        mOverlayDialog.dismiss();
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }
                    try {
                        mProgressBarHandler.hide();
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    if (listener != null) {
                        // Every failure is reported under "-111" in place of the caller's code, so
                        // a receiver cannot tell from the code alone which of its requests failed.
                        listener.onResult(error.toString(), "-111");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (showDialog) {
                    try {
                        mOverlayDialog.dismiss();
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }
                    try {
                        mProgressBarHandler.hide();
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }
                }
            }
        });
        // 120 * 1000 gives a 120000 ms initial timeout; Volley's default retry count and backoff
        // multiplier still apply on top of it.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(120 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        try {
            // A failure to enqueue is logged to Crashlytics and is not passed to the receiver.
            mRequestQueue.add(jsonRequest);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Requests url on the default queue with no body, no overlay and no alerts; Volley's
     * JsonObjectRequest uses GET when the body is null. The callbacks here call listener without a
     * null check, so the receiver must be non-null.
     */
    public void makeJsonGetRequest(String url, final String requestcode) {
        RequestQueue mRequestQueue = queue(false);
        requestCode = requestcode;
        listener = resultContext;

        JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    listener.onResult(response.toString(), requestcode);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    listener.onResult(error.toString(), "-111");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(120 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        try {
            mRequestQueue.add(jsonRequest);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

    }

    /**
     * Sends params as form fields in a POST on the default queue and returns the raw response
     * text. Example: makePostRequest(url, true, map, "7", "Saving") shows "Saving" and later
     * reports (body, "7") on success or (error text, "-111") on failure.
     */
    public void makePostRequest(String url, final Boolean showDialog, HashMap<String, String> params, final String requestcode, String... strings) {
        try {
            // Only strings[0] is read; extra varargs are ignored, and an explicit null array
            // throws, is logged, and leaves dialogMessage unchanged.
            if (!(strings.length == 0)) dialogMessage = strings[0];
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        final ProgressBarHandler mProgressBarHandler = showDialog
                ? new ProgressBarHandler(mContext, dialogMessage) : null;
        // Created on every call, but shown and dismissed only when showDialog is true, matching
        // the progress handler, which is null otherwise.
        final Dialog mOverlayDialog = new Dialog(mContext,
                android.R.style.Theme_Panel);
        mOverlayDialog.setCancelable(false);
        requestCode = requestcode;
        if (showDialog) {
            try {
                mOverlayDialog.show();
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
            try {
                mProgressBarHandler.show();
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
        // getParams reads this call's own map when Volley builds the body, so a later call on the
        // same instance does not change it.
        this.params = params;
        listener = resultContext;
        RequestQueue mRequestQueue = queue(false);

        // The anonymous subclass supplies the form fields and headers from this call's arguments,
        // not from the field.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Logging, the callback and the overlay dismissal all sit inside this
                        // receiver check, while the error path dismisses the overlay outside its
                        // check.
                        if (listener != null) {
                            // Logs the full body at error level under the tag "Response".
                            Log.e("Response", response);
                            try {
                                listener.onResult(response, requestcode);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (showDialog) {
                                try {
                                    mOverlayDialog.dismiss();
                                } catch (Exception e) {
                                    Crashlytics.logException(e);
                                }
                                try {
                                    mProgressBarHandler.hide();
                                } catch (Exception e) {
                                    Crashlytics.logException(e);
                                }
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (listener != null) {
                            try {
                                listener.onResult(error.toString(), "-111");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        if (showDialog) {
                            try {
                                mOverlayDialog.dismiss();
                            } catch (Exception e) {
                                Crashlytics.logException(e);
                            }
                            try {
                                mProgressBarHandler.hide();
                            } catch (Exception e) {
                                Crashlytics.logException(e);
                            }
                        }
                        // Only two error types get an alert: a TimeoutError shows the timeout
                        // message, and a NoConnectionError shows the timeout message when
                        // CheckInternetConnection still reports a network and the no-internet
                        // message when it does not. Any other error reaches the receiver only.
                        try {
                            if (error instanceof TimeoutError) {
                                AlertDialogManager.showAlertDialog(mContext, mContext.getResources().getString(R.string.timeout_error_title), mContext.getResources().getString(R.string.timeout_error_string));
                            } else if (error instanceof NoConnectionError) {
                                if (CheckInternetConnection.haveNetworkConnection(mContext)) {
                                    AlertDialogManager.showAlertDialog(mContext, mContext.getResources().getString(R.string.timeout_error_title), mContext.getResources().getString(R.string.timeout_error_string));
                                } else {
                                    AlertDialogManager.showAlertDialog(mContext, mContext.getResources().getString(R.string.no_internet_title), mContext.getResources().getString(R.string.no_internet_message));
                                }
                            }
                        } catch (Exception e) {
                            Crashlytics.logException(e);
                        }

                    }
                }) {


            @Override
            protected Map<String, String> getParams() {
                return checkParams(params);
            }

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headerMap = new HashMap<>();
                headerMap.put("Content-Type", "text/plain; charset=UTF-8");
                return headerMap;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        try {
            mRequestQueue.add(stringRequest);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Creates each queue the first time it is asked for and returns the same one after that; the
     * class lock keeps two threads from each building a queue and one overwriting the other. The
     * pinned queue is built from the application context because the static field outlives any one
     * caller, while the default queue is built from whichever mContext first asks for it.
     */
    private RequestQueue queue(boolean pinned) {
        synchronized (NetworkRequestClass.class) {
            if (pinned && pinnedQueue == null)
                pinnedQueue = Volley.newRequestQueue(mContext.getApplicationContext(),
                        new HurlStack(null, newSslSocketFactory()));
            else if (!pinned && defaultQueue == null)
                defaultQueue = Volley.newRequestQueue(mContext);
            return pinned ? pinnedQueue : defaultQueue;
        }
    }

    // Replaces null values with empty strings so Volley can encode the body.
    private Map<String, String> checkParams(Map<String, String> map) {
        // Setting a new value for a key already present is not a structural change to a HashMap,
        // so this loop can update entries while iterating without ConcurrentModificationException.
        // Example: {name=null, id=5} becomes {name=, id=5}, changed in place. A null map throws
        // NullPointerException.
        for (Map.Entry<String, String> pairs : map.entrySet()) {
            if (pairs.getValue() == null) {
                map.put(pairs.getKey(), "");
            }
        }
        return map;
    }

    // Builds a socket factory that trusts the certificates in the bundled BKS keystore. MyUtils'
    // blocking calls use it too.
    public SSLSocketFactory newSslSocketFactory() {
        try {
            // BKS is the Bouncy Castle keystore format Android supports, so the raw resource must
            // be stored in that format.
            KeyStore trusted = KeyStore.getInstance("BKS");
            Resources resources = mContext.getApplicationContext().getResources();
            InputStream in;
            in = resources.openRawResource(R.raw.yaarri);
            try {
                trusted.load(in, KEYSTORE_PASSWORD);
            } finally {
                // Closes the stream whether or not the load succeeds.
                in.close();
            }

            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            // Trust managers built from this keystore accept only server chains that lead to a
            // certificate in it, in place of the system trust store.
            tmf.init(trusted);
            SSLContext context = SSLContext.getInstance("TLS");
            // No key managers, so no client certificate is presented; null also selects the
            // default source of randomness.
            context.init(null, tmf.getTrustManagers(), null);
            return context.getSocketFactory();
        } catch (OutOfMemoryError e) {
            System.gc();
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Requests url with GET on the default queue and returns the raw body, with the dialog message
     * varargs handled as in makePostRequest. Here the progress handler is always created, and the
     * error path dismisses the overlay and hides the handler whether or not showDialog was true.
     */
    public void makeGetRequest(String url, final Boolean showDialog, final String requestcode, String... strings) {
        try {
            if (!(strings.length == 0)) dialogMessage = strings[0];
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        final ProgressBarHandler mProgressBarHandler = new ProgressBarHandler(mContext, dialogMessage);
        requestCode = requestcode;
        final Dialog mOverlayDialog = new Dialog(mContext,
                android.R.style.Theme_Panel);

        mOverlayDialog.setCancelable(false);
        if (showDialog) {
            try {
                mOverlayDialog.show();
            } catch (Exception e) {
                Crashlytics.logException(e);
            }

            try {
                mProgressBarHandler.show();
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
        listener = resultContext;

        RequestQueue mRequestQueue = queue(false);
        // An empty anonymous subclass: a GET carries no form fields, so getParams is not
        // overridden.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // As in makePostRequest, the overlay is dismissed on success only when the
                        // receiver is non-null.
                        if (listener != null) {
                            Log.e("Response", response);
                            try {
                                listener.onResult(response, requestcode);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (showDialog) {
                                try {
                                    mOverlayDialog.dismiss();
                                } catch (Exception e) {
                                    Crashlytics.logException(e);
                                }

                                try {
                                    mProgressBarHandler.hide();
                                } catch (Exception e) {
                                    Crashlytics.logException(e);
                                }

                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (listener != null) {
                            try {
                                listener.onResult(error.toString(), "-111");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        try {
                            mOverlayDialog.dismiss();
                        } catch (Exception e) {
                            Crashlytics.logException(e);
                        }
                        try {
                            mProgressBarHandler.hide();
                        } catch (Exception e) {
                            Crashlytics.logException(e);
                        }

                        try {
                            // Same alert choice as makePostRequest: the timeout message, or for a
                            // NoConnectionError a choice made by a live network check.
                            if (error instanceof TimeoutError) {
                                AlertDialogManager.showAlertDialog(mContext, mContext.getResources().getString(R.string.timeout_error_title), mContext.getResources().getString(R.string.timeout_error_string));
                            } else if (error instanceof NoConnectionError) {
                                if (CheckInternetConnection.haveNetworkConnection(mContext)) {
                                    AlertDialogManager.showAlertDialog(mContext, mContext.getResources().getString(R.string.timeout_error_title), mContext.getResources().getString(R.string.timeout_error_string));
                                } else {
                                    AlertDialogManager.showAlertDialog(mContext, mContext.getResources().getString(R.string.no_internet_title), mContext.getResources().getString(R.string.no_internet_message));
                                }
                            }
                        } catch (Exception e) {
                            Crashlytics.logException(e);
                        }
                    }
                }) {
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        try {
            // A failure to enqueue is logged, and the receiver is not told.
            mRequestQueue.add(stringRequest);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }
}
