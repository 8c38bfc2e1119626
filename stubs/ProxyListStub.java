/*
 * Stand-in for the two outside proxy-list APIs (not the real services), for local runs only.
 * Run: java stubs/ProxyListStub.java PORT ip:port ...
 * It lists the proxies given on its command line:
 *   /fh   in the format FhAPIFetcher reads:   {"status":"0","desc":"succ","proxys":[{"ip":"..","port":".."}]}
 *   /kuai in the format KuaiAPIFetcher reads: {"code":0,"msg":"succ","data":{"count":N,"proxy_list":["ip:port"]}}
 *         at most "num" of them when the query has num=N.
 * Any other path answers 200 "ok", so its own address serves as a URL to check through a proxy.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ProxyListStub {
    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        List<String> proxies = Arrays.asList(args).subList(1, args.length);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/fh", ex -> {
            List<String> items = new ArrayList<>();
            for (String p : proxies) {
                String[] hp = p.split(":");
                items.add("{\"ip\":\"" + hp[0] + "\",\"port\":\"" + hp[1] + "\",\"anonymous\":\"2\",\"area\":\"local\"}");
            }
            send(ex, "{\"status\":\"0\",\"desc\":\"succ\",\"proxys\":[" + String.join(",", items) + "]}");
        });
        server.createContext("/kuai", ex -> {
            int num = proxies.size();
            String query = ex.getRequestURI().getQuery();
            for (String kv : query == null ? new String[0] : query.split("&")) {
                if (kv.startsWith("num=")) {
                    num = Math.min(num, Integer.parseInt(kv.substring(4)));
                }
            }
            List<String> items = new ArrayList<>();
            for (String p : proxies.subList(0, num)) {
                items.add("\"" + p + "\"");
            }
            send(ex, "{\"code\":0,\"msg\":\"succ\",\"data\":{\"count\":" + num
                    + ",\"page_count\":1,\"page_size\":" + num + ",\"page\":1,\"proxy_list\":[" + String.join(",", items) + "]}}");
        });
        server.createContext("/", ex -> send(ex, "ok"));
        server.start();
        System.out.println("proxy-list stand-in on 127.0.0.1:" + port + " listing " + proxies);
    }

    private static void send(HttpExchange ex, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
