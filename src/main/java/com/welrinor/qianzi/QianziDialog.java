/*
 * Shows a signature pad in a dialog and saves the signed area as a PNG. showDialog first resets
 * the static WriteView and ImgActivity fields, which persist across screens, then builds the pad
 * on a white blank bitmap. On confirm, save crops WriteView.mBitmap to the bounds in
 * WriteView.cutNum, writes the file and posts it to the handler. The clear button calls undo on
 * the pad, and cancel only dismisses the dialog.
 */
package com.welrinor.qianzi;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dornevel.ImgActivity;
import com.dornevel.WriteView;

import java.io.File;
import java.io.FileOutputStream;

// 签字板对话框，确定后保存签名图片并发送 what 6, obj 位图, data "path" 文件路径
public class QianziDialog {
	Context context;
	Handler handler;
	String folder;// 保存的文件夹，空串时为 SD卡/签名
	String name;// 保存的文件名(不含扩展名)，空串时以当前时间命名
	Dialog dialog;
	WriteView writeView;

	public QianziDialog(Context context, Handler handler, String folder, String name) {
		this.context = context;
		this.handler = handler;
		this.folder = folder;
		this.name = name;
	}

	public void showDialog() {
		// The pad is 90% of the screen width at a 2:1 ratio; a 1080-pixel-wide screen gives a 972
		// by 486 canvas.
		int w = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.9);
		WriteView.WindowWigth = w;
		WriteView.WindowHeigth = w / 2;
		WriteView.mBitmap = null;
		// save reads cutNum as left, right, top, bottom; zeroing it makes save refuse until the
		// bounds are widened.
		WriteView.cutNum = new float[] { 0, 0, 0, 0 };
		ImgActivity.X = 0;// WriteView 按 ImgActivity 的滚动偏移取点，签字板不滚动
		ImgActivity.Y = 0;
		Bitmap blank = Bitmap.createBitmap(w, w / 2, Bitmap.Config.ARGB_8888);
		blank.eraseColor(Color.WHITE);
		writeView = new WriteView(context, blank);
		LinearLayout lay = new LinearLayout(context);
		lay.setOrientation(LinearLayout.VERTICAL);
		lay.addView(writeView, new LinearLayout.LayoutParams(w, w / 2));
		LinearLayout btns = new LinearLayout(context);
		String[] texts = { "确定", "清除", "取消" };
		for (int i = 0; i < texts.length; i++) {
			// Copy the loop index into a final local so each listener knows which button it
			// belongs to.
			final int index = i;
			Button btn = new Button(context);
			btn.setText(texts[i]);
			btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (index == 0)
						save();
					else if (index == 1)
						writeView.undo();
					else
						dismissDialog();
				}
			});
			btns.addView(btn, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		lay.addView(btns);
		dialog = new Dialog(context);
		dialog.setTitle("请签字");
		dialog.setContentView(lay);
		dialog.show();
	}

	public void dismissDialog() {
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
	}

	// 裁剪签名区域，保存为PNG后通知调用者
	private void save() {
		float[] cut = WriteView.cutNum;
		// Crop size comes from the bounds; left 10, right 210, top 5, bottom 85 gives a 200 by 80
		// crop, and zero or negative means nothing was drawn.
		int cw = (int) (cut[1] - cut[0]);
		int ch = (int) (cut[3] - cut[2]);
		if (cw <= 0 || ch <= 0) {
			Toast.makeText(context, "请先签字", Toast.LENGTH_SHORT).show();
			return;
		}
		// Crop from the static WriteView.mBitmap, starting at the bounds' top-left corner.
		Bitmap bm = Bitmap.createBitmap(WriteView.mBitmap, (int) cut[0], (int) cut[2], cw, ch);
		File dir = folder.equals("") ? new File(Environment.getExternalStorageDirectory(), "签名") : new File(folder);
		dir.mkdirs();
		File file = new File(dir, (name.equals("") ? String.valueOf(System.currentTimeMillis()) : name) + ".png");
		try {
			FileOutputStream fos = new FileOutputStream(file);
			bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "签名保存失败", Toast.LENGTH_SHORT).show();
			// Return before posting so the caller is notified only about files that were saved.
			return;
		}
		Message msg = handler.obtainMessage(6, bm);
		Bundle data = new Bundle();
		data.putString("path", file.getAbsolutePath());
		msg.setData(data);
		handler.sendMessage(msg);
	}
}
