/*
 * Creates the connection client that the Google Play services API framework asks for when the
 * telemetry API is first used.
 */
package app.telemetry;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.TelemetryLoggingOptions;

/**
 * Builds the TelemetryServiceClient for TelemetryClient's API.
 */
public final class TelemetryClientBuilder extends Api.AbstractClientBuilder<TelemetryServiceClient, TelemetryLoggingOptions> {

    @Override
    public TelemetryServiceClient buildClient(Context context, Looper looper, ClientSettings clientSettings, TelemetryLoggingOptions options, ConnectionCallbacks connectionCallbacks, OnConnectionFailedListener onConnectionFailedListener) {
        // Every argument is passed through unchanged, so the client runs with the framework's
        // looper, settings, options and both connection callbacks.
        return new TelemetryServiceClient(context, looper, clientSettings, options, connectionCallbacks, onConnectionFailedListener);
    }
}
