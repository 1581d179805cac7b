/*
 * Registers the test's own service broker with Robolectric's bindService for a Play services
 * component. The broker records the GetServiceRequest's extra arguments and returns a Binder that
 * carries the telemetry service interface. That Binder checks the transaction code and a leading
 * 1, then parses the TelemetryData it receives. The client is built and connected, and on success
 * its remote service is requested, which sends the request to the broker. Only after the test
 * waits for isConnected does SendTelemetryCall send data through the Binder, whose captured copy
 * is then checked.
 */
package com.renrebex.renrebex.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GetServiceRequest;
import com.google.android.gms.common.internal.IGmsCallbacks;
import com.google.android.gms.common.internal.IGmsServiceBroker;
import com.google.android.gms.common.internal.MethodInvocation;
import com.google.android.gms.common.internal.TelemetryData;
import com.google.android.gms.common.internal.TelemetryLoggingOptions;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.renrebex.renrebex.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import app.telemetry.TelemetryClientBuilder;
import app.telemetry.SendTelemetryCall;
import app.telemetry.TelemetryServiceClient;

/**
 * The telemetry client's own code up to Google Play services (not rebuilt): the test stands in
 * for the services' broker and telemetry service, and the logged data arrives at that Binder.
 */
@RunWith(RobolectricTestRunner.class)
public class TelemetryClientTest {

    @Test
    public void loggedDataArrivesAtTelemetryService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AtomicReference<TelemetryData> received = new AtomicReference<>();
        Binder telemetry = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                // Reads the interface token that the client's proxy writes first; a different
                // token throws, and afterward the parcel is positioned at the arguments.
                data.enforceInterface("com.google.android.gms.common.internal.service.IClientTelemetryService");
                // 1 is Binder's first call transaction code, the first method of the interface.
                assertEquals(1, code);
                // AIDL writes 1 before a non-null Parcelable argument, so this marker must be
                // consumed before the TelemetryData fields.
                assertEquals(1, data.readInt());
                received.set(TelemetryData.CREATOR.createFromParcel(data));
                // Returning true tells Binder the transaction was handled.
                return true;
            }
        };
        // The owner is null, so a local-interface query gets no object back and the client talks
        // through a proxy, sending the call through onTransact and its parcel.
        telemetry.attachInterface(null, "com.google.android.gms.common.internal.service.IClientTelemetryService");
        AtomicReference<Bundle> extraArgs = new AtomicReference<>();
        IGmsServiceBroker.Stub broker = new IGmsServiceBroker.Stub() {
            @Override
            public void getService(IGmsCallbacks callbacks, GetServiceRequest request) throws RemoteException {
                // Captured so the API name from TelemetryLoggingOptions can be checked after
                // connecting.
                extraArgs.set(request.getExtraArgs());
                // Reports status 0 and hands the telemetry Binder to the client as its service.
                callbacks.onPostInitComplete(0, telemetry, null);
            }
        };
        // Any bindService to this component name receives the broker, so the client reaches it
        // without a real service.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.google.android.gms", "TelemetryService"), broker);

        TelemetryServiceClient client = new TelemetryClientBuilder().buildClient(app, Looper.getMainLooper(),
                ClientSettings.createDefault(app), TelemetryLoggingOptions.builder().setApi("StudyApp.API").build(),
                new ConnectionCallbacks() {
                    @Override public void onConnected(Bundle hint) { }
                    @Override public void onConnectionSuspended(int cause) { }
                },
                (OnConnectionFailedListener) result -> { });
        client.connect(result -> {
            if (result.getErrorCode() == ConnectionResult.SUCCESS) {
                // Requesting the remote service is what sends the GetServiceRequest to the broker;
                // it uses no account and an empty scope set.
                client.getRemoteService(null, Collections.emptySet());
            }
        });
        // Connection completes through the main looper, so the test waits instead of asserting at
        // once.
        TestSupport.waitFor(client::isConnected);
        // The API name arrives in the request's extra arguments under the key "api".
        assertEquals("StudyApp.API", extraArgs.get().getString("api"));

        TelemetryData data = new TelemetryData(4, Collections.singletonList(
                new MethodInvocation(12, 0, 0, 1000L, 1200L, null, null, 0)));
        TaskCompletionSource<Void> completion = new TaskCompletionSource<>();
        new SendTelemetryCall(data).accept(client, completion);

        // Checked right after accept with no waiting, so the Binder call and the setting of the
        // task result both happen within accept.
        assertTrue(completion.getTask().isSuccessful());
        assertEquals(4, received.get().zaa());
        // One MethodInvocation was sent and one arrives, alongside the value 4 given first.
        assertEquals(1, received.get().zab().size());
    }
}
