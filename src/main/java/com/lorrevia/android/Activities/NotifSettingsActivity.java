/*
 * Shows notification settings: a sound checkbox with an icon, and three switches for basecamp,
 * local and bookmark notifications. Each row is clickable and flips its control, so a tap anywhere
 * on the row acts like a tap on the control itself. The handlers change only the checked states
 * and the sound icon; no value is stored or sent anywhere. Row backgrounds use a ripple selector
 * on Lollipop and later and a plain selector before.
 */
package com.lorrevia.android.Activities;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrevia.android.R;
import com.lorrevia.android.util.AppUtils;
import com.lorrevia.android.views.ShoutTextView;

public class NotifSettingsActivity extends BaseActivity {
  SwitchCompat toggleBasecamp;
  SwitchCompat toggleLocal;
  SwitchCompat toggleBookmarks;
  private CollapsingToolbarLayout collapsingToolbar;
  CheckBox cbSounds;
  ShoutTextView soundIcon;
  /**
   * Chosen once in onCreate by platform level and applied to all four rows.
   */
  private int backgroundRes;
  private Typeface typeface;
  private TextView tvManageNotify;
  private TextView tvNotifySounds;
  private TextView tvReceiveNotify;
  private TextView tvBasecamp;
  private TextView tvLocal;
  private TextView tvBookmarks;
  private RelativeLayout rlNotfnSounds;
  private RelativeLayout rlBasecamp;
  private RelativeLayout rlLocal;
  private RelativeLayout rlBookmarks;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_notification_settings);


    typeface = Typeface.createFromAsset(getAssets(), "fonts/Lato.ttf");
    // Binding here
    collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.not_settings_collapsing_toolbar);
    soundIcon = (ShoutTextView) findViewById(R.id.ic_notify_sound);
    toggleBasecamp = (SwitchCompat) findViewById(R.id.toggle_basecamp);
    toggleLocal = (SwitchCompat) findViewById(R.id.toggle_local);
    toggleBookmarks = (SwitchCompat) findViewById(R.id.toggle_bookmarks);
    cbSounds = (CheckBox) findViewById(R.id.cb_sounds);
    rlNotfnSounds = (RelativeLayout) findViewById(R.id.rl_notfn_sounds);
    rlBasecamp = (RelativeLayout) findViewById(R.id.rl_basecamp);
    rlLocal = (RelativeLayout) findViewById(R.id.rl_local);
    rlBookmarks = (RelativeLayout) findViewById(R.id.rl_bookmarks);
    tvManageNotify = (TextView) findViewById(R.id.tv_manage_notify);
    tvNotifySounds = (TextView) findViewById(R.id.tv_notify_sounds);
    tvReceiveNotify = (TextView) findViewById(R.id.tv_recieve_notify);
    tvBasecamp = (TextView) findViewById(R.id.tv_basecamp);
    tvLocal = (TextView) findViewById(R.id.tv_local);
    tvBookmarks = (TextView) findViewById(R.id.tv_bookmarks);


    // Collapsing toolbar title
    collapsingToolbar.setTitle("Notification Settings");
    //Setting the fonts
    tvManageNotify.setTypeface(typeface);
    tvNotifySounds.setTypeface(typeface);
    tvReceiveNotify.setTypeface(typeface);
    tvBasecamp.setTypeface(typeface);
    tvLocal.setTypeface(typeface);
    tvBookmarks.setTypeface(typeface);

    if (AppUtils.isLollipopOrLater()) {
      backgroundRes = R.drawable.menu_selector_ripple;
      rlNotfnSounds.setBackgroundResource(backgroundRes);
      rlLocal.setBackgroundResource(backgroundRes);
      rlBookmarks.setBackgroundResource(backgroundRes);
      rlBasecamp.setBackgroundResource(backgroundRes);
    } else {
      backgroundRes = R.drawable.menu_selector;
      rlNotfnSounds.setBackgroundResource(backgroundRes);
      rlLocal.setBackgroundResource(backgroundRes);
      rlBookmarks.setBackgroundResource(backgroundRes);
      rlBasecamp.setBackgroundResource(backgroundRes);
    }

    // Keeps the icon in step when the checkbox itself is tapped. It runs only on later changes, so
    // the first icon comes from the layout.
    cbSounds.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        if (cbSounds.isChecked()) {
          soundIcon.setText(getResources().getText(R.string.ic_sound_on));
        } else {
          soundIcon.setText(getResources().getText(R.string.ic_sound_off));
        }
      }
    });


    rlNotfnSounds.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // setChecked also fires the listener above when the state changes, so the icon is set
        // twice here, both times to the same value.
        if (cbSounds.isChecked()) {
          cbSounds.setChecked(false);
          soundIcon.setText(getResources().getText(R.string.ic_sound_off));
        } else {
          cbSounds.setChecked(true);
          soundIcon.setText(getResources().getText(R.string.ic_sound_on));
        }
      }
    });

    rlBasecamp.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Each row tap inverts its switch, so two taps bring it back to where it started.
        if (toggleBasecamp.isChecked()) {
          toggleBasecamp.setChecked(false);
        } else {
          toggleBasecamp.setChecked(true);
        }
      }
    });

    rlLocal.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (toggleLocal.isChecked()) {
          toggleLocal.setChecked(false);
        } else {
          toggleLocal.setChecked(true);
        }
      }
    });

    rlBookmarks.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (toggleBookmarks.isChecked()) {
          toggleBookmarks.setChecked(false);
        } else {
          toggleBookmarks.setChecked(true);
        }
      }
    });
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Exit animation that pairs with the enter animation set in onCreate.
    overridePendingTransition(R.anim.hold, R.anim.push_out_to_right);
  }
}
