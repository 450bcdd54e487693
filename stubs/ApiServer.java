// Stand-in for the taxi service's API server, which can't be had here: HTTPS on localhost with
// stubs/localhost.p12, checks every call's signature and answers from stubs/servers.txt.
// Run from the project's root: java stubs/ApiServer.java 8443
import com.sun.net.httpserver.*;

import java.math.BigInteger;
import java.net.*;
import java.nio.file.*;
import java.security.*;
import java.util.*;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

public class ApiServer {

    // api_id -> secret
    static final Map<String, String> SECRETS = Map.of("1", "taxi-secret");

    public static void main(String[] args) throws Exception {
        System.setProperty("javax.net.ssl.keyStore", "stubs/localhost.p12");
        System.setProperty("javax.net.ssl.keyStorePassword", "changeit");
        HttpsServer server = HttpsServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/api/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        server.start();
        System.out.println("ApiServer listening on https://localhost:" + args[0]);
    }

    static void handle(HttpExchange exchange) throws Exception {
        Map<String, String> form = new HashMap<>();
        for (String field : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
            String[] pair = field.split("=", 2);
            if (pair.length == 2) {
                form.put(URLDecoder.decode(pair[0], UTF_8), URLDecoder.decode(pair[1], UTF_8));
            }
        }
        // /api/method/M/api_id/I/random/R/sig/S
        String[] path = exchange.getRequestURI().getPath().split("/");
        String answer = answer(path[3], path[5], path[7], path[9], form);
        byte[] body = answer == null ? new byte[0] : (answer + "\n").getBytes(UTF_8);
        exchange.sendResponseHeaders(answer == null ? 404 : 200, answer == null ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    static String answer(String method, String apiId, String random, String sig, Map<String, String> form) throws Exception {
        String secret = SECRETS.get(apiId);
        byte[] digest = MessageDigest.getInstance("MD5").digest(("api_id=" + apiId + "method=" + method + "random=" + random + secret).getBytes(UTF_8));
        if (secret == null || !String.format("%032x", new BigInteger(1, digest)).equals(sig)) {
            return "{\"error\":3,\"error_msg\":\"Неверная подпись\"}";
        }
        // A line of servers.txt: a driver code, a tab, then one server's JSON object.
        StringJoiner servers = new StringJoiner(",");
        boolean known = false;
        for (String line : Files.readAllLines(Path.of("stubs/servers.txt"), UTF_8)) {
            String[] entry = line.split("\t", 2);
            if (entry[0].equals(form.get("driver_code"))) {
                servers.add(entry[1]);
            }
            known |= entry[1].contains("\"driver_client_key\":\"" + form.get("client_key") + "\"")
                    && entry[1].contains("\"city_id\":\"" + form.get("city_id") + "\"");
        }
        switch (method) {
            case "ping":
                return "{\"error\":0,\"response\":{}}";
            case "detect_server_by_driver_code":
                return "{\"error\":0,\"response\":{\"server\":[" + servers + "]}}";
            case "login":
                return known ? "{\"error\":0,\"response\":{}}" : "{\"error\":5,\"error_msg\":\"Неверный ключ\"}";
            default:
                return null;
        }
    }
}
