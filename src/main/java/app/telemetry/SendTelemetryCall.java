/*
 * Wraps one TelemetryData as a remote call. accept casts its arguments to the service client and
 * the completion source, sends the data through the client's service, and only then completes the
 * task with a null result.
 */
package app.telemetry;

import android.os.RemoteException;

import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.common.internal.TelemetryData;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Adapter that sends telemetry data over the connected TelemetryServiceClient and then
 * completes the paired completion source.
 */
public final class SendTelemetryCall implements RemoteCall {
    public final TelemetryData telemetryData;

    public SendTelemetryCall(TelemetryData telemetryData) {
        this.telemetryData = telemetryData;
    }

    @Override
    public final void accept(Object client, Object completion) throws RemoteException {
        TelemetryServiceClient telemetryServiceClient = (TelemetryServiceClient) client;
        TaskCompletionSource completionSource = (TaskCompletionSource) completion;
        ((TelemetryService) telemetryServiceClient.getService()).sendTelemetry(telemetryData);
        // This is skipped if sendTelemetry throws, because the RemoteException leaves accept
        // first.
        completionSource.setResult(null);
    }
}
