/*
 * Part of the replacement backend (see Backend): stands in for the OSS object store that picture uploads
 * go to (net.MyOSSClient), which can't be had here. The OSS SDK (2.9.5) sends an endpoint given by host
 * name, such as http://localhost:PORT, the object's key as the whole path (the bucket bound to that host,
 * as with a custom domain): PUT /KEY stores the body, GET /KEY gives it back. Errors come as OSS's XML.
 * It takes the paths that no other route takes (the route "*"). The app shows the pictures from addresses on
 * other hosts (the bucket's or a CDN's) with the same key as path: with the backend as the JVM's HTTP proxy
 * (http.proxyHost/http.proxyPort), a GET for any of those hosts comes here and is answered from the store.
 */
package server;

import com.google.gson.JsonObject;

import java.util.Base64;

public class StorageModule implements Backend.Module {
    private JsonObject objects;

    @Override
    public void register(Backend backend) {
        objects = backend.load("storage").getAsJsonObject("objects");
        backend.route("*", this::object);
    }

    private Backend.Reply object(Call call) {
        String key = call.path.startsWith("/") ? call.path.substring(1) : call.path;
        if (key.isEmpty()) {
            // An empty key gives 400 here, unlike OSS, where a GET on the bucket's root lists its
            // objects.
            return error(400, "InvalidObjectName", "The object name is empty.");
        }
        switch (call.method) {
            case "PUT":
                JsonObject object = new JsonObject();
                object.addProperty("ContentType", call.contentType == null ? "application/octet-stream" : call.contentType);
                object.addProperty("Data", Base64.getEncoder().encodeToString(call.body));
                objects.add(key, object);
                return Backend.Reply.bytes("text/plain", new byte[0]);
            case "GET":
                JsonObject stored = objects.getAsJsonObject(key);
                if (stored == null) {
                    return error(404, "NoSuchKey", "The specified key does not exist.");
                }
                return Backend.Reply.bytes(stored.get("ContentType").getAsString(),
                        Base64.getDecoder().decode(stored.get("Data").getAsString()));
            default:
                // Every method but PUT and GET gives 405 here, unlike OSS, which also answers HEAD
                // and DELETE on an object.
                return error(405, "MethodNotAllowed", "The specified method is not allowed against this resource.");
        }
    }

    private static Backend.Reply error(int status, String code, String message) {
        return Backend.Reply.status(status, "application/xml",
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>" + message
                        + "</Message><RequestId>local</RequestId><HostId>localhost</HostId></Error>");
    }
}
