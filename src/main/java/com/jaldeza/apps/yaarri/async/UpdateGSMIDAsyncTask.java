/*
 * Holds a Context in an AsyncTask whose background step returns null and which has no
 * onPostExecute, so running it has no visible effect.
 */
package com.jaldeza.apps.yaarri.async;

import android.content.Context;
import android.os.AsyncTask;

public class UpdateGSMIDAsyncTask extends AsyncTask<String, Void, String> {

    private Context context;


    public UpdateGSMIDAsyncTask(Context context) {
        this.context = context;

    }

    @Override
    protected String doInBackground(String... strings) {
        return null;
    }

}
