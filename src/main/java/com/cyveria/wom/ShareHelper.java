/*
 * Builds the share apps offered for a referral campaign, sends a one-time install event, and fills
 * the shared ReferralInfo from stored referrer details. getShareTargets maps each reward's
 * socialActionName to a package, drops Pinterest when its image is not cached, and queries
 * installed plain-text share handlers. It filters them by reward and custom-link rules, adds App
 * Invites and Instagram entries when possible, and sorts by reward order. initReferral replaces
 * the static info and hands it to CampaignState before it shows any pending campaign.
 */
package com.cyveria.wom;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Patterns;

import com.cyveria.android.ReferralSdk;
import com.cyveria.android.ApiClient;
import com.cyveria.android.ApiEndpoint;
import com.cyveria.android.CampaignLauncher;
import com.cyveria.android.CampaignParser;
import com.cyveria.android.CampaignState;
import com.cyveria.android.EventType;
import com.cyveria.android.RewardItem;
import com.cyveria.android.ShareTarget;
import com.cyveria.android.UserDetailsStore;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class ShareHelper {

    /**
     * Replaced by a new object on each initReferral run once the reward type parses; both
     * assignments create objects, so it is never null.
     */
    private static ReferralInfo referralInfo = new ReferralInfo();
    /**
     * Once true, sendInstallEvent sends nothing; it is static and public, so it lasts for the
     * process unless other code resets it.
     */
    public static boolean installEventSent = false;

    /**
     * Reflection avoids a compile-time Facebook dependency; a missing class or method, or any
     * invoke error, is swallowed and leaves the answer false.
     */
    private static Boolean canShowFacebookInvite() {
        Boolean canShow = false;
        try {
            Class<?> c = Class.forName("com.facebook.share.widget.AppInviteDialog");
            Method m = c.getMethod("canShow");
            canShow = (Boolean) m.invoke(null);
        } catch (Exception e) {
        }
        return canShow;
    }

    /**
     * Copies indices 0 to 5 into a new list and leaves the input alone; eight options yield six,
     * and four yield all four.
     */
    public static ArrayList<ShareOption> limitToSix(ArrayList<ShareOption> shareOptions) {
        ArrayList<ShareOption> options = new ArrayList<>();
        for (int i = 0; i < shareOptions.size() && i <= 5; i++) {
            options.add(shareOptions.get(i));
        }
        return options;
    }

    // Returns the installed share apps enabled for the campaign, sorted by their reward order.
    public static ArrayList<ShareOption> getShareTargets(List<RewardItem> rewardItems, String campaignId, String imageDirectory, String instagramImagePath, int themeColor, Context context, boolean hasCustomLink, String pinterestImagePath, String twitterImagePath) {
        ArrayList<ShareOption> shareOptions = new ArrayList<>();
        try {
            final PackageManager pm = context.getPackageManager();
            // Matches installed activities that accept plain-text sends; Instagram gets its own
            // image query further down.
            final Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");

            ArrayList<String> listRewardApps = new ArrayList<>();
            try {
                // An exception, such as from a null rewardItems list, ends the loop with the
                // packages already added, and the method carries on.
                for (int i = 0; i < rewardItems.size(); i++) {
                    listRewardApps.add(ShareTarget.fromName(rewardItems.get(i).socialActionName).getPackageName());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (listRewardApps.contains(ShareTarget.Twitter.getPackageName())) {
                    //Twitter
                    if (CampaignParser.isImageCached(imageDirectory, context, twitterImagePath, campaignId, "twitter.jpg")) {
                        // Side effect: points the global ReferralSdk.twitterImagePath at the cached image.
                        // For example, imageDirectory "/c" and campaignId "101" give
                        // "/c/101-twitter.jpg".
                        ReferralSdk.twitterImagePath = imageDirectory + "/" + campaignId + "-" + "twitter.jpg";
                    }
                }
                if (listRewardApps.contains(ShareTarget.Pinterest.getPackageName())) {
                    //Drop Pinterest if its image is not available
                    if (!CampaignParser.isImageCached(imageDirectory, context, pinterestImagePath, campaignId, "pinterest")) {
                        // Removing Pinterest here also makes it a non-reward package below, so it
                        // is hidden both with and without a custom link.
                        listRewardApps.remove(ShareTarget.Pinterest.getPackageName());
                    }
                }
            } catch (Exception e) {
            }

            ArrayList<String> listNonRewardApps = new ArrayList<>();

            // Collects every ShareTarget package that carries no reward; with a custom link these
            // are the ones hidden.
            for (ShareTarget target : ShareTarget.values()) {
                if (!listRewardApps.contains(target.getPackageName())) {
                    listNonRewardApps.add(target.getPackageName());
                }
            }

            // Flags 0 returns one entry per matching activity, so an app with two such activities
            // yields two options.
            final List<ResolveInfo> resInfo = pm.queryIntentActivities(intent, 0);

            String facebookPackageName = ShareTarget.Facebook.getPackageName();

            for (ResolveInfo info : resInfo) {
                final String packageName = info.activityInfo.packageName;
                final String name = info.activityInfo.name;
                final CharSequence appNameInfo = info.loadLabel(pm);
                final Drawable logo = info.loadIcon(pm);


                // With a custom link, apps outside ShareTarget are kept along with the rewarded ones.
                // Otherwise only rewarded apps are kept.
                boolean isRequiredApp = hasCustomLink ? !listNonRewardApps.contains(packageName) : listRewardApps.contains(packageName);

                String actionName = "";
                if (isRequiredApp) {
                    actionName = appNameInfo.toString();
                    // Rewarded apps take their order from CampaignParser.getActionOrder; other
                    // kept apps get 1000, so they sort after any reward ordered below 1000.
                    int sortOrder = listRewardApps.contains(packageName) ? CampaignParser.getActionOrder(rewardItems, packageName) : 1000;
                    shareOptions.add(new ShareOption(logo, actionName, packageName, name, sortOrder, themeColor));
                }

                if (facebookPackageName.equals(packageName)) {
                    //Facebook
                    //Check to see if fb is installed in the device

                    if (listRewardApps.contains(ShareTarget.AppInvite.getPackageName())) {
                        //See if FB App Invite can be shown
                        final Boolean canShowAppInvite = canShowFacebookInvite();
                        if (canShowAppInvite) {
                            // Reuses Facebook's icon and activity name but carries the AppInvite
                            // package; its order comes from Facebook's own reward, or is 1000 when
                            // Facebook is not rewarded.
                            shareOptions.add(new ShareOption(logo, "App Invites", ShareTarget.AppInvite.getPackageName(), name, listRewardApps.contains(packageName) ? CampaignParser.getActionOrder(rewardItems, packageName) : 1000, themeColor));
                        }
                    }
                }
            }

            try {
                if (listRewardApps.contains(ShareTarget.Instagram.getPackageName())) {
                    //Instagram
                    if (CampaignParser.isImageCached(imageDirectory, context, instagramImagePath, campaignId, "instagram")) {

                        final Intent instagramIntent = new Intent(Intent.ACTION_SEND);
                        instagramIntent.setType("image/*");
                        instagramIntent.setPackage(ShareTarget.Instagram.getPackageName());

                        final List<ResolveInfo> instagramInfo = pm.queryIntentActivities(instagramIntent, 0);
                        // If Instagram is not installed, the list is empty and get(0) throws; the
                        // catch below then skips only the Instagram entry.
                        final ResolveInfo igInfo = instagramInfo.get(0);
                        final String packageName = igInfo.activityInfo.packageName;
                        final String name = igInfo.activityInfo.name;
                        final CharSequence appNameInfo = igInfo.loadLabel(pm);
                        final Drawable logo = igInfo.loadIcon(pm);
                        shareOptions.add(new ShareOption(logo, appNameInfo.toString(), packageName, name, CampaignParser.getActionOrder(rewardItems, packageName), themeColor));
                    }
                }
            } catch (Exception e) {
            }

            // Collections.sort is stable, so options with equal order, such as several at 1000,
            // keep the package manager's order.
            Collections.sort(shareOptions, new Comparator<ShareOption>() {
                @Override
                public final int compare(ShareOption paramShareOption1, ShareOption paramShareOption2) {
                    return paramShareOption1.sortOrder < paramShareOption2.sortOrder ? -1 : (paramShareOption1.sortOrder == paramShareOption2.sortOrder ? 0 : 1);
                }
            });
            return shareOptions;
        } catch (Exception e) {
        }
        // An exception before sorting returns the options gathered so far, unsorted.
        return shareOptions;
    }

    public static void sendInstallEvent(Context context) {
        if (!installEventSent) {
            // The flag is set before the request, so later calls send nothing whatever the
            // request's outcome.
            installEventSent = true;
            new ApiClient(context).executeAsync(ApiEndpoint.ClaimRewardOnInstall, new String[]{EventType.Install.toString()});
        }
    }


    /**
     * Rebuilds the shared referralInfo from stored user details, then shows any pending campaign.
     * userEmail is used only to set isEmailValid. Any exception stops the rest and is only logged.
     */
    public static void initReferral(Context context, String userEmail) {
        try {
            final UserDetailsStore userDetails = new UserDetailsStore(context);
            // Parsing first means a null or non-numeric reward type throws before referralInfo is
            // replaced, so CampaignState keeps its old info and no campaign is shown.
            int rewardType = Integer.parseInt(userDetails.getRewardType());
            referralInfo = new ReferralInfo();
            String fullname = userDetails.getReferrerTitle();
            // A title that is empty or the text "null" falls back to the referrer code; title
            // "null" with code "R42" gives name "R42".
            referralInfo.name = TextUtils.isEmpty(fullname) || fullname.equals("null") ? userDetails.getReferrerCode() : fullname;
            referralInfo.friendReward = userDetails.getFriendReward();
            referralInfo.friendRewardUnit = userDetails.getFriendRewardUnit();
            referralInfo.avatar = ReferralSdk.referrerBitmap;
            referralInfo.rewardType = userDetails.getRewardType();
            referralInfo.isEmailValid = !TextUtils.isEmpty(userEmail) && Patterns.EMAIL_ADDRESS.matcher(userEmail).matches();
            // An empty value and the text "null" both become null, so later checks treat them
            // alike.
            String friendRewardEvent = TextUtils.isEmpty(userDetails.getFriendRewardEvent()) || userDetails.getFriendRewardEvent().equals("null") ? null : userDetails.getFriendRewardEvent();
            referralInfo.message = userDetails.getWelcomeMessage();
            referralInfo.offerTitleColor = userDetails.getOfferTitleColor();
            referralInfo.offerDescriptionColor = userDetails.getOfferDescriptionColor();
            referralInfo.campaignBgColor = userDetails.getCampaignBgColor();
            // Event "install" matches EventType.Install's string ignoring case; reward type 2 or 3
            // then keeps it true, and type 1 turns it false.
            referralInfo.isInstallInvite = !TextUtils.isEmpty(friendRewardEvent) && friendRewardEvent.equalsIgnoreCase(EventType.Install.toString());
            if (referralInfo.isInstallInvite)
                referralInfo.isInstallInvite = rewardType == 2 || rewardType == 3;
            if (TextUtils.isEmpty(friendRewardEvent))
                referralInfo.friendRewardEvent = "None";
            else
                referralInfo.friendRewardEvent = friendRewardEvent;
            if (TextUtils.isEmpty(referralInfo.message) || referralInfo.message.equals("null")) {
                // With name "R42" this yields "Your friend R42 has invited you to explore this
                // app!"; a null name drops the name and its space.
                referralInfo.message = "Your friend " + (referralInfo.name != null ? referralInfo.name + " " : "") + "has invited you to explore this app!";
            }
            // Setting the info before showPendingCampaign lets a campaign shown now read the
            // current referrer details.
            CampaignState.setReferralInfo(referralInfo);
            CampaignLauncher.showPendingCampaign();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
