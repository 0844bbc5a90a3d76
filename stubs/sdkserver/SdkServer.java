package sdkserver;

import com.draritro.overseasdk.util.AesUtils;
import com.draritro.overseasdk.util.HashUtils;
import com.draritro.overseasdk.util.KeyUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the SDK's server, which cannot be had: a small working server on 127.0.0.1:443
 * (the JDK's built-in HTTPS server). The hosts file stubs/hosts, given to the JVM as
 * -Djdk.net.hosts.file, points the SDK's api hosts here. Its certificate is the key pair that the
 * build makes with keytool, in the keystore that the JVM also trusts (-Djavax.net.ssl.trustStore).
 * A request is a POST of {"p": AES hex of the parameters, "ts": seconds} with ct and ac in the
 * query; the key comes from the MD5 of ts as the clients derive it. Each (ct, ac) is served by an
 * Endpoint that JcEndpoints and OverseasEndpoints register; a reply is
 * {"code": n, "data": {"d": ..., "ts": ...}} with the endpoint's data encrypted under a fresh ts,
 * or {"code": n, "msg": ...} on an error.
 */
public class SdkServer {

    /** One (ct, ac) of the server. */
    public interface Endpoint {
        Reply handle(JSONObject params) throws Exception;
    }

    /** What an endpoint answers: a code and, on success, the data to encrypt. */
    public static class Reply {
        public final int code;
        public final JSONObject data;
        public final String msg;

        public Reply(int code, JSONObject data, String msg) {
            this.code = code;
            this.data = data;
            this.msg = msg;
        }

        public static Reply ok(JSONObject data) {
            return new Reply(0, data, null);
        }

        public static Reply error(int code, String msg) {
            return new Reply(code, null, msg);
        }
    }

    private static HttpsServer server;
    private static final Map<String, Endpoint> endpoints = new HashMap<String, Endpoint>();

    /** Starts the server once for this JVM; later calls do nothing. */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        JcEndpoints.register();
        PurchaseEndpoints.register();
        OverseasEndpoints.register();
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", SdkServer::serve);
        server.start();
    }

    /** Serves (ct, ac); ac may be null for a ct without one. */
    public static void register(String ct, String ac, Endpoint endpoint) {
        endpoints.put(ct + "/" + ac, endpoint);
    }

    public static String keyFor(String ts) {
        String hashed = HashUtils.hash(ts);
        return KeyUtils.deriveKey(hashed + hashed);
    }

    private static String decrypt(String hex, String ts) {
        return AesUtils.decrypt(hex, keyFor(ts));
    }

    /** The {"d", "ts"} object a client decrypts. */
    private static JSONObject encryptData(JSONObject data) throws Exception {
        String ts = String.valueOf(System.currentTimeMillis() / 1000);
        return new JSONObject().put("d", AesUtils.encrypt(data.toString(), keyFor(ts))).put("ts", ts);
    }

    private static void serve(HttpExchange exchange) {
        String answer;
        try {
            Map<String, String> query = new HashMap<String, String>();
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        query.put(pair.substring(0, eq), java.net.URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                    }
                }
            }
            Endpoint endpoint = endpoints.get(query.get("ct") + "/" + query.get("ac"));
            Reply reply;
            if (endpoint == null) {
                reply = Reply.error(404, "unknown ct/ac");
            } else {
                String text = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
                // A request kept as a url (and sent again) carries p and ts in its query.
                JSONObject body = text.isEmpty() ? new JSONObject().put("p", query.get("p")).put("ts", query.get("ts"))
                        : new JSONObject(text);
                String ts = body.getString("ts");
                reply = endpoint.handle(new JSONObject(decrypt(body.getString("p"), ts)));
            }
            JSONObject json = new JSONObject().put("code", reply.code);
            if (reply.data != null) {
                json.put("data", encryptData(reply.data));
            }
            if (reply.msg != null) {
                json.put("msg", reply.msg);
            }
            answer = json.toString();
        } catch (Exception e) {
            answer = "{\"code\":500,\"msg\":\"bad request\"}";
        }
        try {
            byte[] bytes = answer.getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, bytes.length);
            OutputStream os = exchange.getResponseBody();
            os.write(bytes);
            os.close();
        } catch (Exception e) {
            exchange.close();
        }
    }
}
