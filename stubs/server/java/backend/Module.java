/*
 * Part of the replacement of the app's backend (see BackendServer): one area's routes.
 */
package backend;

import java.util.List;

public interface Module {
    /** Every area's routes; the server registers them all at start. */
    List<Module> ALL = List.of(new backend.routes.LiveRoutes(), new backend.routes.SpaceRoutes(), new backend.routes.ForumRoutes(), new backend.routes.ExamRoutes(), new backend.routes.HomeRoutes(), new backend.routes.AccountRoutes(), new backend.routes.ReadingRoutes());

    void register(BackendServer server);
}
