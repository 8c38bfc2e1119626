/*
 * Returns one working proxy per call for a target URL, taken from queues held by two
 * Spring-provided fetchers. GET and POST use the Kuai fetcher's separate queues; any other type
 * uses the Fh fetcher. Each branch polls until HttpClientFactory.isProxyValid accepts a proxy, and
 * refills the queue from its API when it runs empty.
 */
package com.cl.proxy.fetcher.util;

import com.cl.httpclient4.entity.ProxyParam;
import com.cl.httpclient4.util.HttpClientFactory;
import com.cl.proxy.fetcher.APIFetcher;
import com.cl.proxy.fetcher.impl.FhAPIFetcher;
import com.cl.proxy.fetcher.impl.KuaiAPIFetcher;

import java.util.concurrent.locks.ReentrantLock;

public class FetcherHandel {
    private FetcherHandel(){

    }
    /**
     * A single lock guards refills of all three queues, so a refill of any queue blocks refills of
     * the others.
     */
    private static final ReentrantLock lock = new ReentrantLock();
    /**
     * Created once at class load from the Spring context; the casts below require these beans to
     * be a KuaiAPIFetcher and an FhAPIFetcher.
     */
    private static APIFetcher kfetcher = FetcherUtil.newAPIFetcher("kuaiAPIFetcher");
    private static APIFetcher ffetcher = FetcherUtil.newAPIFetcher("fhAPIFetcher");


    public static ProxyParam getProxy(String url, String type) {
        ProxyParam pparam = null;
        boolean refilled = false;
        switch (type) {
            case "GET":
                do {
                    if (((KuaiAPIFetcher) kfetcher).getGET_proxys().isEmpty()) {
                        if (refilled) {
                            return null;
                        }
                        refilled = true;
                        lock.lock();
                        try {
                            // Rechecked under the lock because another thread may have refilled
                            // the queue while this one waited, and a second request would clear
                            // that queue again.
                            if (((KuaiAPIFetcher) kfetcher).getGET_proxys().isEmpty()) {
                                kfetcher.requestAPI(((KuaiAPIFetcher) kfetcher).getGET_proxys(), "GET");
                            }
                        } finally {
                            lock.unlock();
                        }
                    }
                    // poll() returns null if the refill queued nothing or other threads drained
                    // it. Each call refills at most once: when the queue is empty again, it
                    // returns null.
                    pparam = ((KuaiAPIFetcher) kfetcher).getGET_proxys().poll();
                } while (!HttpClientFactory.isProxyValid(pparam, url));
                // For example, with two queued proxies that are both rejected, both are polled,
                // the empty queue is refilled once, and if the new entries are also rejected, the
                // next empty check returns null.
                return pparam;
            case "POST":
                do {
                    if (((KuaiAPIFetcher) kfetcher).getPOST_proxys().isEmpty()) {
                        if (refilled) {
                            return null;
                        }
                        refilled = true;
                        lock.lock();
                        try {
                            if (((KuaiAPIFetcher) kfetcher).getPOST_proxys().isEmpty()) {
                                kfetcher.requestAPI(((KuaiAPIFetcher) kfetcher).getPOST_proxys(), "POST");
                            }
                        } finally {
                            lock.unlock();
                        }
                    }
                    pparam = ((KuaiAPIFetcher) kfetcher).getPOST_proxys().poll();
                } while (!HttpClientFactory.isProxyValid(pparam, url));
                return pparam;
            default:
                break;

        }

        // Reached for any type other than GET or POST, including the empty string main passes.
        do {
            if (((FhAPIFetcher) ffetcher).getProxys().isEmpty()) {
                if (refilled) {
                    return null;
                }
                refilled = true;
                lock.lock();
                try {
                    if (((FhAPIFetcher) ffetcher).getProxys().isEmpty()) {
                        ffetcher.requestAPI(((FhAPIFetcher) ffetcher).getProxys(), "");
                    }
                } finally {
                    lock.unlock();
                }
            }
            pparam = ((FhAPIFetcher) ffetcher).getProxys().poll();
        } while (!HttpClientFactory.isProxyValid(pparam, url));
        return pparam;

    }

    public static void main(String[] args) throws InterruptedException {
        // Uses the first argument as the target URL, or a fixed default; the empty type selects
        // the Fh fetcher.
        System.out.println(FetcherHandel.getProxy(args.length > 0 ? args[0] : "http://www.csair.com/cn/index.shtml", ""));
    }
}
