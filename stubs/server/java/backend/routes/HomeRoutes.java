/*
 * Part of the replacement of the app's backend (see BackendServer): the study-material home
 * (keywords, keyword search, explore by category), prices, wallets and purchases. Wallets start
 * at 0 and no route credits one (only a test's own creditWallet call does), so a purchase goes
 * through only when a test has paid for it.
 */
package backend.routes;

import backend.BackendServer;
import backend.BackendServer.Request;
import backend.BackendServer.Response;
import backend.Module;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashSet;
import java.util.Set;

public class HomeRoutes implements Module {
    private BackendServer server;

    @Override
    public void register(BackendServer server) {
        this.server = server;
        server.get("/api/study_material/get_keywords/{kw}", this::keywords);
        server.get("/api/study_material/keywords_search", r -> Response.json(search("", 0)));
        server.get("/api/study_material/keywords_search/{kw}", r -> Response.json(search(r.param("kw"), 0)));
        server.get("/api/materials/explore/{userId}/{category}", this::explore);
        server.get("/api/study_material/price/{id}", this::price);
        server.get("/api/exampleapp/wallet/balance/{userId}", this::balance);
        server.get("/api/study_material/purchase_material2/{materialId}/{userId}", this::purchase);
        server.get("/api/renrebex/wallet/sync/{walletId}/{device}", this::sync);
        server.get("/api/exampleapp/wallet/transactions/{userId}", this::transactions);
    }

    /** The keywords of the materials that match (all keywords for an empty query), each once. */
    private Response keywords(Request request) {
        Set<String> keywords = new LinkedHashSet<>();
        for (JsonNode material : search(request.param("kw"), 0)) {
            material.path("keywords").forEach(keyword -> keywords.add(keyword.asText()));
        }
        return Response.json(keywords);
    }

    private Response explore(Request request) {
        ObjectNode data = BackendServer.JSON.createObjectNode();
        data.set("materials", search(request.param("category"), request.intParam("userId")));
        return Response.answer(true, "", data);
    }

    private Response price(Request request) {
        ObjectNode material = server.find("materials", request.intParam("id"));
        return material == null ? Response.status(404, "not found") : Response.text(material.path("price").asText());
    }

    /** A user with no wallet row has nothing in it. */
    private Response balance(Request request) {
        ObjectNode user = server.find("users", request.intParam("userId"));
        return Response.text(String.valueOf(user == null ? 0 : user.path("wallet_balance").asInt()));
    }

    /** Debits the price only when the balance covers it; records the purchase and the debit. */
    private Response purchase(Request request) {
        int userId = request.intParam("userId");
        ObjectNode user = server.find("users", userId);
        ObjectNode material = server.find("materials", request.intParam("materialId"));
        if (user == null) return Response.answer(false, "Login to purchase this study material.", null);
        if (material == null) return Response.answer(false, "Study material not found.", null);
        int materialId = material.path("id").asInt();
        if (server.purchased(userId, materialId)) return Response.answer(true, "You already own this study material.", walletData(user));
        int price = material.path("price").asInt();
        int balance = user.path("wallet_balance").asInt();
        if (balance < price) {
            return Response.answer(false, "This material costs NGN " + price + " but your wallet balance is NGN " + balance + ".", null);
        }
        user.put("wallet_balance", balance - price);
        server.addPurchase(userId, materialId);
        if (price > 0) {
            ObjectNode transaction = BackendServer.JSON.createObjectNode();
            transaction.put("user_id", userId);
            transaction.put("type", "DEBIT");
            transaction.put("amount", price);
            transaction.put("narration", "Purchase of " + material.path("title").asText());
            transaction.put("created_at", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
            server.insert("transactions", transaction);
        }
        return Response.answer(true, "Purchase successful.", walletData(user));
    }

    private Response sync(Request request) {
        for (ObjectNode user : server.where("users", "wallet_id", request.param("walletId"))) {
            ObjectNode data = BackendServer.JSON.createObjectNode();
            data.put("wallet_id", user.path("wallet_id").asText());
            data.put("wallet_balance", user.path("wallet_balance").asInt());
            return Response.answer(true, "", data);
        }
        return Response.answer(false, "No wallet has this ID.", null);
    }

    /** The user's wallet and its transactions, newest first. */
    private Response transactions(Request request) {
        int userId = request.intParam("userId");
        ObjectNode user = server.find("users", userId);
        if (user == null) return Response.answer(false, "Login to see your wallet.", null);
        ObjectNode data = walletData(user);
        ArrayNode list = data.putArray("transactions");
        for (ObjectNode row : server.where("transactions", "user_id", userId)) list.insert(0, row);
        return Response.answer(true, "", data);
    }

    /**
     * The materials whose title, description or keywords hold the query ("_" stands for a space),
     * each with its admin's public profile and whether the user has bought it.
     */
    private ArrayNode search(String query, int userId) {
        String q = query.replace('_', ' ').trim().toLowerCase();
        ArrayNode materials = BackendServer.JSON.createArrayNode();
        for (ObjectNode row : server.rows("materials")) {
            String text = (row.path("title").asText() + " " + row.path("description").asText() + " " + row.path("keywords")).toLowerCase();
            if (!text.contains(q)) continue;
            ObjectNode material = row.deepCopy();
            material.put("purchased", server.purchased(userId, row.path("id").asInt()) ? 1 : 0);
            ObjectNode admin = BackendServer.profile(server.find("users", row.path("admin_id").asInt()));
            material.set("admin", admin == null ? BackendServer.JSON.createObjectNode() : admin);
            materials.add(material);
        }
        return materials;
    }

    private static ObjectNode walletData(ObjectNode user) {
        ObjectNode data = BackendServer.JSON.createObjectNode();
        ObjectNode wallet = data.putObject("wallet");
        wallet.put("wallet_id", user.path("wallet_id").asText());
        wallet.put("wallet_balance", user.path("wallet_balance").asInt());
        return data;
    }
}
