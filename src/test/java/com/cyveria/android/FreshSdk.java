/*
 * Keeps a snapshot of the referral SDK classes' mutable statics. The first reset reads every
 * non-final static field of the listed classes into a map, and each later reset writes the
 * recorded values back by reflection. Values are kept by reference, so an object that a static
 * still points to is not itself rolled back.
 */
package com.cyveria.android;

import com.cyveria.wom.ShareHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * For Robolectric tests that run the referral SDK (the splash starts it): call reset() in @Before. The SDK keeps its
 * state in statics, which outlive a test's application (and a test class): each test starts from their values as
 * loaded, as a new process would. The first call, before any test has run the SDK, records those values.
 */
public final class FreshSdk {
    /**
     * Null until the first reset. Keyed by Field, so each class's fields are restored from their
     * own entries.
     */
    private static Map<Field, Object> initialStatics;

    public static void reset() throws IllegalAccessException {
        boolean first = initialStatics == null;
        if (first) initialStatics = new HashMap<>();
        for (Class<?> c : new Class<?>[] {ReferralSdk.class, SdkUtils.class, CampaignLauncher.class, CampaignState.class, ApiClient.class,
                ApiResponseHandler.class, CampaignParser.class, ShakeDetector.class, ShareHelper.class}) {
            for (Field f : c.getDeclaredFields()) {
                // Final statics are skipped, because reflection cannot set a static final field.
                if (!Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers())) continue;
                f.setAccessible(true);
                // The class list is the same on every call, so every field restored here was
                // recorded on the first call.
                if (first) initialStatics.put(f, f.get(null));
                else f.set(null, initialStatics.get(f));
            }
        }
    }
}
