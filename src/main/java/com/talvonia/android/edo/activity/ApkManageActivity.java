/*
 * Lists the APK files found in the directory AndroidUtils.getDownloadDir returns, lets the user mark
 * them one at a time or all at once, and deletes the marked files. initViews calls initLoader with id 1
 * and this activity as the LoaderCallbacks, and onCreateLoader answers with ApkListLoader, which
 * builds the list off the main thread. onLoadFinished hands that list to the adapter. Each
 * ApkModel's mchoose flag is the selection state that clicks flip and deletion reads. The files
 * are deleted in the background under the id delete_apk; notifyDeleted then drops their rows on
 * the UI thread and reports RESULT_OK.
 */
package com.talvonia.android.edo.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.talvonia.android.edo.R;
import com.talvonia.android.edo.model.ApkModel;
import com.talvonia.android.edo.ui.adapter.ApkListAdapter;
import com.talvonia.android.edo.util.AndroidUtils;
import com.talvonia.android.edo.util.ListUtils;
import com.talvonia.android.edo.util.TagUtil;
import com.talvonia.android.edo.util.io.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.api.BackgroundExecutor;

@EActivity(R.layout.act_apk_manage)
public class ApkManageActivity extends SwipeBackBaseActivity implements
        LoaderCallbacks<List<ApkModel>> {

    @ViewById(R.id.lv_apk_manage)
    ListView listView;

    @ViewById(R.id.iv_sel_all_apk)
    ImageView selectAllIcon;

    @ViewById(R.id.layout_sel_all_apk)
    View selectAllLayout;

    /**
     * Created in initViews and null before then; it owns the ApkModel list that every click
     * handler and the deletion read and change.
     */
    private ApkListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBar(R.string.app_manage);
    }

    @AfterViews
    void initViews() {
        adapter = new ApkListAdapter(ApkManageActivity.this);
        listView.setAdapter(adapter);
        // Passes loader id 1, no arguments, and this activity as the callbacks that receive
        // onCreateLoader and onLoadFinished.
        getSupportLoaderManager().initLoader(1, null, this);
    }

    @Override
    public Loader<List<ApkModel>> onCreateLoader(int id, Bundle args) {
        // The select-all row is disabled while the list loads, so it cannot walk an empty or stale
        // list; onLoadFinished turns it back on.
        selectAllLayout.setEnabled(false);
        return new ApkListLoader(ApkManageActivity.this);
    }

    @Override
    public void onLoadFinished(Loader<List<ApkModel>> loader,
            List<ApkModel> data) {
        adapter.setData(data);
        selectAllLayout.setEnabled(true);
    }

    @Override
    public void onLoaderReset(Loader<List<ApkModel>> loader) {

    }

    @ItemClick(R.id.lv_apk_manage)
    void onApkItemClick(int position) {
        ApkModel model = adapter.getApk(position);
        // Flips only this row's flag; the select-all icon and its tag keep their state.
        if (model.isMchoose()) {
            model.setMchoose(false);
        } else {
            model.setMchoose(true);
        }
        adapter.notifyDataSetChanged();
    }

    @Click(R.id.layout_sel_all_apk)
    void onSelectAllClick() {
        // The icon's tag holds the select-all state. When it reads true, every row is unmarked and
        // the tag set false. Otherwise every row is marked and the tag set true. Repeated taps
        // therefore alternate.
        if (TagUtil.isTrue(selectAllIcon.getTag())) {
            for (ApkModel model : adapter.getData()) {
                model.setMchoose(false);
            }
            adapter.notifyDataSetChanged();

            selectAllIcon
                    .setImageResource(R.drawable.apptheme_btn_check_off_holo_light);
            selectAllIcon.setTag(false);
        } else {
            for (ApkModel model : adapter.getData()) {
                model.setMchoose(true);
            }
            adapter.notifyDataSetChanged();

            selectAllIcon
                    .setImageResource(R.drawable.apptheme_btn_check_on_holo_light);
            selectAllIcon.setTag(true);
        }
    }

    @Click(R.id.tv_delete_apk)
    void onDeleteClick() {
        deleteSelectedApks();
    }

    /**
     * Runs off the main thread under id delete_apk, the same id onDestroy cancels; the subclass
     * override is what submits it to BackgroundExecutor.
     */
    @Background(id = "delete_apk")
    void deleteSelectedApks() {
        // Only the files are deleted here; the list the ListView shows is changed on the UI
        // thread, in notifyDeleted, which the subclass posts to the main thread; this walks a copy,
        // which that removal does not disturb.
        for (ApkModel model : new ArrayList<>(adapter.getData())) {
            if (model.isMchoose()) {
                FileUtils.deleteFile(model.getPath());
            }
        }
        notifyDeleted();
    }

    @UiThread
    void notifyDeleted() {
        // With [A marked, B, C marked], the list ends as [B].
        Iterator<ApkModel> iter = adapter.getData().iterator();
        while (iter.hasNext()) {
            if (iter.next().isMchoose()) {
                iter.remove();
            }
        }
        adapter.notifyDataSetChanged();
        // Tells whatever started this screen for a result that the deletion finished.
        setResult(RESULT_OK);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a deletion that is still queued or running; true allows the running one to be
        // interrupted.
        BackgroundExecutor.cancelAll("delete_apk", true);
    }

    /**
     * Static, so the loader holds no implicit reference to the activity.
     */
    private static class ApkListLoader extends
            AsyncTaskLoader<List<ApkModel>> {
        /**
         * The last list that passed through setData; onStartLoading checks it to decide whether to call forceLoad.
         */
        private List<ApkModel> data;

        public ApkListLoader(Context context) {
            super(context);
        }

        /**
         * A stored empty list counts the same as nothing delivered, so an APK directory with no
         * files is scanned again each time onStartLoading runs.
         */
        @Override
        protected void onStartLoading() {
            super.onStartLoading();

            // load only while nothing has been delivered yet
            if (ListUtils.isEmpty(data)) {
                forceLoad();
            }
        }

        @Override
        protected void onForceLoad() {
            super.onForceLoad();
        }

        @Override
        public List<ApkModel> loadInBackground() {
            // Returns exactly what loadApkList builds.
            return loadApkList();
        }

        public List<ApkModel> loadApkList() {
            File file = AndroidUtils.getDownloadDir();
            // With no APK directory, this branch yields an empty list rather than null.
            if (file == null) {
                return new ArrayList<ApkModel>();
            }
            return ApkModel.getApkFileInfo(
                    getContext(),
                    FileUtils.listFiles(file.getAbsolutePath()));
        }

        @Override
        public void deliverResult(List<ApkModel> data) {
            setData(data);
        }

        /**
         * Passes the list to super.deliverResult first and only then caches it in data, which onStartLoading consults.
         */
        public void setData(List<ApkModel> data) {
            super.deliverResult(data);
            this.data = data;
        }

        @Override
        protected void onStopLoading() {
            super.onStopLoading();
        }

        @Override
        protected void onReset() {
            super.onReset();
        }

        @Override
        public void onCanceled(List<ApkModel> data) {
            publishResult(data);
        }

        public void publishResult(List<ApkModel> data) {
            super.onCanceled(data);
        }
    }
}
