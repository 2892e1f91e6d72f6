/*
 * Lets the user pick a weather city. Provinces and their cities load from the local database on a
 * background thread, then the expandable list is built on the UI thread. Text typed in the search
 * box filters the adapter. Tapping a city saves its name and code to preferences, returns
 * RESULT_OK and closes the screen.
 */
package com.talvonia.android.edo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.talvonia.android.edo.R;
import com.talvonia.android.edo.db.DBManager;
import com.talvonia.android.edo.ui.adapter.CityListAdapter;
import com.talvonia.android.edo.ui.widget.MyEditText;
import com.talvonia.android.edo.util.SharePreferenceUtil;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.api.BackgroundExecutor;

@EActivity(R.layout.act_weather_city)
public class WeatherCityActivity extends SwipeBackBaseActivity {
	@ViewById(R.id.et_city)
	MyEditText etCity;
	@ViewById(R.id.province_list)
	ExpandableListView provinceList;
	private String[] groups;
	private String[][] childs;
	/**
	 * Stays open after loading, because the click listener still needs it for the code lookup, and
	 * it is closed in onDestroy.
	 */
	private DBManager dbManager;
	CityListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setActionBar(R.string.sel_city);
	}

	@AfterViews
	void initViews() {
		provinceList.setGroupIndicator(null);
		loadCityData();
	}

	/**
	 * The executor id lets onDestroy cancel this load if the screen closes first.
	 */
	@Background(id = "load_city_data")
	void loadCityData() {
		dbManager = new DBManager(this);
		dbManager.openDatabase();
		groups = dbManager.getAllProvinces();
		// Only the first element of the returned list is used as the child rows, in the same order
		// as groups.
		childs = dbManager.getAllCityAndCode(groups).get(0);
		initData();
	}

	@UiThread
	void initData() {
		adapter = new CityListAdapter(this, provinceList, groups, childs);
		provinceList.setAdapter(adapter);
		provinceList.setOnChildClickListener(onChildClickListener);
	}

	@AfterTextChange(R.id.et_city)
	void afterTextChange() {
		CharSequence filterContent = etCity.getText();
		// The adapter is null until loading finishes. Text typed before then is not filtered until
		// the text changes again.
		if (adapter != null) {
			adapter.getFilter().filter(filterContent);
		}
	}

	private final ExpandableListView.OnChildClickListener onChildClickListener = new ExpandableListView.OnChildClickListener() {

		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
			// Reads through the adapter, so positions in a filtered list map to the city actually
			// shown.
			String cityName = (String) adapter.getChild(groupPosition, childPosition);
			SharePreferenceUtil.getInstance(WeatherCityActivity.this).setCityName(cityName);
			SharePreferenceUtil.getInstance(WeatherCityActivity.this).setCityCode(dbManager.getCityCodeByName(cityName));
			setResult(RESULT_OK);
			scrollToFinishActivity();
			return false;
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The pending load is cancelled with interruption allowed. The database is closed only if
		// the load got far enough to create it.
		BackgroundExecutor.cancelAll("load_city_data", true);
		if (dbManager != null) {
			dbManager.closeDatabase();
		}
	}

}
