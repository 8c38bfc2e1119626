/*
 * Loads the Spring context from ProxyContext.xml once, at class initialization, and looks up
 * APIFetcher beans by name; getBean throws if the name is unknown.
 */
package com.cl.proxy.fetcher.util;

import com.cl.proxy.fetcher.APIFetcher;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class FetcherUtil {
    private FetcherUtil(){

    }
    private static ApplicationContext context = new ClassPathXmlApplicationContext("ProxyContext.xml");

    public static APIFetcher newAPIFetcher(final String beanName) {
        return (APIFetcher) context.getBean(beanName);
    }

    public static void main(String[] args) {
        System.out.println(FetcherUtil.newAPIFetcher("fhAPIFetcher"));
    }
}
