/*
 * Polls a server for security-help records that belong to the current user and raises a status-bar
 * notice when their number grows. Each intent starts a timer whose task calls init at once and
 * then again on a fixed interval. init posts sql 2 with the user's Belong value, parses the reply
 * as a JSON array and passes its length to showNotification. That method compares the length with
 * the count saved under notice_num in the private notice preferences, which is the state shared
 * between polls.
 */
package com.welrinor.security;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.welrinor.util.PostToJson;
import com.welrinor.util.R;
import com.welrinor.util.StaticString;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class SecondService extends IntentService{

	  private static final int KUKA = 0;

	    private static final String TAG = "SecondService";
	    SharedPreferences pres;
	  	SharedPreferences.Editor editor;
	    
		public SecondService() {
	        super("SecondService");
	    }

	    @Override
	    protected void onHandleIntent(Intent intent) {
	        Log.i(TAG, "开始下载！");
	        // The timer thread is a daemon and onHandleIntent returns right after scheduling, so
	        // the second log line is written before any poll has finished.
	        Timer timer = new Timer(true);  
            TimerTask task = new TimerTask() {  
                public void run() {   
                	init();
                }  
            };  
            // Poll the server every five seconds
            timer.schedule(task, 0, 5000);  
            
	        Log.i(TAG, "下载完毕");

	    }   
	    
	    public void init(){
	    	try {
				Map<String, String> dataMap = new HashMap<String, String>();
				dataMap.put("sql", "2");
				dataMap.put("Belong_Id", StaticString.user.getBeLong());
				String url = "http://203.0.113.10:1118/"+getResources().getString(R.string.sec);
				String str = PostToJson.sendPostRequest(url, dataMap, "UTF-8");
				JSONArray jarray = new JSONArray(str);
				// An empty array still reaches showNotification with 0, which lowers the stored
				// count so that later growth notifies again; any exception skips showNotification
				// and leaves the stored count as it was.
				if(jarray.length()!=0){
					List<HashMap<String, String>> dataList = new ArrayList<HashMap<String,String>>();
					for(int i=0;i<jarray.length();i++){
						JSONObject jso= jarray.getJSONObject(i);
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("ID", jso.getString("Id"));
						dataList.add(map);  
					}
					 showNotification(dataList.size());
				}else{
					showNotification(0);
				}
			}catch (Exception e) {
				e.printStackTrace();
			} 
	    }
	    
	    private void showNotification(int count) {
			pres = getSharedPreferences("notice", MODE_PRIVATE);
			editor=pres.edit();
			String s = "";
			NotificationManager notificationMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			Intent intent = new Intent(this, com.welrinor.security.SecListActivity.class);
			intent.putExtra("seGroupPosition",0);
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
					intent, PendingIntent.FLAG_UPDATE_CURRENT);
			// Only notify when the count exceeds the last stored one
			if(pres.getInt("notice_num", 0)<count){
				s+="您有"+(count-pres.getInt("notice_num", 0))+"条安全求助信息";
				int icon = R.drawable.notice;
				Notification notification = new Notification();
				notification.icon = icon;
				notification.tickerText = s;
				notification.setLatestEventInfo(this, "消息", s, contentIntent);
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				notification.defaults = Notification.DEFAULT_ALL;
				// Reusing id 0 replaces any earlier notice from this service.
				notificationMgr.notify(0, notification);
			}
			editor.putInt("notice_num", count);
			editor.commit();
		}
	    
}
