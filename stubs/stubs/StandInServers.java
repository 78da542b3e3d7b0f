// Stand-ins for two servers that can't be had here, run in-process by whoever plays the host:
// the 360 OpenAPI user service, HTTPS on 127.0.0.1:443 (GET /user/me.json?access_token=T gives T's account),
// and the CK order server, HTTP on 127.0.0.1:80 (GET /ck/online/... gives a new order for the app id).
// stubs/hosts points their host names here; stubs/keystore.p12 (the trust store setting) holds the certificate.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

public class StandInServers {

    private static final Map<String, JSONObject> accounts = new ConcurrentHashMap<>();
    private static HttpsServer openApi;
    private static HttpServer orders;

    /** Opens a new account and returns its access token. */
    public static String newAccount() throws JSONException {
        int number = accounts.size() + 1;
        String token = UUID.randomUUID().toString();
        accounts.put(token, new JSONObject().put("id", String.valueOf(360000 + number)).put("name", "player" + number));
        return token;
    }

    public static void start() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        openApi = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        openApi.setHttpsConfigurator(new HttpsConfigurator(ssl));
        openApi.createContext("/user/me.json", exchange -> {
            JSONObject account = accounts.get(String.valueOf(query(exchange).get("access_token")));
            respond(exchange, account != null ? account.toString() : "{\"error_code\":\"4010201\",\"error\":\"unknown access_token\"}");
        });
        openApi.start();

        orders = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        orders.createContext("/ck/online/", exchange -> {
            Map<String, String> query = query(exchange);
            String productId = query.get("productId");
            respond(exchange, productId == null || productId.isEmpty() ? "{\"error\":\"no product\"}"
                    : "{\"orderId\":\"CK" + UUID.randomUUID().toString().replace("-", "") + "\",\"callBackUrl\":"
                    + "\"http://open.sdkhost.example/ck/online/channel/callBack/commonChannel/qihoo/" + query.get("appId") + "/2/\"}");
        });
        orders.start();
    }

    public static void stop() {
        openApi.stop(0);
        orders.stop(0);
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] keyValue = pair.split("=", 2);
            query.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                    keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }

    private static void respond(HttpExchange exchange, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
