/*
 * Pairs a campaign id with a growth hack type, where two entries are equal when their campaign ids
 * match, ignoring case.
 */
package com.cyveria.android;

// Model for a growth hack.
final class GrowthHack {
    protected String growthHackType, campaignId;

    @Override
    public final boolean equals (Object obj) {
        GrowthHack growthHack = (GrowthHack) obj;
        return this.campaignId.equalsIgnoreCase(growthHack.campaignId);
    }
}
