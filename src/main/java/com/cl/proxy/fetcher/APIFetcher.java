/*
 * Proxy-list source contract: requestAPI fetches a list for a type; doAfter parses the response.
 */
package com.cl.proxy.fetcher;

import com.cl.httpclient4.entity.ProxyParam;

import java.util.Queue;

public interface APIFetcher {
    public void requestAPI(Queue<ProxyParam> proxys, String type);

    public void doAfter(String response, String type);
}
