/*
 * Builds parameter maps for remote calls and hands each one to PostToJson.sendPostRequest with
 * UTF-8, returning its response string unchanged. Every method is static and fills a fresh
 * HashMap, usually an "sql" code plus record fields. It then posts the map to the given url or,
 * for insertUser and the four-argument editPassword, to a fixed endpoint. No exception is caught
 * here, so any failure thrown by sendPostRequest reaches the caller. A HashMap keeps no order, so
 * field order in the request or in logged maps need not follow the put calls.
 */
package com.welrinor.util;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Web {
	static String strResp="";
	/**
	 * Sends code "2" with the key "BelongID". queryByUserID, queryByID, getList and login send the
	 * same code and differ only in the keys they add, so the key set must match what the endpoint
	 * at url expects.
	 */
	public static String queryByBelongID(String BelongID,String url) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("sql", "2");
		params.put("BelongID", BelongID);
		String str = PostToJson.sendPostRequest(url, params, "UTF-8");
		return str;
	}
	
	public static String queryByUserID(String UserID,String url) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("sql", "2");
		params.put("UserID", UserID);
		String str = PostToJson.sendPostRequest(url, params, "UTF-8");
		return str;
	}
	
	/**
	 * 通过主键查询
	 * @return
	 * @throws Exception
	 */
	public static String queryByID(String ID,String url) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("sql", "2");
		params.put("ID", ID);
		String str = PostToJson.sendPostRequest(url, params, "UTF-8");
		return str;
	}
	
	/**
	 * 通过主键删除
	 */
	public static String delete(String ID,String url)throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("sql", "4");
		params.put("ID", ID);
		// Only code "4" and the ID are sent, so the ID alone selects the record at the endpoint.
		String str = PostToJson.sendPostRequest(url, params, "UTF-8");
		return str;
	}
	/**
	 * 查询该公司下所有成员
	 * @param Belong
	 * @return
	 * @throws Exception
	 */
	public static String getAllUser(String Belong,String url)throws Exception {
		// Logs the endpoint and the company value at info level before the map is built.
		Log.i("TAG", "传入：" + url + "-Belong:"+Belong);
		Map<String, String> params = new HashMap<String, String>();
		params.put("sql", "6");
		params.put("Belong", Belong);
		String str = PostToJson.sendPostRequest(url, params, "UTF-8");
		return str;
	}
	/**
	 * 更新
	 */
	public static String update(String Names,String values,String url)throws Exception {
		// Unlike the other methods, no "sql" key is put: the request carries only "Names" and
		// "Keys", and the values argument is sent under "Keys".
		Map<String, String> params = new HashMap<String, String>();
		params.put("Names", Names);
		params.put("Keys", values);
		String str = PostToJson.sendPostRequest(url, params, "UTF-8");
		return str;
	}
	/* 查询列表 */
	public static String getList(String Belong,String url) throws Exception {
		Log.i("TAG", "Belong-"+Belong + "url-"+url);
		Map<String, String> params = new HashMap<String, String>();
		params.put("sql", "2");
		params.put("Belong", Belong);
		String str = PostToJson.sendPostRequest(url, params, "UTF-8");
		return str;
	}
	
	/**
	 * 投诉
	 */
	public static String insertFeedback(String Belong,String Name ,String UserName,String Phone,String FeedBack,String QQ,String url)throws Exception {
		// Belong is the first argument but is put last. Since the map is unordered, this changes
		// nothing in the request.
		Map<String, String> params = new HashMap<String, String>();
		params.put("sql", "1");
		params.put("Name", Name);
		params.put("UserName", UserName);
		params.put("Phone", Phone);
		params.put("FeedBack", FeedBack);
		params.put("QQ", QQ);
		params.put("Belong", Belong);
		String str = PostToJson.sendPostRequest(url, params, "UTF-8");
		return str;
	}
	/**
	 * 登录
	 */
	public static String login(String user,String pswd,String url) throws Exception{
		Map<String, String> params = new HashMap<String, String>();
		params.put("sql", "2");
		params.put("UserName", user);
		params.put("PassWord", pswd);
		String str = PostToJson.sendPostRequest(url, params, "UTF-8");
		return str;
	}
	/**
	 * 新增日程安排时间
	 * @param Belong
	 * @param TimeA
	 * @param TimeB
	 * @param TimeC
	 * @param TimeD
	 * @return
	 * @throws Exception
	 */
	public static String insertTime(String Belong,String TimeA,String TimeB,String TimeC,String TimeD,String url)throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		Log.i("TAG", "传入：" + url + "-Belong:"+Belong);
		params.put("sql", "1");
		// The Belong argument goes under the key "BelongID", not "Belong" as in getList.
		params.put("BelongID", Belong);
		// Concatenating with "" turns a null argument into the text "null". For example, TimeA ==
		// null sends TimeA=null as a four-character string rather than a null map value.
		params.put("TimeA", TimeA+"");
		params.put("TimeB", TimeB+"");
		params.put("TimeC", TimeC+"");
		params.put("TimeD", TimeD+"");
		Log.i("Moyu", params.toString()+"---------++++");
		String str = PostToJson.sendPostRequest(url, params, "UTF-8");
		return str;
	}
	/**
	 * Takes no url and posts to the fixed Users.aspx endpoint with code "7" and no company value.
	 * The four-argument overload below sends code "1" plus Belong to the same endpoint.
	 */
	public static String insertUser(String user,String passwd,String powerId) throws Exception{
		Map <String, String> params = new HashMap<String,String>();
		params.put("sql", "7");
		params.put("UserName", user);
		params.put("PassWord", passwd);
		params.put("PowerID", powerId);
		String str = PostToJson.sendPostRequest("http://203.0.113.10:8001/SchMasterStar/Users.aspx", params, "UTF-8");
		return str;
	}
	public static String insertUser(String Belong,String user,String passwd,String powerId) throws Exception{
		Map <String, String> params = new HashMap<String,String>();
	    Log.i("TAG", "传入：-Belong:"+Belong+"-user:"+user+"-powerId:"+powerId);
		params.put("sql", "1");
		params.put("Belong", Belong);
		params.put("UserName", user);
		params.put("PassWord", passwd);
		params.put("PowerID", powerId);
		String str = PostToJson.sendPostRequest("http://203.0.113.10:8001/SchMasterStar/Users.aspx", params, "UTF-8");
		return str;
	}
	/**
	 * 修改密码
	 * @param Belong
	 * @param ID 
	 * @param PassWord
	 * @return
	 * @throws Exception
	 */
	public static String editPassword(String Belong,String ID,String PassWord)throws Exception {
		// Posts to the fixed endpoint with code "5" and the keys "Belong" and "PassWord". The
		// five-argument overload below uses code "7", "BelongID" and the lower-case keys
		// "password" and "username", so the two cannot be swapped without changing what the server
		// receives.
		Map<String, String> params = new HashMap<String, String>();
		// Logs only Belong and ID; the password value is left out of the message.
		Log.i("TAG", "传入：" + "-Belong:"+Belong+"-ID:"+ID);
		params.put("sql", "5");
		params.put("Belong", Belong);
		params.put("ID", ID);
		params.put("PassWord", PassWord);
		String str = PostToJson.sendPostRequest("http://203.0.113.10:8001/SchMasterStar/Users.aspx", params, "UTF-8");
		return str;
	}
	public static String editPassword(String Belong,String ID,String UserName,String PassWord,String url)throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		Log.i("TAG", "传入：" + "-Belong:"+Belong+"-ID:"+ID);
		params.put("sql", "7");
		params.put("BelongID", Belong);
		params.put("ID", ID);
		params.put("password", PassWord);
		params.put("username", UserName);
		String str = PostToJson.sendPostRequest(url, params, "UTF-8");
		return str;
	}
	/**
	 * 查询用户名
	 * @param userid
	 * @return
	 * @throws Exception
	 */
	public static String getUserName(String userid,String url)throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		// Sends code "8" with the user id under "ID". The raw response string is returned, and any
		// parsing is left to the caller.
		params.put("sql", "8");
		params.put("ID", userid);
		String str = PostToJson.sendPostRequest(url, params, "UTF-8");
		return str;
	}
	/**
	 * 添加时间轴
	 */
	public static String insertTimeShaft(String Belong,String Title,String Contents,String Times,String UserID,String Flag,String Path,String EditTime,String url)throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("sql", "1");
		params.put("Title", Title);
		params.put("Contents", Contents);
		params.put("Times", Times);
		params.put("UserID", UserID);
		params.put("Flag", Flag);
		// The Path argument is sent under the plural key "Paths", and updateTimeShaft uses the
		// same key.
		params.put("Paths", Path);
		params.put("EditTime", EditTime);
		params.put("Belong", Belong);
		String str = PostToJson.sendPostRequest(url, params, "UTF-8");
		return str;
	}
	
	/**
	 * 修改时间轴
	 */
	public static String updateTimeShaft(String ID,String Belong,String Title,String Contents,String Times,String UserID,String Flag,String Path,String EditTime,String url)throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		// Sends the same fields as insertTimeShaft plus "ID" to pick the record, with code "3" in
		// place of "1".
		params.put("sql", "3");
		params.put("ID", ID);
		params.put("Title", Title);
		params.put("Contents", Contents);
		params.put("Times", Times);
		params.put("UserID", UserID);
		params.put("Flag", Flag);
		params.put("Paths", Path);
		params.put("EditTime", EditTime);
		params.put("Belong", Belong);
		// Logs the url and the whole parameter map, Contents included, before the post is made.
		Log.i("TAG", "url=" + url + "，修改-" + params.toString());
		String str = PostToJson.sendPostRequest(url, params, "UTF-8");
		return str;
	}
}
