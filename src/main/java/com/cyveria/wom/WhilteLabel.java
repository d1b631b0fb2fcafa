package com.cyveria.wom;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cyveria.android.SdkUtils;
import com.cyveria.android.UserDetailsStore;

/**
 * Badge image that shows only when the stored flag is set. Tapping it then opens
 * SdkUtils.brandLinkUrl followed by this app's package name.
 */
public class WhilteLabel extends ImageView {
    private boolean badgeShown;
    private Context context;

    public WhilteLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Any failure while reading the store leaves badgeShown false, so taps open nothing.
        try {
            UserDetailsStore userDetailsStore = new UserDetailsStore(context);
            badgeShown = userDetailsStore.isBadgeShown();
            if(badgeShown) {
                // The drawable is looked up by name at runtime. getIdentifier returns 0 when it is
                // absent, and setBackgroundResource(0) clears the background.
                int badgeId = context.getResources().getIdentifier("cyveria_whitelabel", "drawable", context.getPackageName());
                this.setBackgroundResource(badgeId);
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                this.setLayoutParams(layoutParams);
            }
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * This constructor never reads the store, so badgeShown stays false and taps do nothing.
     */
    public WhilteLabel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_UP:
                    if (badgeShown) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(SdkUtils.brandLinkUrl + context.getPackageName()));
                        // If no app can open the link, the exception is caught below and only
                        // logged.
                        context.startActivity(intent);
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Every event is consumed, including ACTION_DOWN; otherwise the following ACTION_UP would
        // not reach this view.
        return true;
    }
}
