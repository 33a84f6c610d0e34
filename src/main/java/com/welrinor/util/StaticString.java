/*
 * Process-wide mutable state shared through static fields: album folder names, the network,
 * refresh and exit flags, and the current user object.
 */
package com.welrinor.util;

public class StaticString {
	public static String image_folder = "";
	public static String folderName="";// 相册文件夹名
	public static String photoDir="";// 文件夹名的父目录
	public static boolean isClient = true;// true 网络已连接
	public static boolean isRefresh = false;// 是否刷新客户端
	public static boolean isExit = false;// 是否退出
	public static User user;

}
