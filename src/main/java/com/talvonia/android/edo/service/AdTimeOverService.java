/*
 * Builds a settlement record for the ad whose time has run out, from the stored credentials and
 * interaction counters, then resets those counters and the ad start time. The record is serialized
 * to JSON, RSA-encrypted and posted to the settle endpoint. A "0" reply posts "add_coins_success"
 * on EventBus. Being offline, a thrown AppException or any other reply saves the record through
 * the AdUsed DAO instead. The service calls stopSelf after either branch.
 */
package com.talvonia.android.edo.service;

import android.content.Intent;

import com.talvonia.android.edo.AppException;
import com.talvonia.android.edo.db.dao.DBDaoFactory;
import com.talvonia.android.edo.http.AppClient;
import com.talvonia.android.edo.model.AdUsed;
import com.talvonia.android.edo.model.User;
import com.talvonia.android.edo.util.DateUtil;
import com.talvonia.android.edo.util.NetworkUtils;
import com.talvonia.android.edo.util.RSAUtils;
import com.talvonia.android.edo.util.SharePreferenceUtil;

import de.greenrobot.event.EventBus;

import java.util.Date;

public class AdTimeOverService extends SingleIntentService {

    @Override
    protected void onHandleIntent(Intent intent, String tag) {
        // -2 is the fallback when the extra is absent, the same value CountTimeService treats as
        // no selected ad.
        int adid = intent.getIntExtra("ad_id", -2);
        SharePreferenceUtil util = SharePreferenceUtil.getInstance(this);
        AdUsed adUsed = new AdUsed();
        adUsed.setUid(util.getUserId());
        adUsed.setMobile(util.getMobile());
        adUsed.setPwd(util.getPwd());
        adUsed.setAdid(adid);
        // settime is the previously stored start time. It is replaced with the current time just
        // after the counters are cleared, so the next record's interval begins where this one
        // ends.
        adUsed.setSettime(util.getAdSetTime());
        adUsed.setEndtime(DateUtil.ParseDateToString(new Date(System.currentTimeMillis())));
        adUsed.setOpennum(util.getClickInfo());
        adUsed.setLocknum(util.getLockNum());
        adUsed.setSharenum(util.getClickShare());
        adUsed.setCallnum(util.getCallPhone());
        adUsed.setClknum(util.getClickUrl());
        // Counters are cleared before the upload; a reply other than "0" or a failed post keeps
        // the AdUsed record for SubmitCoinsService.
        util.clearClick();
        util.setAdSetTime(DateUtil.ParseDateToString(new Date(System.currentTimeMillis())));
        if (NetworkUtils.isConnected(this)) {
            String url = User.getSerUrl(this) + "/api/user/settle.ashx";
            try {
                // Public key in .NET RSAKeyValue XML form, parsed by decodePublicKeyFromXml.
                // SubmitCoinsService carries the same string, so both uploads use one key.
                String RsaPublicKey = "<RSAKeyValue><Modulus>s45g1xoTz8F2Ir0atah6WQK03UsD5xL/AU9" +
                        "zJrD6pjM8dUBCKqmXLZ4iGitB89pT2hwSeKKY7kV9cmfeYPPPFJzxvBCad0L3rG1+15zaEQeAA" +
                        "5wG1NPTqIJ9T9BV2IArUP+lCbdq00vJKu/couq2q5gMPn+IEuTM2Xk2hAv00dc=</Modulus>" +
                        "<Exponent>AQAB</Exponent></RSAKeyValue>";
                // The whole JSON text is encrypted in a single encryptData call before posting.
                final String encodeString = RSAUtils.encryptData(AdUsed.toJson(adUsed), RSAUtils
                        .decodePublicKeyFromXml(RsaPublicKey));

                String result = AppClient.postData(url, encodeString);
                // Writing the literal first means a null result counts as a failure rather than
                // throwing.
                if (!"0".equals(result)) {
                    DBDaoFactory.getAdUsedDao(this).save(adUsed);
                } else {
                    EventBus.getDefault().post("add_coins_success");
                }
            } catch (AppException e) {
                e.printStackTrace();
                // A failed upload is kept locally so SubmitCoinsService can resend it later.
                DBDaoFactory.getAdUsedDao(this).save(adUsed);
            } finally {
                stopSelf();
            }
        } else {
            DBDaoFactory.getAdUsedDao(this).save(adUsed);
            stopSelf();
        }

    }
}
