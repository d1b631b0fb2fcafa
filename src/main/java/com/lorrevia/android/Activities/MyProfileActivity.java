/*
 * Shows the user's points, channels and basecamp, and lets them redeem rewards points and share
 * the app. onCreate fills the views from values cached in Prefs, wires the buttons, and then calls
 * loadProfile. loadProfile fetches the profile, writes each value back to Prefs and to the views,
 * and reruns updateBasecampView. Redeeming goes through validateAndRedeem, which checks the cached
 * balance and the typed amount before redeemPoints calls the server and then reloads the profile.
 * shareApp and its SDK callback use the static instance set in onCreate as their Activity, and the
 * app bar offset listener is attached only between onResume and onPause.
 */
package com.lorrevia.android.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrevia.android.R;
import com.lorrevia.android.ResponseObjects.GenericObjResponse;
import com.lorrevia.android.ResponseObjects.datamodel.MyProfile;
import com.lorrevia.android.Utility.ReferralUtils;
import com.lorrevia.android.api.ApiClient;
import com.lorrevia.android.callbacks.CompletionListener;
import com.lorrevia.android.callbacks.MessageListener;
import com.lorrevia.android.util.AppUtils;
import com.lorrevia.android.util.Prefs;
import com.lorrevia.android.util.ResponseParser;

import java.lang.reflect.Type;

/**
 * Profile screen. It shows the points, channels and basecamp cached in prefs at once, then
 * replaces them with the server copy from loadProfile. Its onOffsetChanged shows the
 * toolbar title only when the app bar is nearly fully scrolled.
 */
public class MyProfileActivity extends BaseActivity implements AppBarLayout.OnOffsetChangedListener {
  /**
   * Set to the most recently created screen in onCreate and read through getInstance; it stays
   * null until the first onCreate runs.
   */
  private static MyProfileActivity instance;
  private Button btnEditChannels;
  private Button btnRedeemRewards;
  private Button btnAddBasecamp;
  private Button btnReferFriend;
  private TextView tvRefer;
  private FloatingActionButton fabShareApp;
  /**
   * These strings are first read from Prefs in onCreate and then replaced by loadProfile;
   * rewardsPoints is also the balance that validateAndRedeem parses before any redeem request.
   */
  String karmaPoints;
  String rewardsPoints;
  String redeemedPoints;
  String campName;
  String channels;
  Context context;
  TextView tvKarmaPoints;
  private TextView tvLevelText;
  private TextView tvCampName;
  TextView tvChannelNames;
  private TextView tvPointsText;
  TextView tvPoints;
  private TextView tvPointsRedeemText;
  TextView tvPointsRedeemed;
  private AppBarLayout appBarLayout;
  private CollapsingToolbarLayout collapsingToolbar;
  private EditText etRedeemPoints;
  private Typeface typeface;
  private ApiClient api;
  /**
   * Read from Prefs only in onCreate, so updateBasecampView picks its layout from this value even
   * after loadProfile has saved a new camp name.
   */
  private String basecampId;

  static Activity getInstance() {
    return instance;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Enter animation for this screen; onPause sets the matching hold and push-out pair used when
    // it leaves.
    overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_my_profile);
    instance = this;
    context = this;
    AppUtils.logScreenView(context, "My Profile");
    basecampId = Prefs.getString(context, "basecampid");

    typeface = Typeface.createFromAsset(getAssets(), "fonts/Lato.ttf");

    /**
     * View Binding
     */
    tvKarmaPoints = (TextView) findViewById(R.id.tv_karma_points);
    tvLevelText = (TextView) findViewById(R.id.tv_level_text);
    tvCampName = (TextView) findViewById(R.id.tv_camp_name);
    tvChannelNames = (TextView) findViewById(R.id.tv_my_channel_names);
    tvPointsText = (TextView) findViewById(R.id.tv_my_points_text);
    tvPoints = (TextView) findViewById(R.id.tv_my_points);
    tvPointsRedeemText = (TextView) findViewById(R.id.tv_points_redm_text);
    tvPointsRedeemed = (TextView) findViewById(R.id.tv_points_redeemed);
    btnReferFriend = (Button) findViewById(R.id.btn_refer_friend);
    tvRefer = (TextView) findViewById(R.id.tv_refer);
    collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
    appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
    btnEditChannels = (Button) findViewById(R.id.btn_edit_channels);
    btnRedeemRewards = (Button) findViewById(R.id.btn_redeem_rewards);
    fabShareApp = (FloatingActionButton) findViewById(R.id.ic_share_app);
    etRedeemPoints = (EditText) findViewById(R.id.et_enter_redeem_points);
    btnAddBasecamp = (Button) findViewById(R.id.btn_add_basecamp);

    collapsingToolbar.setCollapsedTitleTextColor(getResources().getColor(R.color.white));
    collapsingToolbar.setExpandedTitleColor(getResources().getColor(R.color.white));
    api = new ApiClient(context);

    /** Setting the Fonts
     *
     */
    tvKarmaPoints.setTypeface(typeface);
    tvLevelText.setTypeface(typeface);
    tvCampName.setTypeface(typeface);
    tvPointsText.setTypeface(typeface);
    tvPointsRedeemText.setTypeface(typeface);
    btnAddBasecamp.setTypeface(typeface);
    tvPoints.setTypeface(typeface);
    tvChannelNames.setTypeface(typeface);
    tvPointsRedeemed.setTypeface(typeface);
    tvRefer.setTypeface(typeface);
    btnReferFriend.setTypeface(typeface);
    //getting the variables from shared prefs
    karmaPoints = Prefs.getString(context, "userpoints");
    rewardsPoints = Prefs.getString(context, "userrewards");
    redeemedPoints = Prefs.getString(context, "redeemrewards");
    channels = Prefs.getString(context, "userchannels");

    // Setting the values
    tvPoints.setText(rewardsPoints);
    tvPointsRedeemed.setText(redeemedPoints);
    tvKarmaPoints.setText(karmaPoints);
    tvChannelNames.setText(channels);

    // Setting the Basecamp
    updateBasecampView();

    // Setup Listeners
    btnAddBasecamp.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        AppUtils.logEvent(context, "ProfileBasecamp");
        // This screen is not finished here, unlike with the channel button, so going back from the
        // basecamp picker returns to it.
        Intent changeBasecamp = new Intent(context, SelectBasecampActivity.class);
        startActivity(changeBasecamp);
      }
    });

    fabShareApp.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        AppUtils.logEvent(context, "ProfileShare");
        shareApp();
      }
    });

    btnEditChannels.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        AppUtils.logEvent(context, "ProfileChannels");
        Intent editChannel = new Intent(context, SelectChannelActivity.class);
        // This screen finishes right after starting the channel picker, so it is not left on the
        // back stack beneath it.
        editChannel.putExtra("activityfinish", true);
        startActivity(editChannel);
        finish();
      }
    });

    btnRedeemRewards.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        AppUtils.logEvent(context, "ProfileRedeem");
        validateAndRedeem();
      }
    });

    btnReferFriend.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        AppUtils.logEvent(context, "ProfileRefer");
        // Takes the same path as the floating share button; only the logged event name differs.
        shareApp();
      }
    });

    /**
     *  Hitting the server to get the data and updating the views
     */
    loadProfile();
  }

  /**
   * This method shares the app.
   * <p/>
   * It checks if value present in shared prefs just shares that.
   * If not present it calls the CyveRia SDK to first get the value and then shares
   */
  final void shareApp() {
    // The Activity comes from the static instance rather than from this, and the callback below
    // reads it the same way.
    final Activity activity = getInstance();
    String shortCode = Prefs.getString(activity, "App_Virality_Short_Code");

    // A cached short code is shared straight away with no SDK call; a null or empty value falls
    // through to the SDK.
    if (shortCode != null && !shortCode.isEmpty()) {
      AppUtils.shareText("http://apps.sharelink.example/" + shortCode, activity);
    } else {
      // The result arrives later through onResult, and only a non-null result produces a
      // short-code link.
      com.cyveria.android.ReferralSdk.initWithName(activity, com.cyveria.android.CampaignType.Word_of_Mouth,
        new com.cyveria.android.ResultCallback() {
          @Override
          public void onResult(com.cyveria.android.ReferralData data) {
            Activity activity = getInstance();

            if (data == null) {
              // With no referral data nothing is cached, so the next share goes through the SDK
              // again.
              AppUtils.shareApp(activity);
            } else {
              ReferralUtils.setReferralData(data);
              ReferralUtils.applyReferralData(activity, ReferralUtils.getReferralData());

              // Storing in sharedPrefs to prevent the network call in future
              // to the CyveRia server for shortcode everytime
              Prefs.saveString(activity, "App_Virality_Short_Code", data.shortCode.toString());

              AppUtils.shareText("http://apps.sharelink.example/" + data.shortCode, activity);

              // The click is recorded against the campaign only after the link has been shared.
              com.cyveria.android.ReferralSdk.recordClick(data.campaignId);
            }
          }
        });
    }
  }

  /**
   * Checks if the points to be redeemed entered by the user is valid or not.
   * <p/>
   * In case it is valid it proceeds with the redeem points method.
   */
  final void validateAndRedeem() {
    // value stays 0 when rewardsPoints is null or not a number, because parseInt throws
    // NumberFormatException for both, and 0 lands in the insufficient-balance branch.
    int value = 0;
    int enterRedeemPoints = 0;
    // Getting the total points
    try {
      value = Integer.parseInt(rewardsPoints);
    } catch (NumberFormatException e) {
      e.printStackTrace();
    }

    // A balance under 100 stops here, before the typed amount is read at all.
    if (value < 100) {
      showMessage(context.getResources().getString(R.string.message_redeem_insuffice));
    } else {
      String redeemPoints = etRedeemPoints.getText().toString().trim();
      if (redeemPoints.isEmpty()) {
        showMessage(context.getResources().getString(R.string.message_redeem_novalue));
      } else {
        try {
          enterRedeemPoints = Integer.parseInt(redeemPoints);
        } catch (NumberFormatException e) {
          // Only digits can be typed, so an entry that does not parse is past the int range.
          enterRedeemPoints = Integer.MAX_VALUE;
        }
        // Accepted amounts are multiples of 100 from 100 to 1000. For example, 50 gives the
        // minimum message, 1200 the larger message, 250 the remainder message, and 300 calls
        // redeemPoints(300, 0). The amount is not compared with the balance here.
        if (enterRedeemPoints < 100) {
          showMessage(context.getResources().getString(R.string.message_redeem_minimum));
        } else if (enterRedeemPoints > 1000) {
          showMessage(context.getResources().getString(R.string.message_redeem_larger));
        } else if (enterRedeemPoints % 100 != 0) {
          showMessage(context.getResources().getString(R.string.message_redeem_remainder));
        } else {
          // Type 0 is the only redeem type this screen passes.
          redeemPoints(enterRedeemPoints, 0);
        }
      }
    }
  }

  /**
   * Helper method to update Basecamp view
   */
  final void updateBasecampView() {
    // With a basecamp id, the camp name from Prefs replaces the add button; without one, the add
    // button shows and the name is hidden.
    if (AppUtils.isNonEmpty(basecampId)) {
      // campName is read again from Prefs, which loadProfile writes just before it calls this
      // method.
      campName = Prefs.getString(context, "usercampname");
      tvLevelText.setText(context.getResources().getString(R.string.profile_belong_title));
      btnAddBasecamp.setVisibility(View.GONE);
      tvCampName.setVisibility(View.VISIBLE);
      tvCampName.setText(campName);
    } else {
      tvLevelText.setText(context.getResources().getString(R.string.profile_none_basecamp));
      btnAddBasecamp.setVisibility(View.VISIBLE);
      tvCampName.setVisibility(View.GONE);
    }
  }

  /**
   * This method shows the given message in a dialog box
   *
   * @param msg message to show
   */
  private void showMessage(String msg) {
    // Each call builds a new dialog whose single button only cancels it, so showing several
    // messages in a row stacks several dialogs.
    final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);

    dialogBuilder.setMessage(msg);

    dialogBuilder.setPositiveButton(context.getResources().
                      getString(R.string.alert_dialog_positive_button),
      new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int id) {
          dialog.cancel();
        }
      });
    dialogBuilder.show();
  }

  /**
   * Requests the profile from the server. The string passed to onSuccess2 goes to
   * ResponseParser.handleResponse, and its completion calls loadProfile again, so each completion
   * starts one more request. onError2 receives the profile JSON and updates Prefs, push attributes
   * and the views.
   */
  final void loadProfile() {
    api.getProfile(new MessageListener() {
      @Override
      public void onSuccess2(String error) {
        Log.d("MyProfileActivity", "onError() called with: error = [" + error + "]");
        ResponseParser.handleResponse(error, context, new CompletionListener() {
          @Override
          public void onComplete() {
            loadProfile();
          }
        });
      }

      @Override
      public void onError2(String responseString) {
        Log.d("MyProfileActivity", "onSuccess() called with: responseString = [" + responseString + "]");
        // The anonymous TypeToken subclass keeps the generic MyProfile argument, so Gson can build
        // a typed data object instead of a raw map.
        Type responseType = new TypeToken<GenericObjResponse<MyProfile>>() {
        }.getType();

        Gson gson = new Gson();

        GenericObjResponse<MyProfile> response = gson.fromJson(responseString, responseType);

        // A null parse, such as one from an empty string, leaves the cached values and the views
        // as they were.
        if (response != null) {

          karmaPoints = response.getData().getUserScore();
          rewardsPoints = response.getData().getRewardsPoints();
          redeemedPoints = response.getData().getRedeemedPoints();
          campName = response.getData().getBaseCampName();
          channels = response.getData().getChannels();

          // The same five values go to push attributes, to Prefs and to the views, in that order.
          AppUtils.sendPushAttribute(context, "UserKarma", karmaPoints);
          AppUtils.sendPushAttribute(context, "UserRewards", rewardsPoints);
          AppUtils.sendPushAttribute(context, "UserBasecamp", campName);
          AppUtils.sendPushAttribute(context, "UserChannels", channels);
          AppUtils.sendPushAttribute(context, "UserRedeem", redeemedPoints);

          // Saved under the keys that onCreate and updateBasecampView read, so the next time the
          // screen opens it starts from these values.
          Prefs.saveString(context, "userpoints", karmaPoints);
          Prefs.saveString(context, "userrewards", rewardsPoints);
          Prefs.saveString(context, "usercampname", campName);
          Prefs.saveString(context, "redeemrewards", redeemedPoints);
          Prefs.saveString(context, "userchannels", channels);

          tvKarmaPoints.setText(karmaPoints);
          tvPoints.setText(rewardsPoints);
          tvPointsRedeemed.setText(redeemedPoints);
          tvChannelNames.setText(channels);

          // Reruns the basecamp layout so tvCampName shows the camp name just saved.
          updateBasecampView();
        }
      }
    });
  }

  /**
   * This method sends the Number of Rewards points to be redeemed to the server.
   *
   * @param points number of points to redeem
   * @param type    redeem type
   */
  private void redeemPoints(final int points, final int type) {
    // Sends the redeem request. The string passed to onSuccess2 is handled as in loadProfile, and
    // its completion retries with the same points and type. onError2 shows the confirmation
    // dialog.
    api.redeemPoints(points, type, new MessageListener() {
      @Override
      public void onSuccess2(String error) {
        Log.d("MyProfileActivity", "onError() called with: error = [" + error + "]");
        ResponseParser.handleResponse(error, context, new CompletionListener() {
          @Override
          public void onComplete() {
            redeemPoints(points, type);
          }
        });
      }

      @Override
      public void onError2(String responseString) {
        Log.d("MyProfileActivity", "onSuccess() called with: responseString = [" + responseString + "]");
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getResources().getString(R.string.alert_points_redeem));
        builder.setPositiveButton(context.getResources().getString(R.string.alert_dialog_positive_button), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialogInterface, int i) {
            dialogInterface.cancel();
          }
        });
        builder.show();
        // The server has taken the points off, so the balance is read again.
        loadProfile();
      }
    });
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Removed here and added again in onResume, so onOffsetChanged runs only while the screen is
    // resumed.
    appBarLayout.removeOnOffsetChangedListener(this);
    overridePendingTransition(R.anim.hold, R.anim.push_out_to_right);
  }

  @Override
  protected void onResume() {
    super.onResume();
    appBarLayout.addOnOffsetChangedListener(this);
  }

  /**
   * The title shows only when verticalOffset is below the negative scroll range plus 10, and it is
   * not 0. With a range of 300, an offset of -295 shows "My Profile", while -290 or 0 clears it. The zero check only
   * matters when the range is under 10, where 0 would otherwise pass.
   */
  @Override
  public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
    boolean isShow = true;
    if (verticalOffset == 0) {
      isShow = false;
    }
    if ((verticalOffset < -appBarLayout.getTotalScrollRange() + 10) && isShow) {
      collapsingToolbar.setTitle("My Profile");
    } else {
      collapsingToolbar.setTitle("");
    }
  }
}
