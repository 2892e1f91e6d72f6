/*
 * Synchronizes the ad wallpapers stored for the current mobile with the server. It posts the known
 * ad ids and network type, deletes the ids the reply lists under "ids", then downloads every image
 * in "list" into the image directory. Files already on disk are reused rather than downloaded.
 * Each wallpaper gets the phone, the local absolute path and flag -1, then the whole list is
 * saved, "load_ad_complete" is posted and the fetch time is recorded. Any exception is printed and
 * ends the run without saving.
 */
package com.talvonia.android.edo.service;

import android.content.Intent;

import com.talvonia.android.edo.db.dao.DBDaoFactory;
import com.talvonia.android.edo.db.dao.WallpaperDao;
import com.talvonia.android.edo.http.AppClient;
import com.talvonia.android.edo.model.User;
import com.talvonia.android.edo.model.Wallpaper;
import com.talvonia.android.edo.util.AndroidUtils;
import com.talvonia.android.edo.util.NetworkUtils;
import com.talvonia.android.edo.util.SharePreferenceUtil;
import com.talvonia.android.edo.util.StringUtils;
import com.talvonia.android.edo.util.io.FileUtils;
import com.talvonia.android.edo.util.io.IOUtils;
import com.squareup.okhttp.ResponseBody;

import de.greenrobot.event.EventBus;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class LoadAdsService extends SingleIntentService {

    @Override
    protected void onHandleIntent(Intent intent, String tag) {
        String mobile = User.getMobile(this);
        // Without a stored mobile, nothing is requested.
        if (!StringUtils.isEmpty(mobile)) {
            WallpaperDao wallpaperDao = DBDaoFactory.getWallpaperDao(this);
            String basicUrl = "https://ads.example/cpa/getads";
            HashMap<String, Object> params = new HashMap<>();
            params.put("mobile", mobile);
            params.put("pwd", User.getPwd(this));
            params.put("ids", wallpaperDao.getAdsIds(mobile));
            params.put("net", NetworkUtils.getNetworkType(this));
            try {
                String data = AppClient.post(basicUrl, params);
                if (StringUtils.isJson(data)) {
                    JSONObject obj = new JSONObject(data);
                    // getString throws JSONException if the key is missing. The outer catch then
                    // ends the run.
                    String removeIds = obj.getString("ids");
                    if (StringUtils.isNotEmpty(removeIds)) {
                        // "12,15" deletes ads 12 and 15. "12,,15" also passes an empty string to
                        // deleteAds.
                        String[] ids = removeIds.split(",");
                        for (String id : ids) {
                            wallpaperDao.deleteAds(mobile, id);
                        }
                    }
                    String array = obj.getString("list");
                    if (StringUtils.isJsonArray(array)) {
                        ArrayList<Wallpaper> list = Wallpaper.parseJsonArray(array);
                        if (!list.isEmpty()) {
                            ResponseBody body = null;
                            BufferedInputStream bis = null;
                            BufferedOutputStream bos = null;
                            File partial = null; // the file being written, deleted if that fails
                            try {
                                File dir = AndroidUtils.getImageDir();
                                // One 4 KB buffer is reused for every download.
                                byte buff[] = new byte[1024 * 4];
                                int count = 0;
                                for (Wallpaper wall : list) {
                                    // The local name comes only from the remote path, so two ads
                                    // with the same file name share one file.
                                    File file = new File(dir, FileUtils.getFileName(wall.getPath()));
                                    if (file.exists()) {
                                        wall.setPhone(mobile);
                                        wall.setPath(file.getAbsolutePath());
                                        wall.setFlag(-1);
                                        continue;
                                    }
                                    body = AppClient.downLoadFile(wall.getPath());
                                    // When the length is zero or negative, nothing is written. The
                                    // wallpaper keeps its remote path and flag but is still saved
                                    // with the rest of the list.
                                    if (body.contentLength() > 0) {
                                        bis = new BufferedInputStream(body.byteStream());
                                        // partial is assigned as the file is opened, so the
                                        // finally block knows which file to delete if copying
                                        // throws.
                                        bos = new BufferedOutputStream(new FileOutputStream(partial = file));
                                        while ((count = bis.read(buff)) != -1) {
                                            bos.write(buff, 0, count);
                                        }
                                        wall.setPhone(mobile);
                                        wall.setPath(file.getAbsolutePath());
                                        wall.setFlag(-1);
                                        bos.flush();
                                        // Clearing partial after the flush marks this file as
                                        // complete.
                                        partial = null;
                                    }
                                    // release this download before the next one reuses the variables
                                    IOUtils.closeQuietly(body);
                                    IOUtils.closeQuietly(bos);
                                    IOUtils.closeQuietly(bis);
                                }
                                // Reached only if every item was processed. An exception mid-loop
                                // skips the save, the event and the timestamp.
                                wallpaperDao.saveAds(list);
                                EventBus.getDefault().post("load_ad_complete");
                                SharePreferenceUtil.getInstance(this).setLastGetAdTime();
                            } finally {
                                // Closes the last stream if an exception interrupted the loop, and
                                // drops its unfinished file, which a later sync would take as done.
                                IOUtils.closeQuietly(body);
                                IOUtils.closeQuietly(bos);
                                IOUtils.closeQuietly(bis);
                                if (partial != null) {
                                    partial.delete();
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
