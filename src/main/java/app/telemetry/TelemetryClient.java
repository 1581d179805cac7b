/*
 * Exposes telemetry logging as a GoogleApi built on a static API definition that pairs
 * TelemetryClientBuilder with a client key. log puts each TelemetryData into a TaskApiCall and
 * passes it to doBestEffortWrite, which returns the Task the caller waits on.
 */
package app.telemetry;

import android.content.Context;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.common.internal.TelemetryData;
import com.google.android.gms.common.internal.TelemetryLoggingClient;
import com.google.android.gms.common.internal.TelemetryLoggingOptions;
import com.google.android.gms.internal.base.zaf;
import com.google.android.gms.tasks.Task;

public final class TelemetryClient extends GoogleApi<TelemetryLoggingOptions> implements TelemetryLoggingClient {
    public static final int DEFAULT_FLAGS = 0;
    private static final Api.ClientKey<TelemetryServiceClient> CLIENT_KEY;
    private static final Api<TelemetryLoggingOptions> API;
    private static final Api.AbstractClientBuilder<TelemetryServiceClient, TelemetryLoggingOptions> CLIENT_BUILDER = new TelemetryClientBuilder();

    static {
        // CLIENT_BUILDER is already set here, because static field initializers and static blocks
        // run in text order.
        CLIENT_KEY = new Api.ClientKey<>();
        API = new Api<>("ClientTelemetry.API", CLIENT_BUILDER, CLIENT_KEY);
    }

    public TelemetryClient(Context context, TelemetryLoggingOptions options) {
        super(context, API, options, GoogleApi.Settings.DEFAULT_SETTINGS);
    }

    /**
     * Each call wraps the data in a new SendTelemetryCall, which runs the send.
     */
    @Override
    public final Task<Void> log(TelemetryData telemetryData) {
        TaskApiCall.Builder builder = TaskApiCall.builder();
        builder.setFeatures(zaf.zaa);
        // With auto-resolve turned off, the call does not try to resolve features the service
        // lacks.
        builder.setAutoResolveMissingFeatures(false);
        builder.run(new SendTelemetryCall(telemetryData));
        // The returned Task completes through the setResult(null) in SendTelemetryCall once the
        // send returns.
        return doBestEffortWrite(builder.build());
    }
}
