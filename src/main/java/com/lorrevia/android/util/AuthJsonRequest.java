/*
 * A Volley request that sends an optional JSON body, carries caller-set headers and params, and
 * turns the server's reply into a JSONObject. A 201 status goes to the error listener as an
 * AuthFailureError with the message "loginagain". Any other reply is parsed as JSON.
 */
package com.lorrevia.android.util;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthJsonRequest extends JsonRequest<JSONObject> {
    HashMap<String,String> headers;
    HashMap<String,String> params;

    public AuthJsonRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // The body is the JSON text of jsonRequest, or no body when jsonRequest is null.
        super(method, url, (jsonRequest == null) ? null : jsonRequest.toString(), listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() {
        // Created on first use, so the returned map is never null and callers can add entries to
        // it directly.
        if (headers == null) {
            headers = new HashMap<>();
        }

        return headers;
    }

    public void setHeaders(HashMap<String,String> headers) {
        this.headers = headers;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // When no params map has been set, the base class's result is used.
        return (params != null) ? params : super.getParams();
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        Response returnable;

        // For example, a 201 reply goes to the error side even if its body is valid JSON, while a
        // 200 reply with body {} succeeds with an empty object.
        if (response.statusCode == 201) {
            returnable = Response.error(new AuthFailureError("loginagain"));
        } else {
            try {
                // The charset comes from response.headers. Encoding and JSON failures are returned in
                // the result, not thrown.
                String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                returnable = Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException e) {
                returnable = Response.error(new ParseError(e));
            } catch (JSONException je) {
                returnable = Response.error(new ParseError(je));
            }
        }

        return returnable;
    }
}
