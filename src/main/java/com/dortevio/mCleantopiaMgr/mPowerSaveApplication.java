package com.dortevio.mCleantopiaMgr;

import android.app.Application;

import org.altbeacon.beacon.powersave.BackgroundPowerSaver;

public class mPowerSaveApplication extends Application {
	private BackgroundPowerSaver m_powerSaver;
	
	@Override
	  public void onCreate() {
	    // Creating the saver is enough; it lowers beacon scanning while the app is in the
	    // background.
	    super.onCreate();
	    // Enable the Power Saver in your Application class
	    m_powerSaver = new BackgroundPowerSaver(this);
	  }
}
