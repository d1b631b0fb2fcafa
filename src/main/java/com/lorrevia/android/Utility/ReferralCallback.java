/*
 * Routes the result of a referral lookup for one activity and campaign type. It first closes
 * ReferralUtils' shared dialog if it is showing, then shows the referral when data arrived or the
 * default screen when data is null.
 */
package com.lorrevia.android.Utility;

import android.app.Activity;

import com.cyveria.android.CampaignType;
import com.cyveria.android.ReferralData;
import com.cyveria.android.ResultCallback;

final class ReferralCallback implements ResultCallback {
    final Activity activity;
    final CampaignType referral;

    ReferralCallback(Activity activity, CampaignType referral) {
        this.activity = activity;
        this.referral = referral;
    }

    @Override
    public void onResult(ReferralData data) {
        if (ReferralUtils.dialog != null && ReferralUtils.dialog.isShowing()) {
            ReferralUtils.dialog.dismiss();
        }
        if (data != null) {
            ReferralUtils.showReferral(activity, referral, data);
        } else {
            ReferralUtils.showDefault(activity);
        }
    }
}
