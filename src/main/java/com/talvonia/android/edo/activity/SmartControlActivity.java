/*
 * Holds a single switch that mirrors and writes the smart-flow preference, and marks the result OK
 * on each change so the caller can refresh its label. The preference wrapper is fetched in
 * onCreate, before setupViews reads it.
 */
package com.talvonia.android.edo.activity;

import android.os.Bundle;
import android.widget.CompoundButton;

import com.talvonia.android.edo.R;
import com.talvonia.android.edo.util.SharePreferenceUtil;
import com.talvonia.android.edo.ui.widget.switchbutton.SwitchButton;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 智能管理
 */
@EActivity(R.layout.act_smart_control)
public class SmartControlActivity extends SwipeBackBaseActivity {

	@ViewById(R.id.control_flow_check)
	SwitchButton controlFlowCheck;

	SharePreferenceUtil settings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setActionBar(R.string.control_flow);

		settings = SharePreferenceUtil.getInstance(this);
	}

	@AfterViews
	void setupViews() {

		// The stored value is restored before the listener attaches, so loading it does not call
		// setResult.
		controlFlowCheck.setChecked(settings.isSmartFlowEnabled());
		controlFlowCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				settings.setSmartFlowEnabled(isChecked);
				// Set on every change; toggling twice still returns RESULT_OK, with the last value
				// already saved.
				setResult(RESULT_OK);
			}
		});

	}

}
