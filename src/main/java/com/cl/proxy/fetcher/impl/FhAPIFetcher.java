/*
 * Fetches one proxy list from a single configured endpoint and fills an internal queue that
 * callers poll. requestAPI empties the queue it is given, sends an HTTP GET, releases the client,
 * then passes the body, which may be null, to doAfter. doAfter checks a string status and turns
 * each JSON entry into a ProxyParam. The type argument is passed along but never read.
 */
package com.cl.proxy.fetcher.impl;

import com.cl.httpclient4.entity.ProxyParam;
import com.cl.httpclient4.util.ComUtil;
import com.cl.httpclient4.util.HttpClientFactory;
import com.cl.proxy.entity.ProxyAPI;
import com.cl.proxy.fetcher.APIFetcher;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.CloseableHttpClient;

public class FhAPIFetcher implements APIFetcher {
    private static Log logger = LogFactory.getLog(FhAPIFetcher.class);
    /**
     * Endpoint configuration injected through setProxy; requestAPI reads its URL, so it must be
     * set before the first fetch.
     */
    private ProxyAPI proxy;
    /**
     * Filled by doAfter and polled by FetcherHandel from many threads without a lock, which is why
     * it is a concurrent queue.
     */
    private Queue<ProxyParam> proxys = new ConcurrentLinkedQueue<>();
    private JsonParser parser = new JsonParser();

    /**
     * Synchronized, so one instance runs at most one fetch at a time. FetcherHandel passes
     * getProxys() here, so the queue cleared here is the same one doAfter fills. Timeout is 10 000
     * ms.
     */
    public synchronized void requestAPI(Queue<ProxyParam> proxys, String type) {
        proxys.clear();
        CloseableHttpClient client = HttpClientFactory.getHttpClient(null);
        HttpRequestBase request = HttpClientFactory.getRequest(this.proxy.getUrl(), "GET", null, null, 1000 * 10);
        String response = null;
        try {
            response = HttpClientFactory.doexcute4str(client, request, null);
        } catch (ClientProtocolException e) {
            logger.error("", e);
        } catch (IOException e) {
            logger.error("", e);
        } finally {
            try {
                HttpClientFactory.shutdown(client, request, null, null,
                        null);
            } catch (IOException e) {
                logger.error("", e);
            } finally {
                // Runs in the innermost finally, so parsing is attempted even after a failed
                // request or a failed shutdown.
                this.doAfter(ComUtil.convert(response), type);
            }
        }
    }


    public void doAfter(String response, String type) {
        if (!StringUtils.isEmpty(response)) {
            /**
             * {"status":"0","desc":"succ","proxys":[{"ip":"...","port":"...","anonymous":"2","area":"..."}]}
             */
            //取出返回状态码
            String status = StringUtils.substringBetween(response, "status\":\"", "\",");
            if (status != null && status.trim().equals("0")) {
                //说明成功,数据转换
                JsonObject obj = parser.parse(response).getAsJsonObject();

                JsonArray proxys = obj.getAsJsonArray("proxys");
                if (proxys.isJsonArray()) {
                    Iterator<JsonElement> its = proxys.iterator();
                    while (its.hasNext()) {
                        JsonElement ele = its.next();
                        // toString keeps the JSON quotes, so a port of "8080" arrives quoted and
                        // replaceAll strips it to 8080 before Integer.valueOf; a non-numeric port
                        // throws NumberFormatException.
                        String ip = ele.getAsJsonObject().get("ip").toString();
                        String port = ele.getAsJsonObject().get("port").toString();
                        ProxyParam pparam = new ProxyParam(0, ip.replaceAll("\"", ""), Integer.valueOf(port.replaceAll("\"", "")), null, null);
                        this.proxys.offer(pparam);
                    }
                }
            } else {
                logger.warn(" get proxy failed, please check... " + response);
            }
        } else {
            logger.warn(" proxy is empty, please check... " + response);
        }

    }

    public ProxyAPI getProxy() {
        return proxy;
    }

    public void setProxy(ProxyAPI proxy) {
        this.proxy = proxy;
    }

    public Queue<ProxyParam> getProxys() {
        return proxys;
    }

    public JsonParser getParser() {
        return parser;
    }


}
