/*
 * Stand-in for the maker's Netty library (cn.selronia.netty), which can't be had: the transports
 * that the Spring Boot configuration chooses between.
 */
package cn.selronia.netty;

public enum NTP {
    WEBSOCKET,
    TCP
}
