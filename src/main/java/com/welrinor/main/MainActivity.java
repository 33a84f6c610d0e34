/*
 * Home screen with a grid of tiles. onCreate stores the screen size in static fields, starts
 * SecondService, offers an update dialog when a network connection exists, hides the build8 tile,
 * and sets a ten-second timer that hides sTv. onClick maps each tile id to an activity, except
 * build7, which hands a package and apk name to SetAPkUtils. onSet opens SystemSetActivity for a
 * result, and result code 5 replaces this screen with LoginActivity. onResume closes the screen
 * once if the static isExit flag is set, and otherwise asks for a new login when there is no
 * current user.
 */
package com.welrinor.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.welrinor.buildreport.BuildActivity;
import com.welrinor.event.EventListActivity;
import com.welrinor.general38.AttendanceActivity;
import com.welrinor.general38.FileActivity;
import com.welrinor.general38.JobActivity;
import com.welrinor.general38.NoticeActivity;
import com.welrinor.general38.PartActivity;
import com.welrinor.general38.PersonalActivity;
import com.welrinor.general38.StaffActivity;
import com.welrinor.general38.UserActivity;
import com.welrinor.police.YuShenActivity;
import com.welrinor.security.SecListActivity;
import com.welrinor.security.SecondService;
import com.welrinor.util.NetWorkUtil;
import com.welrinor.util.R;
import com.welrinor.util.SetAPkUtils;
import com.welrinor.util.StaticString;
import com.welrinor.util.UpdateApk;

import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends Activity {

    /**
     * Static, so these fields are shared by all code that reads them. They stay 0 until onCreate
     * fills them from the default display, and they are refreshed whenever onCreate runs again.
     */
    public static int screenWidth;
    public static int screenHeight;
    LinearLayout sLay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_star);
        sLay = (LinearLayout) findViewById(R.id.sLay);

        // 获取屏幕的宽高
        screenWidth = getWindow().getWindowManager().getDefaultDisplay()
                .getWidth();
        screenHeight = getWindow().getWindowManager().getDefaultDisplay()
                .getHeight();
        Intent intent = new Intent(this, SecondService.class);
        // This runs on every onCreate. Starting a service that is already running does not create
        // a second instance; it only delivers another start request.
        startService(intent);

         if (NetWorkUtil.isNetworkConnected(this)) {
            // The update dialog is attempted only when NetWorkUtil reports a network connection.
            new UpdateApk(this, false).createDialog();
         }

        // Returning false leaves the touch unconsumed, so it still reaches the layout's normal
        // handling.
        sLay.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        // build8 starts hidden, although its case in onClick would still open BuildActivity.
        findViewById(R.id.build8).setVisibility(View.GONE);

        // A one-shot timer: after 10 000 ms it posts message 1 and cancels itself. The handler
        // then hides sTv on the main thread, because a TimerTask runs on its own thread.
        final Timer timer2 = new Timer();
        timer2.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(1);
                timer2.cancel();
            }
        }, 1000 * 10);

    }

    public void onSet(View v) {
        Intent intent = new Intent(this, SystemSetActivity.class);
        // Request code 5 is what onActivityResult checks before switching to the login screen.
        startActivityForResult(intent, 5);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 5 from the SystemSetActivity started in onSet triggers this. The
        // systemset tile starts the same activity with plain startActivity, so its result never
        // arrives here.
        if (requestCode == 5 && resultCode == 5) {

            // LoginActivity is started before this screen finishes, so the user lands on the login
            // screen rather than leaving the app.
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            this.finish();
        }
    }

    public void onBack(View v) {
        this.finish();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.build1:
                Intent intent5 = new Intent(this, AttendanceActivity.class);
                startActivity(intent5);
                break;
            case R.id.build2:
                Intent intent6 = new Intent(this, NoticeActivity.class);
                startActivity(intent6);
                break;
            case R.id.build3:
                // The fully qualified name is needed because that class is also called
                // MainActivity.
                Intent intent22 = new Intent(this, com.easemob.chatuidemo.activity.MainActivity.class);
                startActivity(intent22);
                break;
            case R.id.build4:
                Intent intent2 = new Intent(this, UserActivity.class);
                startActivity(intent2);
                break;
            case R.id.build5:
                Intent intent = new Intent(this, PersonalActivity.class);
                startActivity(intent);
                break;
            case R.id.build6:
                Intent intent66 = new Intent(this, GovActivity.class);
                startActivity(intent66);
                break;
            case R.id.build7:
                // build7 does not open an activity. It passes the notepad package name, an apk
                // file name and an empty string to SetAPkUtils.
                SetAPkUtils.setApk(this, "com.welrinor.tong.notepad", "notes.apk", "");
                break;
            case R.id.build8:
                startActivity(new Intent(this, BuildActivity.class));
                break;
            case R.id.build9:
                Intent intent8 = new Intent(this, FileActivity.class);
                startActivity(intent8);
                break;


            case R.id.build19:
                Intent intent999 = new Intent(this, EventListActivity.class);
                startActivity(intent999);
                break;
            case R.id.build10:
                Intent intent1010 = new Intent(this, SecListActivity.class);
                startActivity(intent1010);
                break;
            case R.id.build21:
                Intent intent1012 = new Intent(this, YuShenActivity.class);
                startActivity(intent1012);


                break;


            case R.id.staffmanage:
                Intent intent11 = new Intent(this, StaffActivity.class);
                startActivity(intent11);
                break;
            case R.id.departset:
                Intent intent12 = new Intent(this, PartActivity.class);
                startActivity(intent12);
                break;
            case R.id.job:
                Intent intent13 = new Intent(this, JobActivity.class);
                startActivity(intent13);
                break;
            // The attendance and usercenter ids open the same activities as build1 and build4, so
            // several layout ids can share one target.
            case R.id.attendance:
                Intent intent14 = new Intent(this, AttendanceActivity.class);
                startActivity(intent14);
                break;
            case R.id.usercenter:
                Intent intent15 = new Intent(this, UserActivity.class);
                startActivity(intent15);
                break;
            // This opens SystemSetActivity without a request code, unlike onSet, so a logout
            // result from this path is not handled here.
            case R.id.systemset:
                Intent intent16 = new Intent(this, SystemSetActivity.class);
                startActivity(intent16);

                break;
            default:
                break;
        }
    }

    /**
     * Message 1, from the startup timer, hides sTv.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.i("Moyu", "进入handler--------------" + msg.what);
            switch (msg.what) {
                case 1:
                    findViewById(R.id.sTv).setVisibility(View.GONE);
                    break;
            }
        }
    };

    /**
     * Static, so one value is shared by every instance. Any code in the package that sets it to
     * true makes the next resume of this screen close it.
     */
    static boolean isExit = false;

    @Override
    protected void onResume() {
        super.onResume();

        if (isExit) {
            // The flag is cleared before finishing, so it closes the screen only once.
            isExit = false;
            finish();
        } else if (StaticString.user == null) {
            new AlertDialog.Builder(this)
                    .setTitle("提示信息")
                    .setMessage("登陆已过期,请重新登陆")
                    .setPositiveButton("确定",
                            new AlertDialog.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    MainActivity.this.startActivity(new Intent(
                                            MainActivity.this, LoginActivity.class));
                                }
                            })
                    .setNegativeButton("退出",
                            new AlertDialog.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    MainActivity.this.finish();
                                }
                            }).create().show();
        }

    }

}
