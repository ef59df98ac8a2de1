/*
 * Shows the current and new version names from Globals and sets the update button from
 * Globals.ver_type. The value 'N' disables the button and greys it, and any other value leaves it
 * enabled. A click opens a confirm dialog only when ver_type is 'S' or 'F'. Confirming sends the
 * user to the app's Play Store listing and closes the screen.
 */
package com.dortevio.mCleantopiaMgr;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class VersionActivity extends Activity implements OnClickListener {

	// Version view
	TextView tv_info1;
	TextView tv_info2;
	TextView tv_info3;
	TextView tv_info4;
	Button btn_update;
	Button btn_confirm;
	Button btn_back;

	@Override
	protected void onCreate(Bundle bun) {

		super.onCreate(bun);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_ver_check);

		tv_info1 = (TextView) findViewById(R.id.textView1);
		tv_info2 = (TextView) findViewById(R.id.textView2);
		tv_info3 = (TextView) findViewById(R.id.textView3);
		tv_info4 = (TextView) findViewById(R.id.textView4);

		btn_update = (Button) findViewById(R.id.button_version);

		// Only the second and fourth text views receive values; the first and third keep their
		// layout text.
		tv_info2.setText(Globals.VersionName(Globals.cur_ver));
		tv_info4.setText(Globals.VersionName(Globals.new_ver));

		btn_update.setOnClickListener(this);

		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		// The confirm and back buttons both just close the screen.
		btn_confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});

		// A value such as 'F' falls through to the final else and gets the same enabled black
		// state as 'S'.
		if (Globals.ver_type == 'S') {
			btn_update.setEnabled(true);
			btn_update.setText("업데이트");
			btn_update.setTextColor(Color.BLACK);
		}
		else if (Globals.ver_type == 'N') {
			btn_update.setEnabled(false);
			btn_update.setText("최신 버전입니다.");
			btn_update.setTextColor(Color.GRAY);
		} else {
			btn_update.setEnabled(true);
			btn_update.setText("업데이트");
			btn_update.setTextColor(Color.BLACK);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.button_version: // 업데이트 버튼 클릭
			// For any ver_type other than 'S' or 'F', the click shows no dialog, even when the
			// button is enabled.
			if (Globals.ver_type == 'S' || Globals.ver_type == 'F') {
				AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
				alertbox.setMessage("어플리케이션을 업데이트 하시겠습니까? \n 확인버튼 클릭시 Play 스토어로 이동합니다.");
				alertbox.setPositiveButton("확인",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The market scheme opens the Play Store app, where one is installed;
								// confirming also closes this screen.
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setData(Uri
										.parse("market://details?id=com.dortevio.mCleantopiaMgr"));
								try { startActivity(intent); } catch (ActivityNotFoundException e) { }
								finish();
							}
						});
				// Cancel only dismisses the dialog and leaves this screen open.
				alertbox.setNegativeButton("취소",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});
				alertbox.show();
			}
			break;
		}
	}
}
