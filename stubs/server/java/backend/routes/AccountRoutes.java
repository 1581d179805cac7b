/*
 * Part of the replacement of the app's backend (see backend.BackendServer): accounts. Login,
 * registration, Google login (the account the app hands on is trusted), e-mail verification,
 * password change and reset, profile and picture, the user list, and feedback. Mails are not
 * sent: each one is kept as a row of "mails"; a verification mail holds the link that verifies.
 */
package backend.routes;

import backend.BackendServer;
import backend.BackendServer.Request;
import backend.BackendServer.Response;
import backend.Module;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AccountRoutes implements Module {
    static final int PAGE_SIZE = 10;
    BackendServer server;

    @Override
    public void register(BackendServer server) {
        this.server = server;
        server.post("/api/login", this::login);
        server.post("/api/register", this::registerUser);
        server.post("/api/login/google", this::googleLogin);
        server.post("/api/email/verify", r -> loginReply(server.find("users", intField(r, "user_id"))));
        server.post("/api/email/resend", this::resendVerification);
        server.get("/email/verify/{token}", this::verifyEmail);
        server.post("/api/password/reset", this::resetPassword);
        server.post("/api/password/change", this::changePassword);
        server.post("/api/profile/update", this::updateProfile);
        server.post("/api/profile/picture", this::updateProfile);
        server.get("/api/users", this::users);
        server.get("/api/users/{id}", r -> {
            ObjectNode user = server.find("users", intValue(r.param("id")));
            return user == null ? fail("No such user.") : reply(user, "");
        });
        server.get("/api/feedback/{app}/{name}/{email}/{phone}/{feedback}", this::feedback);
    }

    Response login(Request r) {
        ObjectNode user = byEmail(r.field("email", ""));
        String password = r.field("password", "");
        if (user == null || password.isEmpty() || !password.equals(user.path("password").asText())) {
            return fail("These credentials do not match our records.");
        }
        return loginReply(user);
    }

    Response registerUser(Request r) {
        String email = r.field("email", "").trim();
        String password = r.field("password", "");
        if (email.isEmpty() || password.isEmpty() || r.field("firstName", "").isBlank() || r.field("otherNames", "").isBlank()) {
            return fail("Names, e-mail and password are required.");
        }
        if (byEmail(email) != null) return fail("The e-mail has already been taken.");
        if (password.length() < 6) return fail("The password must be at least 6 characters.");
        if (!password.equals(r.field("password_confirmation", ""))) return fail("The password confirmation does not match.");
        ObjectNode user = newUser(email, r.field("firstName", ""), r.field("otherNames", ""), r.field("wallet_id", "0"));
        user.put("password", password);
        user.put("verified", false);
        return Response.json(ok("Your account has been created."));
    }

    /** An unknown Google e-mail gets a new account; Google has checked the address, so it counts as verified. */
    Response googleLogin(Request r) {
        String email = r.field("email", "").trim();
        if (email.isEmpty()) return fail("The Google account has no e-mail.");
        ObjectNode user = byEmail(email);
        if (user == null) {
            user = newUser(email, r.field("firstName", ""), r.field("otherNames", ""), r.field("wallet_id", "0"));
            user.put("password", "");
        }
        user.put("verified", true);
        return loginReply(user);
    }

    Response resendVerification(Request r) {
        ObjectNode user = server.find("users", intField(r, "user_id"));
        if (user == null) return fail("No such user.");
        if (user.path("verified").asBoolean()) return Response.json(ok("Your e-mail is already verified."));
        String token = java.util.UUID.randomUUID().toString();
        mail(user, "verify", "Verify your e-mail").put("token", token)
                .put("link", "http://" + r.header("Host") + "/email/verify/" + token);
        return Response.json(ok("A verification link has been sent to " + user.path("email").asText()));
    }

    /** The verification mail's link: marks the account the mail went to as verified. */
    Response verifyEmail(Request r) {
        List<ObjectNode> mails = server.where("mails", "token", r.param("token"));
        ObjectNode user = mails.isEmpty() || r.param("token").isEmpty() ? null : server.find("users", mails.get(0).path("user_id").asInt());
        if (user == null) return Response.status(404, "This link is not valid.");
        user.put("verified", true);
        return Response.html("<p>Your e-mail is verified. Go back to the app to go on.</p>");
    }

    Response resetPassword(Request r) {
        ObjectNode user = byEmail(r.field("email", ""));
        if (user == null) return fail("We can't find a user with that e-mail address.");
        mail(user, "reset", "Reset your password");
        return Response.json(ok("A password reset link has been sent to " + user.path("email").asText()));
    }

    Response changePassword(Request r) {
        ObjectNode user = server.find("users", intField(r, "user_id"));
        if (user == null) return fail("Please login first.");
        String password = user.path("password").asText();
        if (password.isEmpty() || !password.equals(r.field("password", ""))) return fail("The current password is wrong.");
        String newPassword = r.field("newPassword", "");
        if (newPassword.length() < 6) return fail("The new password must be at least 6 characters.");
        if (!newPassword.equals(r.field("newPassword_confirmation", ""))) return fail("The new password confirmation does not match.");
        user.put("password", newPassword);
        return Response.json(ok("Your password has been changed."));
    }

    /** Sets the fields that came; a picture arrives as Base64 JPEG and is kept under /storage/user/. */
    Response updateProfile(Request r) {
        ObjectNode user = server.find("users", intField(r, "user_id"));
        if (user == null) return fail("Please login first.");
        String email = r.field("email", null);
        if (email != null) {
            ObjectNode owner = byEmail(email);
            if (email.isBlank() || !email.contains("@")) return fail("The e-mail is not valid.");
            if (owner != null && owner != user) return fail("The e-mail has already been taken.");
            user.put("email", email.trim());
        }
        for (String field : new String[]{"firstName", "otherNames", "bio", "mobile"}) {
            String value = r.field(field, null);
            if (value != null) user.put(field, value);
        }
        String image = r.field("encodedImage", null);
        if (image != null) {
            String name = user.path("id").asInt() + "_" + System.currentTimeMillis() + ".jpg";
            server.putFile("user", name, Base64.getMimeDecoder().decode(image));
            user.put("pic", name);
        }
        return reply(user, "Your profile has been updated.");
    }

    /** A page of users whose names match the search, only a forum's members when forum_id is set. */
    Response users(Request r) {
        String search = r.field("search", "").trim().toLowerCase();
        int forumId = intField(r, "forum_id");
        Set<String> members = new HashSet<>();
        for (ObjectNode row : server.where("forum_members", "forum_id", forumId)) members.add(row.path("user_id").asText());
        List<ObjectNode> found = new ArrayList<>();
        for (ObjectNode user : server.rows("users")) {
            String names = (user.path("firstName").asText() + " " + user.path("otherNames").asText() + " " + user.path("username").asText()).toLowerCase();
            if (names.contains(search) && (forumId == 0 || members.contains(user.path("id").asText()))) found.add(user);
        }
        found.sort(java.util.Comparator.comparingInt(u -> u.path("id").asInt()));
        return Response.json(BackendServer.page(found, Math.max(1, intField(r, "page")), PAGE_SIZE, AccountRoutes::publicUser));
    }

    Response feedback(Request r) {
        ObjectNode row = BackendServer.JSON.createObjectNode();
        for (String field : new String[]{"app", "name", "email", "phone", "feedback"}) row.put(field, r.param(field));
        server.insert("feedback", row);
        return Response.text("success");
    }

    // ---- helpers ----

    /** The reply that logs a user in (login, registration's login, Google login, e-mail check). */
    Response loginReply(ObjectNode user) {
        if (user == null) return fail("No such user.");
        ObjectNode reply = ok("Welcome " + user.path("firstName").asText());
        reply.put("verified", user.path("verified").asBoolean());
        reply.set("user", publicUser(user));
        reply.put("wallet_id", user.path("wallet_id").asText("0"));
        reply.put("wallet_balance", user.path("wallet_balance").asInt());
        return Response.json(reply);
    }

    Response reply(ObjectNode user, String message) {
        ObjectNode reply = ok(message);
        reply.set("user", publicUser(user));
        return Response.json(reply);
    }

    static ObjectNode publicUser(ObjectNode user) {
        ObjectNode out = BackendServer.JSON.createObjectNode();
        out.put("id", user.path("id").asInt());
        for (String field : new String[]{"username", "firstName", "otherNames", "email", "mobile", "pic", "bio"}) {
            out.put(field, user.path(field).asText(""));
        }
        return out;
    }

    ObjectNode newUser(String email, String firstName, String otherNames, String walletId) {
        ObjectNode user = BackendServer.JSON.createObjectNode();
        user.put("username", email.substring(0, email.indexOf('@') < 0 ? email.length() : email.indexOf('@')));
        user.put("firstName", firstName);
        user.put("otherNames", otherNames);
        user.put("email", email);
        user.put("mobile", "");
        user.put("bio", "");
        user.put("pic", "");
        user.put("wallet_balance", 0);
        server.insert("users", user);
        user.put("wallet_id", walletId.isBlank() || walletId.equals("0") ? "W" + (1000 + user.path("id").asInt()) : walletId);
        return user;
    }

    ObjectNode byEmail(String email) {
        for (ObjectNode user : server.rows("users")) {
            if (user.path("email").asText().equalsIgnoreCase(email.trim())) return user;
        }
        return null;
    }

    ObjectNode mail(ObjectNode user, String kind, String subject) {
        ObjectNode mail = BackendServer.JSON.createObjectNode();
        mail.put("to", user.path("email").asText());
        mail.put("user_id", user.path("id").asInt());
        mail.put("kind", kind);
        mail.put("subject", subject);
        return server.insert("mails", mail);
    }

    static int intField(Request r, String name) {
        return intValue(r.field(name, "0"));
    }

    static int intValue(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static ObjectNode ok(String message) {
        ObjectNode reply = BackendServer.JSON.createObjectNode();
        reply.put("success", true);
        reply.put("message", message);
        return reply;
    }

    static Response fail(String message) {
        return Response.answer(false, message, null);
    }
}
