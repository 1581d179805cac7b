/*
 * Part of the replacement of the app's backend (see backend.BackendServer): a material's content
 * for download, section by section and page by page; the online view of an article block, sub or
 * question; and study-material files fetched with POST (the app's download sends one).
 * A material the user has not bought (no purchase, a price above 0 and not freemium) is refused
 * with 403; an unbought free or freemium material gives only its non-premium files' content.
 */
package backend.routes;

import backend.BackendServer;
import backend.BackendServer.Request;
import backend.BackendServer.Response;
import backend.Module;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class ReadingRoutes implements Module {
    /** A page of a section holds this many rows; a full page makes the app ask for the next. */
    static final int PAGE_SIZE = 10000;
    private BackendServer server;

    @Override
    public void register(BackendServer server) {
        this.server = server;
        server.get("/api/v2/study_material/get_materials/{materialId}/{walletId}/{section}/{page}/{userId}", this::materials);
        server.get("/api/study_material/mathview/{type}/{id}", this::mathView);
        server.post("/storage/study_material_file/{name*}", this::file);
    }

    private Response materials(Request request) {
        ObjectNode material = server.find("materials", request.intParam("materialId"));
        if (material == null) return Response.status(404, "Study material not found.");
        int materialId = material.path("id").asInt();
        int userId = buyer(request.intParam("userId"), request.param("walletId"));
        boolean purchased = server.purchased(userId, materialId);
        if (!purchased && material.path("price").asInt() > 0 && material.path("freemium").asInt() != 1) {
            return Response.status(403, "Purchase this study material to download it.");
        }
        // Files whose content is sent: all of them once bought, else the non-premium ones (the app
        // keeps premium files locked until the material is bought).
        Set<Integer> files = new TreeSet<>();
        for (ObjectNode file : server.where("files", "study_material_id", materialId)) {
            if (purchased || file.path("premium").asInt() == 0) files.add(file.path("id").asInt());
        }
        Set<Integer> questions = new TreeSet<>();
        for (ObjectNode question : server.where("questions", "study_material_id", materialId)) {
            if (files.contains(question.path("study_material_file_id").asInt())) questions.add(question.path("id").asInt());
        }
        List<ObjectNode> rows = new ArrayList<>();
        switch (request.param("section")) {
            case "MATERIAL":
                return Response.json(material(material, userId, purchased));
            case "FILES":
                rows = server.where("files", "study_material_id", materialId);
                break;
            case "QUESTIONS":
                rows = server.where("questions", "study_material_id", materialId);
                rows.removeIf(row -> !questions.contains(row.path("id").asInt()));
                break;
            case "HEADERS":
                rows = server.where("question_headers", "study_material_id", materialId);
                rows.removeIf(row -> !files.contains(row.path("study_material_file_id").asInt()));
                break;
            case "SUBS":
                rows = server.where("question_subs", "study_material_id", materialId);
                rows.removeIf(row -> !questions.contains(row.path("study_material_question_id").asInt()));
                break;
            case "ARTICLES":
                // Blocks of a question's explanation have file 0 and follow their question.
                rows = server.where("article_blocks", "study_material_id", materialId);
                rows.removeIf(row -> !files.contains(row.path("study_material_file_id").asInt())
                        && !questions.contains(row.path("study_material_question_id").asInt()));
                break;
            case "SLIDES":
                rows = server.where("slides", "study_material_id", materialId);
                rows.removeIf(row -> !files.contains(row.path("study_material_file_id").asInt()));
                break;
            default:
                return Response.status(404, "Unknown section.");
        }
        rows.sort(Comparator.comparingInt(row -> row.path("id").asInt()));
        int from = Math.min(rows.size(), (Integer.parseInt(request.param("page")) - 1) * PAGE_SIZE);
        ArrayNode page = BackendServer.JSON.createArrayNode();
        page.addAll(rows.subList(from, Math.min(rows.size(), from + PAGE_SIZE)));
        return Response.json(page);
    }

    /** The logged-in user, or else the owner of the device's synced wallet (0 when none). */
    private int buyer(int userId, String walletId) {
        if (userId != 0 || walletId.equals("0")) return userId;
        List<ObjectNode> owners = server.where("users", "wallet_id", walletId);
        return owners.isEmpty() ? 0 : owners.get(0).path("id").asInt();
    }

    /** The material with its admin's public profile and the EXAM files the user has done. */
    private ObjectNode material(ObjectNode row, int userId, boolean purchased) {
        ObjectNode material = row.deepCopy();
        material.put("purchased", purchased ? 1 : 0);
        material.put("deleted", 0);
        ObjectNode admin = BackendServer.profile(server.find("users", row.path("admin_id").asInt()));
        material.set("admin", admin == null ? BackendServer.JSON.createObjectNode() : admin);
        ArrayNode completed = material.putArray("completedExamFilesArray");
        for (ObjectNode file : server.where("files", "study_material_id", row.path("id").asInt())) {
            for (ObjectNode result : server.where("exam_results", "user_id", userId)) {
                if (file.has("exam_id") && result.path("exam_id").asInt() == file.path("exam_id").asInt()) {
                    completed.add(file.path("id").asInt());
                    break;
                }
            }
        }
        return material;
    }

    /** A page showing the text of an article block ("article"), a sub ("sub") or a question. */
    private Response mathView(Request request) {
        String[] source = switch (request.param("type")) {
            case "article" -> new String[]{"article_blocks", "text_body"};
            case "sub" -> new String[]{"question_subs", "text"};
            case "question" -> new String[]{"questions", "question"};
            default -> null;
        };
        ObjectNode row = source == null ? null : server.find(source[0], request.intParam("id"));
        if (row == null) return Response.status(404, "not found");
        String text = row.path(source[1]).asText().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return Response.html("<html><head><meta charset=\"utf-8\"></head><body><p>" + text + "</p></body></html>");
    }

    private Response file(Request request) {
        try {
            byte[] bytes = server.file("study_material_file", request.param("name"));
            return bytes == null ? Response.status(404, "not found") : Response.bytes(bytes, "application/octet-stream");
        } catch (IOException e) {
            return Response.status(500, "error");
        }
    }
}
