package app.telemetry;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import h5.c_2;
import h5.h_2;

import i5.d_2;
import i5.g_2;
import i5.w_2;

/**
 * Binder client for the telemetry service, reached through the action from E() and the descriptor
 * from D().
 */
public final class TelemetryServiceClient extends g_2 {
    private final w_2 clientSettings;

    public TelemetryServiceClient(Context context, Looper looper, d_2 clientCallbacks, w_2 clientSettings2, c_2 connectionCallbacks, h_2 onConnectionFailedListener) {
        super(context, looper, 270, clientCallbacks, connectionCallbacks, onConnectionFailedListener);
        this.clientSettings = clientSettings2;
    }

    @Override
    protected final String D() {
        // Must stay identical to the descriptor queried in r(), or the local-interface lookup
        // never matches.
        return "com.google.android.gms.common.internal.service.IClientTelemetryService";
    }

    @Override
    protected final String E() {
        return "com.google.android.gms.common.telemetry.service.START";
    }

    @Override
    protected final boolean H() {
        return true;
    }

    @Override
    public final int k() {
        return 203400000;
    }

    /**
     * A null binder yields null. A same-process binder returns its own TelemetryService, which is
     * reused; any other binder is wrapped in a new TelemetryService.
     */
    @Override
    protected final IInterface r(IBinder iBinder) {
        TelemetryService telemetryService;
        if (iBinder == null) {
            telemetryService = null;
        } else {
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.common.internal.service.IClientTelemetryService");
            if (queryLocalInterface instanceof TelemetryService) {
                telemetryService = (TelemetryService) queryLocalInterface;
            } else {
                telemetryService = new TelemetryService(iBinder);
            }
        }
        return telemetryService;
    }

    @Override
    public final f5.c_2[] u() {
        return t5.d_2.b;
    }

    @Override
    protected final Bundle z() {
        // Passes the clientSettings bundle given at construction.
        return this.clientSettings.d();
    }
}
