/*
 * Static helpers for form widgets. Two bind a string array to a Spinner through an ArrayAdapter,
 * differing only in the app layout used for the closed spinner. Two open a DatePickerDialog preset
 * to today and write the picked date back into the given text view.
 */
package com.welrinor.util;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Calendar;

public class SetSpinner {
	public static void setSpinnerAdpter(Spinner sp,String str[],Context context ){
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.textview1, str);
        // Dropdown rows use the platform's stock layout, while the closed spinner uses the app's
        // textview1 layout.
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp.setAdapter(adapter);
	}
	public static void setSpinnerAdpterCenter(Spinner sp,String str[],Context context ){
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.textview, str);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp.setAdapter(adapter);
	}
	public static void setDate(final TextView tv,Context context){
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		int y = c.get(Calendar.YEAR);
		int m = c.get(Calendar.MONTH);
		int d = c.get(Calendar.DAY_OF_MONTH);
		new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener(){

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
				// monthOfYear is zero-based, hence the +1; parts are not zero-padded, so month
				// index 0 and day 5 render as year-1-5.
				tv.setText(year+"-"+(monthOfYear+1)+"-"+dayOfMonth);
			}}, y, m, d).show();
	}
	public static void setDate(final EditText tv,Context context){
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		int y = c.get(Calendar.YEAR);
		int m = c.get(Calendar.MONTH);
		int d = c.get(Calendar.DAY_OF_MONTH);
		new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener(){

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
				// Same zero-based month correction and unpadded year-month-day format as the
				// TextView variant.
				tv.setText(year+"-"+(monthOfYear+1)+"-"+dayOfMonth);
			}}, y, m, d).show();
	}
}
