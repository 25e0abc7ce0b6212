/*
 * Shows an about screen whose one filled-in view is a version label, set from getVersion when the
 * layout is created; getdata does nothing here.
 */
package com.melvozo.miaosi.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.melvozo.miaosi.R;

public class AboutActivity extends BaseActivity {
	private TextView version;

	@Override
	protected void onCreate() {
		notUseLoading();
		setTittleText("关于");
		setContentLayout(R.layout.about_fragment);
		findView();
	}



	private void findView() {
		version=(TextView) findViewById(R.id.version);
		version.setText(getVersion());
	}

	@Override
	protected void getdata() {
	
	}
	
	/**
	 * The package name is a fixed literal rather than read at runtime. On success the result is
	 * "V" plus that package's versionName; if the lookup throws, the string resource is returned
	 * as it stands, without the "V" prefix.
	 */
	public String getVersion() {  
	       String pName = "com.melvozo.miaosi";
	       String versionName = "";  
	        try {  
	            PackageInfo pinfo = getPackageManager().getPackageInfo(pName,  
	                    PackageManager.GET_CONFIGURATIONS);  
	            versionName = pinfo.versionName;  
	            versionName="V"+versionName;
	            
	        } catch (Exception e) {  
	            e.printStackTrace();  
	            versionName=getString(R.string.version_name);

	        }  
	        return versionName;  
	    }  
	
	
}
