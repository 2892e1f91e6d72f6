/*
 * Forwards the statistics string from the "count_data" extra to the "ser_url" extra plus
 * "/api/ads/adstat.ashx". An AppException is only printed, with no retry or local copy.
 */
package com.talvonia.android.edo.service;

import android.content.Intent;

import com.talvonia.android.edo.AppException;
import com.talvonia.android.edo.http.AppClient;

public class ClickCountService extends MultiIntentService {

    @Override
    protected void onHandleIntent(Intent intent, String tag) {
        String countData = intent.getStringExtra("count_data");
        String serUrl = intent.getStringExtra("ser_url");
        String url = serUrl + "/api/ads/adstat.ashx";
        try {
            AppClient.post(url, countData);
        } catch (AppException e) {
            e.printStackTrace();
        }
    }
}
