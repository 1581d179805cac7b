package drm;

import android.os.Looper;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.drm.DrmSession;
import com.google.android.exoplayer2.drm.ErrorStateDrmSession;
import com.google.android.exoplayer2.drm.ExoMediaCrypto;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.source.MediaPeriodId;

/**
 * Provider for {@linkplain DrmSession DRM sessions} used while loading media.
 */
public interface DrmSessionManagerProvider {

    /**
     * Prepares the provider for use.
     */
    void prepare();

    /**
     * Returns the {@link ExoMediaCrypto} type used by sessions acquired for the given format, or null
     * if no session will be acquired.
     */
    Class<? extends ExoMediaCrypto> getExoMediaCryptoType(Format format);

    /**
     * Returns a {@link DrmSession} for the specified {@link Format}, or {@code null} if the format
     * does not use DRM.
     *
     * @param playbackLooper The looper associated with the media playback thread.
     * @param mediaPeriodId The id of the media period which requires the session.
     * @param format The format for which a {@link DrmSession} is required.
     * @return The DrmSession, or {@code null} if the format does not use DRM.
     */
    DrmSession acquireSession(
            Looper playbackLooper,
            MediaPeriodId mediaPeriodId,
            Format format);

    /** Releases the provider. */
    void release();

    /**
     * A reference to a preacquired {@link DrmSession} returned by {@link #preacquireSession(Looper,
     * MediaPeriodId, Format)}.
     */
    interface DrmSessionReference {

        /**
         * No-op {@link DrmSessionReference}.
         */
        DrmSessionReference NO_OP = NoOpReferenceHelper::release;

        /**
         * Releases the preacquired session.
         */
        void release();
    }

    /**
     * Preacquires a {@link DrmSession} for the specified {@link Format}.
     *
     * @param playbackLooper The looper associated with the media playback thread.
     * @param mediaPeriodId The id of the media period which will require the session.
     * @param format The format for which a {@link DrmSession} is required.
     * @return A reference to the preacquired {@link DrmSession}.
     */
    DrmSessionManagerProvider.DrmSessionReference preacquireSession(
            Looper playbackLooper,
            MediaPeriodId mediaPeriodId,
            Format format);

    /**
     * Implementation that returns an error session for any format that has DRM init data, and
     * {@code null} otherwise.
     */
    DrmSessionManagerProvider DUMMY =
            new DrmSessionManagerProvider() {
                @Override
                public void prepare() {
                    // Preparation goes through DrmHelper with this shared instance.
                    DrmHelper.prepareProvider(this);
                }

                @Override
                public Class<FrameworkMediaCrypto> getExoMediaCryptoType(Format format) {
                    // Returns a crypto type only when the format carries DRM init data, matching
                    // the null check in acquireSession, so a type is given exactly when a session
                    // will be returned.
                    return format.drmInitData != null ? FrameworkMediaCrypto.class : null;
                }

                @Override
                public DrmSession acquireSession(
                        Looper playbackLooper, MediaPeriodId mediaPeriodId, Format format) {
                    // Clear content gets no session at all, not an error session.
                    if (format.drmInitData == null) {
                        return null;
                    } else {
                        // Every DRM format gets a new session that is already in the error state,
                        // so the failure reaches the player through the session rather than as an
                        // exception here. The looper and period id are not used.
                        return new ErrorStateDrmSession(
                                new DrmSession.DrmSessionException(
                                        new UnsupportedDrmException(UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME)));
                    }
                }

                @Override
                public void release() {
                    // Release also goes through DrmHelper with this instance, pairing with
                    // prepare.
                    DrmHelper.releaseProvider(this);
                }

                @Override
                public DrmSessionManagerProvider.DrmSessionReference preacquireSession(
                        Looper playbackLooper, MediaPeriodId mediaPeriodId, Format format) {
                    // Preacquired references come from DrmHelper for this provider rather than
                    // from acquireSession.
                    return DrmHelper.preacquireReference(this, playbackLooper, mediaPeriodId, format);
                }
            };

    /**
     * Same instance as {@link #DUMMY}.
     *
     * @deprecated Use {@link #DUMMY} instead
     */
    @Deprecated
    DrmSessionManagerProvider LEGACY_DUMMY = DrmSessionManagerProvider.DUMMY;
}
