package drm;

/**
 * Release step of {@link DrmSessionManagerProvider.DrmSessionReference#NO_OP}.
 */
final class NoOpReferenceHelper {

    private NoOpReferenceHelper() {}

    static void release() {
        // A no-op reference holds no session.
    }
}
