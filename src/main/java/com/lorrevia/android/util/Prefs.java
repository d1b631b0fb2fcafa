/*
 * Reads and writes app settings in one private SharedPreferences file. It holds typed string,
 * boolean and float values under caller keys, the auth token under "token", two parallel channel
 * lists stored as JSON, and a local distance integer. The typed save methods write with commit and
 * log the key, while the channel and distance setters use apply. Getters return fixed defaults
 * when a key is absent.
 */
package com.lorrevia.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Every value lives in one private preferences file named "lorrevia".
 */
public class Prefs {

    public static void saveString(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("lorrevia", Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        // commit writes to disk synchronously on the calling thread. apply, used by saveChannels
        // and setLocalDistance, updates memory at once and writes to disk later.
        editor.commit();
        Log.d("Prefs", "Key is: " + key + " and a value was inserted");
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("lorrevia", Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        editor.commit();
        Log.d("Prefs", "Key is: " + key + " and Value Inserted is: " + getBoolean(context, key));
    }

    public static void saveFloat(Context context, String key, double value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("lorrevia", Context.MODE_PRIVATE).edit();
        // The double is narrowed to float, so precision is lost: 0.1 is stored and read back as
        // about 0.10000000149.
        editor.putFloat(key, (float) value);
        editor.commit();
        Log.d("Prefs", "Key is: " + key + " and Value Inserted is: " + getFloat(context, key));
    }

    public static float getFloat(Context context, String key) {
        return context.getSharedPreferences("lorrevia", Context.MODE_PRIVATE).getFloat(key, 0);
    }

    public static String getString(Context context, String key) {
        // A missing key gives an empty string, so getToken also returns an empty string when no
        // token is stored.
        return context.getSharedPreferences("lorrevia", Context.MODE_PRIVATE).getString(key, "");
    }

    public static boolean getBoolean(Context context, String key) {
        return context.getSharedPreferences("lorrevia", Context.MODE_PRIVATE).getBoolean(key, false);
    }

    public static String getToken(Context context) {
        return getString(context, "token");
    }

    public static void saveChannels(Context context, ArrayList<String> channelIds, ArrayList<String> channelNames) {
        SharedPreferences pref = context.getSharedPreferences("lorrevia", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // Stored as JSON arrays, so order and duplicates are kept and the ids and names read back
        // match by index.
        editor.putString("channels", new Gson().toJson(channelIds));
        editor.putString("channel_names", new Gson().toJson(channelNames));
        editor.apply();
    }

    /**
     * The TypeToken subclass keeps the ArrayList<String> generic type, which erasure would
     * otherwise drop, so Gson can build the list.
     */
    private static final Type STRING_LIST = new TypeToken<ArrayList<String>>() {
    }.getType();

    public static ArrayList<String> getChannels(Context context) {
        SharedPreferences pref = context.getSharedPreferences("lorrevia", Context.MODE_PRIVATE);
        String json = pref.getString("channels", null);
        // Returns null when the list was never saved, while a saved empty list comes back as an
        // empty list.
        ArrayList<String> list = null;
        if (json != null) {
            list = new Gson().fromJson(json, STRING_LIST);
        }

        return list;
    }

    public static ArrayList<String> getChannelNames(Context context) {
        SharedPreferences pref = context.getSharedPreferences("lorrevia", Context.MODE_PRIVATE);
        String json = pref.getString("channel_names", null);
        ArrayList<String> list = null;
        if (json != null) {
            list = new Gson().fromJson(json, STRING_LIST);
        }

        return list;
    }

    public static int getLocalDistance(Context context) {
        SharedPreferences pref = context.getSharedPreferences("lorrevia", Context.MODE_PRIVATE);
        // Defaults to 1 when no distance was ever set.
        int distance = pref.getInt("localdistance", 1);

        return distance;
    }

    public static void setLocalDistance(Context context, int value) {
        context.getSharedPreferences("lorrevia", Context.MODE_PRIVATE)
                .edit().putInt("localdistance", value).apply();
    }
}
