/*
 * Binder client for telemetry that supplies what the GmsClient base class asks for: start action,
 * descriptor, minimum APK version, features and request extras. createServiceInterface turns the
 * bound IBinder into a TelemetryService, and the options passed at construction travel with each
 * service request.
 */
package app.telemetry;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClient;
import com.google.android.gms.common.internal.TelemetryLoggingOptions;
import com.google.android.gms.internal.base.zaf;

/**
 * Binder client for the telemetry service, reached through the action from
 * getStartServiceAction() and the descriptor from getServiceDescriptor().
 */
public final class TelemetryServiceClient extends GmsClient {
    private final TelemetryLoggingOptions options;

    public TelemetryServiceClient(Context context, Looper looper, ClientSettings clientSettings, TelemetryLoggingOptions options, ConnectionCallbacks connectionCallbacks, OnConnectionFailedListener onConnectionFailedListener) {
        super(context, looper, 270, clientSettings, connectionCallbacks, onConnectionFailedListener);
        this.options = options;
    }

    @Override
    protected final String getServiceDescriptor() {
        // Must stay identical to the descriptor queried in createServiceInterface(), or the
        // local-interface lookup never matches.
        return "com.google.android.gms.common.internal.service.IClientTelemetryService";
    }

    @Override
    protected final String getStartServiceAction() {
        return "com.google.android.gms.common.telemetry.service.START";
    }

    @Override
    protected final boolean getUseDynamicLookup() {
        // Returning true asks the base class to look the service up dynamically.
        return true;
    }

    @Override
    public final int getMinApkVersion() {
        // Returned to the base class as the lowest service APK version this client accepts.
        return 203400000;
    }

    /**
     * A null binder gives null. If queryLocalInterface yields a TelemetryService, the service is
     * in this process and is used directly; otherwise a new TelemetryService carries calls over
     * the binder.
     */
    @Override
    protected final IInterface createServiceInterface(IBinder binder) {
        TelemetryService telemetryService;
        if (binder == null) {
            telemetryService = null;
        } else {
            IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.common.internal.service.IClientTelemetryService");
            if (localInterface instanceof TelemetryService) {
                telemetryService = (TelemetryService) localInterface;
            } else {
                telemetryService = new TelemetryService(binder);
            }
        }
        return telemetryService;
    }

    @Override
    public final Feature[] getApiFeatures() {
        return zaf.zab;
    }

    @Override
    protected final Bundle getGetServiceRequestExtraArgs() {
        // Passes the options bundle given at construction.
        return this.options.zaa();
    }
}
