/*
 * Shows one layout, named by the "view_res_id" intent extra, as a small guide window that closes
 * when tapped. If "is_miui" is true, the window is moved to the top and a tap anywhere on the view
 * closes it. Otherwise only the btn_guide_confirm button in that layout closes it. A missing or
 * non-positive id leaves the window with no content.
 */
package com.talvonia.android.edo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.talvonia.android.edo.R;

public class GuideWindowActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean isMiui = getIntent().getBooleanExtra("is_miui", false);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // This changes the window's own attributes object, which is then passed as the layout
        // params in setContentView.
        if (isMiui) params.gravity = Gravity.TOP;

        int resId = getIntent().getIntExtra("view_res_id", 0);
        if (resId > 0) {
            View v = View.inflate(this, resId, null);
            setContentView(v, params);
            if(isMiui) {
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

            }
            else {
                // In this branch the layout must contain btn_guide_confirm, because findViewById's
                // result is used without a check.
                v.findViewById(R.id.btn_guide_confirm).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }
        }
    }
}
