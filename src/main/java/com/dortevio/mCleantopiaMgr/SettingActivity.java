/*
 * Builds the settings screen from XML and routes clicks on three preferences to the
 * management-settings, version and help screens. The version entry's title shows the current
 * version name, and its summary reflects Globals.ver_type.
 */
package com.dortevio.mCleantopiaMgr;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

public class SettingActivity extends PreferenceActivity implements 
OnPreferenceClickListener {
	private SharedPreferences mPref;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPref = PreferenceManager.getDefaultSharedPreferences(this);

		addPreferencesFromResource(R.xml.mlaundrymgr_setting);
		
			
	
		Preference m_useMngSetting = findPreference("useMngSetting");		
		Preference m_useVer = findPreference("useVer");
		Preference m_useHelp = findPreference("useHelp");
		
		m_useMngSetting.setOnPreferenceClickListener(this);		
		m_useVer.setOnPreferenceClickListener(this);
		m_useHelp.setOnPreferenceClickListener(this);
		
		
		//버전정보
		String  cur_ver_title = "버전정보" + "  "+ Globals.VersionName(Globals.cur_ver);
		m_useVer.setTitle(cur_ver_title);	
		// 'S' means an update is available and 'N' means this is the latest version; any other
		// value keeps the summary from the XML.
		if(Globals.ver_type == 'S')						
			m_useVer.setSummary("업데이트 내용이 있습니다.");
		else if(Globals.ver_type == 'N')
			m_useVer.setSummary("현재 최신 버전입니다.");
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		if(preference.getKey().equals("useMngSetting"))
		{	
			Intent mIntentMngSettingActivity = new Intent(getBaseContext(), MngSettingActivity.class);
			startActivity(mIntentMngSettingActivity);			
		}
		// This if has no else before it, but the keys differ, so each click matches at most one
		// branch.
		if(preference.getKey().equals("useVer"))
		{	
			Intent mIntentVersionActivity = new Intent(getBaseContext(), VersionActivity.class);
			startActivity(mIntentVersionActivity);
			// Only the version screen closes the settings screen behind it.
			finish();
		}
		else if(preference.getKey().equals("useHelp"))
		{	
			Intent mIntentHelpActivity = new Intent(getBaseContext(), HelpActivity.class);
			startActivity(mIntentHelpActivity);
		}
		// Returning false leaves the click unconsumed, so the default preference handling still
		// runs.
		return false;
		
	}
	
	

}
