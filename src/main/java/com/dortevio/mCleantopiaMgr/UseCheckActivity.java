/*
 * Sets up a screen of three tabs, each hosting its own activity launched by an Intent, with image
 * indicators sized to the display. onCreate runs in a fixed order: window feature, layout, tab
 * host, then the tabs, then sizing. The indicator views can only be enabled and resized after
 * addTab has created them. A back button closes the screen, and tapping the main layout hides the
 * soft keyboard.
 */
package com.dortevio.mCleantopiaMgr;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TabHost;

public class UseCheckActivity extends TabActivity implements OnClickListener{
	Button btn_back;
	public TabHost tabhost;
	public TabHost.TabSpec spec;
	public Intent intent;
	LinearLayout mainLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before setContentView, because Android rejects window feature requests
		// once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.use_check_activity);
		
		getResources();
		
		tabhost = getTabHost();
		// With the divider removed, the image indicators sit edge to edge.
		tabhost.getTabWidget().setDividerDrawable(null);
		intent = null;
		
		btn_back = (Button)findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		
		// FIT_XY stretches each tab image to whatever height is set on its indicator further down.
		ImageView tabwidget01 = new ImageView(this);
		tabwidget01.setImageResource(R.drawable.use_check_tab);
		tabwidget01.setScaleType(ScaleType.FIT_XY);
		
		ImageView tabwidget02 = new ImageView(this);
		tabwidget02.setImageResource(R.drawable.payment_check_tab);
		tabwidget02.setScaleType(ScaleType.FIT_XY);
		
		ImageView tabwidget03 = new ImageView(this);
		tabwidget03.setImageResource(R.drawable.message_check_tab);
		tabwidget03.setScaleType(ScaleType.FIT_XY);
		
		intent = new Intent().setClass(this, UseCheckTabActivity.class);
		// Each tag string identifies one tab in the host, so the tags must differ.
		spec = tabhost.newTabSpec("usecheck").setIndicator(tabwidget01).setContent(intent);
		tabhost.addTab(spec);
		
		intent = new Intent().setClass(this, PaymentCheckTabActivity.class);
		spec = tabhost.newTabSpec("paymentcheck").setIndicator(tabwidget02).setContent(intent);
		tabhost.addTab(spec);
		
		intent = new Intent().setClass(this, MessageCheckTabActivity.class);
		spec = tabhost.newTabSpec("messagecheck").setIndicator(tabwidget03).setContent(intent);
		tabhost.addTab(spec);
		
		// Child indexes 0 to 2 follow the order in which the tabs were added above.
		tabhost.getTabWidget().getChildAt(0).setEnabled(true);
   		tabhost.getTabWidget().getChildAt(1).setEnabled(true);
   		tabhost.getTabWidget().getChildAt(2).setEnabled(true);
        tabhost.setCurrentTab(0);		
		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		int height = metrics.heightPixels;
		
		// Each indicator gets 15/200 (7.5%) of the screen height in pixels, truncated by integer
		// division; for example, 1920*15/200 = 144.
		tabhost.getTabWidget().getChildAt(0).getLayoutParams().height = height*15/200;
		tabhost.getTabWidget().getChildAt(1).getLayoutParams().height = height*15/200;
		tabhost.getTabWidget().getChildAt(2).getLayoutParams().height = height*15/200;	
		
		mainLayout = (LinearLayout)findViewById(R.id.mainLayout);
		// A tap anywhere on the background layout dismisses the keyboard for that window.
		mainLayout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mainLayout.getWindowToken(), 0);
			}
		});

	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	

	@Override
	public void onClick(View v) {
		// Only the back button id is handled here.
		switch(v.getId())
		{
		case R.id.btn_back:
			finish();
			break;
		}
	}
}
