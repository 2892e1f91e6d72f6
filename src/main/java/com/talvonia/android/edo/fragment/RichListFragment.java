/*
 * Loads the user's ranking, shows their position, distance to first place and beat text, and fills
 * a list through RichListAdapter. loadData and reload both submit a new RichListLoader with the
 * shared dataCallback and this fragment as tag. showRank parses the JSON into a RankDetail and
 * switches between the list and the empty state. Tapping the empty-state container retries the
 * same request. onDestroyView cancels both the background tasks under the rich-list id and any
 * request tagged with this fragment.
 */
package com.talvonia.android.edo.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talvonia.android.edo.R;
import com.talvonia.android.edo.activity.InComeDetailActivity;
import com.talvonia.android.edo.model.RankDetail;
import com.talvonia.android.edo.request.RequestManager;
import com.talvonia.android.edo.request.ResultCallback;
import com.talvonia.android.edo.ui.adapter.RichListAdapter;
import com.talvonia.android.edo.util.CollectionUtils;

import java.util.concurrent.Callable;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.api.BackgroundExecutor;

@EFragment(R.layout.fm_rich_list)
public class RichListFragment extends BaseFragment {

    private static final String TAG = RichListFragment.class.getSimpleName();

    @ViewById(R.id.tv_my_ranking)
    TextView myRanking;

    @ViewById
    View noDataContainer;

    @ViewById
    ImageView noDataView;

    @ViewById(R.id.progressContainer)
    View progressContainer;

    @ViewById(R.id.tv_beat_other)
    TextView beatOther;

    @ViewById(R.id.tv_to_first)
    TextView toFirst;

    @ViewById(R.id.rich_list)
    ListView richList;

    /**
     * Replaced by a new adapter on each load that has entries.
     */
    private RichListAdapter adapter;

    public static RichListFragment newInstance() {
        return new RichListFragment_();
    }

    @AfterViews
    void loadData() {
        RequestManager.getInstance().execute(createLoader(), dataCallback, this);
    }

    final ResultCallback<String> dataCallback = new RichListCallback(this);

    /**
     * A null RankDetail leaves every header field as it was, while a parsed detail with an empty
     * list still fills the header before showing the empty state.
     */
    private void showRank(String data) {
        final RankDetail detail = RankDetail.parseJson(data);
        if (detail == null) {
            showEmptyState();
        } else {
            myRanking.setText(String.valueOf(detail.getNo()));
            toFirst.setText(String.valueOf(detail.getRange()));
            beatOther.setText(detail.getBeat());
            if (CollectionUtils.isEmpty(detail.getLists())) {
                showEmptyState();
            } else {
                // Hides the empty state that an earlier failed load may have left visible.
                noDataContainer.setVisibility(View.GONE);
                // The user's number is passed along with the rows, so the adapter gets both.
                adapter = new RichListAdapter(getActivity(), detail.getLists(), detail.getNo());
                richList.setAdapter(adapter);
            }
        }
    }

    /**
     * Reads the host's detail key and token, as the income screen does; both throw once detached.
     */
    final String getCurrentRankKey() {
        return ((InComeDetailActivity) getActivity()).getDetailKey();
    }

    final String getRankToken() {
        return ((InComeDetailActivity) getActivity()).getDetailToken();
    }

    private Callable<String> createLoader() {
        return new RichListLoader(this, TAG);
    }

    /**
     * Only shows the container and sets the error image; the list and header keep whatever they
     * already show.
     */
    private void showEmptyState() {
        noDataContainer.setVisibility(View.VISIBLE);
        noDataView.setImageResource(R.drawable.icon_load_error);
    }

    /**
     * Same request as loadData with the same callback and tag, so onDestroyView cancels retries
     * too.
     */
    @Click(R.id.noDataContainer)
    void reload() {
        RequestManager.getInstance().execute(createLoader(), dataCallback, this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The true argument also interrupts a task already running under the "rich_list_data_init"
        // id, not just queued ones.
        BackgroundExecutor.cancelAll("rich_list_data_init", true);
        RequestManager.getInstance().cancel(this);
    }
}
