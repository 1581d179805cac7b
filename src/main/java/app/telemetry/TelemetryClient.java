package app.telemetry;

import android.content.Context;

import b6.i_2;

import i5.t_2;
import i5.v_2;
import i5.w_2;

public final class TelemetryClient extends g5.e_2<w_2> implements v_2 {
    public static final int DEFAULT_FLAGS = 0;
    private static final g5.a_2.g_2<TelemetryServiceClient> CLIENT_KEY;
    private static final g5.a_2<w_2> API;
    private static final g5.a_2.a_3<TelemetryServiceClient, w_2> CLIENT_BUILDER = new TelemetryClientBuilder();

    static {
        g5.a_2.g_2<TelemetryServiceClient> clientKey = new g5.a_2.g_2<>();
        CLIENT_KEY = clientKey;
        API = new g5.a_2<>("ClientTelemetry.API", CLIENT_BUILDER, clientKey);
    }

    public TelemetryClient(Context context, w_2 clientSettings) {
        super(context, API, clientSettings, g5.e_2.a_2.c);
    }

    /**
     * Each call wraps the config in a new TelemetryConfigCallback, which runs the send.
     */
    @Override
    public final i_2<Void> a(t_2 telemetryConfig) {
        com.google.android.gms.common.api.internal.d_2.a_2 builder = com.google.android.gms.common.api.internal.d_2.a();
        builder.d(t5.d_2.a);
        builder.c(false);
        builder.b(new TelemetryConfigCallback(telemetryConfig));
        return d(builder.a());
    }
}
