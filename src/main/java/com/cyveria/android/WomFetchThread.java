package com.cyveria.android;

import android.graphics.Color;

import com.cyveria.wom.ShareHelper;

/**
 * Builds the Word of Mouth campaign ahead of time and stores it through
 * CampaignState.setCurrentCampaign without dispatching it.
 */
final class WomFetchThread extends Thread {
	private final String campaignName;

	WomFetchThread(String campaignName) {
		super();
		this.campaignName = campaignName;
	}

	@Override
	public final void run() {
		try {
			CampaignParser.parseGrowthHacks(CampaignLauncher.getPreferences().getListOfCampaigns(), null);
			// If no id matches the name, getAppCampaign is called with null.
			String campaignId = CampaignLauncher.mapCampaignName(this.campaignName, true);
			String campaignJson = CampaignLauncher.getPreferences().getAppCampaign(campaignId);
			ReferralData campaign = CampaignParser.parseCampaign(campaignJson, null, CampaignType.Word_of_Mouth.toString(), CampaignLauncher.appContext, true);
			if(campaign != null) {
				campaign.growthHackType = this.campaignName;
				// The name must be an exact CampaignType constant. Otherwise nothing is stored.
				campaign.campaignType = Enum.valueOf(CampaignType.class, this.campaignName);
				campaign.shareOptions = ShareHelper.getShareTargets(campaign.rewards, campaign.campaignId, ApiResponseHandler.imageDirectory, null, Color.parseColor(campaign.offerDescriptionColor), CampaignLauncher.appContext, campaign.hasCustomLink, null, ReferralSdk.twitterImagePath);
				campaign.recommendedOptions = ShareHelper.limitToSix(campaign.shareOptions);
				CampaignState.setCurrentCampaign(campaign);
				if(campaign.shareOptions.size() == 0) {
					campaign.noShareApps = true;
					campaign.launchMessage = SdkUtils.noAppsToShareMessage;
				}

				campaign.customShareUrl = CampaignLauncher.getPreferences().getAppCustomShareUrl();
				CampaignState.setCurrentCampaign(campaign);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}

		return;
	}
}
