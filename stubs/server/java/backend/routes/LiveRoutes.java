/*
 * Part of the replacement of the app's backend (see backend.BackendServer): live classes
 * (meetings) of a material, and the messages of a chat.
 */
package backend.routes;

import backend.BackendServer;
import backend.BackendServer.Response;
import backend.Module;

public class LiveRoutes implements Module {
    @Override
    public void register(BackendServer server) {
        server.get("/api/study_material/meetings/{materialId}",
                request -> Response.json(server.where("meetings", "study_material_id", request.param("materialId"))));
        server.get("/api/chat/messages/{chatId}",
                request -> Response.json(server.where("messages", "chat_id", request.param("chatId"))));
    }
}
