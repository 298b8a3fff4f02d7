/*
 * Sends a rating for another user through MyUtils.rateUser on a background thread, then parses the
 * JSON reply on the main thread. A responseCode of "0000" or "00" shows a centred red toast; any
 * other code shows the server's responseMessage in a dialog. A null reply ends the task without
 * any feedback.
 */
package com.jaldeza.apps.yaarri.async;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldeza.apps.yaarri.utils.MyUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RateUserAsyncTask extends AsyncTask<Void, Void, String> {

    private String rateUserId;
    private Context context;
    private String TAG="RateUserAsyncTask";
    private int rating;

    public RateUserAsyncTask(Context context, int rating,String rateUserId) {
        this.rateUserId = rateUserId;
        this.context = context;
        this.rating = rating;

    }

    @Override
    protected String doInBackground(Void... params) {
        String responseMsg = null;

        try {

            // The context is passed through to MyUtils, which builds and sends the request.
            responseMsg = MyUtils.rateUser(context,rateUserId,rating);

            Log.d(TAG, responseMsg);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseMsg;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        if (s == null) {
            return;
        }
        try {
            JSONObject responceObject = new JSONObject(s);
            // get returns an Object that is compared with a String. A numeric responseCode such as
            // 0 matches neither value and goes to the dialog branch, while a missing key throws
            // the JSONException caught below.
            if (responceObject.get("responseCode").equals("0000")
                    || responceObject.get("responseCode").equals("00")) {


                Toast toast = Toast.makeText(context,"User Rated", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                // The toast's default view is restyled with 10px padding, a red background, and
                // white 14sp text in its android.R.id.message TextView.
                toast.getView().setPadding(10,10,10,10);
                toast.getView().setBackgroundColor(Color.parseColor("#ed3237"));
                TextView text = (TextView) toast.getView().findViewById(android.R.id.message);
                text.setTextColor(Color.WHITE);
                text.setTextSize(14);
                toast.show();

            } else {

                // If responseMessage is absent, get throws JSONException and no message is shown.
                MyUtils.showMsgDialog(context,responceObject.get("responseMessage").toString());
            }
        }catch(JSONException e){
            e.printStackTrace();
        }

    }
}
