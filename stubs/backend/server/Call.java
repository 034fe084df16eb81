/* Part of the replacement backend (see Backend): one request, its values decoded. */
package server;

import com.google.gson.JsonObject;

import java.util.Map;

public class Call {
    public final Backend backend;
    public final String path;
    public final String method;
    /** The values as sent (form body and query string). */
    public final Map<String, String> raw;
    public final byte[] body;
    public final String contentType;

    Call(Backend backend, String path, String method, Map<String, String> raw, byte[] body, String contentType) {
        this.backend = backend;
        this.path = path;
        this.method = method;
        this.raw = raw;
        this.body = body;
        this.contentType = contentType;
    }

    /** A value Base64-decoded (the app encodes every value it sends); null when absent. */
    public String param(String name) {
        String v = raw.get(name);
        if (v == null) return null;
        String decoded = Backend.decode(v);
        return decoded == null ? v : decoded;
    }

    public String param(String name, String fallback) {
        String v = param(name);
        return v == null ? fallback : v;
    }

    /** The logged-in user that the OpenId value names, or null (the app's A00003 case). */
    public JsonObject user() {
        return CommonModule.userByOpenId(backend, param("OpenId"));
    }
}
