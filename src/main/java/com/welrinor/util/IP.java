/*
 * Holds one server host plus the base URLs and socket port built from it for network calls.
 */
package com.welrinor.util;

public class IP {
	public static final String IP="203.0.113.10";
	public static final String IPAdd = "http://"+IP+":8001/";
	public static final int SocketPort = 8002;
	public static final String LIP = "http://"+IP+":1118/";
}
