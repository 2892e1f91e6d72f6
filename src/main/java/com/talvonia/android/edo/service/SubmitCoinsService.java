/*
 * Resends every settlement record stored for the current uid as one RSA-encrypted JSON array to
 * the settle endpoint. It uses the same key string as AdTimeOverService, and calls stopSelf in a
 * finally block once the attempt ends. An AppException is printed and leaves the records in place.
 */
package com.talvonia.android.edo.service;

import android.content.Intent;

import com.talvonia.android.edo.AppException;
import com.talvonia.android.edo.db.dao.AdUsedDao;
import com.talvonia.android.edo.db.dao.DBDaoFactory;
import com.talvonia.android.edo.http.AppClient;
import com.talvonia.android.edo.model.AdUsed;
import com.talvonia.android.edo.model.User;
import com.talvonia.android.edo.util.RSAUtils;

import java.util.List;

public class SubmitCoinsService extends SingleIntentService {

    @Override
    protected void onHandleIntent(Intent intent, String tag) {
        AdUsedDao dao = DBDaoFactory.getAdUsedDao(this);
        List<AdUsed> list = dao.findByUid(User.getUid(this));
        String url = User.getSerUrl(this) + "/api/user/settle.ashx";
        try {
            String RsaPublicKey = "<RSAKeyValue><Modulus>s45g1xoTz8F2Ir0atah6WQK03UsD5xL/AU9" +
                    "zJrD6pjM8dUBCKqmXLZ4iGitB89pT2hwSeKKY7kV9cmfeYPPPFJzxvBCad0L3rG1+15zaEQeAA" +
                    "5wG1NPTqIJ9T9BV2IArUP+lCbdq00vJKu/couq2q5gMPn+IEuTM2Xk2hAv00dc=</Modulus>" +
                    "<Exponent>AQAB</Exponent></RSAKeyValue>";
            // The whole list goes in one request. An empty list is still encrypted and posted.
            final String encodeString = RSAUtils.encryptData(AdUsed.toJsonArray(list), RSAUtils
                    .decodePublicKeyFromXml(RsaPublicKey));
            String result = AppClient.postData(url, encodeString);
            // Records are deleted only when some were read and the server answers "0"; otherwise
            // they stay for the next attempt.
            if ("0".equals(result) && !list.isEmpty()) {
                dao.deleteAll();
            }
        } catch (AppException e) {
            e.printStackTrace();
        } finally {
            stopSelf();
        }
    }
}
