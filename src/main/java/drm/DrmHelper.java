package drm;

import android.os.Looper;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.MediaPeriodId;

/**
 * Lifecycle steps of a {@link DrmSessionManagerProvider} that holds no DRM resources.
 */
final class DrmHelper {

    private DrmHelper() {}

    static void prepareProvider(DrmSessionManagerProvider provider) {
        // Nothing to set up: no media DRM is opened.
    }

    static void releaseProvider(DrmSessionManagerProvider provider) {
        // Nothing to free.
    }

    static DrmSessionManagerProvider.DrmSessionReference preacquireReference(
            DrmSessionManagerProvider provider, Looper playbackLooper, MediaPeriodId mediaPeriodId, Format format) {
        return DrmSessionManagerProvider.DrmSessionReference.NO_OP;
    }
}
