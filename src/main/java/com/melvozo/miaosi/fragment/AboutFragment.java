/*
 * Shows the app's version in a fragment. onCreateView inflates the layout, finds the version text
 * view and fills it from getVersion. getVersion asks the package manager for this package's
 * versionName and puts "V" in front of it.
 */
package com.melvozo.miaosi.fragment;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvozo.miaosi.R;

public class AboutFragment extends Fragment {
	private View view;
	private TextView version;

	/**
	 * 获取当前客户端版本信息
	 */
	public String getVersion() {
		String versionName = "";
		// A versionName of "1.2" becomes "V1.2". On any exception the version_name string resource
		// is used as it is, without the "V" added here.
		try {
			PackageManager manager = getActivity().getPackageManager();
			PackageInfo info = manager.getPackageInfo("com.melvozo.miaosi", PackageManager.GET_CONFIGURATIONS);
			versionName = "V" + info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			versionName = getString(R.string.version_name);
		}

		return versionName;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.about_fragment,container, false);
		version = (TextView) view.findViewById(R.id.version);
		version.setText(getVersion());
		return view;
	}
}
