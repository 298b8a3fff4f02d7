/*
 * Callback that receives a response string with its request code and may throw JSONException.
 */
package com.jaldeza.apps.yaarri.utils;

import org.json.JSONException;

public interface VolleyResponse
{

	public void onResult(String result, String requestCode) throws JSONException;

}
