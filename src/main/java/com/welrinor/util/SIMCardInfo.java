/*
 * Reads the phone number, subscriber ID and device ID from the TelephonyManager obtained in the
 * constructor, and maps the subscriber ID prefix to a carrier name.
 */
package com.welrinor.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class SIMCardInfo {   
	  
    private TelephonyManager telephonyManager;   
  
    private String IMSI;   
  
    public SIMCardInfo(Context context) {   
        telephonyManager = (TelephonyManager) context   
                .getSystemService(Context.TELEPHONY_SERVICE);   
    }   
  
    // 获取手机号码   
    public String getNativePhoneNumber() {   
        String NativePhoneNumber = null;   
        // The platform may return null or an empty string here, and the caller gets that value
        // unchanged.
        NativePhoneNumber=telephonyManager.getLine1Number();   
        return NativePhoneNumber;   
    }   
      
    // 获取手机服务商信息   
    public  String getProvidersName() {   
        String ProvidersName = null;   
        // The subscriber ID is also kept in the IMSI field as a side effect of this call.
        IMSI = telephonyManager.getSubscriberId();   
        System.out.println(IMSI);   
        // 无SIM卡时IMSI为null
        if (IMSI == null) {
            return ProvidersName;
        }
          
        // Only four fixed prefixes are recognised; any other subscriber ID leaves the result null.
        if (IMSI.startsWith("46000") || IMSI.startsWith("46002")) {   
            ProvidersName = "中国移动";   
        } else if (IMSI.startsWith("46001")) {   
            ProvidersName = "中国联通";   
        } else if (IMSI.startsWith("46003")) {   
            ProvidersName = "中国电信";   
        }   
        return ProvidersName;   
    }
    
    public String getIMEI(){
    	 return telephonyManager.getDeviceId(); 
    }
}
