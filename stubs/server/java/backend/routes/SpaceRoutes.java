/*
 * Part of the replacement of the app's backend (see BackendServer): study spaces (search, one
 * space with its sub-spaces and materials), the refresh of a user's materials, and special codes.
 * A special code is valid only once a test's own addSpecialCode call has added it.
 */
package backend.routes;

import backend.BackendServer;
import backend.BackendServer.Request;
import backend.BackendServer.Response;
import backend.Module;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;

public class SpaceRoutes implements Module {
    private BackendServer server;

    @Override
    public void register(BackendServer server) {
        this.server = server;
        server.get("/api/study_material/refresh2/{userId}", this::refresh);
        server.get("/api/study_material/special_code/get_details3/{userId}/{code}", this::codeDetails);
        server.get("/api/study_material/special_code/process3/{userId}/{code}", this::processCode);
        server.get("/api/study_space/search/{userId}/{query}", this::search);
        server.get("/api/study_space/get_space/{userId}/{spaceId}", this::space);
    }

    /** The materials the user has bought, and the spaces that hold them up to the top level. */
    private Response refresh(Request request) {
        int userId = request.intParam("userId");
        ArrayNode materials = BackendServer.JSON.createArrayNode();
        ArrayNode spaces = BackendServer.JSON.createArrayNode();
        List<Integer> spaceIds = new ArrayList<>();
        for (ObjectNode purchase : server.where("purchases", "user_id", userId)) {
            ObjectNode row = server.find("materials", purchase.path("study_material_id").asInt());
            if (row == null) continue;
            materials.add(material(row, userId));
            for (ObjectNode s = server.find("spaces", row.path("study_space_id").asInt());
                 s != null && !spaceIds.contains(s.path("id").asInt());
                 s = server.find("spaces", s.path("study_space_id").asInt())) {
                spaceIds.add(s.path("id").asInt());
                spaces.add(space(s));
            }
        }
        ObjectNode data = BackendServer.JSON.createObjectNode();
        data.set("materials", materials);
        data.set("spaces", spaces);
        return Response.answer(true, "", data);
    }

    private Response codeDetails(Request request) {
        int userId = request.intParam("userId");
        ObjectNode code = usableCode(request.param("code"), userId);
        if (code == null) return refused(request.param("code"));
        int materialId = code.path("study_material_id").asInt();
        ObjectNode data = BackendServer.JSON.createObjectNode();
        data.put("purchased", server.purchased(userId, materialId));
        data.put("material_id", materialId);
        ObjectNode material = server.find("materials", materialId);
        return Response.answer(true, "This code gives you " + material.path("title").asText() + ".", data);
    }

    /** Redeems the code for the user: records the purchase and marks the code used by them. */
    private Response processCode(Request request) {
        int userId = request.intParam("userId");
        if (server.find("users", userId) == null) return Response.answer(false, "Login to use a special code.", null);
        ObjectNode code = usableCode(request.param("code"), userId);
        if (code == null) return refused(request.param("code"));
        int materialId = code.path("study_material_id").asInt();
        if (!server.purchased(userId, materialId)) {
            server.addPurchase(userId, materialId);
        }
        code.put("used_by", userId);
        ObjectNode data = BackendServer.JSON.createObjectNode();
        data.set("study_material", material(server.find("materials", materialId), userId));
        return Response.answer(true, "Special code accepted.", data);
    }

    /**
     * An empty query gives the top-level spaces and every material; otherwise the spaces whose
     * title or description holds it, and the materials whose title, description or keywords do.
     */
    private Response search(Request request) {
        int userId = request.intParam("userId");
        String query = request.param("query").trim().toLowerCase();
        ArrayNode spaces = BackendServer.JSON.createArrayNode();
        for (ObjectNode row : server.rows("spaces")) {
            if (query.isEmpty() ? row.path("study_space_id").asInt() == 0 : matches(row, query, "title", "description")) {
                spaces.add(space(row));
            }
        }
        ArrayNode materials = BackendServer.JSON.createArrayNode();
        for (ObjectNode row : server.rows("materials")) {
            if (query.isEmpty() || matches(row, query, "title", "description", "keywords")) {
                materials.add(material(row, userId));
            }
        }
        ObjectNode data = BackendServer.JSON.createObjectNode();
        data.set("spaces", spaces);
        data.set("materials", materials);
        return Response.answer(true, "", data);
    }

    private Response space(Request request) {
        int userId = request.intParam("userId");
        ObjectNode row = server.find("spaces", request.intParam("spaceId"));
        if (row == null) return Response.answer(false, "Study space not found.", null);
        ObjectNode space = space(row);
        ArrayNode spaces = space.putArray("spaces");
        for (ObjectNode child : server.where("spaces", "study_space_id", row.path("id").asInt())) {
            spaces.add(space(child));
        }
        ArrayNode materials = space.putArray("materials");
        for (ObjectNode material : server.where("materials", "study_space_id", row.path("id").asInt())) {
            materials.add(material(material, userId));
        }
        ObjectNode data = BackendServer.JSON.createObjectNode();
        data.set("study_space", space);
        return Response.answer(true, "", data);
    }

    /** The code's row when it exists and is unused or used by this user; else null. */
    private ObjectNode usableCode(String code, int userId) {
        for (ObjectNode row : server.where("special_codes", "code", code)) {
            int usedBy = row.path("used_by").asInt();
            if (usedBy == 0 || usedBy == userId) return row;
        }
        return null;
    }

    private Response refused(String code) {
        boolean exists = !server.where("special_codes", "code", code).isEmpty();
        return Response.answer(false, exists ? "This special code has already been used." : "Invalid special code.", null);
    }

    private static boolean matches(ObjectNode row, String query, String... fields) {
        for (String field : fields) {
            if (row.path(field).toString().toLowerCase().contains(query)) return true;
        }
        return false;
    }

    private ObjectNode material(ObjectNode row, int userId) {
        ObjectNode material = row.deepCopy();
        material.put("purchased", server.purchased(userId, row.path("id").asInt()) ? 1 : 0);
        material.set("admin", BackendServer.profile(server.find("users", row.path("admin_id").asInt())));
        return material;
    }

    private ObjectNode space(ObjectNode row) {
        ObjectNode space = row.deepCopy();
        space.set("admin", BackendServer.profile(server.find("users", row.path("admin_id").asInt())));
        return space;
    }
}
