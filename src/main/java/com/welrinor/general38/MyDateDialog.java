/*
 * Shows year and month pickers seeded from the bound TextView's text, or the current month when
 * the text is not in the Y年M月 form. On confirm it writes the choice back to the TextView and posts
 * it to the handler.
 */
package com.welrinor.general38;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;

// 选择年月的对话框，确定后发送 what 12, arg1 年, arg2 月(1-12)
public class MyDateDialog {
	Context context;
	TextView tv;
	Handler handler;

	public MyDateDialog(Context context, TextView tv, String userId, Handler handler) {
		this.context = context;
		this.tv = tv;
		this.handler = handler;
	}

	public void myDateDialogShow() {
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH) + 1;
		String str = tv.getText().toString();
		// For text in the Y年M月 form, the year is the text before 年 and the month is the text
		// between 年 and the final 月.
		if (str.contains("年") && str.endsWith("月")) {
			year = Integer.parseInt(str.substring(0, str.indexOf("年")));
			month = Integer.parseInt(str.substring(str.indexOf("年") + 1, str.length() - 1));
		}
		final NumberPicker yearPicker = new NumberPicker(context);
		// Years run from 2000 to the current year.
		yearPicker.setMinValue(2000);
		yearPicker.setMaxValue(cal.get(Calendar.YEAR));
		yearPicker.setValue(year);
		final NumberPicker monthPicker = new NumberPicker(context);
		monthPicker.setMinValue(1);
		monthPicker.setMaxValue(12);
		monthPicker.setValue(month);
		LinearLayout lay = new LinearLayout(context);
		// Width 0 with weight 1 splits the row equally between the two pickers.
		lay.addView(yearPicker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		lay.addView(monthPicker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		new AlertDialog.Builder(context).setTitle("选择月份").setView(lay)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						int y = yearPicker.getValue();
						int m = monthPicker.getValue();
						// Write back in the form the parser above reads, so reopening the dialog
						// starts at this choice.
						tv.setText(y + "年" + m + "月");
						handler.sendMessage(handler.obtainMessage(12, y, m));
					}
				}).setNegativeButton("取消", null).create().show();
	}
}
