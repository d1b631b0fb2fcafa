/*
 * Static helpers around a campaign's ReferralData. One copy is kept in a static field for later
 * reads, and applyReferralData routes data through a ReferralCallback. showReferral lists the
 * campaign's share apps in a dialog; a choice starts ACTION_SEND to that exact app and then
 * records a click. showDefault falls back to the app's own share.
 */
package com.lorrevia.android.Utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.cyveria.android.CampaignLauncher;
import com.cyveria.android.CampaignType;
import com.cyveria.android.ReferralData;
import com.cyveria.android.ReferralSdk;
import com.cyveria.android.RewardItem;
import com.cyveria.android.ShareTarget;
import com.cyveria.wom.ShareOption;
import com.lorrevia.android.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the referral SDK's campaign: a dialog of its share apps, each sharing the campaign's message
 * and link. Without a campaign the app's own share is used.
 */
public final class ReferralUtils {
    /**
     * The last dialog shown by showReferral; each call replaces it, so only the newest can be
     * reached here.
     */
    public static Dialog dialog;
    private static ReferralData referralData;

    public static void setReferralData(ReferralData data) {
        referralData = data;
    }

    public static ReferralData getReferralData() {
        return referralData;
    }

    // Nothing is shown without an activity.
    public static void applyReferralData(Activity activity, ReferralData data) {
        if (activity != null)
            new ReferralCallback(activity, CampaignType.Word_of_Mouth).onResult(data);
    }

    public static void showDefault(Activity activity) {
        AppUtils.shareApp(activity);
    }

    public static void showReferral(final Activity activity, CampaignType type, final ReferralData data) {
        // A null shareOptions becomes an empty list, which turns the dialog into a plain message
        // showing launchMessage.
        final List<ShareOption> options = data.shareOptions != null ? data.shareOptions : new ArrayList<ShareOption>();
        String[] labels = new String[options.size()];
        for (int i = 0; i < labels.length; i++)
            labels[i] = options.get(i).label;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(data.campaignName);
        if (labels.length == 0)
            builder.setMessage(data.launchMessage);
        else
            builder.setItems(labels, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    ShareOption option = options.get(which);
                    ShareTarget target = ShareTarget.fromPackageName(option.packageName);
                    // A share app maps to a reward only when its package names a known ShareTarget
                    // and the campaign has rewards; otherwise item stays null and the campaign's
                    // generic text is shared.
                    RewardItem item = target == null || data.rewards == null ? null : CampaignLauncher.findSocialAction(data.rewards, target.name());
                    Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").setClassName(option.packageName, option.activityName);
                    intent.putExtra(Intent.EXTRA_SUBJECT, item != null ? item.shareTitle : data.campaignName);
                    // Example: for an app with a matching reward, the subject is shareTitle and
                    // the text is shareMessage, a space, then link; without a reward they are
                    // campaignName, and offerDescription, a space, then shareLink.
                    intent.putExtra(Intent.EXTRA_TEXT, item != null ? item.shareMessage + " " + item.link : data.offerDescription + " " + data.shareLink);
                    activity.startActivity(intent);
                    // The click is recorded once startActivity returns, whether or not the user
                    // then finishes the share.
                    ReferralSdk.recordClick(data.campaignId);
                }
            });
        // show() builds and displays the dialog in one step; its handle is kept in dialog.
        dialog = builder.show();
    }
}
