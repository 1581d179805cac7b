/*
 * Runs DrmSessionManagerProvider.DUMMY through its lifecycle: prepare, acquire for a clear and
 * then a protected format, preacquire and release, then release the provider. The protected format
 * is the clear one plus Widevine scheme data; its session reports STATE_ERROR with an
 * UnsupportedDrmException whose reason is an unsupported scheme.
 */
package com.renrebex.renrebex.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.drm.DrmInitData;
import com.google.android.exoplayer2.drm.DrmSession;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import drm.DrmSessionManagerProvider;

/** Without DRM support: clear content gets no session, protected content an error session. */
@RunWith(RobolectricTestRunner.class)
public class DrmProviderTest {

    @Test
    public void clearContentGetsNoSessionAndDrmContentAnErrorSession() {
        DrmSessionManagerProvider provider = DrmSessionManagerProvider.DUMMY;
        provider.prepare();
        Format clear = new Format.Builder().setSampleMimeType("video/avc").build();
        // A format without DrmInitData gets no session at all, so the return value is null rather
        // than an error session.
        assertNull(provider.acquireSession(Looper.getMainLooper(), null, clear));

        Format protectedFormat = clear.buildUpon().setDrmInitData(new DrmInitData(
                new DrmInitData.SchemeData(C.WIDEVINE_UUID, "video/mp4", new byte[] {1, 2}))).build();
        DrmSession session = provider.acquireSession(Looper.getMainLooper(), null, protectedFormat);
        assertEquals(DrmSession.STATE_ERROR, session.getState());
        assertTrue(session.getError().getCause() instanceof UnsupportedDrmException);
        assertEquals(UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME,
                ((UnsupportedDrmException) session.getError().getCause()).reason);

        // The preacquired reference is released before the provider, matching the
        // prepare-then-release pairing of the provider.
        provider.preacquireSession(Looper.getMainLooper(), null, protectedFormat).release();
        provider.release();
    }
}
