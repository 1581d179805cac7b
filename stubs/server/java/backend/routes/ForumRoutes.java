/*
 * Part of the replacement of the app's backend (see BackendServer): forums, discussions, comments
 * and reactions. Collections: forums (forum_id 0 = a material's forum, else its parent),
 * forum_members, discussions (approved 1/0, image "none" or a file under /storage/discussion/),
 * comments (comment_id = parent, 0 = top level), reactions (reaction_type_id 1 = LIKE, 2 = DISLIKE).
 */
package backend.routes;

import backend.BackendServer;
import backend.BackendServer.Request;
import backend.BackendServer.Response;
import backend.Module;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.ToIntFunction;

public class ForumRoutes implements Module {
    static final int DISCUSSIONS_PER_PAGE = 10;
    static final int COMMENTS_PER_PAGE = 10;
    static final int MEMBERS_PER_PAGE = 10;

    private BackendServer server;

    @Override
    public void register(BackendServer server) {
        this.server = server;
        server.get("/api/forums/{user_id}/{study_material_id}/{forum_id}", this::loadForum);
        server.post("/api/discussions/show", r -> discussions(r, false));
        server.post("/api/discussions/search", r -> discussions(r, true));
        server.post("/api/discussions/approveAll", this::approveAll);
        server.post("/api/discussions/deleteAll", this::deleteAll);
        server.post("/api/discussions", this::createDiscussion);
        server.put("/api/discussions/{id}", this::updateDiscussion);
        server.delete("/api/discussions/{id}", this::deleteDiscussion);
        server.get("/api/comments2/{user_id}/{comment_id}/{entity_tag}/{entity_tag_id}/{order_by}", this::comments);
        server.post("/api/comments", this::postComment);
        server.delete("/api/comments/{id}", this::deleteComment);
        server.post("/api/reactions", this::addReaction);
        server.get("/api/reactions/{user_id}/{entity_tag}/{entity_tag_id}", this::loadReactions);
        server.delete("/api/reactions/{user_id}/{entity_tag}/{entity_tag_id}", this::removeReaction);
    }

    // ---- forums ----

    /** A forum by id, or else the top forum of a material, with what the forum screen shows first. */
    private Response loadForum(Request r) {
        int userId = r.intParam("user_id");
        ObjectNode forum = r.intParam("forum_id") != 0 ? server.find("forums", r.intParam("forum_id")) : null;
        if (forum == null) {
            for (ObjectNode f : server.where("forums", "study_material_id", r.param("study_material_id"))) {
                if (f.path("forum_id").asInt() == 0) forum = f;
            }
        }
        if (forum == null) return fail(404, "forum not found");
        int id = forum.path("id").asInt();
        ObjectNode out = forum.deepCopy();
        ArrayNode subForums = out.putArray("subForums");
        for (ObjectNode sub : server.where("forums", "forum_id", id)) subForums.add(sub.deepCopy());
        out.put("unapproved_discussions_count", forumDiscussions(id, 0).size());
        List<ObjectNode> approved = forumDiscussions(id, 1);
        sortDiscussions(approved, "RELEVANCE");
        out.set("approvedDiscussionsPagination", BackendServer.page(approved, 1, DISCUSSIONS_PER_PAGE, d -> discussionJson(d, userId)));
        List<ObjectNode> members = new ArrayList<>();
        for (ObjectNode m : server.where("forum_members", "forum_id", id)) {
            ObjectNode user = server.find("users", m.path("user_id").asInt());
            if (user != null) members.add(user);
        }
        out.set("usersPagination", BackendServer.page(members, 1, MEMBERS_PER_PAGE, this::userJson));
        ObjectNode data = BackendServer.JSON.createObjectNode();
        data.set("forum", out);
        return ok(data);
    }

    // ---- discussions ----

    /** The discussions of a forum, or of one sub-forum, that are approved (1) or not (0). */
    private List<ObjectNode> forumDiscussions(int forumId, int approved) {
        List<ObjectNode> list = new ArrayList<>();
        for (ObjectNode d : server.rows("discussions")) {
            boolean inForum = d.path("forum_id").asInt() == forumId || d.path("sub_forum_id").asInt() == forumId;
            if (inForum && d.path("approved").asInt() == approved) list.add(d);
        }
        return list;
    }

    private void sortDiscussions(List<ObjectNode> list, String orderBy) {
        sort(list, orderBy, d -> reactionCount("FORUM_DISCUSSION", d.path("id").asInt(), 1)
                + commentCount("FORUM_DISCUSSION", d.path("id").asInt(), 0));
    }

    private Response discussions(Request r, boolean search) {
        int userId = Integer.parseInt(r.field("user_id", "0"));
        int approved = "UNAPPROVED".equals(r.field("type", "APPROVED")) ? 0 : 1;
        List<ObjectNode> list = forumDiscussions(Integer.parseInt(r.field("forum_id", "0")), approved);
        if (search) {
            String[] words = r.field("keywords", "").toLowerCase(Locale.ROOT).trim().split("\\s+");
            list.removeIf(d -> {
                String text = d.path("discussion").asText().toLowerCase(Locale.ROOT);
                for (String word : words) if (!text.contains(word)) return true;
                return false;
            });
        }
        sortDiscussions(list, r.field("order_by", "TIME"));
        ObjectNode data = BackendServer.JSON.createObjectNode();
        data.set("discussions_pagination", BackendServer.page(list, pageNumber(r), DISCUSSIONS_PER_PAGE, d -> discussionJson(d, userId)));
        return ok(data);
    }

    private Response createDiscussion(Request r) {
        String text = r.field("discussion", "").trim();
        ObjectNode forum = server.find("forums", Integer.parseInt(r.field("forum_id", "0")));
        ObjectNode user = server.find("users", Integer.parseInt(r.field("user_id", "0")));
        if (text.isEmpty()) return fail(400, "empty discussion");
        if (forum == null || user == null) return fail(404, "forum or user not found");
        ObjectNode d = BackendServer.JSON.createObjectNode();
        d.put("forum_id", forum.path("id").asInt());
        d.put("sub_forum_id", Integer.parseInt(r.field("sub_forum_id", "0")));
        d.put("user_id", user.path("id").asInt());
        d.put("discussion", text);
        d.put("description", "");
        d.put("image", "none");
        // The forum admin's own discussions need no approval; everyone else's wait for it.
        d.put("approved", forum.path("admin_id").asInt() == user.path("id").asInt() ? 1 : 0);
        d.put("created_at", now());
        d.put("updated_at", now());
        String photo = r.field("image", "");
        if (!photo.isEmpty()) {
            byte[] bytes;
            try {
                bytes = Base64.getMimeDecoder().decode(photo);
            } catch (IllegalArgumentException e) {
                return fail(400, "bad image");
            }
            String name = "discussion_" + System.currentTimeMillis() + ".jpg";
            server.putFile("discussion", name, bytes);
            d.put("image", name);
        }
        server.insert("discussions", d);
        ObjectNode data = BackendServer.JSON.createObjectNode();
        data.set("discussion", discussionJson(d, user.path("id").asInt()));
        return ok(data);
    }

    private Response updateDiscussion(Request r) {
        ObjectNode d = server.find("discussions", r.intParam("id"));
        if (d == null) return fail(404, "discussion not found");
        if (r.form.containsKey("approved")) d.put("approved", Integer.parseInt(r.form.get("approved")));
        if (r.form.containsKey("discussion")) {
            if (r.form.get("discussion").trim().isEmpty()) return fail(400, "empty discussion");
            d.put("discussion", r.form.get("discussion").trim());
        }
        if (r.form.containsKey("sub_forum_id")) d.put("sub_forum_id", Integer.parseInt(r.form.get("sub_forum_id")));
        d.put("updated_at", now());
        return ok(BackendServer.JSON.createObjectNode());
    }

    private Response deleteDiscussion(Request r) {
        int id = r.intParam("id");
        if (!server.delete("discussions", id)) return fail(404, "discussion not found");
        deleteThread("FORUM_DISCUSSION", id);
        return ok(BackendServer.JSON.createObjectNode());
    }

    private Response approveAll(Request r) {
        for (ObjectNode d : forumDiscussions(Integer.parseInt(r.field("forum_id", "0")), 0)) d.put("approved", 1);
        return ok(BackendServer.JSON.createObjectNode());
    }

    private Response deleteAll(Request r) {
        for (ObjectNode d : forumDiscussions(Integer.parseInt(r.field("forum_id", "0")), 0)) {
            server.delete("discussions", d.path("id").asInt());
            deleteThread("FORUM_DISCUSSION", d.path("id").asInt());
        }
        return ok(BackendServer.JSON.createObjectNode());
    }

    private ObjectNode discussionJson(ObjectNode d, int userId) {
        int id = d.path("id").asInt();
        ObjectNode out = d.deepCopy();
        if (out.path("image").asText().isEmpty()) out.put("image", "none");
        out.set("user", userJson(server.find("users", d.path("user_id").asInt())));
        out.put("likes_count", reactionCount("FORUM_DISCUSSION", id, 1));
        out.put("dislikes_count", reactionCount("FORUM_DISCUSSION", id, 2));
        out.put("comments_count", commentCount("FORUM_DISCUSSION", id, 0));
        out.put("userReaction", reactionName(userReaction("FORUM_DISCUSSION", id, userId)));
        return out;
    }

    // ---- comments ----

    private List<ObjectNode> commentsOn(String tag, int entityId, int parentId) {
        List<ObjectNode> list = new ArrayList<>();
        for (ObjectNode c : server.rows("comments")) {
            if (c.path("entity_tag").asText().equals(tag) && c.path("entity_id").asInt() == entityId
                    && c.path("comment_id").asInt() == parentId) list.add(c);
        }
        return list;
    }

    private int commentCount(String tag, int entityId, int parentId) {
        return commentsOn(tag, entityId, parentId).size();
    }

    private Response comments(Request r) {
        int userId = r.intParam("user_id");
        String tag = r.param("entity_tag");
        List<ObjectNode> list = commentsOn(tag, r.intParam("entity_tag_id"), r.intParam("comment_id"));
        sort(list, r.param("order_by"), c -> reactionCount("COMMENT", c.path("id").asInt(), 1));
        ObjectNode data = BackendServer.JSON.createObjectNode();
        data.set("comments_pagination", BackendServer.page(list, pageNumber(r), COMMENTS_PER_PAGE, c -> commentJson(c, userId)));
        return ok(data);
    }

    private Response postComment(Request r) {
        String text = r.field("comment", "").trim();
        ObjectNode user = server.find("users", Integer.parseInt(r.field("user_id", "0")));
        int parentId = Integer.parseInt(r.field("comment_id", "0"));
        if (text.isEmpty()) return fail(400, "empty comment");
        if (user == null || (parentId != 0 && server.find("comments", parentId) == null)) return fail(404, "user or comment not found");
        ObjectNode c = BackendServer.JSON.createObjectNode();
        c.put("comment_id", parentId);
        c.put("entity_tag", r.field("entity_tag", ""));
        c.put("entity_id", Integer.parseInt(r.field("entity_tag_id", "0")));
        c.put("user_id", user.path("id").asInt());
        c.put("comment", text);
        c.put("created_at", now());
        c.put("updated_at", now());
        server.insert("comments", c);
        ObjectNode data = BackendServer.JSON.createObjectNode();
        data.set("comment", commentJson(c, user.path("id").asInt()));
        return ok(data);
    }

    private Response deleteComment(Request r) {
        int id = r.intParam("id");
        ObjectNode c = server.find("comments", id);
        if (c == null) return fail(404, "comment not found");
        deleteComment(c);
        return ok(BackendServer.JSON.createObjectNode());
    }

    /** A comment goes with its replies and reactions. */
    private void deleteComment(ObjectNode c) {
        int id = c.path("id").asInt();
        for (ObjectNode reply : server.where("comments", "comment_id", id)) deleteComment(reply);
        server.delete("comments", id);
        removeReactions("COMMENT", id, 0);
    }

    /** Removes the comments and reactions of a deleted entity. */
    private void deleteThread(String tag, int entityId) {
        for (ObjectNode c : commentsOn(tag, entityId, 0)) deleteComment(c);
        removeReactions(tag, entityId, 0);
    }

    private ObjectNode commentJson(ObjectNode c, int userId) {
        int id = c.path("id").asInt();
        ObjectNode out = c.deepCopy();
        out.set("user", userJson(server.find("users", c.path("user_id").asInt())));
        out.put("comments_count", server.where("comments", "comment_id", id).size());
        out.put("likes_count", reactionCount("COMMENT", id, 1));
        out.put("userReaction", reactionName(userReaction("COMMENT", id, userId)));
        return out;
    }

    // ---- reactions ----

    private List<ObjectNode> reactionsOn(String tag, int entityId) {
        List<ObjectNode> list = new ArrayList<>();
        for (ObjectNode x : server.rows("reactions")) {
            if (x.path("entity_tag").asText().equals(tag) && x.path("entity_tag_id").asInt() == entityId) list.add(x);
        }
        return list;
    }

    private int reactionCount(String tag, int entityId, int type) {
        int n = 0;
        for (ObjectNode x : reactionsOn(tag, entityId)) if (x.path("reaction_type_id").asInt() == type) n++;
        return n;
    }

    /** The user's reaction type, 0 when none. */
    private int userReaction(String tag, int entityId, int userId) {
        for (ObjectNode x : reactionsOn(tag, entityId)) {
            if (x.path("user_id").asInt() == userId) return x.path("reaction_type_id").asInt();
        }
        return 0;
    }

    private static String reactionName(int type) {
        return type == 1 ? "LIKE" : type == 2 ? "DISLIKE" : "NONE";
    }

    /** Removes one user's reactions to an entity, or everyone's when userId is 0. */
    private void removeReactions(String tag, int entityId, int userId) {
        for (ObjectNode x : reactionsOn(tag, entityId)) {
            if (userId == 0 || x.path("user_id").asInt() == userId) server.delete("reactions", x.path("id").asInt());
        }
    }

    private Response addReaction(Request r) {
        String tag = r.field("entity_tag", "");
        int entityId = Integer.parseInt(r.field("entity_tag_id", "0"));
        int userId = Integer.parseInt(r.field("user_id", "0"));
        String reaction = r.field("reaction", "");
        int type = "LIKE".equals(reaction) ? 1 : "DISLIKE".equals(reaction) ? 2 : 0;
        if (type == 0) return fail(400, "unknown reaction");
        if (server.find("users", userId) == null) return fail(404, "user not found");
        removeReactions(tag, entityId, userId);
        ObjectNode x = BackendServer.JSON.createObjectNode();
        x.put("entity_tag", tag);
        x.put("entity_tag_id", entityId);
        x.put("user_id", userId);
        x.put("reaction_type_id", type);
        server.insert("reactions", x);
        return ok(reactionsJson(tag, entityId, userId));
    }

    private Response removeReaction(Request r) {
        int userId = r.intParam("user_id");
        if (userId == 0) return fail(400, "no user");
        removeReactions(r.param("entity_tag"), r.intParam("entity_tag_id"), userId);
        return ok(reactionsJson(r.param("entity_tag"), r.intParam("entity_tag_id"), userId));
    }

    private Response loadReactions(Request r) {
        return ok(reactionsJson(r.param("entity_tag"), r.intParam("entity_tag_id"), r.intParam("user_id")));
    }

    private ObjectNode reactionsJson(String tag, int entityId, int userId) {
        ObjectNode data = BackendServer.JSON.createObjectNode();
        data.put("likes_count", reactionCount(tag, entityId, 1));
        data.put("dislikes_count", reactionCount(tag, entityId, 2));
        data.put("comments_count", commentCount(tag, entityId, 0));
        int type = userReaction(tag, entityId, userId);
        if (type == 0) data.putNull("user_reaction");
        else data.putObject("user_reaction").put("reaction_type_id", type);
        return data;
    }

    // ---- shared ----

    private ObjectNode userJson(ObjectNode user) {
        return user == null ? BackendServer.JSON.createObjectNode().put("id", 0).put("pic", "") : BackendServer.profile(user);
    }

    /** Newest first, or for RELEVANCE the highest relevance first and then the newest. */
    private static void sort(List<ObjectNode> list, String orderBy, ToIntFunction<ObjectNode> relevance) {
        Comparator<ObjectNode> newest = Comparator.comparing((ObjectNode x) -> x.path("created_at").asText())
                .thenComparing(x -> x.path("id").asInt()).reversed();
        list.sort("RELEVANCE".equals(orderBy) ? Comparator.comparingInt((ObjectNode x) -> -relevance.applyAsInt(x)).thenComparing(newest) : newest);
    }

    private static int pageNumber(Request r) {
        return Math.max(1, Integer.parseInt(r.query.getOrDefault("page", "1")));
    }

    private static String now() {
        return LocalDateTime.now(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    private static Response ok(ObjectNode data) {
        ObjectNode body = BackendServer.JSON.createObjectNode();
        body.put("success", true);
        body.set("data", data);
        return Response.json(body);
    }

    private static Response fail(int status, String message) {
        Response response = Response.answer(false, message, null);
        response.status = status;
        return response;
    }
}
