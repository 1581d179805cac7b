package app.telemetry;

import b6.j_2;

import h5.i_2;

import i5.t_2;

/**
 * Adapter that sends a telemetry config over the connected TelemetryServiceClient and then
 * completes the paired completion source.
 */
public final class TelemetryConfigCallback implements i_2 {
    public final t_2 telemetryConfig;

    public TelemetryConfigCallback(t_2 telemetryConfig) {
        this.telemetryConfig = telemetryConfig;
    }

    @Override
    public final void accept(Object obj, Object obj2) {
        t_2 telemetryConfig2 = this.telemetryConfig;
        TelemetryServiceClient telemetryServiceClient = (TelemetryServiceClient) obj;
        j_2 completionSource = (j_2) obj2;
        int i = TelemetryClient.DEFAULT_FLAGS;
        ((TelemetryService) telemetryServiceClient.C()).sendTelemetry(telemetryConfig2);
        // Completed with null only after sendTelemetry returns, so a thrown exception leaves it
        // unset.
        completionSource.c(null);
    }
}
