/*
 * Runs FetcherHandel.getProxy end to end against one local HttpServer. The server serves the Kuai
 * and Fh list endpoints, each listing a dead proxy on port 1 and then the server itself, and it
 * also acts as that live proxy. Before each test every fetcher queue is emptied, so each call must
 * refill from an API and check the listed proxies against /check.
 */
package com.cl.proxy.fetcher.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cl.httpclient4.entity.ProxyParam;
import com.cl.proxy.fetcher.impl.FhAPIFetcher;
import com.cl.proxy.fetcher.impl.KuaiAPIFetcher;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * One in-test server plays the proxy-list APIs and the proxy: it lists a dead proxy (port 1) and
 * then itself, and answers 200 on /check only to a request that came as a proxy request.
 */
public class FetcherHandelTest {
    private static HttpServer server;
    private static String base;
    private static String lastApi;
    /**
     * The URL changes and queue clearing below steer getProxy only if FetcherHandel works on these
     * same beans from FetcherUtil.
     */
    private static KuaiAPIFetcher kuai = (KuaiAPIFetcher) FetcherUtil.newAPIFetcher("kuaiAPIFetcher");
    private static FhAPIFetcher fh = (FhAPIFetcher) FetcherUtil.newAPIFetcher("fhAPIFetcher");

    @BeforeClass
    public static void start() throws IOException {
        // Port 0 lets the OS pick a free port, which is read back on the next line and built into
        // every listed address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        int port = server.getAddress().getPort();
        base = "http://127.0.0.1:" + port;
        server.createContext("/kuai", ex -> {
            lastApi = ex.getRequestURI().getPath();
            // Records which path was asked, so a test can tell the GET configuration (/kuai/get)
            // from the POST one (/kuai/post).
            send(ex, 200, "{\"code\":0,\"msg\":\"ok\",\"data\":{\"count\":2,\"proxy_list\":[\"127.0.0.1:1\",\"127.0.0.1:" + port + "\"]}}");
        });
        server.createContext("/fh", ex -> send(ex, 200, "{\"status\":\"0\",\"desc\":\"succ\",\"proxys\":["
                + "{\"ip\":\"127.0.0.1\",\"port\":\"1\"},{\"ip\":\"127.0.0.1\",\"port\":\"" + port + "\"}]}"));
        // A request sent through a proxy carries the absolute URI in its request line, while a
        // direct one carries only the path. So only a check that went through the proxy gets 200.
        server.createContext("/check", ex -> send(ex, ex.getRequestURI().isAbsolute() ? 200 : 403, "checked"));
        server.start();
        // The URLs are set once, before any test runs, so every refill reaches this server.
        kuai.getGetProxy().setUrl(base + "/kuai/get");
        kuai.getPostProxy().setUrl(base + "/kuai/post");
        fh.getProxy().setUrl(base + "/fh");
    }

    @AfterClass
    public static void stop() {
        server.stop(0);
    }

    @Before
    public void clearQueues() {
        // Without this, proxies left from an earlier test would be served without a new refill.
        kuai.getGET_proxys().clear();
        kuai.getPOST_proxys().clear();
        fh.getProxys().clear();
    }

    private static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void assertLive(ProxyParam proxy) {
        assertEquals("127.0.0.1", proxy.getIp());
        // The live proxy is the server's own address. The port-1 entry must have been rejected
        // even though it is listed first.
        assertEquals(server.getAddress().getPort(), proxy.getPort());
    }

    @Test(timeout = 20000)
    public void getProxyWithGetUsesKuaiGetConfig() {
        assertLive(FetcherHandel.getProxy(base + "/check", "GET"));
        // lastApi is static and overwritten on each /kuai call, so this checks the most recent
        // refill.
        assertEquals("/kuai/get", lastApi);
    }

    @Test(timeout = 20000)
    public void getProxyWithPostUsesKuaiPostConfig() {
        assertLive(FetcherHandel.getProxy(base + "/check", "POST"));
        assertEquals("/kuai/post", lastApi);
    }

    @Test(timeout = 20000)
    public void getProxyWithOtherTypeUsesFh() {
        // The /fh handler does not record lastApi, so only the returned proxy is checked.
        assertLive(FetcherHandel.getProxy(base + "/check", ""));
    }

    @Test(timeout = 20000)
    public void getProxyReturnsNullWhenNoProxyFromOneRefillWorks() {
        // /none is no context of the server, so every listed proxy fails the check
        assertNull(FetcherHandel.getProxy(base + "/none", "GET"));
        // The POST and Fh paths must also return null after their one refill.
        assertNull(FetcherHandel.getProxy(base + "/none", "POST"));
        assertNull(FetcherHandel.getProxy(base + "/none", ""));
    }
}
