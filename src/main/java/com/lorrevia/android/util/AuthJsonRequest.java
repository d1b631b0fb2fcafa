package com.lorrevia.android.util;

import com.android.volley.i;
import com.android.volley.s;
import com.android.volley.t;
import com.android.volley.u;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON request whose headers and params can be supplied by the caller.
 */
public class AuthJsonRequest extends com.android.volley.d.b_2<JSONObject> {
    HashMap<String,String> headers;
    HashMap<String,String> params;

    public AuthJsonRequest(int method, String url, JSONObject jsonRequest, u<JSONObject> listener, t errorListener) {
        super(method, url, (jsonRequest == null) ? null : jsonRequest.toString(), listener, errorListener);
    }

    @Override
    public Map<String, String> i() {
        // Created lazily so callers always get a mutable map. setHeaders replaces it, and passing
        // null gives a fresh empty map on the next read.
        if (headers == null) {
            headers = new HashMap<>();
        }

        return headers;
    }

    public void setHeaders(HashMap<String,String> headers) {
        this.headers = headers;
    }

    @Override
    protected Map<String, String> n() {
        // Without explicit params the base class's own result is used.
        return (params != null) ? params : super.n();
    }

    @Override
    protected s<JSONObject> a(i response) {
        s returnable;

        // A value of 201 is not parsed: it becomes an error carrying "loginagain".
        if (response.a == 201) {
            returnable = s.a(new com.android.volley.b.a_2("loginagain"));
        } else {
            try {
                // The charset comes from response.c. Encoding and JSON failures are returned in
                // the result, not thrown.
                String jsonString = new String(response.b, com.android.volley.e.e.a(response.c));
                returnable = s.a(new JSONObject(jsonString), com.android.volley.e.e.a(response));
            } catch (UnsupportedEncodingException e) {
                returnable = s.a(new com.android.volley.b.d(e));
            } catch (JSONException je) {
                returnable = s.a(new com.android.volley.b.d(je));
            }
        }

        return returnable;
    }
}
