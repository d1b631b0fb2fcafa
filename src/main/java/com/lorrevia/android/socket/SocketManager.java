/*
 * Holds one process-wide socket.io connection to the backend's socket port, authenticated by
 * sending the stored token as a query parameter. setContext must be called before connect, because
 * connect does nothing while the static context is null. connect creates a fresh client only when
 * none exists or the current one is not connected. subscribe and unsubscribe add or remove event
 * listeners on that client and do nothing unless it is connected at the moment of the call.
 */
package com.lorrevia.android.socket;

import android.content.Context;
import android.util.Log;

import com.lorrevia.android.util.Prefs;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;

public class SocketManager {

    private static SocketManager instance;
    private  static Context appContext;


    Socket client;

    /**
     * Creates the singleton lazily; the method is synchronized so two threads cannot each create
     * an instance.
     */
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
            if(client == null || !client.connected()){

                try {
                    String authToken = Prefs.getToken(appContext);

                    IO.Options opts = new IO.Options();
                    // forceNew makes socket.io build a new manager instead of reusing a cached one
                    // for the same URL, so the fresh auth query takes effect.
                    opts.forceNew = true;
                    opts.query="auth_token="+authToken;
                    // A client still connecting, or dropped, is closed before it is replaced.
                    if (client != null)
                        client.close();
                    client = IO.socket("https://v2.socialapp.example:8989/",opts);
                    client.connect();
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * connect returns before the handshake finishes, so a subscribe made straight after it can
     * find the client not yet connected and skip the listener.
     */
    public void subscribe(String key, Emitter.Listener listener){
        if(client != null && client.connected()){
            client.on(key, listener);
        }
    }

    public void unsubscribe(String key, Emitter.Listener listener){
        if(client != null && client.connected()){
            client.off(key, listener);
        }
    }

    private Emitter.Listener listener = new Emitter.Listener() {
        public void call(Object... args) {
            Log.e("message","message received");
        }
    };
}
