/*
 * Feeds JSON bodies straight to the fetchers' doAfter and checks which queues fill. Kuai results
 * go to a GET or POST queue chosen by its second argument, and Fh results go to a single queue. A
 * failure code, an empty or null body, or an unreachable API queues nothing.
 */
package com.cl.proxy.fetcher.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cl.httpclient4.entity.ProxyParam;
import com.cl.proxy.entity.ProxyAPI;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.junit.Test;

public class APIFetcherTest {
    private static final String KUAI_OK = "{\"code\":0,\"msg\":\"ok\",\"data\":{\"count\":1,\"proxy_list\":[\"10.0.0.1:8080\"]}}";

    @Test
    public void nonZeroStatusOrCodeQueuesNothing() {
        FhAPIFetcher fh = new FhAPIFetcher();
        // The body lists a proxy, but a status of "1" alone keeps it out of the queue.
        fh.doAfter("{\"status\":\"1\",\"desc\":\"fail\",\"proxys\":[{\"ip\":\"10.0.0.1\",\"port\":\"8080\"}]}", "");
        assertTrue(fh.getProxys().isEmpty());
        KuaiAPIFetcher kuai = new KuaiAPIFetcher();
        // Only the code is changed, from 0 to 10, so the otherwise good list is rejected.
        kuai.doAfter(KUAI_OK.replace("\"code\":0", "\"code\":10"), "GET");
        assertTrue(kuai.getGET_proxys().isEmpty());
    }

    @Test
    public void kuaiDoAfterFilesEntriesInTheQueueOfTheirType() {
        KuaiAPIFetcher kuai = new KuaiAPIFetcher();
        kuai.doAfter(KUAI_OK, "GET");
        assertEquals(1, kuai.getGET_proxys().size());
        assertTrue(kuai.getPOST_proxys().isEmpty());
        // The same body with "POST" fills only the POST queue, and the GET queue stays at 1.
        kuai.doAfter(KUAI_OK, "POST");
        assertEquals(1, kuai.getGET_proxys().size());
        ProxyParam proxy = kuai.getPOST_proxys().poll();
        assertEquals("10.0.0.1", proxy.getIp());
        assertEquals(8080, proxy.getPort());
    }

    @Test
    public void emptyBodyOrFailedRequestQueuesNothingAndClearsGivenQueue() {
        KuaiAPIFetcher kuai = new KuaiAPIFetcher();
        kuai.doAfter("", "GET");
        // null is what a failed request yields, as in ComUtil.convert.
        kuai.doAfter(null, "GET");
        assertTrue(kuai.getGET_proxys().isEmpty());

        FhAPIFetcher fh = new FhAPIFetcher();
        ProxyAPI api = new ProxyAPI();
        // Nothing listens on port 1, so the request to the API fails at once.
        api.setUrl("http://127.0.0.1:1/fh");
        fh.setProxy(api);
        Queue<ProxyParam> given = new ConcurrentLinkedQueue<>();
        given.offer(new ProxyParam(0, "10.0.0.1", 8080, null, null));
        // The queue passed in is emptied even though no new proxies come back.
        fh.requestAPI(given, "");
        assertTrue(given.isEmpty());
        assertTrue(fh.getProxys().isEmpty());
    }
}
