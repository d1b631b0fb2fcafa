/*
 * Lists twenty-two request kinds as bare constants without fields; each is told apart only by its
 * exact name, casing included, or by its ordinal.
 */
package com.cyveria.android;

public enum ApiEndpoint {
	RI,
	GetUser,
	GetUserCampaigns,
	UpdateUserLocationInfo,
	RecordImpressionsClicks,
	RecordSocialActions,
	ClaimRewardOnInstall,
	UpdateAppUserInfo,
	GetUserPoints,
	GetUserData,
	SetCustomurl,
	SaveConversionEvent,
	ClaimReferrerReward,
	UpdateRewardStatus,
	RecordAppUserStats,
	PostOldSocialActions,
	GetCampaignTerms,
	ReedemReward,
	debugregister,
	getusercoupons,
	getUserRewardDetails,
	UpdateReferrerKey
}
