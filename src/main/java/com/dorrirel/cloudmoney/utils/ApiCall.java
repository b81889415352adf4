/*
 * Sends form-encoded POST requests to a budget web service through one shared Volley queue and
 * hands the parsed JSON reply to an ApiCallCallback. The public methods each build a parameter map
 * for one endpoint under baseUrl and pass it to doRequest. The account methods also send
 * access_token and user_id headers read from Utility at call time. The static context must be set
 * before the first request, because it builds the queue and shows the error toasts.
 */
package com.dorrirel.cloudmoney.utils;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dorrirel.cloudmoney.R;
import com.dorrirel.cloudmoney.sql.Item;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ApiCall {
    /**
     * Each endpoint URL is this prefix plus a fixed path, so a change here moves every call at
     * once.
     */
    public static String baseUrl = "https://www.budget-service.example/cloudmoney/api";

    /**
     * Only the value present at the first request builds the queue; MyErrorListener reads it again
     * each time it shows a toast.
     */
    public static Context context = null;

    static RequestQueue queue = null;
    /**
     * Creates the queue lazily on first use and then reuses it for every request.
     */
    private static RequestQueue getQueue() {
        if (queue == null) {
            queue = Volley.newRequestQueue(context);
        }
        return queue;
    }

    /**
     * A reply that has an "error" key goes to callback.error with that object; any other reply
     * goes to callback.success whole. A reply that can't be read this way, or a callback that
     * throws on it, goes to callback.httpError. Transport failures go to MyErrorListener and not
     * to the callback.
     */
    private static void doRequest(final String url, final Map<String, String> headers, final Map<String, String> parameters, final ApiCallCallback callback) {
        StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Utility.Log(response);
                try {
                    // A reply that is not a JSON object throws here and ends in
                    // callback.httpError.
                    JSONObject result = new JSONObject(response);
                    if (result.has("error")) {
                        callback.error(result.getJSONObject("error"));
                    } else {
                        callback.success(result);
                    }
                } catch (Exception e) {
                    // This also catches exceptions thrown from inside callback.error or
                    // callback.success, so a failing callback can lead to a second callback call.
                    callback.httpError();
                }
            }

        },
                new MyErrorListener()
        ){
            @Override
            protected Map<String,String> getParams(){
                // Volley form-encodes this map as the POST body.
                return parameters;
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // register and login pass null headers, which become an empty map instead.
                return headers != null ? headers : Collections.<String, String>emptyMap();
            }
        };
        // A 10 second timeout with zero retries, so a slow server reaches MyErrorListener as a
        // TimeoutError after one attempt.
        sr.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1f));
        getQueue().add(sr);
    }

    /**
     * Logs the message when there is one, and shows a toast only for network and timeout errors.
     * Other failures, such as server error responses, are only logged, and the request's callback
     * is not called.
     */
    public static class MyErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            String errorMesg = error.getMessage();
            if (errorMesg != null) {
                Utility.Log("Error Response", error.getMessage());
            }
            if (error instanceof NetworkError) {
                Toast.makeText(context, "網路發生問題，請確認您裝置的網路設定", Toast.LENGTH_SHORT).show();
            } else if (error instanceof TimeoutError) {
                Toast.makeText(context, R.string.system_timeout_please_try_again_later, Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * age and sex are sent as decimal strings, and sex goes under the key "gender".
     */
    public static void register(Context c, String username, String password, String email, String fbId, String fbToken, int age, int sex, String deviceType, String uuid, String apkVersion, String osVersion, ApiCallCallback callback) {
        String url = baseUrl + "/user/create";
        Map<String, String> parameters = new HashMap<>();
        parameters.put("username", username);
        parameters.put("password", password);
        parameters.put("email", email);
        parameters.put("facebook_id", fbId);
        parameters.put("facebook_token", fbToken);
        parameters.put("age", String.valueOf(age));
        parameters.put("gender", String.valueOf(sex));
        parameters.put("device_type", deviceType);
        parameters.put("uuid", uuid);
        parameters.put("app_version", apkVersion);
        parameters.put("os_version", osVersion);

        doRequest(url, null, parameters, callback);
    }

    public static void login(Context c, String password, String email, String fbId, String fbToken, String deviceType, String uuid, String apkVersion, String osVersion, ApiCallCallback callback) {
        String url = baseUrl + "/user/login";

        Map<String, String> parameters = new HashMap<>();
        parameters.put("password", password);
        parameters.put("email", email);
        parameters.put("facebook_id", fbId);
        parameters.put("facebook_token", fbToken);
        parameters.put("device_type", deviceType);
        parameters.put("uuid", uuid);
        parameters.put("app_version", apkVersion);
        parameters.put("os_version", osVersion);

        doRequest(url, null, parameters, callback);
    }

    /**
     * Builds one JSON object and sends it serialized as the single form field "data". The "key"
     * field is included only when key is non-null.
     */
    public static void addRecord(String key, String date, String updateTime, String category, List<Item> items, ApiCallCallback callback) {
        String url = baseUrl + "/account/create";
        ObjectNode param = new ObjectNode(JsonNodeFactory.instance);
        param.put("date", date);
        param.put("category", category);
        param.put("update_time", updateTime);
        if (key != null) {
            param.put("key", key);
        }
        ArrayNode detail = param.putArray("detail");
        // Rows are numbered from 1 in list order; with two items, detail holds rows 1 and 2.
        int i = 1;
        for (Item item : items) {
            ObjectNode elem = detail.addObject();
            elem.put("row_num", i++);
            elem.put("description", item.getItemName());
            elem.put("amount", item.getItemMoney());
        }

        Map<String, String> parameters = new HashMap<>();
        parameters.put("data", param.toString());

        Map<String, String> headers = new HashMap<>();
        // Credentials are read when the call is made, so a later token change affects only later
        // requests.
        headers.put("access_token", Utility.getAccessToken());
        headers.put("user_id", Utility.getUserId());

        doRequest(url, headers, parameters, callback);
    }

    public static void deleteRecord(String recordKey, ApiCallCallback callback) {
        String url = baseUrl + "/account/delete";
        Map<String, String> parameters = new HashMap<>();
        parameters.put("key", recordKey);

        Map<String, String> headers = new HashMap<>();
        headers.put("access_token", Utility.getAccessToken());
        headers.put("user_id", Utility.getUserId());

        doRequest(url, headers, parameters, callback);
    }

    /**
     * The dates are sent as the given strings, with no parsing or checks here.
     */
    public static void getRecordsByDateRange(String startDate, String endDate, ApiCallCallback callback) {
        String url = baseUrl + "/account/getByDateRange";
        Map<String, String> parameters = new HashMap<>();
        parameters.put("start_date", startDate);
        parameters.put("end_date", endDate);

        Map<String, String> headers = new HashMap<>();
        headers.put("access_token", Utility.getAccessToken());
        headers.put("user_id", Utility.getUserId());
        doRequest(url, headers, parameters, callback);
    }

}
