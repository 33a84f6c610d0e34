/*
 * Walks a view tree recursively, multiplying each fixed width by the width factor, each fixed
 * height by the height factor and each text size by the smaller factor; calling it twice on the
 * same tree scales it twice.
 */
package com.welrinor.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

// 按屏幕大小(以320x480dp为设计尺寸)缩放表单中的控件
public class ChangeSizeUtil {
	public static void changeView(Context context, ViewGroup group) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// A 360 by 640 dp screen gives factors of 1.125 and about 1.333.
		scale(group, dm.widthPixels / dm.density / 320f, dm.heightPixels / dm.density / 480f);
	}

	/**
	 * Uses a given size in dp in place of the screen size.
	 */
	public static void changeViewSize(LinearLayout lay, int widthDp, int heightDp) {
		scale(lay, widthDp / 320f, heightDp / 480f);
	}

	private static void scale(ViewGroup group, float sw, float sh) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View v = group.getChildAt(i);
			ViewGroup.LayoutParams lp = v.getLayoutParams();
			if (lp != null) {
				// Only positive sizes are scaled; MATCH_PARENT and WRAP_CONTENT are negative
				// constants and stay unchanged.
				if (lp.width > 0)
					lp.width = (int) (lp.width * sw);
				if (lp.height > 0)
					lp.height = (int) (lp.height * sh);
				v.setLayoutParams(lp);
			}
			if (v instanceof TextView) {
				TextView tv = (TextView) v;
				// Text uses min(sw, sh), so with factors 1.125 and 1.333 a 14px size becomes
				// 15.75px; subclasses such as EditText and Button also count as text.
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv.getTextSize() * Math.min(sw, sh));
			} else if (v instanceof ViewGroup) {
				scale((ViewGroup) v, sw, sh);
			}
		}
	}
}
