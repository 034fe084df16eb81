/* Part of the replacement backend (see Backend): users, login, the main screen's data. */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class CommonModule implements Backend.Module {
    @Override
    public void register(Backend backend) {
        backend.load("common");
    }

    /** The user whose OpenId the app sends (decoded once, as the app stored it at login), or null. */
    static JsonObject userByOpenId(Backend backend, String openId) {
        if (openId == null) return null;
        for (JsonElement u : backend.data.get("common").getAsJsonArray("users")) {
            JsonObject user = u.getAsJsonObject();
            if (user.has("OpenId") && openId.equals(user.get("OpenId").getAsString())) return user;
        }
        return null;
    }
}
