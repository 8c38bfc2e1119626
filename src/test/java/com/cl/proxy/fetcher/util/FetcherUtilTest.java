/*
 * Checks that FetcherUtil builds both fetcher beans by name, with their endpoint URLs already set.
 */
package com.cl.proxy.fetcher.util;

import static org.junit.Assert.assertNotNull;

import com.cl.proxy.fetcher.impl.FhAPIFetcher;
import com.cl.proxy.fetcher.impl.KuaiAPIFetcher;

import org.junit.Test;

public class FetcherUtilTest {
    @Test
    public void newAPIFetcherGivesBothConfiguredBeans() {
        KuaiAPIFetcher kuai = (KuaiAPIFetcher) FetcherUtil.newAPIFetcher("kuaiAPIFetcher");
        FhAPIFetcher fh = (FhAPIFetcher) FetcherUtil.newAPIFetcher("fhAPIFetcher");
        // A URL that is not null shows that each ProxyAPI property was filled in from
        // configuration.
        assertNotNull(kuai.getGetProxy().getUrl());
        assertNotNull(kuai.getPostProxy().getUrl());
        assertNotNull(fh.getProxy().getUrl());
    }
}
