package com.cyveria.android;

import android.graphics.Color;

import com.cyveria.wom.ShareHelper;

import java.util.ArrayList;

/**
 * Loads a stored campaign by id off the main thread, checks launch rules for non-forced shows,
 * builds share options and dispatches the result.
 */
final class CampaignFetchThread extends Thread {
	private final String campaignId;
	private final String campaignName;
	private final boolean isForced;

	CampaignFetchThread(String campaignId, String campaignName, boolean isForced) {
		super();
		this.campaignId = campaignId;
		this.campaignName = campaignName;
		this.isForced = isForced;
	}

	@Override
	public final void run() {
		try {
			CampaignParser.parseGrowthHacks(CampaignLauncher.getPreferences().getListOfCampaigns(), null);
			String campaignJson = CampaignLauncher.getPreferences().getAppCampaign(this.campaignId);
			ReferralData campaign = CampaignParser.parseCampaign(campaignJson, null, this.campaignName, CampaignLauncher.appContext, true);
			// If a request is already in flight, nothing is dispatched here.
			if(campaign == null) {
				if(ApiResponseHandler.requestInFlight) {
					return;
				}

				if(this.isForced) {
					CampaignLauncher.queuedForcedLaunch = null;
					ReferralSdk.dispatchSecondaryResult(null);
				} else {
					ReferralSdk.dispatchResult(null);
				}

				return;
			}

			campaign.growthHackType = this.campaignName;
			// Enum.valueOf is case-sensitive. A name that is not an exact constant ends in the
			// catch, which reports null the way the failures above do.
			campaign.campaignType = Enum.valueOf(CampaignType.class, this.campaignName);
			if(!this.isForced) {
				if(!CampaignLauncher.meetsLaunchConditions(campaign)) {
					ReferralSdk.dispatchResult(null);
					return;
				}

				if(!this.campaignName.equalsIgnoreCase(CampaignType.Word_of_Mouth.name())) {
					// For types other than Word of Mouth, the reward image URLs are copied into
					// socialActionNames.
					ArrayList<String> imageUrls = new ArrayList<String>();
					int index = 0;
					while(index < campaign.rewards.size()) {
						imageUrls.add(campaign.rewards.get(index).socialActionName);
						index = index + 1;
					}

					campaign.socialActionNames = imageUrls;
				}
				else if(this.campaignName.equalsIgnoreCase(CampaignType.Word_of_Mouth.name())) {
					campaign.shareOptions = ShareHelper.getShareTargets(campaign.rewards, campaign.campaignId, ApiResponseHandler.imageDirectory, null, Color.parseColor(campaign.offerDescriptionColor), CampaignLauncher.appContext, campaign.hasCustomLink, null, ReferralSdk.twitterImagePath);
					campaign.recommendedOptions = ShareHelper.limitToSix(campaign.shareOptions);
					CampaignState.setCurrentCampaign(campaign);
					// With no share targets, the campaign is marked and carries the no-apps
					// message instead.
					if(campaign.shareOptions.size() == 0) {
						campaign.noShareApps = true;
						campaign.launchMessage = SdkUtils.noAppsToShareMessage;
					}

					campaign.customShareUrl = CampaignLauncher.getPreferences().getAppCustomShareUrl();
					CampaignState.setCurrentCampaign(campaign);
				}

				ReferralSdk.dispatchResult(campaign);
				// The launch date is saved only after a campaign has been dispatched.
				// checkElapsedSince reads it.
				CampaignLauncher.saveLaunchDate();
				return;
			}

			campaign.shareOptions = ShareHelper.getShareTargets(campaign.rewards, campaign.campaignId, ApiResponseHandler.imageDirectory, null, Color.parseColor(campaign.offerDescriptionColor), CampaignLauncher.appContext, campaign.hasCustomLink, null, ReferralSdk.twitterImagePath);
			campaign.recommendedOptions = ShareHelper.limitToSix(campaign.shareOptions);
			CampaignState.setCurrentCampaign(campaign);
			if(campaign.shareOptions.size() == 0) {
				campaign.noShareApps = true;
				campaign.launchMessage = SdkUtils.noAppsToShareMessage;
			}

			campaign.customShareUrl = CampaignLauncher.getPreferences().getAppCustomShareUrl();
			ReferralSdk.dispatchSecondaryResult(campaign);
			CampaignLauncher.saveLaunchDate();
			return;
		} catch(Exception e) {
			e.printStackTrace();
		}

		if(this.isForced) {
			CampaignLauncher.queuedForcedLaunch = null;
			ReferralSdk.dispatchSecondaryResult(null);
		} else {
			ReferralSdk.dispatchResult(null);
		}
		return;
	}
}
