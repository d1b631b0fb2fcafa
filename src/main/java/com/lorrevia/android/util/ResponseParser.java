/*
 * Turns JSON reply strings into typed generic response wrappers and reacts to error replies. Each
 * parse method builds a Gson and a TypeToken for its wrapper type and returns whatever Gson
 * produces. handleResponse parses a reply as a string response and toasts the user message on
 * error. On a 401 it cancels queued requests and pings the server: one callback clears the stored
 * token and restarts at the splash screen, and the other can store a fresh token and notify the
 * caller. showToast keeps one toast in a static field, so a new message replaces the previous one.
 */
package com.lorrevia.android.util;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrevia.android.Activities.SplashActivity;
import com.lorrevia.android.ResponseObjects.GenericArrResponse;
import com.lorrevia.android.ResponseObjects.GenericObjResponse;
import com.lorrevia.android.ResponseObjects.datamodel.Basecamp;
import com.lorrevia.android.ResponseObjects.datamodel.Comments;
import com.lorrevia.android.ResponseObjects.datamodel.PingResult;
import com.lorrevia.android.ResponseObjects.datamodel.PostItem;
import com.lorrevia.android.api.ApiClient;
import com.lorrevia.android.callbacks.CompletionListener;
import com.lorrevia.android.callbacks.MessageListener;

import java.lang.reflect.Type;

public class ResponseParser {

    private static Toast toast;

    public static GenericArrResponse<Basecamp> parseBasecampList(String res) {
        Gson gson = new Gson();
        // Gson needs the full generic type, so an anonymous TypeToken subclass records it; every
        // parse method below repeats this pattern. Gson returns null for empty input and throws on
        // malformed JSON.
        Type t = new TypeToken<GenericArrResponse<Basecamp>>() {
        }.getType();
        return gson.fromJson(res, t);
    }

    public static GenericObjResponse<Basecamp> parseBasecamp(String res) {
        Gson gson = new Gson();
        Type t = new TypeToken<GenericObjResponse<Basecamp>>() {
        }.getType();
        return gson.fromJson(res, t);
    }

    public static GenericObjResponse<String> parseStringResponse(String res) {
        Gson gson = new Gson();

        Type t = new TypeToken<GenericObjResponse<String>>() {
        }.getType();
        return gson.fromJson(res, t);
    }

    public static GenericArrResponse<String> parseStringList(String res) {
        Gson gson = new Gson();
        Type t = new TypeToken<GenericArrResponse<String>>() {
        }.getType();
        return gson.fromJson(res, t);
    }

    public static GenericArrResponse<PostItem> parsePostList(String res) {
        Gson gson = new Gson();
        Type t = new TypeToken<GenericArrResponse<PostItem>>() {
        }.getType();
        return gson.fromJson(res, t);
    }

    public static GenericObjResponse<PostItem> parsePost(String res) {
        Gson gson = new Gson();
        Type t = new TypeToken<GenericObjResponse<PostItem>>() {
        }.getType();
        return gson.fromJson(res, t);

    }

    public static GenericArrResponse<Comments> parseCommentList(String res) {
        Gson gson = new Gson();
        Type t = new TypeToken<GenericArrResponse<Comments>>() {
        }.getType();
        return gson.fromJson(res, t);
    }

    public static GenericObjResponse<Comments> parseComments(String res) {
        Gson gson = new Gson();
        Type t = new TypeToken<GenericObjResponse<Comments>>() {
        }.getType();
        return gson.fromJson(res, t);
    }

    public static GenericObjResponse<PingResult> parsePingResult(String res) {
        Gson gson = new Gson();
        Type t = new TypeToken<GenericObjResponse<PingResult>>() {
        }.getType();
        return gson.fromJson(res, t);
    }

    /**
     * Synchronized on the class, so concurrent calls run one at a time. Any exception, including a
     * parse failure of res, ends in a generic toast. Nothing happens when context is null or when
     * the reply's error flag is not set.
     */
    public synchronized static void handleResponse(String res, final Context context, final CompletionListener completionListener) {
        try {
            if (context != null) {
                GenericObjResponse<String> response = parseStringResponse(res);
                if (response != null) {
                    if (response.getError() == true) {
                        showToast(context, response.getUserMessage());

                        if (response.getStatus() == 401) {
                            RequestManager.getInstance(context).cancelAll("");
                            new ApiClient(context).ping(new MessageListener() {

                                @Override
                                public void onSuccess2(final String responseString) {
                                    Log.d("Webcall", "onError() called with: error = [" + responseString + "]");
                                    Intent intent = new Intent(context, SplashActivity.class);
                                    // NEW_TASK is needed because context may not be an Activity,
                                    // and starting an activity from a non-Activity context
                                    // requires this flag.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    // Writing an empty string clears the token, which getToken
                                    // then reports as empty.
                                    Prefs.saveString(context, "token", "");
                                    context.startActivity(intent);
                                }

                                @Override
                                public void onError2(String errorString) {
                                    Log.d("Webcall", "onSuccess() called");
                                    try {
                                        GenericObjResponse<PingResult> pingResultGenericObjResponse = ResponseParser.parsePingResult(errorString);
                                        // The new token is saved and onComplete is called only
                                        // when the reply parses, reports status 200 and carries a
                                        // non-empty auth token. Any exception in this handler is
                                        // swallowed.
                                        if (pingResultGenericObjResponse != null && pingResultGenericObjResponse.getStatus() == 200 && AppUtils.isNonEmpty(pingResultGenericObjResponse.getData().getAuthToken())) {
                                            Prefs.saveString(context, "token", pingResultGenericObjResponse.getData().getAuthToken());
                                            completionListener.onComplete();
                                        }
                                    } catch (Exception e) {

                                    }

                                }

                            });
                        }
                    }
                }
            }
        } catch (Exception e) {
            showToast(context, "some error occured");
        }
    }

    public static void showToast(Context context, String message) {
        // Cancelling the current toast first makes the new message show at once instead of
        // queueing behind it.
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.show();
    }
}
