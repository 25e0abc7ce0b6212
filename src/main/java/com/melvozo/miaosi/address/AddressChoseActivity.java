/*
 * Lets the user pick a province, city and district on three linked wheels, then posts the choice
 * as a MyAddress on the default EventBus and closes. onCreate relies on provinces already having
 * been loaded from the assets JSON by getdata. Every lookup indexes the map's key order by a
 * wheel's current position, so the map must keep insertion order. Changing the province reloads
 * cities and districts, and changing the city reloads districts.
 */
package com.melvozo.miaosi.address;

import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvozo.miaosi.R;
import com.melvozo.miaosi.activity.BaseActivity;
import com.melvozo.miaosi.address.viewadpter.ArrayWheelAdapter;
import com.melvozo.miaosi.address.widget.OnWheelChangedListener;
import com.melvozo.miaosi.address.widget.WheelView;
import com.melvozo.miaosi.eventbean.MyAddress;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * 选择省市区：三个滚轮，数据来自 assets/regions.json；确定后发出MyAddress并关闭。
 */
public class AddressChoseActivity extends BaseActivity implements OnWheelChangedListener {
	private WheelView wv_province, wv_city, wv_area;
	/**
	 * 省名→(市名→区名)
	 */
	private Map<String, Map<String, List<String>>> provinces;

	@Override
	protected void getdata() {
		try {
			// Read as UTF-8 so Chinese region names decode the same way whatever the platform
			// default is.
			InputStreamReader reader = new InputStreamReader(getAssets().open("regions.json"), "UTF-8");
			// Asking Gson for the concrete LinkedHashMap type keeps the JSON order, which the
			// wheel positions index into.
			provinces = new Gson().fromJson(reader, new TypeToken<LinkedHashMap<String, LinkedHashMap<String, List<String>>>>() {
			}.getType());
			reader.close();
		} catch (IOException e) {
			// A missing or unreadable asset throws an unchecked exception instead of leaving
			// provinces null.
			throw new IllegalStateException("regions.json", e);
		}
	}

	@Override
	protected void onCreate() {
		notUseLoading();
		setTittleText("选择地区");
		setContentLayout(R.layout.address_chose_activity);
		wv_province = (WheelView) findViewById(R.id.wv_province);
		wv_city = (WheelView) findViewById(R.id.wv_city);
		wv_area = (WheelView) findViewById(R.id.wv_area);
		// Setting an adapter puts a wheel on index 0 without notifying listeners, so updateCities
		// is called by hand to fill the city and district wheels.
		wv_province.setViewAdapter(new ArrayWheelAdapter(this, names(provinces.keySet())));
		updateCities();
		wv_province.addChangingListener(this);
		wv_city.addChangingListener(this);
		findViewById(R.id.btn_confirm_address_chose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The three names are read from the wheels' positions at the moment of the tap.
				EventBus.getDefault().post(new MyAddress(province(), city(), areas().get(wv_area.getCurrentItem())));
				finish();
			}
		});
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (wheel == wv_province) {
			updateCities();
		} else if (wheel == wv_city) {
			updateAreas();
		}
	}

	/**
	 * 换了省：重新装入它的市，回到第一个市，并装入该市的区
	 */
	private void updateCities() {
		// setViewAdapter moves the city wheel to index 0 silently, so updateAreas has to be called
		// here rather than through onChanged.
		wv_city.setViewAdapter(new ArrayWheelAdapter(this, names(cities().keySet())));
		updateAreas();
	}

	/**
	 * 换了市：重新装入它的区，回到第一个区
	 */
	private void updateAreas() {
		wv_area.setViewAdapter(new ArrayWheelAdapter(this, names(areas())));
	}

	/**
	 * Copies the keys into a list on each call so they can be indexed by position. Example: with
	 * keys [A, B, C] and the wheel on 1, this returns B.
	 */
	private String province() {
		return new ArrayList<String>(provinces.keySet()).get(wv_province.getCurrentItem());
	}

	private Map<String, List<String>> cities() {
		return provinces.get(province());
	}

	private String city() {
		return new ArrayList<String>(cities().keySet()).get(wv_city.getCurrentItem());
	}

	private List<String> areas() {
		return cities().get(city());
	}

	/**
	 * Keeps the collection's iteration order, which is the same key order that province() and
	 * city() index into.
	 */
	private static String[] names(Collection<String> regions) {
		return regions.toArray(new String[regions.size()]);
	}
}
