/*
 * Lets the user pick a basecamp from an autocomplete list and then either opens a peek of it or
 * joins it. onCreateView builds the views and fills the adapter first from a copy cached in Prefs,
 * then from the reply to an ApiClient request; a parsed reply with data replaces the list and is
 * written back to the cache. A tap on a dropdown item stores that item in selectedBasecamp, which
 * the Done handler and the join callback read later. The peekable argument, set through
 * newInstance, decides whether the request panel is shown and what Done does.
 */
package com.lorrevia.android.Fragments;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorrevia.android.Activities.PeekActivity;
import com.lorrevia.android.Activities.RequestBasecampActivity;
import com.lorrevia.android.Activities.SelectChannelActivity;
import com.lorrevia.android.R;
import com.lorrevia.android.ResponseObjects.GenericArrResponse;
import com.lorrevia.android.ResponseObjects.datamodel.Basecamp;
import com.lorrevia.android.api.ApiClient;
import com.lorrevia.android.callbacks.CompletionListener;
import com.lorrevia.android.callbacks.MessageListener;
import com.lorrevia.android.util.AppUtils;
import com.lorrevia.android.util.Prefs;
import com.lorrevia.android.util.ResponseParser;

import java.util.ArrayList;

public class ChooseBasecampFragment extends Fragment {
    View rootView;
    TextView rightIcon1, rightIcon2;
    Typeface titleFont, bodyFont;
    Button doneButton, skipButton;
    AutoCompleteTextView searchView;
    TextView chooseText;
    Button requestButton;
    /**
     * Looked up in the host activity in onCreate, not in rootView, and used only as the anchor for
     * snackbars.
     */
    View container;

    ApiClient basecampService;
    /**
     * Backing list shared with the adapter; it is changed in place and followed by
     * notifyDataSetChanged so the dropdown sees new items.
     */
    ArrayList<Basecamp> basecamps;
    ArrayAdapter<Basecamp> adapter;
    RelativeLayout requestPanel;
    LinearLayout skipPanel;

    Context context;
    /**
     * Null until the user taps a dropdown item; onDoneClicked checks for null before reading it.
     */
    Basecamp selectedBasecamp;
    /**
     * Stays false when the fragment is created without arguments.
     */
    private boolean peekable;

    public ChooseBasecampFragment() {
    }

    /**
     * The boolean is autoboxed and stored with putSerializable under "ispeekable", and onCreate
     * reads it back with getBoolean under the same key.
     */
    public static ChooseBasecampFragment newInstance(boolean peekable) {
        ChooseBasecampFragment chooseBasecampFragment = new ChooseBasecampFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("ispeekable", peekable);
        chooseBasecampFragment.setArguments(bundle);
        return chooseBasecampFragment;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // rootView doesn't exist yet in onCreate, so the lookup goes through the activity.
        container = getActivity().findViewById(R.id.choose_basecamp_container);
        if (getArguments() != null) {
            peekable = getArguments().getBoolean("ispeekable");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent; the fragment system attaches the returned view.
        rootView = inflater.inflate(R.layout.activity_choose_basecamp, null);
        // initViews reads peekable, which onCreate has already set because onCreate runs before
        // onCreateView.
        initViews();

        context = getActivity();
        AppUtils.logScreenView(context, "Search Basecamp");

        basecampService = new ApiClient(getActivity());
        // The list must exist before restoreSavedBasecamp, which adds into it through
        // showBasecamps.
        basecamps = new ArrayList<>();
        adapter = new ArrayAdapter<>(context, R.layout.row_spinner, R.id.txt, basecamps);
        searchView.setAdapter(adapter);

        searchView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // position indexes the adapter's current, possibly filtered, items, so the item
                // comes from adapter.getItem rather than from basecamps.
                selectBasecamp(position);
            }
        });

        skipPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.logEvent(context, "SelectBasecampSkip");
                Intent intent = new Intent(context, SelectChannelActivity.class);
                startActivity(intent);
                getActivity().finish();
            }
        });

        // The cached list is shown at once with save=false, so the same JSON isn't written back;
        // loadNearby may then replace it when its reply arrives.
        restoreSavedBasecamp();
        loadNearby();
        // Binds the two @OnClick methods to the request and done buttons; onDestroyView unbinds
        // them.
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    /**
     * The cache key is the string from getBasecampsUrl; a missing or empty saved value leaves the
     * list empty.
     */
    private void restoreSavedBasecamp() {
        String url = getBasecampsUrl();
        String savedJSON = Prefs.getString(context, url);
        if (AppUtils.isNonEmpty(savedJSON)) {
            showBasecamps(savedJSON, false);
        }
    }

    void selectBasecamp(int position) {
        selectedBasecamp = adapter.getItem(position);
    }

    @OnClick(R.id.fragment_choose_basecamp_btn_request_base)
    void onBasecampRequestClicked() {
        AppUtils.logEvent(context, "SelectBasecampRequest");
        Intent intent = new Intent(context, RequestBasecampActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.fragment_choose_basecamp_btn_done)
    void onDoneClicked() {
        AppUtils.hideKeyboard(context, searchView);
        if (selectedBasecamp != null) {
            final String baseCampName = selectedBasecamp.getBaseCampName();

            // In peek mode, a selected basecamp that matches the saved "basecampid" ignoring case
            // (for example "ab12" against "AB12") starts no PeekActivity, but the host activity
            // still finishes.
            if (peekable) {
                String basecampID = selectedBasecamp.getBasecampID();
                String myBasecampId = Prefs.getString(context, "basecampid");

                if (!(basecampID.equalsIgnoreCase(myBasecampId))) {
                    Intent intent = new Intent(context, PeekActivity.class);
                    AppUtils.sendPushAttribute(context, "PeekCamp", baseCampName);
                    AppUtils.logEvent(context, "SelectBasecampPeek");
                    intent.putExtra("basecampid", basecampID);
                    intent.putExtra("POST_TYPE", FeedType.PEEK);
                    intent.putExtra("title", baseCampName);
                    startActivity(intent);
                }
                getActivity().finish();
            } else {
                // When peekable is false, Done joins the basecamp instead of peeking, and the
                // activity stays open until the join callback leaves it.
                joinBasecamp(baseCampName);
            }

        } else {
            // With nothing picked from the dropdown, only a snackbar is shown and the screen
            // stays.
            AppUtils.showSnackbar(context.getResources().getString(R.string.peek_empty_basecamp), container);
        }
    }

    /**
     * Sends the selected basecamp's ID to ApiClient. The onSuccess2 callback passes the reply to
     * ResponseParser.handleResponse, whose completion calls joinBasecamp again with the same name.
     * The onError2 callback parses a string-list reply; when that reply reports no error, it saves
     * the ID and opens channel selection.
     */
    void joinBasecamp(final String basecampName) {
        MessageListener listener = new MessageListener() {
            @Override
            public void onSuccess2(String responseString) {
                ResponseParser.handleResponse(responseString, getActivity(), new CompletionListener() {
                    @Override
                    public void onComplete() {
                        // selectedBasecamp is read again when the request is rebuilt, so a
                        // selection made in the meantime is the one sent.
                        joinBasecamp(basecampName);
                    }
                });
            }

            @Override
            public void onError2(String responseString) {
                Log.d("ChooseBasecampFragment", "onSuccess() called with: " + "responseString = [" + responseString + "]");
                try {
                    GenericArrResponse<String> response = ResponseParser.parseStringList(responseString);
                    if (response != null && !response.getError()) {
                        String basecampID = selectedBasecamp.getBasecampID();
                        AppUtils.sendPushAttribute(context, "SelectCamp", basecampName);
                        AppUtils.logEvent(context, "SelectBasecampChoose");
                        // This saved "basecampid" is what onDoneClicked compares against in peek
                        // mode and what TutorialChannelFragment checks to choose its next screen.
                        Prefs.saveString(getActivity(), "basecampid", basecampID);
                        AppUtils.showSnackbar(response.getUserMessage(), container);
                        openSelectChannel();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        basecampService.joinBasecamp(selectedBasecamp.getBasecampID(), listener);
    }

    /**
     * Finishing the host activity means Back from channel selection doesn't return here.
     */
    final void openSelectChannel() {
        Intent channelsIntent = new Intent(getActivity(), SelectChannelActivity.class);
        startActivity(channelsIntent);
        getActivity().finish();
    }

    /**
     * The completion passed to handleResponse calls loadNearby, so each time that completion runs,
     * another basecamp request is sent.
     */
    final void showError(final String error) {
        Log.d("ChooseBasecampFragment", "onError() called with: " + "error = [" + error + "]");
        ResponseParser.handleResponse(error, getActivity(), new CompletionListener() {
            @Override
            public void onComplete() {
                loadNearby();
            }
        });
    }

    /**
     * The onError2 callback shows and caches the reply, and onSuccess2 routes the reply through
     * showError.
     */
    final void loadNearby() {
        MessageListener listener = new MessageListener() {
            @Override
            public void onSuccess2(String responseString) {
                showError(responseString);
            }

            @Override
            public void onError2(String responseString) {
                Log.d("ChooseBasecampFragment", "onSuccess() called with: " + "responseString = [" + responseString + "]");
                if (context != null)
                    showBasecamps(responseString, true);
            }
        };

        basecampService.getBasecamps(28.5773, 0.0, "120", listener);
    }

    /**
     * A reply that doesn't parse, or that has an empty data list, leaves both the shown list and
     * the cache unchanged, so it never wipes basecamps restored from Prefs. The cache is written
     * only when save is true and there is data to show.
     */
    final void showBasecamps(String responseString, boolean save) {
        GenericArrResponse<Basecamp> response = ResponseParser.parseBasecampList(responseString);
        if (response != null) {
            ArrayList<Basecamp> newCamps = response.getData();
            if (!newCamps.isEmpty()) {
                basecamps.clear();
                if (save) {
                    String url = getBasecampsUrl();
                    Prefs.saveString(context, url, responseString);
                }
                basecamps.addAll(newCamps);
                adapter.notifyDataSetChanged();
            }
        }
    }

    // Also serves as the preference key for the cached basecamp list
    private String getBasecampsUrl() {
        return "http://v2.lorrevia.net/basecamps";
    }

    /**
     * Must run after rootView is inflated, since every lookup goes through it.
     */
    private void initViews() {
        rightIcon1 = (TextView) rootView.findViewById(R.id.fragment_select_basecamp_righticon1);
        rightIcon2 = (TextView) rootView.findViewById(R.id.fragment_select_basecamp_righticon2);

        skipButton = (Button) rootView.findViewById(R.id.fragment_choose_basecamp_btn_skip);
        requestButton = (Button) rootView.findViewById(R.id.fragment_choose_basecamp_btn_request_base);
        chooseText = (TextView) rootView.findViewById(R.id.fragment_choose_basecamp_tv);
        doneButton = (Button) rootView.findViewById(R.id.fragment_choose_basecamp_btn_done);
        searchView = (AutoCompleteTextView) rootView.findViewById(R.id.fragment_select_basecamp_autocomplete_tv);
        requestPanel = (RelativeLayout) rootView.findViewById(R.id.panel_request_basecamp);
        skipPanel = (LinearLayout) rootView.findViewById(R.id.ll_skip_basecamp);

        titleFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/shoutfont.ttf");
        bodyFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Lato.ttf");

        searchView.setTypeface(bodyFont);
        doneButton.setTypeface(bodyFont);
        chooseText.setTypeface(bodyFont);
        requestButton.setTypeface(bodyFont);
        skipButton.setTypeface(bodyFont);

        rightIcon2.setTypeface(titleFont);
        rightIcon1.setTypeface(titleFont);

        // The request-a-basecamp panel is hidden in peek mode and shown otherwise.
        int visibility = peekable ? View.GONE : View.VISIBLE;
        requestPanel.setVisibility(visibility);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }
}
