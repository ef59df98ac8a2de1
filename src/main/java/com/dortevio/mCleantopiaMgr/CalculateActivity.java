/*
 * Shows a screen with two tabs, each running its own activity: MonthCalculateTabActivity opens
 * first and CalculateCheckTabActivity comes second. onCreate builds image-only tab indicators,
 * adds both tabs and sizes their height from the screen height. The back button closes the screen,
 * and tapping the main layout hides the soft keyboard.
 */
package com.dortevio.mCleantopiaMgr;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;

public class CalculateActivity extends TabActivity implements View.OnClickListener {

	Button btn_back;
	LinearLayout mainLayout;

	public TabHost.TabSpec spec;
	public Intent intent;
	public TabHost tabhost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView, because Android throws if a window feature is
		// requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.calculate_activity);
		getResources();
		tabhost = getTabHost();
		// A null divider removes the separator lines between the tab indicators.
		tabhost.getTabWidget().setDividerDrawable(null);

		intent = null;

		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);

		// Each tab indicator is just an ImageView showing its drawable, stretched with FIT_XY to
		// fill the tab.
		ImageView tabwidget01 = new ImageView(this);
		tabwidget01.setImageResource(R.drawable.month_calculate_tab);
		tabwidget01.setScaleType(ImageView.ScaleType.FIT_XY);
		ImageView tabwidget02 = new ImageView(this);
		tabwidget02.setImageResource(R.drawable.calculate_check_tab);
		tabwidget02.setScaleType(ImageView.ScaleType.FIT_XY);

		// The intent variable is reused for the second tab. setContent keeps the Intent object
		// passed to it, so reassigning the variable afterwards does not change the first tab.
		intent = new Intent().setClass(this, MonthCalculateTabActivity.class);
		spec = tabhost.newTabSpec("monthcalculate")
				.setIndicator(tabwidget01).setContent(intent);
		tabhost.addTab(spec);

		intent = new Intent().setClass(this, CalculateCheckTabActivity.class);
		spec = tabhost.newTabSpec("calculatecheck")
				.setIndicator(tabwidget02).setContent(intent);
		tabhost.addTab(spec);

		tabhost.getTabWidget().getChildAt(0).setEnabled(true);
		tabhost.getTabWidget().getChildAt(1).setEnabled(true);
		tabhost.setCurrentTab(0);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenHeight = dm.heightPixels;

		// Each tab indicator is 7.5% of the screen height; for example, 1920 * 15 / 200 = 144 px.
		// The multiplication happens first, so integer truncation only applies at the end.
		tabhost.getTabWidget().getChildAt(0).getLayoutParams().height = screenHeight * 15 / 200;
		tabhost.getTabWidget().getChildAt(1).getLayoutParams().height = screenHeight * 15 / 200;

		mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
		mainLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the main layout's window token to hide the soft keyboard whenever the empty
				// area is tapped.
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mainLayout.getWindowToken(), 0);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		// Only the back button is registered with this listener, so every other view id is
		// ignored.
		if (v.getId() == R.id.btn_back) {
			finish();
		}
	}
}
