/*
 * Builds and tears down Apache HttpClient 4 objects. getHttpClient makes a client, routed through
 * a ProxyParam if one is given; getRequest makes a GET or POST with query parameters, headers and
 * one timeout; doexcute4str runs that request and reads the body as text. shutdown closes the
 * pieces in the order stream, entity, response, request and then client, and it closes the client
 * even when an earlier step throws. isProxyValid chains these steps: a client through the proxy,
 * then a plain GET with 10-second timeouts, then a check for status 200, then shutdown in a
 * finally block.
 */
package com.cl.httpclient4.util;

import com.cl.httpclient4.entity.ProxyParam;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

public class HttpClientFactory {
    private static Log logger = LogFactory.getLog(HttpClientFactory.class);

    private HttpClientFactory() {

    }

    /**
     * proxy为null时直连, 否则所有请求都经过该代理
     */
    public static CloseableHttpClient getHttpClient(ProxyParam proxy) {
        HttpClientBuilder builder = HttpClients.custom();
        if (proxy != null) {
            builder.setProxy(new HttpHost(proxy.getIp(), proxy.getPort()));
        }
        return builder.build();
    }

    /**
     * params拼成查询串, timeout(毫秒)用于连接和读取
     */
    public static HttpRequestBase getRequest(String url, String method, Map<String, String> headers,
                                             Map<String, String> params, int timeout) {
        // Only "POST" (in any case) gives a POST. Null, "PUT" or any other value gives a GET, and
        // the params go into the query string even for a POST.
        HttpRequestBase request = "POST".equalsIgnoreCase(method) ? new HttpPost() : new HttpGet();
        try {
            URIBuilder builder = new URIBuilder(url);
            if (params != null) {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    builder.addParameter(param.getKey(), param.getValue());
                }
            }
            request.setURI(builder.build());
        } catch (URISyntaxException e) {
            // A malformed URL, such as one with a space in it, is rethrown unchecked with the URL
            // as its message, so callers need not catch URISyntaxException.
            throw new IllegalArgumentException(url, e);
        }
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                // setHeader replaces any earlier header of the same name instead of adding a
                // second one.
                request.setHeader(header.getKey(), header.getValue());
            }
        }
        // The one value is used twice. With 10000, connecting may take up to 10 s and so may each
        // wait for data, so one request can last well over 10 s.
        request.setConfig(RequestConfig.custom().setConnectTimeout(timeout).setSocketTimeout(timeout).build());
        return request;
    }

    /**
     * The body is returned whatever the status code. The charset, or UTF-8 when it is null, is
     * used only if the response's Content-Type names none. The caller still owns and must close
     * the client.
     */
    public static String doexcute4str(CloseableHttpClient client, HttpRequestBase request, String charset)
            throws ClientProtocolException, IOException {
        CloseableHttpResponse response = client.execute(request);
        try {
            return EntityUtils.toString(response.getEntity(), charset == null ? "UTF-8" : charset);
        } finally {
            // Closing in finally gives the connection back even when reading the body throws.
            response.close();
        }
    }

    /**
     * Every argument may be null and is then skipped. If one close throws, the later steps other
     * than client.close are skipped and the exception still propagates.
     */
    public static void shutdown(CloseableHttpClient client, HttpRequestBase request, CloseableHttpResponse response,
                                HttpEntity entity, InputStream stream) throws IOException {
        try {
            if (stream != null) {
                stream.close();
            }
            if (entity != null) {
                EntityUtils.consume(entity);
            }
            if (response != null) {
                response.close();
            }
            if (request != null) {
                request.releaseConnection();
            }
        } finally {
            if (client != null) {
                client.close();
            }
        }
    }

    /**
     * 经该代理GET一次url, 返回200即可用; proxy为null或任何IO失败都算不可用
     */
    public static boolean isProxyValid(ProxyParam proxy, String url) {
        if (proxy == null) {
            return false;
        }
        CloseableHttpClient client = getHttpClient(proxy);
        // 1000 * 10 = 10000 ms, used as both the connect and the socket timeout.
        HttpRequestBase request = getRequest(url, "GET", null, null, 1000 * 10);
        CloseableHttpResponse response = null;
        try {
            response = client.execute(request);
            // Only exactly 200 counts as working. In FetcherHandelTest a request that reaches
            // /check directly gets 403 and so fails.
            return response.getStatusLine().getStatusCode() == HttpStatus.SC_OK;
        } catch (IOException e) {
            // Refused connections and timeouts end here and yield false.
            logger.warn(" proxy is invalid: " + proxy + " " + e);
            return false;
        } finally {
            try {
                // response is still null when execute threw; entity and stream were never taken
                // here, so they are passed as null.
                shutdown(client, request, response, null, null);
            } catch (IOException e) {
                logger.error("", e);
            }
        }
    }
}
