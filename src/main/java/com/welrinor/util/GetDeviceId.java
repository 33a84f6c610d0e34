/*
 * Returns the device's ANDROID_ID string from the secure settings of the given context.
 */
package com.welrinor.util;

import android.content.Context;
import android.provider.Settings;

public class GetDeviceId {
	public static String onlyOne(Context c){
		return Settings.Secure.getString(c.getContentResolver(),Settings.Secure.ANDROID_ID);
	}
}
