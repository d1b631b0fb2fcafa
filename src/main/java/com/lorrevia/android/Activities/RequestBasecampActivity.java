/*
 * Form that asks the backend to create a basecamp from a college, city and state typed by the
 * user, plus the device's last known location. The ButterKnife binder wires the send button to
 * requestBasecamp, which validates the three fields and then calls ApiClient.createBasecamp. A
 * parsed response shows its user message and closes the screen. An error goes to
 * ResponseParser.handleResponse, whose completion runs the whole request again.
 */
package com.lorrevia.android.Activities;

import android.content.Context;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorrevia.android.R;
import com.lorrevia.android.ResponseObjects.GenericObjResponse;
import com.lorrevia.android.ResponseObjects.datamodel.Basecamp;
import com.lorrevia.android.api.ApiClient;
import com.lorrevia.android.callbacks.CompletionListener;
import com.lorrevia.android.callbacks.MessageListener;
import com.lorrevia.android.util.AppUtils;
import com.lorrevia.android.util.ResponseParser;

public class RequestBasecampActivity extends GPSActivity {
    EditText collegeField;
    EditText cityField;
    EditText stateField;
    Button sendButton;
    Typeface latoFont;
    Typeface shoutFont;
    ApiClient apiClient;
    Context context;
    View parentView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_request_basecamp);
        parentView = findViewById(R.id.frag_request_camp_parent);
        collegeField = (EditText) findViewById(R.id.et_enter_college);
        cityField = (EditText) findViewById(R.id.et_enter_city);
        stateField = (EditText) findViewById(R.id.et_enter_state);
        sendButton = (Button) findViewById(R.id.fragment_request_basecamp_btn_send_request);
        latoFont = Typeface.createFromAsset(getAssets(), "fonts/Lato.ttf");
        shoutFont = Typeface.createFromAsset(getAssets(), "fonts/shoutfont.ttf");
        cityField.setTypeface(latoFont);
        stateField.setTypeface(latoFont);
        collegeField.setTypeface(latoFont);
        sendButton.setTypeface(latoFont);
        context = this;
        AppUtils.logScreenView(context, "Request Basecamp");
        apiClient = new ApiClient(context);
        // Binding has to come after setContentView so that the send button exists when its click
        // listener is attached.
        ButterKnife.bind(this);
    }

    @OnClick(R.id.fragment_request_basecamp_btn_send_request)
    void requestBasecamp() {
        // Each field is trimmed first, and the trimmed text is what gets both checked and sent.
        String college = collegeField.getEditableText().toString().trim();
        String city = cityField.getEditableText().toString().trim();
        String state = stateField.getEditableText().toString().trim();

        // Fields are checked in the order college, city, state. Only the first empty one is
        // reported, and nothing is sent until all three pass.
        if (!AppUtils.isNonEmpty(college)) {
            AppUtils.showSnackbar(context.getResources().getString(R.string.enter_college_name), parentView);
            return;
        }
        if (!AppUtils.isNonEmpty(city)) {
            AppUtils.showSnackbar(context.getResources().getString(R.string.enter_city_name), parentView);
            return;
        }
        if (!AppUtils.isNonEmpty(state)) {
            AppUtils.showSnackbar(context.getResources().getString(R.string.enter_state_name), parentView);
            return;
        }

        // Without a known location, the request is sent with latitude 0 and longitude 0.
        Location location = getLastLocation();
        double lat = 0;
        double lng = 0;
        if (location != null) {
            lat = location.getLatitude();
            lng = location.getLongitude();
        }
        // In this call the coordinates sit between the city and the state arguments.
        apiClient.createBasecamp(college, city, lat, lng, state, new MessageListener() {
            @Override
            public void onError2(final String responseString) {
                Log.d("RequestBasecamp", "onSuccess() called with: responseString = [" + responseString + "]");
                GenericObjResponse<Basecamp> genericObjResponse = ResponseParser.parseBasecamp(responseString);
                if (genericObjResponse != null) {
                    AppUtils.logEvent(context, "RequestBasecamp");
                    AppUtils.showSnackbar(genericObjResponse.getUserMessage(), parentView);
                    finish();
                }
            }

            @Override
            public void onSuccess2(final String error) {
                Log.d("RequestBasecamp", "onError() called with: error = [" + error + "]");
                ResponseParser.handleResponse(error, context, new CompletionListener() {
                    @Override
                    public void onComplete() {
                        requestBasecamp();
                    }
                });
            }
        });
    }
}
