/*
 * Lets the signed-in user change their password. onEdit checks that both fields are filled and
 * that the old password matches the one held on StaticString.user, then shows a progress dialog
 * and starts a background thread that sends the new password through Web.editPassword to a fixed
 * staff endpoint. The thread reports back only through the handler: message 0 for the exact reply
 * 更新成功, and message 2 for any other reply or any exception. On the main thread, the handler closes
 * the dialog. On success it also blanks the saved login password and returns result code 5.
 */
package com.welrinor.main;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welrinor.util.ImageLoader;
import com.welrinor.util.MyProDialog;
import com.welrinor.util.R;
import com.welrinor.util.StaticString;
import com.welrinor.util.Web;

public class EditPsdActivity extends Activity {

    EditText oldet;
    EditText newet;
    ImageLoader imageLoader;
    MyProDialog proDialog;

    TextView tv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editpsd);

        proDialog = new MyProDialog(EditPsdActivity.this);

        oldet = (EditText) findViewById(R.id.oldpsd);
        newet = (EditText) findViewById(R.id.newpsd);
        imageLoader = new ImageLoader(EditPsdActivity.this);
    }

    public void onEdit(View v) {

        String oldstr = oldet.getText().toString();
        String newstr = newet.getText().toString();

        if (oldstr.equals("") || newstr.equals("")) {
            Toast.makeText(EditPsdActivity.this, "密码不可为空", Toast.LENGTH_LONG)
                    .show();
        } else {

            // The check is made against the in-memory user object, not the server, so
            // StaticString.user must be non-null here or this line throws.
            if (oldstr.equals(StaticString.user.getPasswd())) {

                proDialog.showDialog();

                // The request runs off the UI thread, so this runnable must not touch views and
                // hands its outcome to the handler instead.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // The new password is read again from newet when the thread runs,
                            // rather than reusing newstr. ID and user are appended to "" to pass
                            // them as strings.
                            String ssss = Web.editPassword(
                                    StaticString.user.getBeLong(),
                                    StaticString.user.getID() + "",
                                    StaticString.user.getUser() + "",
                                    newet.getText().toString(),
                                    "http://203.0.113.10:1118/" + getResources().getString(R.string.staff));
                            Log.i("Moyus", "ssss==" + ssss);
                            // Only this exact reply text counts as success. A null reply makes
                            // equals throw, and the catch then sends message 2, the same as a
                            // failure reply.
                            if (ssss.equals("更新成功")) {
                                handler.sendEmptyMessage(0);
                            } else {
                                handler.sendEmptyMessage(2);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(2);
                        }
                    }
                }).start();
            } else {
                Toast.makeText(EditPsdActivity.this, "旧密码输入有误,请重新输入",
                        Toast.LENGTH_LONG).show();
                // On a mismatch both fields are cleared, so the user has to retype both passwords.
                oldet.setText("");
                newet.setText("");
            }

        }

    }

    public void onExit(View v) {
        finish();
    }

    /**
     * Runs on the main thread and closes the progress dialog first for every message, so the
     * dialog never stays open after either outcome.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            proDialog.dimissDialog();
            switch (msg.what) {
                case 0:
                    Toast.makeText(EditPsdActivity.this, "密码修改成功", Toast.LENGTH_LONG)
                            .show();
                    Intent intent = new Intent(EditPsdActivity.this, SystemSetActivity.class);

                    // Blanks the password stored under "password" in the "loginsch" preferences
                    // file. commit writes it synchronously before the activity closes.
                    SharedPreferences preferences = getSharedPreferences(
                            "loginsch", MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("password", "");
                    editor.commit();
                    // Result code 5 goes to whichever activity started this one for a result.
                    // MainActivity uses the same code, coming from SystemSetActivity, to send the
                    // user to LoginActivity.
                    EditPsdActivity.this.setResult(5, intent);

                    EditPsdActivity.this.finish();
                    break;
                case 2:
                    Toast.makeText(EditPsdActivity.this, "操作失败", Toast.LENGTH_LONG)
                            .show();
                    break;
            }
        }
    };

}
