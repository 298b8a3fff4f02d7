package com.jaldeza.apps.yaarri.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.crashlytics.android.Crashlytics;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.jaldeza.apps.yaarri.utils.MyUtils;
import com.jaldeza.apps.yaarri.utils.NetworkRequestClass;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Posts usage records as JSON to the app's web service. Each record type goes to its own endpoint.
 */
public class BigQueryUploadService extends IntentService {

    public BigQueryUploadService() {
        super("BigQueryUploadService");
    }

    /**
     * The name argument is ignored; the worker thread is always named "BigQueryUploadService".
     */
    public BigQueryUploadService(String name) {
        super("BigQueryUploadService");

    }

    private static final List<String> SCOPES = Arrays.asList("https://www.googleapis.com/auth/bigquery");
    private static final HttpTransport TRANSPORT = new NetHttpTransport();
    private static final JsonFactory JSON_FACTORY = new JacksonFactory();


    String clickedMobile = "";
    String remarks = "";
    String operator = "";
    String isSubscribed = "";
    String opened_via="";

    @Override
    protected void onHandleIntent(Intent intent) {

        try {

            // Extra keys are read exactly as spelled, "clicked_monbile" and "opened_Via", and
            // senders must use the same spelling.
            clickedMobile = intent.getExtras().getString("clicked_monbile");
            remarks = intent.getExtras().getString("remarks");
            opened_via =intent.getStringExtra("opened_Via");


            // Without a network connection the record is dropped, not queued.
            if (MyUtils.isNetworkAvailable(this)) {

                // The literal text "null" is treated the same as a missing extra.
                if (opened_via!=null&&!opened_via.equals("null")) {
                    uploadAppLaunchDatatoBigQuery(clickedMobile, remarks);
                }
                else{
                    // "otherApps" and "Whatsapp" in any letter case go to the invite endpoint, and
                    // every other remark goes to the calling-data endpoint. A missing remarks
                    // extra throws here. The outer catch logs it and nothing is uploaded.
                    if (!(remarks.equalsIgnoreCase("otherApps")) && !(remarks.equalsIgnoreCase("Whatsapp"))) {
                        uploadUserDatatoBigQuery(clickedMobile, remarks);
                    } else {
                        uploadUserInvitesDatatoBigQuery(clickedMobile, remarks);
                    }
                }
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

    }




    /**
     * Operator and subscription flag are stored in fields, so later uploads handled by this same
     * service instance reuse them.
     */
    public void uploadUserInvitesDatatoBigQuery(String numClicked, String remarks) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        operator = prefs.getString("operator_name", "");
        isSubscribed = prefs.getString("isSubscribed", "");

        JSONObject details = null;

        try
        {
            // If a put fails partway, the empty catch hides the error and the partly filled object
            // is still posted.
            details = new JSONObject();

            details.put("USER_ID", MyUtils.getUserid(this));
            details.put("REMARKS", remarks);
            details.put("DEVICE_ID", MyUtils.getAndroidId(this));
            details.put("MOBILENUMBER", MyUtils.getMobileNumber(this));
            details.put("NUM_CLICKED", numClicked);
            details.put("EMAIL", MyUtils.getEmail(this));
            details.put("HANDSET_MODEL", MyUtils.getDeviceModel());
            details.put("HANDSET_MAKE", MyUtils.getDeviceMake());
            details.put("IMEI", MyUtils.getIMEI(this));
            details.put("APP_VERSION", MyUtils.getAppVersionCode(this) + "-" + MyUtils.getAppVersionName(this));
            // Coordinates are sent as text in Java's default number format.
            details.put("LATITUDE", "" + MyUtils.location_lat);
            details.put("LONGITUDE", "" + MyUtils.location_lng);
            details.put("MNC", MyUtils.getMNC(this));
            details.put("MCC", MyUtils.getMCC(this));
            details.put("CELLID", MyUtils.getCellId(this));
            details.put("LAC", MyUtils.getLac(this));
            details.put("CIRCLE", MyUtils.getCircleCode(this));
            details.put("OPERATOR", operator);
            details.put("IsSubscribed", isSubscribed);

            Date date = new Date();
            // The pattern has no zone and uses the device's default time zone, so RECORDTIME
            // carries no offset.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String format = dateFormat.format(date);
            details.put("RECORDTIME", format);

        } catch (Exception ex) {

        }

        NetworkRequestClass nrc = new NetworkRequestClass(null,this);
        try{
            nrc.makeJsonPostRequest("https://" + MyUtils.BASE_URL + "appinvitedata", false, details, "");
        }catch(Exception e){
            Crashlytics.logException(e);
        }

    }




    /**
     * operator and isSubscribed are not read here. They hold values from an earlier invite or
     * calling upload in this instance, or "" otherwise.
     */
    public void uploadAppLaunchDatatoBigQuery(String numClicked, String remarks) {

        JSONObject details = null;

        try
        {
            details = new JSONObject();

            details.put("USER_ID", MyUtils.getUserid(this));
            details.put("REMARKS", remarks);
            details.put("DEVICE_ID", MyUtils.getAndroidId(this));
            details.put("MOBILENUMBER", MyUtils.getMobileNumber(this));
            details.put("NUM_CLICKED", numClicked);
            details.put("EMAIL", MyUtils.getEmail(this));
            details.put("HANDSET_MODEL", MyUtils.getDeviceModel());
            details.put("HANDSET_MAKE", MyUtils.getDeviceMake());
            details.put("IMEI", MyUtils.getIMEI(this));
            details.put("APP_VERSION", MyUtils.getAppVersionCode(this) + "-" + MyUtils.getAppVersionName(this));
            details.put("LATITUDE", "" + MyUtils.location_lat);
            details.put("LONGITUDE", "" + MyUtils.location_lng);
            details.put("MNC", MyUtils.getMNC(this));
            details.put("MCC", MyUtils.getMCC(this));
            details.put("CELLID", MyUtils.getCellId(this));
            details.put("LAC", MyUtils.getLac(this));
            details.put("CIRCLE", MyUtils.getCircleCode(this));
            details.put("OPERATOR", operator);
            details.put("IsSubscribed", isSubscribed);
            // opened_via is non-null and not "null" on this path, as checked in onHandleIntent.
            details.put("OPENVIA",opened_via);

            Date date = new Date();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String format = dateFormat.format(date);
            details.put("RECORDTIME", format);

        } catch (Exception ex) {

        }

        NetworkRequestClass nrc = new NetworkRequestClass(null,this);
        try{
            nrc.makeJsonPostRequest("https://" + MyUtils.BASE_URL + "applaunchdata", false, details, "");
        }catch(Exception e){
            Crashlytics.logException(e);
        }

    }




    /**
     * Copies the stream into ".p12" in app-private storage, overwriting any earlier copy. Returns
     * null on IOException.
     */
    private File createFileFromInputStream(InputStream inputStream, Context context) {

        try{
            File f = new File(context.getFilesDir(), ".p12");
            OutputStream outputStream = new FileOutputStream(f);
            byte buffer[] = new byte[1024];
            int length = 0;

            while((length=inputStream.read(buffer)) > 0) {
                outputStream.write(buffer,0,length);
            }

            outputStream.close();
            inputStream.close();

            return f;
        }catch (IOException e) {
        }

        return null;
    }


    /**
     * Used for every remark except the two invite channels.
     */
    public void uploadUserDatatoBigQuery(String numClicked, String remarks) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        operator = prefs.getString("operator_name", "");
        isSubscribed = prefs.getString("isSubscribed", "");
        JSONObject details = new JSONObject();


        try {
            details.put("USER_ID", MyUtils.getUserid(this));
            details.put("REMARKS", remarks);
            details.put("DEVICE_ID", MyUtils.getAndroidId(this));
            details.put("MOBILENUMBER", MyUtils.getMobileNumber(this));
            details.put("NUM_CLICKED", numClicked);
            details.put("EMAIL", MyUtils.getEmail(this));
            details.put("HANDSET_MODEL", MyUtils.getDeviceModel());
            details.put("HANDSET_MAKE", MyUtils.getDeviceMake());
            details.put("IMEI", MyUtils.getIMEI(this));
            details.put("APP_VERSION", MyUtils.getAppVersionCode(this) + "-" + MyUtils.getAppVersionName(this));
            details.put("LATITUDE", "" + MyUtils.location_lat);
            details.put("LONGITUDE", "" + MyUtils.location_lng);
            details.put("MNC", MyUtils.getMNC(this));
            details.put("MCC", MyUtils.getMCC(this));
            details.put("CELLID", MyUtils.getCellId(this));
            details.put("LAC", MyUtils.getLac(this));
            details.put("CIRCLE", MyUtils.getCircleCode(this));
            details.put("OPERATOR", operator);
            details.put("IsSubscribed", isSubscribed);

            Date date = new Date();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String format = dateFormat.format(date);
            details.put("RECORDTIME", format);

        } catch (Exception ex) {
        }


        NetworkRequestClass nrc = new NetworkRequestClass(null,this);
        try{
            nrc.makeJsonPostRequest("https://" + MyUtils.BASE_URL + "appcallingdata", false, details, "");
        }catch(Exception e){
            Crashlytics.logException(e);
        }

    }
}
