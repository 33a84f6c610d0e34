/*
 * Signs a staff user in, either automatically from credentials saved in the "loginsch" preferences
 * or from the login form, by posting them to the staff service on a worker thread that runs
 * loginRunnable. The worker reports back only through message codes to handler, which runs on the
 * UI thread, saves the profile, opens the next screen and then starts the chat SDK login in
 * loginChatServer. After the chat login succeeds, getStaffData fetches the colleagues of the same
 * unit on another thread, and processContactsAndGroups stores them as chat contacts in memory and
 * in the database, along with the blacklist and groups. StaticString.user, filled by loginRunnable
 * before it sends success, is the shared state every later request reads, so those steps must
 * follow a successful login.
 */
package com.welrinor.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chatuidemo.DemoApplication;
import com.easemob.chatuidemo.db.UserDao;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.HanziToPinyin;
import com.welrinor.general38.CompanyActivity;
import com.welrinor.util.ChangeSizeUtil;
import com.welrinor.util.GetDeviceId;
import com.welrinor.util.PostToJson;
import com.welrinor.util.R;
import com.welrinor.util.StaticString;
import com.welrinor.util.User;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends Activity {
	/**
	 * Exact body the service returns for wrong credentials (it reads "wrong account or password");
	 * loginRunnable compares against it before parsing, because that body is not a JSON array.
	 */
	private static final String LOGINERROR = "账号或密码错误";
	EditText etUser, etPswd;
	TextView tvTip;
	String strUser, strPsd, strBelong;
	Button btnLogin;
	SharedPreferences preferences;
	/**
	 * True only while the user logs in through the form; the automatic login from saved
	 * credentials sets it false so login() shows no progress dialog, and nothing sets it back.
	 */
	private boolean isLogin = true;
	SharedPreferences.Editor editor;
	Button btnReg;
	/**
	 * Worker that runs loginRunnable; login() replaces it with a new thread on each attempt, and
	 * handler interrupts it when any message arrives.
	 */
	Thread userThread = null;
	/**
	 * Screen density and pixel size, stored statically by onCreate; dividing gives the size in dp,
	 * e.g. 1080x1920 pixels at density 3.0 gives 360x640 for ChangeSizeUtil.
	 */
	public static float density;
	private int youxiaoqi;
	TextView shiyong_date;
	private long date;
	public static double wwidth;
	public static double hheight;
	PopupWindow menuWindow;
	WebView webView = null;
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
		}
	};

	/** 登录进度对话框 **/
	protected static final int PROGRESSDIALOG = 0;
	/**
	 * Created by onCreateDialog for PROGRESSDIALOG and dismissed by handler when the next message
	 * arrives.
	 */
	ProgressDialog progressDialog;
	/**
	 * Start time of the current login attempt; loginRunnable subtracts it to pad the wait before
	 * reporting a result.
	 */
	long logintime;

	/**
	 * Returns true only when a context is given, an active network exists and that network reports
	 * itself available; a null context or no active network gives false.
	 */
	public boolean isNetworkConnected(Context context) {
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager
					.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The private preferences hold the last username, password, belong id and profile fields
		// written by handler; a missing belong defaults to "0", the value customService later
		// sends.
		preferences = getSharedPreferences("loginsch", Context.MODE_PRIVATE);
		editor = preferences.edit();
		strBelong = preferences.getString("belong", "0");
		strUser = preferences.getString("username", "");
		strPsd = preferences.getString("password", "");
		
		// Created but not started here; login() builds and starts its own thread, and this
		// instance means handler's userThread.isInterrupted() call has a thread to ask.
		userThread = new Thread(null,loginRunnable, "loginThread");
		// 写屏幕大小，用于自适应
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		density = metrics.density;
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		wwidth = wm.getDefaultDisplay().getWidth();
		hheight = wm.getDefaultDisplay().getHeight();
		Log.i("TAG", "宽：" + wwidth + ",高：" + hheight);


		setContentView(R.layout.load);
		
		// Either saved value being empty brings up the form; with both present the saved
		// credentials are sent without showing it.
		if (strUser.equals("") || strPsd.equals("")) {
			setContentView(R.layout.login_staff);

			ChangeSizeUtil.changeViewSize((LinearLayout) findViewById(R.id.login_baby), (int) (wwidth / density), (int) (hheight / density));

			etUser = (EditText) findViewById(R.id.user);
			etPswd = (EditText) findViewById(R.id.pswd);
			
			  File dir = new File("/data/data/com.welrinor.staff/shared_prefs/");
			  if(!dir.exists()){      
				  dir.mkdirs();       
			  }    
			  dir.setReadable(true,true);    
			  dir.setWritable(true,true);    
			  dir.setExecutable(true,true);     
			Long.valueOf(System.currentTimeMillis());
			
			etUser.setText(strUser);
			etPswd.setText(strPsd);
			// After 100 ms the timer sends message 12 so handler shows the popview popup over the
			// form, but only when no username was saved; a saved username with an empty password
			// skips it. It then cancels itself so the Timer thread ends.
			final Timer timer = new Timer();
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					if (strUser.equals(""))
						handler.sendEmptyMessage(12);
					timer.cancel();
				}
			};
			timer.schedule(task, 100);
		} else {
			// Automatic path: no progress dialog, and logintime is stamped right after the thread
			// starts, so loginRunnable pads its wait from here.
			isLogin = false;
			login();
			Log.i("Moyus", "strUser=="+strUser);
			logintime = System.currentTimeMillis();
			
		}
	}
	
	/**
	 * Cleared when the user cancels the chat progress dialog; both chat callbacks then return
	 * early and drop the result.
	 */
	private boolean progressShow;
	/**
	 * 登录环信服务器
	 */
	private void loginChatServer() {
		progressShow = true;
		final ProgressDialog pd = new ProgressDialog(LoginActivity.this);
		pd.setCanceledOnTouchOutside(false);
		pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				progressShow = false;
			}
		});
		pd.setMessage(getString(R.string.Is_landing));
		pd.show();
		long sctime = System.currentTimeMillis();
		
		// Logs into the chat SDK with the same credentials the staff service just accepted; the
		// callbacks post their UI work through runOnUiThread.
		EMChatManager.getInstance().login(strUser, strPsd, new EMCallBack() {
					@Override
					public void onSuccess() {
						if (!progressShow) {
							return;
						}
						// 登陆成功，保存用户名密码
						DemoApplication.getInstance().setUserName(strUser);
						DemoApplication.getInstance().setPassword(strPsd);
						
						runOnUiThread(new Runnable() {
							public void run() {
								pd.setMessage(getString(R.string.list_is_for));
							}
						});

						// Local groups and conversations are loaded before staff data is fetched;
						// a failure here logs the chat session out and keeps the user off the main
						// page. getStaffData starts its own thread and returns at once, so its
						// errors never reach this catch.
						try {
							// ** 第一次登录或者之前logout后再登录，加载所有本地群和回话 **
							// ** manually load all local groups and
							// conversations in case we are auto login
							EMGroupManager.getInstance().loadAllGroups();
							EMChatManager.getInstance()
									.loadAllConversations();


							Log.i("Moyu", "------11-----1-");
							
							getStaffData();
						
						} catch (Exception e) {
							e.printStackTrace();
							// 取好友或者群聊失败，不让进入主页面
							runOnUiThread(new Runnable() {
								public void run() {
									pd.dismiss();
									DemoApplication.getInstance().logout(null);
									Toast.makeText(getApplicationContext(),
											R.string.login_failure_failed, Toast.LENGTH_LONG)
											.show();
								}
							});
							return;
						}
						if (!LoginActivity.this.isFinishing())
							pd.dismiss();
						
						// Closes the login screen; the next screen was already started by handler
						// case 1.
						finish();
					}

					@Override
					public void onProgress(int progress, String status) {

					}

					@Override
					public void onError(final int code, final String message) {
						// A cancelled progress dialog means the user gave up, so no failure toast
						// is shown.
						if (!progressShow) {
							return;
						}
						runOnUiThread(new Runnable() {
							public void run() {
								pd.dismiss();
								Toast.makeText(
										getApplicationContext(),
										getString(R.string.Login_failed)
												+ message, Toast.LENGTH_SHORT)
										.show();
							}
						});
					}
				});
	}
	
	/**
	 * 获取群组成员信息
	 */
	public void getStaffData() {
		// Posts sql=5 with the signed-in user's BelongID to fetch the staff rows of that unit,
		// then copies each row's fields into a HashMap.
		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					String path = "http://203.0.113.1:1118/"+getResources().getString(R.string.staff);
					Map<String, String> params = new HashMap<String, String>();
					params.put("sql", "5");
					params.put("BelongID",StaticString.user.getBeLong());

					String response = PostToJson.sendPostRequest(path, params,
							"UTF-8");
					JSONArray jarray = new JSONArray(response);
					if (jarray.length()!=0) {
						List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

						for (int i = 0; i < jarray.length(); i++) {
							JSONObject jso = jarray.getJSONObject(i);
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("ID", jso.getString("ID"));
							map.put("name", jso.getString("name"));
							map.put("sex", jso.getString("sex"));
							map.put("birthday", jso.getString("birthday"));
							map.put("birthplace", jso.getString("birthplace"));
							map.put("address", jso.getString("address"));
							map.put("BelongID", jso.getString("BelongID"));
							// Both "Positionid" and "PositionID" keys carry the PositionID value,
							// so readers using either spelling get it.
							map.put("Positionid", jso.getString("PositionID"));
							map.put("PositionID", jso.getString("PositionID"));
							map.put("DepartmentID", jso.getString("DepartmentID"));
							map.put("phone", jso.getString("phone"));
							map.put("intro", jso.getString("intro"));
							map.put("state", jso.getString("state"));
							map.put("username", jso.getString("username"));
							map.put("portrait", jso.getString("portrait"));
							
							// 排除自己
							if (jso.getString("username").trim().length() > 0
									&& ! jso.getString("username").equals("null")
									&& !jso.getString("username").equals(StaticString.user.getUser()))
								       list.add(map);
						    }
							Log.i("Moyu", "------------进入s方法");
							// Runs only when the array is non-empty, so an empty reply stores no
							// contacts; exceptions here, including EaseMobException from
							// processContactsAndGroups, are printed and dropped.
							processContactsAndGroups(list);
						}
				 	
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}
	/**
	 * Turns staff rows into chat users keyed by username, so a repeated username keeps only its
	 * last row, then replaces the in-memory contact list, saves it through UserDao, and refreshes
	 * blacklist and groups from the chat server. It runs on getStaffData's worker thread because
	 * those last calls fetch from the server.
	 */
	private void processContactsAndGroups(List<HashMap<String, String>> namelist) throws EaseMobException {
		Log.i("Moyu", "------------进入p方法");
		Log.i("Moyu", "-------1-----"+namelist.size());
		// demo中简单的处理成每次登陆都去获取好友username，开发者自己根据情况而定
		Map<String, com.easemob.chatuidemo.domain.User> userlist = new HashMap<String, com.easemob.chatuidemo.domain.User>();
		for (int i = 0; i < namelist.size(); i++) {
			String name = namelist.get(i).get("name");
			String username =namelist.get(i).get("username");
			Log.i("Moyu", "name==="+name);
				// An empty display name falls back to the username, so every stored user still
				// gets a nick and header letter.
				if(name.equals("")){
					name =namelist.get(i).get("username");	
				}
			com.easemob.chatuidemo.domain.User user = new com.easemob.chatuidemo.domain.User();
			user.setUsername(username);
			user.setNick(name);
			// Passes the display name, not the username, as the first argument, so the
			// "item_new_friends" test in setUserHearder compares against the nick.
			setUserHearder(name, user);
			userlist.put(username, user);
		}
		Log.i("Moyu", "------2------"+namelist.size());
		// 存入内存
		DemoApplication.getInstance().setContactList(userlist);
		System.out.println("----------------"+userlist.values().toString());
		Log.i("Moyu", "----------------"+userlist.values().toString());
		
		// 存入db
		UserDao dao = new UserDao(LoginActivity.this);
		List<com.easemob.chatuidemo.domain.User> users = new ArrayList<com.easemob.chatuidemo.domain.User>(
				userlist.values());
		dao.saveContactList(users);

		// 获取黑名单列表
		List<String> blackList = EMContactManager.getInstance()
				.getBlackListUsernamesFromServer();
		// 保存黑名单
		EMContactManager.getInstance().saveBlackList(blackList);

		// 获取群聊列表
		EMGroupManager.getInstance().getGroupsFromServer();
	}

		/**
		 * Sets the index letter from the nick, or the username when the nick is empty: "" for
		 * item_new_friends, "#" when it starts with a digit, else the uppercased first letter of
		 * the first character's pinyin, e.g. "9号" gives "#". An empty nick and username make
		 * charAt(0) throw.
		 */
		protected void setUserHearder(String username, com.easemob.chatuidemo.domain.User user) {
			String headerName = null;
			if (!TextUtils.isEmpty(user.getNick())) {
				headerName = user.getNick();
			} else {
				headerName = user.getUsername();
			}
			if (username.equals("item_new_friends")) {
				user.setHeader("");
			} else if (Character.isDigit(headerName.charAt(0))) {
				user.setHeader("#");
			} else {
				// For a nick starting with 张 the pinyin target "zhang" gives "z", uppercased to
				// "Z".
				user.setHeader(HanziToPinyin.getInstance()
						.get(headerName.substring(0, 1)).get(0).target.substring(0, 1)
						.toUpperCase());
				// Any first letter outside a to z after conversion falls back to "#", so only
				// Latin letters become index letters.
				char header = user.getHeader().toLowerCase().charAt(0);
				if (header < 'a' || header > 'z') {
					user.setHeader("#");
				}
			}
		}
	/**
	 * Click handler that only shows a help dialog with the customer service phone number.
	 */
	public void onReq(View v) {
		new AlertDialog.Builder(this).setTitle("提示信息")
				.setMessage("请致电客服:010-55501234")
				.setPositiveButton("返回", null).create().show();
	}
	public void onReg(View v){
		startActivity(new Intent(LoginActivity.this, RegActivity.class));
	}
	/**
	 * Trims the form inputs into strUser and strPsd, which loginRunnable reads; logintime is
	 * stamped after the worker has been started.
	 */
	public void onLogin(View v){
		strUser = etUser.getText().toString().trim();
		strPsd = etPswd.getText().toString().trim();

		if (etUser.length() == 0 || etPswd.length() == 0) {
			Toast.makeText(LoginActivity.this, "用户名或密码不能为空", Toast.LENGTH_SHORT)
					.show();
            
		} else {
			login();
			logintime = System.currentTimeMillis();
		}
	}
	public void onExit(View v) {
		new AlertDialog.Builder(this).setTitle("提示信息").setMessage("确认退出吗?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								LoginActivity.this.finish();
							}
						}).setNegativeButton("取消", null).create().show();
	}

	/**
	 * On a worker thread, collects the device id from GetDeviceId.onlyOne, the account, the
	 * package name, the action text followed by the app name, and the saved belong id; e.g. action
	 * "登录" gives "登录" plus the app name.
	 */
	public void customService(final String action) {
		new Thread(new Runnable() {
			public void run() {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("sql", "1");
				params.put("imei", GetDeviceId.onlyOne(LoginActivity.this));
				params.put("account", strUser);
				params.put("softwareID", getApplication().getPackageName());
				params.put(
						"operation",
						action
								+ LoginActivity.this.getResources().getString(
										R.string.app_name));
				params.put("Belong", strBelong);
			}
		}).start();
	}

	/**
	 * With a network available, interrupts any live worker and starts a fresh loginRunnable
	 * thread; an interrupted worker still in its padding sleep lands in its catch and sends
	 * message 2. Without a network it toasts and sends message 2, so the failure dialog follows.
	 */
	protected void login() {
		 ConnectivityManager cwjManager = (ConnectivityManager)
		 getSystemService(Context.CONNECTIVITY_SERVICE);
		 NetworkInfo info = cwjManager.getActiveNetworkInfo();
		 if (info != null && info.isAvailable()) {
			 if(userThread!=null && userThread.isAlive())
			 userThread.interrupt();
			 try {
				 userThread = new Thread(null,loginRunnable, "loginThread");
				 userThread.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		 } else {
			 Toast.makeText(this, "无互联网连接", Toast.LENGTH_SHORT).show();
			 Message msg = new Message();
			 msg.what = 2;
			 handler.sendMessage(msg);
		 }
		// showDialog runs before handler processes any queued message 2, so that message then
		// dismisses this dialog.
		if (isLogin)
			showDialog(PROGRESSDIALOG);

	}
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case PROGRESSDIALOG:
			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(true);
			progressDialog.setTitle("正在登录,请稍后...");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			return progressDialog;
		default:
			return super.onCreateDialog(id);
		}
	}

	/**
	 * Posts sql=2 with the user name and Flag=1 to the staff path resource; a non-empty reply
	 * continues with getbabydataNoThread on this same worker, an empty one sends 6, and any error
	 * sends 2.
	 */
	public void isActivate() {
		new Thread(new Runnable() {
			public void run() {
				HashMap<String, String> params = new HashMap<String, String>();
				String path = getResources().getString(R.string.staff);
				params.put("sql", "2");
				params.put("User", StaticString.user.getUser());
				params.put("Flag", "1");
				try {
					String response = PostToJson.sendPostRequest(path, params, "UTF-8");
					JSONArray jarray = new JSONArray(response);
					if (jarray.length() > 0) {
						jarray.getJSONObject(0);
						getbabydataNoThread();
					} else {
						handler.sendEmptyMessage(6);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(2);
				}
			}
		}).start();
	}

	/** 登录后刷新提示 **/
	Handler handler = new Handler() {
		// Created as a field with the no-argument constructor, so it is bound to the UI thread
		// that builds the activity; every message first interrupts a live login worker and
		// dismisses the progress dialog before its case runs.
		@SuppressWarnings("deprecation")
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if(userThread!=null && userThread.isAlive())
				userThread.interrupt();
            if(userThread.isInterrupted()){ 
                  Log.i("TAG", "userThread线程中断"); 
            }else{ 
                  Log.i("TAG", "userThread线程没有中断"); 
            } 
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
			switch (msg.what) {
			// Saves credentials and profile from StaticString.user plus logindate so the next
			// launch logs in automatically, opens CompanyActivity when the user has no belong id
			// and MainActivity otherwise, then starts the chat login.
			case 1:
				Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
				editor.putString("username", strUser);
				editor.putString("password", strPsd);
				editor.putString("belong", StaticString.user.getBeLong());
				editor.putString("id", StaticString.user.getID()
						+ "");
				editor.putString("powerid", StaticString.user.getPowerId()+ "");
				editor.putString("depart", StaticString.user.getDePart());
				editor.putLong("logindate", System.currentTimeMillis());
				editor.commit();	

				new AlertDialog.Builder(LoginActivity.this).setTitle("提示信息")
						.setMessage("登陆成功").setNegativeButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								StaticString.user.getPowerId().equals("0");
								startActivity(new Intent(LoginActivity.this,
										CompanyActivity.class));
							LoginActivity.this.finish();
							}
						}).create();
				if (StaticString.user.getBeLong().equals(""))
					startActivity(new Intent(LoginActivity.this,
							CompanyActivity.class));
				else {
									startActivity(new Intent(LoginActivity.this,
											MainActivity.class));
				}

				customService("登录");
				
				
				loginChatServer();
				break;
			case 2:
				// Clears only the saved password, so the next launch shows the form with the
				// username filled in; the dialog's button restarts this activity.
				editor = preferences.edit();
				editor.putString("password", "");
				editor.commit();
            
				new AlertDialog.Builder(LoginActivity.this)
						.setTitle("提示信息")
						.setMessage("登陆失败")
						.setNegativeButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								LoginActivity.this.finish();
								startActivity(new Intent(LoginActivity.this,
										LoginActivity.class));
							}
						}).create().show();
				Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
				break;
			case 3:
			
				startActivity(new Intent(LoginActivity.this, MainActivity.class));
				LoginActivity.this.finish();
				break;
			case 4:
				ProgressDialog pd = new ProgressDialog(LoginActivity.this);
				pd.setTitle("请稍后...");
				pd.setMessage("正在加载...");
				pd.show();
				break;
			// Saves the same fields as case 1 but closes without opening another screen or
			// starting the chat login.
			case 5:
				Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
				editor.putString("username", strUser);
				editor.putString("password", strPsd);
				editor.putString("belong", StaticString.user.getBeLong());
				editor.putString("id", StaticString.user.getID()
						+ "");
				editor.putString("powerid", StaticString.user.getPowerId()+ "");
				editor.putString("depart", StaticString.user.getDePart());
				editor.putLong("logindate", System.currentTimeMillis());
				editor.commit();				
				LoginActivity.this.finish();
				break;
				
			case 6:
				Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
				editor.putString("username", strUser);
				// Stores an empty password, so the next launch shows the form instead of logging
				// in automatically.
				editor.putString("password", "");
				editor.putString("belong", StaticString.user.getBeLong());
				editor.putString("id", StaticString.user.getID()
						+ "");
				editor.putString("powerid", StaticString.user.getPowerId()+ "");
				editor.putString("depart", StaticString.user.getDePart());
				editor.putLong("logindate", System.currentTimeMillis());
				editor.commit();
				customService("进入激活");
				LoginActivity.this.finish();
				break;
			case 9:
				// Wrong credentials clear the saved password and restart this activity, which then
				// shows the form.
				Toast.makeText(LoginActivity.this, "账号或密码错误", Toast.LENGTH_SHORT).show();
				editor = preferences.edit();
				editor.putString("password", "");
				editor.commit();
				finish();
				startActivity(new Intent(LoginActivity.this, LoginActivity.class));	
				break;
			case 12:
				// Fills the window with the popview layout; onClick dismisses it, and any failure
				// while showing it is only printed.
				try {
					LayoutInflater inflater = (LayoutInflater) LoginActivity.this
							.getSystemService(LAYOUT_INFLATER_SERVICE);
					View layout = inflater.inflate(R.layout.popview, null);

					View view = LoginActivity.this.getWindow().getDecorView();
					menuWindow = new PopupWindow(layout,
							LayoutParams.FILL_PARENT,
							LayoutParams.FILL_PARENT);
					menuWindow.setBackgroundDrawable(new BitmapDrawable(
							getResources(), (Bitmap) null));
					menuWindow.setOutsideTouchable(true);
					menuWindow.showAtLocation(view, Gravity.CENTER, 0, 0);

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		};

	};
	/**
	 * Dismisses the popup that case 12 of handler created; menuWindow is set only there.
	 */
	public void onClick(View v) {
		
		menuWindow.dismiss();
	}
	
	 /**
	  * Runs the profile request on the caller's thread, so it must already be on a worker, as in
	  * isActivate; posts sql=2 with the user id, then sends 1 for a non-empty array, 5 for an
	  * empty one and 2 on any error.
	  */
	 public void getbabydataNoThread() {
		
			try {
			Map<String, String> params1 = new HashMap<String, String>();
			params1.put("sql", "2");
			params1.put("userid",StaticString.user.getID()+"");
			String response = PostToJson.sendPostRequest(getResources().getString(R.string.staff), params1, "UTF-8");

			JSONArray jarray = new JSONArray(response);
			if (jarray.length() > 0) {
				JSONObject jso = jarray.getJSONObject(0);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("ID", jso.getString("ID"));
				map.put("name", jso.getString("name"));
				map.put("sex", jso.getString("sex"));
				map.put("birthday", jso.getString("birthday"));
				map.put("height", jso.getString("height"));
				map.put("weight", jso.getString("weight"));
				map.put("father", jso.getString("father"));
				map.put("mother", jso.getString("mother"));
				map.put("path", jso.getString("path"));
				map.put("userid", jso.getString("userid"));
				map.put("Belong", jso.getString("Belong"));
				handler.sendEmptyMessage(1);
			} else {
				handler.sendEmptyMessage(5);
			}
         } catch (Exception e) {
		e.printStackTrace();
		handler.sendEmptyMessage(2);
		}
	}
	
	/**
	 * Same profile request and message codes as getbabydataNoThread, but on its own new thread so
	 * it can be called from the UI thread.
	 */
	public void getbabydata() {

		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					final Map<String, String> params1 = new HashMap<String, String>();
					params1.put("sql", "2");
					params1.put("userid",StaticString.user.getID()+"");
					String response = PostToJson.sendPostRequest(getResources().getString(R.string.staff), params1, "UTF-8");

					JSONArray jarray = new JSONArray(response);
					if (jarray.length() > 0) {
						JSONObject jso = jarray.getJSONObject(0);
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("ID", jso.getString("ID"));
						map.put("name", jso.getString("name"));
						map.put("sex", jso.getString("sex"));
						map.put("birthday", jso.getString("birthday"));
						map.put("height", jso.getString("height"));
						map.put("weight", jso.getString("weight"));
						map.put("father", jso.getString("father"));
						map.put("mother", jso.getString("mother"));
						map.put("path", jso.getString("path"));
						map.put("userid", jso.getString("userid"));
						map.put("Belong", jso.getString("Belong"));
						handler.sendEmptyMessage(1);
					} else {
						handler.sendEmptyMessage(5);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(2);
				}
			}
		});
		thread.start();
	}
	
	/** 调用登录服务器 **/
	private Runnable loginRunnable = new Runnable() {
		// Posts sql=2 with the username and password; the exact LOGINERROR body sends 9, a
		// non-empty array fills StaticString.user from its first object and sends 1, and an empty
		// array sends 2.
		public void run() {
			try {
				Map<String, String> params = new HashMap<String, String>();
				params.put("sql", "2");
				params.put("username", strUser);
				params.put("password", strPsd);
				String path = "http://203.0.113.1:1118/"
						+ getResources().getString(R.string.staff);
				String response = PostToJson.sendPostRequest(path, params,
						"UTF-8");
				if (response.equals(LOGINERROR)) {
					handler.sendEmptyMessage(9);
				} else {
					JSONArray jsonAe = new JSONArray(response);
					if (jsonAe.length() != 0) {
						// Argument order must match the User constructor; "state" is read for both
						// the 4th and the 15th argument.
						StaticString.user = new User(((JSONObject) jsonAe
								.get(0)).getInt("ID"), ((JSONObject) jsonAe
								.get(0)).getString("username"),
								((JSONObject) jsonAe.get(0)).getString("password"),
								((JSONObject) jsonAe.get(0)).getString("state"),
								((JSONObject) jsonAe.get(0)).getString("BelongID"),
								((JSONObject) jsonAe.get(0)).getString("name"),
								((JSONObject) jsonAe.get(0)).getString("sex"),
								((JSONObject) jsonAe.get(0)).getString("birthday"),
								((JSONObject) jsonAe.get(0)).getString("birthplace"),
								((JSONObject) jsonAe.get(0))
										.getString("PositionID"),
								((JSONObject) jsonAe.get(0)).getString("phone"),
								((JSONObject) jsonAe.get(0)).getString("address"),
								((JSONObject) jsonAe.get(0))
										.getString("portrait"),
								((JSONObject) jsonAe.get(0)).getString("intro"),
								((JSONObject) jsonAe.get(0)).getString("state"),
								((JSONObject) jsonAe.get(0))
										.getString("DepartmentID"));
						// Pads success so message 1 arrives at least 3000 ms after logintime: a
						// reply after 800 ms sleeps 2200 ms more, and a slower reply does not
						// wait.
						long sctime = System.currentTimeMillis();
						if (sctime - logintime < 3000)
							Thread.sleep(3000 - (sctime - logintime));
						
						Log.i("Moyu", "-----11111");
				
						Message msg = new Message();
						msg.what = 1;
						handler.sendMessage(msg);

						
				
					} else {
						Log.i("Moyu", "----666666666666-11111");
						long sctime = System.currentTimeMillis();
						// Same padding for the empty-array failure, with 2000 ms instead.
						if (sctime - logintime < 2000)
							Thread.sleep(2000 - (sctime - logintime));
						Message msg = new Message();
						msg.what = 2;
						handler.sendMessage(msg);
					}
				}
			} catch (Exception e) {
				// Any failure here, whether a network error, a non-JSON reply, a missing field or
				// an interrupt during the sleep, reports message 2.
				Log.i("Moyu", "--111111111---11111");
				e.printStackTrace();
				Message msg = new Message();
				msg.what = 2;
				handler.sendMessage(msg);
			}
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		System.out.println("onStart()");
	}}
