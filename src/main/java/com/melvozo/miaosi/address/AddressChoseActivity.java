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
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * 选择省市区：三个滚轮，数据来自 assets/regions.json；确定后发出MyAddress并关闭。
 */
public class AddressChoseActivity extends BaseActivity implements OnWheelChangedListener {
	private WheelView wv_province, wv_city, wv_area;
	private List<Region> provinces;

	/**
	 * 一个地区和它的下级地区（省→市→区）
	 */
	static class Region {
		String name;
		List<Region> sub;
	}

	@Override
	protected void getdata() {
		try {
			InputStreamReader reader = new InputStreamReader(getAssets().open("regions.json"), "UTF-8");
			provinces = new Gson().fromJson(reader, new TypeToken<List<Region>>() {
			}.getType());
			reader.close();
		} catch (IOException e) {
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
		wv_province.setViewAdapter(new ArrayWheelAdapter(this, names(provinces)));
		updateCities();
		wv_province.addChangingListener(this);
		wv_city.addChangingListener(this);
		findViewById(R.id.btn_confirm_address_chose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new MyAddress(province().name, city().name,
						city().sub.get(wv_area.getCurrentItem()).name));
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
		wv_city.setViewAdapter(new ArrayWheelAdapter(this, names(province().sub)));
		updateAreas();
	}

	/**
	 * 换了市：重新装入它的区，回到第一个区
	 */
	private void updateAreas() {
		wv_area.setViewAdapter(new ArrayWheelAdapter(this, names(city().sub)));
	}

	private Region province() {
		return provinces.get(wv_province.getCurrentItem());
	}

	private Region city() {
		return province().sub.get(wv_city.getCurrentItem());
	}

	private static String[] names(List<Region> regions) {
		String[] names = new String[regions.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = regions.get(i).name;
		}
		return names;
	}
}
