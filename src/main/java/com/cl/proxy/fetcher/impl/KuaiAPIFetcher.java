/*
 * Fetches proxy lists from two separately configured endpoints and keeps one queue per request
 * type. The type string, GET or POST, chooses both the endpoint configuration requestAPI calls and
 * the queue doAfter fills. Each endpoint is requested with an HTTP GET that carries that
 * configuration's params. doAfter reads a numeric code, then splits each host:port string in
 * data.proxy_list into a ProxyParam.
 */
package com.cl.proxy.fetcher.impl;

import com.cl.httpclient4.entity.ProxyParam;
import com.cl.httpclient4.util.ComUtil;
import com.cl.httpclient4.util.HttpClientFactory;
import com.cl.proxy.entity.ProxyAPI;
import com.cl.proxy.fetcher.APIFetcher;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.CloseableHttpClient;

/**
 *
 * 根据url解析并提取代理ip列表
 */
public class KuaiAPIFetcher implements APIFetcher {
    private static Log logger = LogFactory.getLog(KuaiAPIFetcher.class);
    /**
     * Endpoint configurations for the GET and POST queues; the matching one must be set before
     * requestAPI is called with that type.
     */
    private ProxyAPI getProxy;
    private ProxyAPI postProxy;
    /**
     * Filled by doAfter according to type and polled concurrently by FetcherHandel; refills run
     * under its lock, but polls do not.
     */
    private Queue<ProxyParam> GET_proxys = new ConcurrentLinkedQueue<>();
    private Queue<ProxyParam> POST_proxys = new ConcurrentLinkedQueue<>();

    private JsonParser parser = new JsonParser();

    /**
     * Synchronized per instance, so fetches for the two types never overlap. FetcherHandel passes
     * the queue that matches type, and doAfter then refills that queue after it is cleared here.
     */
    public synchronized void requestAPI(Queue<ProxyParam> proxys, String type) {
        proxys.clear();
        CloseableHttpClient client = HttpClientFactory.getHttpClient(null);
        HttpRequestBase request = null;

        String response = null;
        switch (type) {
            case "GET":
                request = HttpClientFactory.getRequest(this.getProxy.getUrl(), "GET", null, this.getProxy.getParams(), 1000 * 10);
                break;
            case "POST":
                // This serves the POST queue, but the endpoint is still requested with method GET.
                request = HttpClientFactory.getRequest(this.postProxy.getUrl(), "GET", null, this.postProxy.getParams(), 1000 * 10);
                break;
            default:
                break;
        }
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
                // Called from the finally, so doAfter runs even when the request failed and
                // response stayed null.
                this.doAfter(ComUtil.convert(response), type);
            }
        }
    }

    public void doAfter(String response, String type) {
        if (!StringUtils.isEmpty(response)) {
            // {"code":0,"msg":"...","data":{"count":1,"page_count":20,"page_size":50,"page":1,"proxy_list":["203.0.113.10:35424"]}}
            //取出返回状态码
            String status = StringUtils.substringBetween(response, "code\":", ",");
            if (status != null && status.trim().equals("0")) {
                //说明成功,数据转换
                JsonObject obj = parser.parse(response).getAsJsonObject();

                JsonObject data = obj.getAsJsonObject("data");
                JsonArray proxy_list = data.getAsJsonArray("proxy_list");
                List<String> proxys = ComUtil.fromJson(proxy_list.toString(), new TypeToken<List<String>>() {
                }.getType());
                for (String proxy : proxys) {
                    String[] arry = proxy.split(":");
                    ProxyParam pparam = new ProxyParam(0, arry[0], Integer.valueOf(arry[1]), null, null);
                    // A type other than GET or POST still parses the list but drops every entry.
                    switch (type) {
                        case "GET":
                            this.GET_proxys.offer(pparam);
                            break;
                        case "POST":
                            this.POST_proxys.offer(pparam);
                            break;
                        default:
                            break;

                    }
                }
            } else {
                logger.warn(" get proxy failed, please check... " + response);
            }
        } else {
            logger.warn(" proxy is empty, please check... " + response);
        }
    }

    public ProxyAPI getGetProxy() {
        return getProxy;
    }

    public void setGetProxy(ProxyAPI getProxy) {
        this.getProxy = getProxy;
    }

    public ProxyAPI getPostProxy() {
        return postProxy;
    }

    public void setPostProxy(ProxyAPI postProxy) {
        this.postProxy = postProxy;
    }

    public Queue<ProxyParam> getGET_proxys() {
        return GET_proxys;
    }

    public Queue<ProxyParam> getPOST_proxys() {
        return POST_proxys;
    }

    public JsonParser getParser() {
        return parser;
    }

}
