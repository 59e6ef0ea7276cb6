/*
 * Posts the device's GPS latitude and longitude, tagged with source lat-long-gps, to the current
 * user's location endpoint through the inherited postData.
 */
package com.quavodor.school.modules.user.model.manager;

import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.application.model.manager.Manager;
import com.quavodor.school.application.model.parser.ApiParser;

import java.util.HashMap;
import java.util.Map;

public class LocationManager  extends Manager {

    public LocationManager(ApiParser apiParser, OnAPIResponseListener onAPIResponseListener) {
        super(apiParser, onAPIResponseListener);
    }

    public void sendLocation(String tag,String lat,String lng) {
        // Without a profile there is no user id for the URL, so nothing is sent and the listener
        // gets no response for this tag.
        if(QuavodorApplication.getInstance().getNewProfileData()!=null) {
            String url = "https://www.learning-portal.example/userapi/" + "users" + "/" + QuavodorApplication.getInstance().getNewProfileData().getUserId()
                + "/" + "location";
            Map<String, String> map = new HashMap<>();
            map.put("source", "lat-long-gps");
            map.put("latitude", lat);
            map.put("longitude", lng);
            postData(url, null, map, tag);
        }
    }
}
