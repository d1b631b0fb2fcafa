/*
 * Builds Volley requests for the backend's REST endpoints and queues them on the shared
 * RequestManager obtained in the constructor. Reads and simple toggles use plain StringRequests
 * queued directly. Calls with a JSON body build an AuthJsonRequest and go through sendRequest,
 * which adds a JSON content type and a bearer token read from Prefs. Every method takes a
 * MessageListener: the response body, as a string, is delivered to its onError2, and failures go
 * to an ErrorListener built around the same listener. The LoadCallback overloads adapt that
 * contract through loadListener and call onStart before the request is queued.
 */
package com.lorrevia.android.api;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorrevia.android.ResponseObjects.datamodel.Opinion;
import com.lorrevia.android.callbacks.MessageListener;
import com.lorrevia.android.util.AuthJsonRequest;
import com.lorrevia.android.util.ErrorListener;
import com.lorrevia.android.util.Prefs;
import com.lorrevia.android.util.RequestManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * API client to handle all API calls.
 */
public class ApiClient {
    /**
     * Process-wide queue from RequestManager.getInstance; every method here enqueues onto it with
     * an empty tag.
     */
    private RequestManager requestQueue;
    Context context;
    /**
     * Fetches the RequestManager singleton and passes it this context. The same context is what
     * sendRequest reads the auth token from, so it stays in use for as long as this client sends
     * requests.
     */
    public ApiClient(Context c) {
        context = c;
        requestQueue = RequestManager.getInstance(c);
        requestQueue.setContext(context);
    }

    /**
     * Queues a GET for the basecamp list. A successful body string goes straight to
     * caller.onError2, and a failure reaches the caller through ErrorListener.
     */
    public void getBasecamps(double latitude, double longitude, String beamStatus, MessageListener caller) {
        ErrorListener errorCallback = new ErrorListener(caller);
        StringRequest request =  new StringRequest(Request.Method.GET, "https://v2.socialapp.example/basecamps", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                caller.onError2(response);
            }
        }, errorCallback);

        requestQueue.addToRequestQueue(request, "");
    }

    public void joinBasecamp(String basecampId, MessageListener caller) {
        ErrorListener errorCallback = new ErrorListener(caller);
        // The id is inserted as given, e.g. id b42 gives .../users/basecamps/b42, and the PUT
        // carries no body or bearer header of its own.
        String url = String.format("https://v2.socialapp.example/users/basecamps/%s", basecampId);
        StringRequest request =  new StringRequest(Request.Method.PUT, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                caller.onError2(response);
            }
        }, errorCallback);

        requestQueue.addToRequestQueue(request, "");
    }

    /**
     * Reads the stored token on every call, so a token updated in Prefs is used by the next
     * request; e.g. token abc gives "Bearer abc".
     */
    private String buildAuthHeader(Context context) {
        return "Bearer " + Prefs.getToken(context);
    }

    /**
     * Posts a new basecamp as JSON. Latitude and longitude stay numeric under lat and long, the
     * type is fixed to Basecamp, and the state argument goes under the adress key.
     */
    public void createBasecamp(String basecampName, String city, double latitude, double longitude, String state, MessageListener caller) {
        JSONObject jsonObjRequest = new JSONObject();
        try {
            jsonObjRequest.put("basecampName", basecampName);
            jsonObjRequest.put("baseCampType", "Basecamp");
            jsonObjRequest.put("adress", state);
            jsonObjRequest.put("lat",latitude);
            jsonObjRequest.put("long", longitude);
            jsonObjRequest.put("city", city);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ErrorListener errorCallback = new ErrorListener(caller);
        AuthJsonRequest request = new AuthJsonRequest(Request.Method.POST,"https://v2.socialapp.example/basecamps",jsonObjRequest,new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String stringResponse = response.toString();
                caller.onError2(stringResponse);
            }
        },errorCallback);
        sendRequest(request);                             //Send Request Package the request and send based on the main queue
    }

    /**
     * Pages through a basecamp's posts, building the query by concatenation: key b1, filter hot,
     * 20 posts and lastEvalKey k9 give .../basecamps/b1/posts?filter=hot&limit=20&startEvalKey=k9.
     */
    public void getBasecampPosts(String basecampKey, String lastEvalKey, int howManyPosts, String filter, MessageListener caller) {
        String url = String.format("https://v2.socialapp.example/basecamps/%s/posts",basecampKey);
        url += "?filter=" + filter + "&limit=" + howManyPosts + "&startEvalKey=" + lastEvalKey;
        ErrorListener errorCallback = new ErrorListener(caller);
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                caller.onError2(response);
            }
        }, errorCallback);
        // Caching is off so each page comes from the server and not from Volley's response cache,
        // which keys GET entries by URL and could otherwise return an old page for a repeated
        // cursor.
        request.setShouldCache(false);
        requestQueue.addToRequestQueue(request, "");
    }

    /**
     * Same paging query as getBasecampPosts, plus the position appended with Java's double
     * formatting, e.g. 12.5 and 77.0 become lat=12.5&long=77.0.
     */
    public void getLocalPosts(double latitude, double longitude,String lastEvalKey, int limit, String filter, MessageListener caller ) {
        String url = "https://v2.socialapp.example/local/post";
        url += "?filter=" + filter + "&limit=" + limit + "&startEvalKey=" + lastEvalKey + "&lat=" + latitude + "&long=" + longitude;
        ErrorListener errorCallback = new ErrorListener(caller);
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                caller.onError2(response);
            }
        }, errorCallback);

        request.setShouldCache(false);
        requestQueue.addToRequestQueue(request, "");


    }

    /**
     * Pages another basecamp's posts under the peek path; the query layout and the disabled
     * caching match getBasecampPosts.
     */
    public void getPeekPosts(String basecampKey, String lastEvalKey, int limitInt, String filter, MessageListener caller) {
        String url = String.format("https://v2.socialapp.example/peek/%s/posts",basecampKey);
        url += "?filter=" + filter + "&limit=" + limitInt + "&startEvalKey=" + lastEvalKey;
        ErrorListener errorCallback = new ErrorListener(caller);
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                caller.onError2(response);
            }
        }, errorCallback);
        request.setShouldCache(false);
        requestQueue.addToRequestQueue(request, "");
    }


    /**
     * Fetches the channel list with caching off, so every call reaches the server.
     */
    public void getChannels(MessageListener caller) {
        String url = "https://v2.socialapp.example/channels";
        ErrorListener errorCallback = new ErrorListener(caller);
        StringRequest channelReq = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                caller.onError2(response);
            }
        }, errorCallback);
        channelReq.setShouldCache(false);
        requestQueue.addToRequestQueue(channelReq, "");
    }


    /**
     * Trending feed page. Unlike the other feeds, caching is left at Volley's default, and the
     * request is logged at debug level before it is queued.
     */
    public void getTrendingPosts(String lastEvalKey, int limitInt, String filter, MessageListener caller) {
        ErrorListener errorCallback = new ErrorListener(caller);
        final StringRequest request = new StringRequest(Request.Method.GET, "https://v2.socialapp.example/posts?filter=" + filter + "&limit=" + limitInt + "&startEvalKey=" + lastEvalKey, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                caller.onError2(response);
            }
        }, errorCallback);
        Log.d("trending posts",request.toString());
        requestQueue.addToRequestQueue(request, "");
    }


    /**
     * Channel feed fixed to the new filter. It goes through sendRequest, so it carries the bearer
     * header, and an empty JSONObject is passed as the body of this GET.
     */
    public void getChannelPosts(String channelKey,String lastEvalKey,int howManyPosts, MessageListener caller) {
        JSONObject jsonObjRequest = new JSONObject();

        String url = String.format("https://v2.socialapp.example/channels/%s/posts",channelKey);
        url+="?filter=new";
        url+="&limit="+String.valueOf(howManyPosts);
        url+="&startEvalKey="+lastEvalKey;

        ErrorListener errorCallback = new ErrorListener(caller);

        sendRequest(new AuthJsonRequest(Request.Method.GET,url,jsonObjRequest,new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                caller.onError2(response.toString());
            }
        },errorCallback));                             //Send Request Package the request and send based on the main queue
    }


    /**
     * Creates a post; belongsTo chooses the target. The value "local" posts to the local endpoint
     * and anything else to the basecamp named by basecampKey. belongsTo must be non-null, since
     * equals is called on it.
     */
    public void createPost(String basecampKey,String channelKey,String belongsTo, String postText, double postLat,double postLong, Opinion opinion, MessageListener caller) {
        JSONObject jsonObjRequest = new JSONObject();
        try {
            jsonObjRequest.put("belongsTo", belongsTo);
            jsonObjRequest.put("postText", postText);
            jsonObjRequest.put("lat",postLat);
            jsonObjRequest.put("long", postLong);
            jsonObjRequest.put("channelID" , channelKey);
            // The opinion is turned into text with toString and parsed back, so its toString must
            // produce a JSON object. If parsing fails, the catch below leaves the post without an
            // opinion but with every earlier field.
            if(opinion != null)
                jsonObjRequest.put("opinion" ,  new JSONObject(opinion.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url;

        if(belongsTo.equals("local"))
            url = "https://v2.socialapp.example/local/post";
        else
            url = String.format("https://v2.socialapp.example/basecamps/%s/post",basecampKey);
        ErrorListener errorCallback = new ErrorListener(caller);
        sendRequest(new AuthJsonRequest(Request.Method.POST,url,jsonObjRequest,new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String stringResponse = response.toString();
                caller.onError2(stringResponse);
            }
        },errorCallback));                             //Send Request Package the request and send based on the main queue
    }


    /**
     * True sends DELETE and false sends PUT to the same star URL. The body holds only an empty
     * postText.
     */
    public void starPost(String postKey,boolean isStarred ,MessageListener caller) {
        JSONObject jsonObjRequest = new JSONObject();
        try {
            jsonObjRequest.put("postText", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = String.format("https://v2.socialapp.example/posts/%s/star",postKey);
        int method;
        if(isStarred)
            method = Request.Method.DELETE;
        else
            method = Request.Method.PUT;

        ErrorListener errorCallback = new ErrorListener(caller);
        sendRequest(new AuthJsonRequest(method,url,jsonObjRequest,new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String stringResponse = response.toString();
                caller.onError2(stringResponse);
            }
        },errorCallback));                             //Send Request Package the request and send based on the main queue
    }


    /**
     * Same shape as starPost: isDownvote true sends DELETE to the vote URL, false sends PUT, with
     * the same empty postText body.
     */
    public void votePost(String postKey,boolean isDownvote ,MessageListener caller) {
        JSONObject jsonObjRequest = new JSONObject();
        try {
            jsonObjRequest.put("postText","");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        int method;
        String url = String.format("https://v2.socialapp.example/posts/%s/vote",postKey);
        if(isDownvote){
            method = Request.Method.DELETE;
        } else{
            method = Request.Method.PUT;
        }

        ErrorListener errorCallback = new ErrorListener(caller);
        sendRequest(new AuthJsonRequest(method,url,jsonObjRequest,new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String stringResponse = response.toString();
                caller.onError2(stringResponse);
            }
        },errorCallback));                             //Send Request Package the request and send based on the main queue
    }

    /**
     * Posts {"commentText": ...} through sendRequest; getComments reads the same path with GET.
     */
    public void addComment(String postKey,String commentText ,MessageListener caller) {
        JSONObject jsonObjRequest = new JSONObject();
        try {
            jsonObjRequest.put("commentText",commentText);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        int method;
        String url = String.format("https://v2.socialapp.example/posts/%s/comment",postKey);
        method = Request.Method.POST;

        ErrorListener errorCallback = new ErrorListener(caller);
        sendRequest(new AuthJsonRequest(method,url,jsonObjRequest,new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String stringResponse = response.toString();
                caller.onError2(stringResponse);
            }
        },errorCallback));                             //Send Request Package the request and send based on the main queue
    }


    /**
     * GET of a post's comments as a plain StringRequest. It is queued without the headers
     * sendRequest adds and keeps Volley's default caching.
     */
    public void getComments(String postKey ,MessageListener caller) {
        int method;
        String url = String.format("https://v2.socialapp.example/posts/%s/comment",postKey);
        method = Request.Method.GET;

        ErrorListener errorCallback = new ErrorListener(caller);
        StringRequest request = new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                caller.onError2(response);
            }
        }, errorCallback);
        requestQueue.addToRequestQueue(request, "");
    }

    /**
     * GET of a fixed URL with no parameters; the body string goes to onError2.
     */
    public void getNotifications(MessageListener caller) {
        String url = "https://v2.socialapp.example/user/mynotifications";

        ErrorListener errorCallback = new ErrorListener(caller);
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                caller.onError2(response);
            }
        },errorCallback);
        requestQueue.addToRequestQueue(request, "");
    }

    /**
     * Same fixed-URL GET pattern as getNotifications, for the user's own profile.
     */
    public void getProfile(MessageListener caller) {
        String url = "https://v2.socialapp.example/user/myprofile";

        ErrorListener errorCallback = new ErrorListener(caller);
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                caller.onError2(response);
            }
        },errorCallback);
        requestQueue.addToRequestQueue(request, "");
    }


    public void getFavouritePosts(MessageListener caller) {
        String url = "https://v2.socialapp.example/users/posts/favourites";

        ErrorListener errorCallback = new ErrorListener(caller);
        StringRequest request = new StringRequest(Request.Method.GET,url,new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                caller.onError2(response);
            }
        },errorCallback);
        requestQueue.addToRequestQueue(request, "");
    }

    public void getUserPosts(MessageListener caller) {
        String url = "https://v2.socialapp.example/users/posts";

        ErrorListener errorCallback = new ErrorListener(caller);
        StringRequest request = new StringRequest(Request.Method.GET,url,new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                caller.onError2(response);
            }
        },errorCallback);
        requestQueue.addToRequestQueue(request, "");
    }

    /**
     * Comment vote with no body: isDownvote true sends DELETE and false sends PUT to a URL built
     * from both keys, e.g. p1 and c7 give .../posts/p1/comments/c7/vote.
     */
    public void voteComment(String postKey,String commentKey,boolean isDownvote,  MessageListener caller) {
        int method;
        if(isDownvote){
            method = Request.Method.DELETE;
        } else{
            method = Request.Method.PUT;
        }
        String url = String.format("https://v2.socialapp.example/posts/%s/comments/%s/vote",postKey,commentKey);
        ErrorListener errorCallback = new ErrorListener(caller);
        StringRequest request = new StringRequest(method,url,new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                caller.onError2(response);
            }
        },errorCallback);
        requestQueue.addToRequestQueue(request, "");
    }

    /**
     * Same DELETE/PUT choice as voteComment, keyed on isFlagged, against the comment's flag path.
     */
    public void flagComment(String postKey,String commentKey,boolean isFlagged,  MessageListener caller) {
        int method;
        if(isFlagged){
            method = Request.Method.DELETE;
        } else{
            method = Request.Method.PUT;
        }
        String url = String.format("https://v2.socialapp.example/posts/%s/comments/%s/flag",postKey,commentKey);
        ErrorListener errorCallback = new ErrorListener(caller);
        StringRequest request = new StringRequest(method,url,new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                caller.onError2(response);
            }
        },errorCallback);
        requestQueue.addToRequestQueue(request, "");
    }

    /**
     * Post-level version of flagComment: isFlagged true sends DELETE, false sends PUT.
     */
    public void flagPost(String postKey,boolean isFlagged, MessageListener caller) {
        int method;
        if(isFlagged){
            method = Request.Method.DELETE;
        } else{
            method = Request.Method.PUT;
        }
        String url = String.format("https://v2.socialapp.example/posts/%s/flag",postKey);
        ErrorListener errorCallback = new ErrorListener(caller);
        StringRequest request = new StringRequest(method,url,new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                caller.onError2(response);
            }
        },errorCallback);
        requestQueue.addToRequestQueue(request, "");
    }


    /**
     * Sends the user's position to the separate location host. Unlike createPost, the coordinates
     * are sent as strings, e.g. 12.5 becomes "12.5", under capitalized Lat and Long keys, with
     * User left empty.
     */
    public void postLocation(double userlat, double userlong, MessageListener caller) {
        JSONObject jsonObjRequest = new JSONObject();
        try {
            jsonObjRequest.put("Long", userlong+"");
            jsonObjRequest.put("Lat", userlat+"");
            jsonObjRequest.put("User", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = "https://loc.socialapp.example/locations";

        ErrorListener errorCallback = new ErrorListener(caller);
        sendRequest(new AuthJsonRequest(Request.Method.POST,url,jsonObjRequest,new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String stringResponse = response.toString();
                caller.onError2(stringResponse);
            }
        },errorCallback));                             //Send Request Package the request and send based on the main queue
    }

    /**
     * Plain GET whose body string is passed to onError2 like every other call.
     */
    public void ping(MessageListener caller) {
        String url = "https://v2.socialapp.example/ping";

        ErrorListener errorCallback = new ErrorListener(caller);
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                caller.onError2(response);
            }
        },errorCallback);
        requestQueue.addToRequestQueue(request, "");
    }




    /**
     * Every AuthJsonRequest in this class reaches the queue only through here. It attaches a JSON
     * content type and the bearer token through setHeaders, then queues the request with an empty
     * tag.
     */
    private void sendRequest(AuthJsonRequest request) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("Authorization", buildAuthHeader(context));
        request.setHeaders(headers);
        requestQueue.addToRequestQueue(request, "");
    }

    /**
     * Sends the id list as a JSON array under channelID with PUT, e.g. ["a","b"] gives
     * {"channelID":["a","b"]}; an empty list sends an empty array.
     */
    public void updateChannels(ArrayList<String> idlist, MessageListener caller) {
        JSONObject jsonObjRequest = new JSONObject();

        try {
            jsonObjRequest.put("channelID", new JSONArray(idlist));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ErrorListener errorCallback = new ErrorListener(caller);
        AuthJsonRequest request = new AuthJsonRequest(Request.Method.PUT,"https://v2.socialapp.example/users/channels",jsonObjRequest,new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String stringResponse = response.toString();
                caller.onError2(stringResponse);
            }
        },errorCallback);
        sendRequest(request);                             //Send Request Package the request and send based on the main queue
        }

    /**
     * DELETE of a single post by key, queued as a plain StringRequest without the sendRequest
     * headers.
     */
    public void deletePost(String postKey, MessageListener caller) {
        String url = String.format("https://v2.socialapp.example/posts/%s", postKey);

        ErrorListener errorCallback = new ErrorListener(caller);
        StringRequest request = new StringRequest(Request.Method.DELETE, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                caller.onError2(response);
            }
        },errorCallback);
        requestQueue.addToRequestQueue(request, "");
    }

    /**
     * Adapter for LoadCallback users: onStart fires on the calling thread before the request is
     * queued, and the result is then routed through loadListener.
     */
    public void deletePost(String postKey, LoadCallback<Object> callback) {
        callback.onStart();
        deletePost(postKey, loadListener(callback));
    }

    /**
     * Favourite change in LoadCallback form; isStarred is passed to starPost unchanged, so true
     * leads to a DELETE.
     */
    public void updateFavourite(String postKey, boolean isStarred, LoadCallback<Object> callback) {
        callback.onStart();
        starPost(postKey, isStarred, loadListener(callback));
    }

    // Hands a 2xx body (onError2) to postSuccess and a failure body to postFailure.
    private MessageListener loadListener(final LoadCallback<Object> callback) {
        return new MessageListener() {
            @Override
            public void onSuccess2(String message) {
                // The message is wrapped in a VolleyError so LoadCallback receives its failure in
                // Volley's error type.
                callback.postFailure(new VolleyError(message));
            }

            @Override
            public void onError2(String message) {
                callback.postSuccess(message);
            }
        };
    }


    /**
     * Sends the point count with PUT; mode 0 selects the redeem endpoint and any other value
     * selects the reward endpoint.
     */
    public void redeemPoints(int points, int mode, MessageListener caller) {
        JSONObject jsonObjRequest = new JSONObject();
        try {
            jsonObjRequest.put("points", points);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url;
        if(mode==0)
            url = "https://v2.socialapp.example/user/redeem";
         else
            url = "https://v2.socialapp.example/user/reward";
        ErrorListener errorCallback = new ErrorListener(caller);
        AuthJsonRequest request = new AuthJsonRequest(Request.Method.PUT,url,jsonObjRequest,new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String stringResponse = response.toString();
                caller.onError2(stringResponse);
            }
        },errorCallback);
        sendRequest(request);                             //Send Request Package the request and send based on the main queue
    }
}
