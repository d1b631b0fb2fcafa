/*
 * Prepares a fresh push library for each test: it creates and binds a MoEService, then uses
 * reflection to null singletons and empty shared queues and counters, so nothing from an earlier
 * test's application carries over.
 */
package com.moe.pushlibrary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.location.LocationServices;
import com.moe.pushlibrary.internal.MoEService;
import com.moe.pushlibrary.internal.PushController;

import java.util.Collection;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/**
 * For Robolectric tests that run the push library (every BaseActivity screen does): call setUp(app) in @Before.
 * It clears the library's process-wide statics (and the geofences being watched), which outlive a test's application, and binds MoEService in
 * process as the system would (Robolectric otherwise hands bindService a null binder). The service is held here,
 * as the system would hold it: its handler only keeps it weakly.
 */
public final class InProcessPush {
    /**
     * Replaced on every setUp, which drops the previous test's service.
     */
    private static MoEService service;

    public static void setUp(Application app) {
        // bound first, so that a late call from an earlier test that builds the library again finds the service
        service = Robolectric.buildService(MoEService.class).create().get();
        // Registers the service's own binder for MoEService's component, so a bindService for it
        // gets this binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MoEService.class), service.onBind(new Intent()));
        ReflectionHelpers.setStaticField(MoEHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(MoEService.class, "interactionSendState", 0);
        ((Collection<?>) ReflectionHelpers.getStaticField(PushController.class, "pendingTasks")).clear();
        // Starts the count from zero, so a test's single onStart and onStop pair is not offset by
        // activities left from earlier tests.
        PushConstants.activityCount = 0;
        ((Map<?, ?>) ReflectionHelpers.getField(LocationServices.GeofencingApi, "watches")).clear();
        ReflectionHelpers.setField(LocationServices.GeofencingApi, "listener", null);
    }
}
