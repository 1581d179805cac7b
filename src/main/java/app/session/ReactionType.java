/*
 * Turns a numeric reaction type id, given directly or read from the "reaction_type_id" key of a
 * JSON object, into a name.
 */
package app.session;

import org.json.JSONException;
import org.json.JSONObject;

public class ReactionType {
    public static String reactionTypeToName(int id) {
        switch (id) {
            case 1:
                return "LIKE";
            case 2:
                return "DISLIKE";
        }
        // Any id other than 1 or 2, including 0 and negatives, gives "NONE"; parseReactionType
        // also returns it when the key is absent or not an int.
        return "NONE";
    }

    public static String parseReactionType(JSONObject jsonObject) {
        try {
            return reactionTypeToName(jsonObject.getInt("reaction_type_id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "NONE";
    }
}
