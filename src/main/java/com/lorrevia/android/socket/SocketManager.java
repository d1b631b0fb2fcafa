package com.lorrevia.android.socket;

import android.content.Context;
import android.util.Log;

import b.b.b.c_2;
import b.b.b.k;
import b.b.c.b_2;

import com.lorrevia.android.util.Prefs;

import java.net.URISyntaxException;

public class SocketManager {

    private static SocketManager instance;
    private  static Context appContext;


    k client;

    public static synchronized SocketManager getInstance() {
        if (instance == null) {
            instance = new SocketManager();
        }
        return instance;
    }

    public void setContext(Context context){
        appContext = context;
    }

    public void connect(){
        if (appContext != null) {
            if(client == null || !client.c()){

                try {
                    String authToken = Prefs.getToken(appContext);

                    c_2 opts = new c_2();
                    opts.a = true;
                    opts.m="auth_token="+authToken;
                    client = b.b.b.b_2.a("http://v2.socialapp.example:8989/",opts);
                    client.b();
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    public void subscribe(String key, b_2 listener){
        if(client != null && client.c()){
            client.a(key, listener);
        }
    }

    public void unsubscribe(String key, b_2 listener){
        if(client != null && client.c()){
            client.c(key, listener);
        }
    }

    private b_2 listener = new b_2() {
        public void a(Object... args) {
            Log.e("message","message received");
        }
    };
}
