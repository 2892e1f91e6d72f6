/*
 * Loads the current user's income breakdown once the views are bound, writes each figure into its
 * TextView, and opens a per-category web log when a row is tapped. loadData gives a Callable from
 * createLoader to the shared RequestManager, along with dataCallback and this fragment as tag.
 * showDetail turns the returned JSON into an InComeDetail and fills eight text fields, so it needs
 * every view bound first. Each row handler builds an address from the host's uid and passes it to
 * InComeDetailWeb under the "income_detail_url" extra.
 */
package com.talvonia.android.edo.fragment;

import android.content.Intent;
import android.widget.TextView;

import com.talvonia.android.edo.R;
import com.talvonia.android.edo.activity.InComeDetailActivity;
import com.talvonia.android.edo.activity.InComeDetailWeb;
import com.talvonia.android.edo.model.InComeDetail;
import com.talvonia.android.edo.request.RequestManager;
import com.talvonia.android.edo.request.ResultCallback;

import java.util.concurrent.Callable;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;

/**
 * Shows the income breakdown for the current user. The hosting activity must be an
 * InComeDetailActivity, because the key, token and uid are read by casting getActivity() to it.
 */
@EFragment(R.layout.fm_income_detail)
public class IncomeFragment extends BaseFragment {

    /**
     * Simple class name, passed to the loader together with this fragment.
     */
    private static final String TAG = IncomeFragment.class.getSimpleName();

    @ViewById(R.id.tv_yesterday_gain)
    TextView yesterdayGain;

    @ViewById(R.id.tv_total_gain)
    TextView totalGain;

    @ViewById(R.id.tv_wallpaper_gain)
    TextView wallpaperGain;

    @ViewById(R.id.tv_task_gain)
    TextView taskGain;

    @ViewById(R.id.tv_discover_gain)
    TextView discoverGain;

    @ViewById(R.id.tv_app_signin)
    TextView appSignin;

    @ViewById(R.id.tv_other_gain)
    TextView otherGain;

    @ViewById(R.id.tv_expenditure)
    TextView expenditure;

    /**
     * Used as a format string, with each category amount as its argument; IncomeFragment_ fills it
     * from resources in onCreate.
     */
    @StringRes(R.string.money_unit)
    String moneyUnit;

    /**
     * Returns the IncomeFragment_ subclass, because only that subclass binds views, sets moneyUnit
     * and wires the row clicks; a plain IncomeFragment would leave those fields null.
     */
    public static IncomeFragment newInstance() {
        return new IncomeFragment_();
    }

    /**
     * Runs once the generated subclass has bound the views. This fragment is passed as the cancel
     * tag, so onDestroyView can drop the request.
     */
    @AfterViews
    void loadData() {
        RequestManager.getInstance().execute(createLoader(), dataCallback, this);
    }

    /**
     * Created once per fragment instance at field initialisation, so every load reuses the same
     * callback object.
     */
    final ResultCallback<String> dataCallback = new IncomeDetailCallback(this);

    /**
     * Yesterday and total appear as bare numbers through String.valueOf, while the six category
     * amounts go through moneyUnit; for example, with a format of "%s coins" and getTask()
     * returning 12, taskGain reads "12 coins".
     */
    private void showDetail(String data) {
        final InComeDetail detail = InComeDetail.parseJson(data);
        yesterdayGain.setText(String.valueOf(detail.getYesterday()));
        totalGain.setText(String.valueOf(detail.getTotal()));
        wallpaperGain.setText(String.format(moneyUnit, detail.getWallpaper()));
        taskGain.setText(String.format(moneyUnit, detail.getTask()));
        // The discover row shows the share amount and the app-signin row shows the app amount, so
        // the view names and getter names do not match.
        discoverGain.setText(String.format(moneyUnit, detail.getShare()));
        appSignin.setText(String.format(moneyUnit, detail.getApp()));
        otherGain.setText(String.format(moneyUnit, detail.getOther()));
        // Expenditure shows the exchange amount.
        expenditure.setText(String.format(moneyUnit, detail.getExchange()));
    }

    /**
     * Builds a new IncomeDetailLoader from this fragment and TAG on each call.
     */
    private Callable<String> createLoader() {
        return new IncomeDetailLoader(this, TAG);
    }

    /**
     * The row handlers below differ only in the path that the uid is appended to; each one opens
     * InComeDetailWeb with the full address under the same extra key.
     */
    @Click(R.id.layout_wallpaper_income)
    void openAdLogDetail() {
        Intent intent = new Intent(getActivity(), InComeDetailWeb.class);
        intent.putExtra("income_detail_url", "http://wv.v5.service.example/adlog/detail?uid=" + getUid());
        startActivity(intent);
    }

    @Click(R.id.layout_task_income)
    void openTaskLogDetail() {
        Intent intent = new Intent(getActivity(), InComeDetailWeb.class);
        intent.putExtra("income_detail_url", "http://wv.v5.service.example/tasklog/tasklog?uid=" + getUid());
        startActivity(intent);
    }

    @Click(R.id.layout_discover_income)
    void openShareLogDetail() {
        Intent intent = new Intent(getActivity(), InComeDetailWeb.class);
        intent.putExtra("income_detail_url", "http://wv.v5.service.example/blogshow/sharelogindex?uid=" + getUid());
        startActivity(intent);
    }

    @Click(R.id.layout_app_income)
    void openCpaCoinsLog() {
        Intent intent = new Intent(getActivity(), InComeDetailWeb.class);
        intent.putExtra("income_detail_url", "http://wv.v5.service.example/cpa/usercpacoinslog?uid=" + getUid());
        startActivity(intent);
    }

    @Click(R.id.layout_other_income)
    void openBribesLog() {
        Intent intent = new Intent(getActivity(), InComeDetailWeb.class);
        intent.putExtra("income_detail_url", "http://wv.v5.service.example/adlog/bribes?uid=" + getUid());
        startActivity(intent);
    }

    @Click(R.id.layout_expenditure)
    void openExchangeLog() {
        Intent intent = new Intent(getActivity(), InComeDetailWeb.class);
        intent.putExtra("income_detail_url", "http://wv.v5.service.example/change/exmoneylog?uid=" + getUid());
        startActivity(intent);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelled at view teardown because the request was started in loadData after views were
        // bound, and each new view lifetime starts its own request.
        RequestManager.getInstance().cancel(this);
    }

    /**
     * Package-private so same-package classes can read the detail key and token; all three getters
     * throw NullPointerException once the fragment is detached, because getActivity() then returns
     * null.
     */
    final String getCurrentDetailKey() {
        return ((InComeDetailActivity) getActivity()).getDetailKey();
    }

    final String getDetailToken() {
        return ((InComeDetailActivity) getActivity()).getDetailToken();
    }

    /**
     * Used only by the row click handlers to build the log address.
     */
    private String getUid() {
        return ((InComeDetailActivity) getActivity()).getUid();
    }
}
