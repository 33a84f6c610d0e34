/*
 * A TextView that calls SetSpinner.setDate with itself and its context when tapped.
 */
package com.welrinor.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

// 点击选择日期的文本框
public class MyDateSpinner extends TextView {
	/**
	 * The AttributeSet constructor is what lets this view be declared in layout XML.
	 */
	public MyDateSpinner(final Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SetSpinner.setDate(MyDateSpinner.this, context);
			}
		});
	}

	public void setText(Context context, String date) {
		setText(date);
	}
}
