/*
 * Holds one HTTP proxy's address and port. Only ip and port are ever read, by the getters and
 * toString; type, username and password are stored but have no getter.
 */
package com.cl.httpclient4.entity;

/**
 * 一个HTTP代理: 地址和端口, 以及抓取器传入的类型和账号(目前都为0和null)
 */
public class ProxyParam {
    private int type;
    private String ip;
    private int port;
    private String username;
    private String password;

    public ProxyParam(int type, String ip, int port, String username, String password) {
        this.type = type;
        this.ip = ip;
        this.port = port;
        this.username = username;
        this.password = password;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    @Override
    public String toString() {
        return ip + ":" + port;
    }
}
