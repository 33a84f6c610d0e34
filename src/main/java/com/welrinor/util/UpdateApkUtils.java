/*
 * Asks the server whether a newer build exists. update posts the package name and version to a
 * config endpoint and returns the raw reply. downloadApkPath splits that reply at its first '-'
 * into a numeric flag and a payload.
 */
package com.welrinor.util;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class UpdateApkUtils {

	/**
	 * 向服务器提交版本查询
	 * @param names 程序包名
	 * @param values 当前版本号
	 * @return 服务器返回的结果
	 * @throws Exception
	 */
	public static String update(String names,String values) throws Exception {
		Map<String, String> params= new HashMap<String, String>();
		params.put("sql","6");
		params.put("names", names);
		params.put("keyValue", values);
		String retu=PostToJson.sendPostRequest(IP.IPAdd+"TongYong/SystemConfig.aspx", params,"UTF-8");
		return retu;
	}

	/**
	 * 获取新版本apk的下载地址
	 * @param names 程序包名
	 * @param values 当前版本号
	 * @return  下载地址，无需更新时为空串
	 * @throws Exception 
	 */
	public static String downloadApkPath(String names,String values) throws Exception {
		Log.i("TAG", "获取改程序的版本："+values);
		String str =update(names, values);
		Log.i("TAG", "str--"+str);
		// Example: the reply '2-abc' gives flag 2 and returns 'abc'; a flag that is 0, negative or
		// non-numeric returns an empty string.
		int i2=str.indexOf("-");
		String flag = str.substring(0, i2);
		Log.i("TAG", "标志位："+flag);
		int iFlag = 0;
		try {
			iFlag = Integer.parseInt(flag);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		if(iFlag>0){
			str = str.substring(i2+1, str.length());
		}else{
			str = "";
		}
		return str;

	}
	
}
