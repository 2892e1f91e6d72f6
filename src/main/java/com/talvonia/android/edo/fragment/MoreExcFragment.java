/*
 * Offers an entry button that opens TicketActivity, but only for a user with a stored mobile
 * number that User.isValidateMobile accepts.
 */
package com.talvonia.android.edo.fragment;

import android.os.Bundle;

import com.talvonia.android.edo.R;
import com.talvonia.android.edo.activity.TicketActivity_;
import com.talvonia.android.edo.model.User;
import com.talvonia.android.edo.ui.UIHelper;
import com.talvonia.android.edo.util.StringUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;

@EFragment(R.layout.fm_more_exc)
public class MoreExcFragment extends BaseFragment{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

    /**
     * The checks run in order: a missing mobile asks the user to register or log in, and an
     * unvalidated one asks them to bind a phone. Either case shows a toast and opens the drawer
     * instead of starting the activity.
     */
    @Click(R.id.ibtn_more_caipiao)
    void onCaiPiaoClick(){

        if(StringUtils.isEmpty(getMobile())){
            UIHelper.showToast(getActivity(), "请先注册或登录~");
            openDrawer();
            return;
        }
        if(!User.isValidateMobile(getActivity())){
            UIHelper.showToast(getActivity(), "为保证安全，请您先绑定手机~");
            openDrawer();
            return;
        }
        TicketActivity_.intent(this).start();
    }

	@AfterViews
	void initViews(){

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
