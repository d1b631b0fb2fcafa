package com.lorrevia.android.Utility;

import android.app.Activity;

import com.cyveria.android.e;
import com.cyveria.android.u;

final class ReferralCallback implements e {
    final Activity activity;
    final com.cyveria.android.b_2 referral;

    ReferralCallback(Activity activity, com.cyveria.android.b_2 referral) {
        this.activity = activity;
        this.referral = referral;
    }

    @Override
    public void a(u data) {
        // Any open ReferralUtils dialog is closed first. Null data falls back to the default view
        // instead of the referral one.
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
