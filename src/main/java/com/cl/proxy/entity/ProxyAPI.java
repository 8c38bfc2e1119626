/*
 * Mutable holder of one proxy-list endpoint, a URL and its query parameters, filled through
 * setters. The tests replace the URL so the fetchers reach a local server.
 */
package com.cl.proxy.entity;

import java.util.Map;

/**
 * 代理列表接口的配置: 地址和查询参数, 在ProxyContext.xml中设置
 */
public class ProxyAPI {
    private String url;
    private Map<String, String> params;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }
}
