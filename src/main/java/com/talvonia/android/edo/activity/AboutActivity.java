/*
 * About screen whose rows each open a contact channel: dialing the service number, opening the
 * website or social profile page in an in-app web screen, or showing a dialog that copies the
 * official messaging account id to the clipboard.
 */
package com.talvonia.android.edo.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.ClipboardManager;

import com.talvonia.android.edo.R;
import com.talvonia.android.edo.ui.UIHelper;
import com.talvonia.android.edo.util.SysIntentUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.act_about)
public class AboutActivity extends SwipeBackBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBar(R.string.setting_about_us);
    }

    @AfterViews
    void initViews() {

    }

    @Click(R.id.rl_call_server)
    void onClickGovCall() {
        // The number comes from a string resource, not from code.
        SysIntentUtil.goPhone(this, getString(R.string.gov_call_number));
    }

    @Click(R.id.rl_web_server)
    void onClickGovWeb() {
        Intent i = new Intent(this, CommonWebActivity.class);
        // The target address is handed to CommonWebActivity in the "common_url" extra.
        i.putExtra("common_url","http://company.example");
        startActivity(i);
    }

    @Click(R.id.rl_wechat_server)
    void onClickGovWechat() {
        // The dialog is built on the first click and kept in the field, so later clicks show the
        // same instance.
        if (alertDialog == null) {
            alertDialog = new AlertDialog.Builder(this).setTitle("官方微信").setMessage("example_wechat01").setPositiveButton("复制账号", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Uses the older android.text ClipboardManager, whose setText stores the
                    // account id as plain text.
                    ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    cm.setText("example_wechat01");
                    UIHelper.showToast(AboutActivity.this, "已复制到剪贴板~");
                }
            }).create();
        }
        alertDialog.show();
    }

    @Click(R.id.rl_weibo_server)
    void onClickGovWeibo() {
        Intent i = new Intent(this, CommonWebActivity.class);
        i.putExtra("common_url","http://weibo.cn/example_account");
        startActivity(i);
    }

    private AlertDialog alertDialog;

}
