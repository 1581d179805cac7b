package app.telemetry;

import android.os.RemoteException;

import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.common.internal.TelemetryData;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Adapter that sends a telemetry config over the connected TelemetryServiceClient and then
 * completes the paired completion source.
 */
public final class TelemetryConfigCallback implements RemoteCall {
    public final TelemetryData telemetryConfig;

    public TelemetryConfigCallback(TelemetryData telemetryConfig) {
        this.telemetryConfig = telemetryConfig;
    }

    @Override
    public final void accept(Object obj, Object obj2) throws RemoteException {
        TelemetryData telemetryConfig2 = this.telemetryConfig;
        TelemetryServiceClient telemetryServiceClient = (TelemetryServiceClient) obj;
        TaskCompletionSource completionSource = (TaskCompletionSource) obj2;
        int i = TelemetryClient.DEFAULT_FLAGS;
        ((TelemetryService) telemetryServiceClient.getService()).sendTelemetry(telemetryConfig2);
        // Completed with null only after sendTelemetry returns, so a thrown exception leaves it
        // unset.
        completionSource.setResult(null);
    }
}
