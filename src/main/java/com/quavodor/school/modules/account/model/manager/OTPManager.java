package com.quavodor.school.modules.account.model.manager;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.application.model.manager.Manager;
import com.quavodor.school.application.model.parser.ApiParser;
import com.quavodor.school.utils.CommonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Requests a one-time password by SMS for a mobile number and checks the code the user received.
 * Replies are parsed by OTPParser.
 */
public class OTPManager extends Manager {

    public OTPManager(ApiParser mParser, OnAPIResponseListener mListener) {
        super(mParser, mListener);
    }

    public OTPManager() {
        super();
    }

    public OTPManager(Dao dao) {
        super(dao);
    }

    /**
     * The server sends the code by SMS to mobileNumber for the logged-in user.
     */
    public void sendOtp(String tag, String mobileNumber) {
        String url = "https://www.learning-portal.example/userapi/users?op_code=send_otp";

        Map<String, String> params = new HashMap<>();
        params.put("userId", "" + QuavodorApplication.getInstance().getLoggedInUserId());
        params.put("mobile", mobileNumber);
        postData(url, null, params, tag);
    }

    /**
     * On success the server marks the mobile number of userId as verified.
     */
    public void verifyOtp(String tag, String userId, String otp, String mobileNumber, Context context) {
        String url = "https://www.learning-portal.example/userapi/users/" + userId + "?op_code=verify_otp";

        Map<String, String> params = new HashMap<>();
        params.put("otp", otp);
        params.put("mobile", mobileNumber);
        params.put("deviceId", CommonUtils.getUniqueDeviceId(context));
        postData(url, null, params, tag);
    }
}
