/*
 * Shows the help images named in ImgNames.imageUrls from the assets one at a time; each tap
 * advances index, and the tap after the last image closes the screen.
 */
package com.welrinor.main;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.dornevel.ImgNames;

import java.io.InputStream;

/**
 * 使用帮助：依次显示帮助图片，点击看下一张，最后一张后退出
 */
public class HelpActivity extends Activity {
	ImageView iv;
	/**
	 * Index into ImgNames.imageUrls of the image being shown.
	 */
	int index = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		iv = new ImageView(this);
		iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		iv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				index++;
				if (index < ImgNames.imageUrls.length)
					show();
				else
					finish();
			}
		});
		setContentView(iv);
		show();
	}

	private void show() {
		try {
			InputStream is = getAssets().open(ImgNames.imageUrls[index]);
			iv.setImageBitmap(BitmapFactory.decodeStream(is));
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "帮助图片加载失败", Toast.LENGTH_SHORT).show();
		}
	}
}
