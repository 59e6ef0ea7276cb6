/*
 * Builds request URLs and form parameter maps for user profile, school lookup, friend, tutoring,
 * product activation and feedback endpoints, then passes each to the inherited getData, postData
 * or uploadFiles call along with a caller-chosen request tag. Responses go to the parser and
 * listener given to the two-argument constructor, or to those installed through initWebService as
 * in syncLiveClassControl. The listener's callbacks receive that tag back, which is how one
 * listener tells apart the many requests this class can issue. Several write requests read the
 * current user id from ProfileUtils or from the application's NewProfileData at call time, so they
 * act on whichever profile those return then. A separate group of methods stores, reads and clears
 * OnlineTutionData rows through the application's database helper without any network call.
 */
package com.quavodor.school.modules.user.model.manager;

import android.content.Context;
import android.net.Uri;

import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.constants.CommonConstants;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.application.model.manager.Manager;
import com.quavodor.school.application.model.parser.ApiParser;
import com.quavodor.school.common.MLog;
import com.quavodor.school.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.school.modules.mnOffline.utils.OfflineUtils;
import com.quavodor.school.modules.user.model.data.OnlineTutionData;
import com.quavodor.school.modules.user.model.data.UpdateProfileData;
import com.quavodor.school.modules.user.model.parser.UserParser;
import com.quavodor.school.modules.user.util.ProfileUtils;

import java.io.File;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Declares no instance fields of its own, so each request method builds a fresh URL and parameter
 * map, and one instance can send many requests in a row.
 */
public class UserManager extends Manager {
    /**
     * Public so other code can reach the same endpoint; getLiveClassControl requests exactly this
     * URL.
     */
    public static final String API_LIVE_CLASS_CONTROLE = "https://www.learning-portal.example/etutorapi/v1/class_status";
    private static final String TAG = "UserManager";

    /**
     * Leaves the parser and listener to whatever Manager's no-argument constructor sets;
     * syncLiveClassControl shows how to supply them afterwards with initWebService.
     */
    public UserManager() {
    }

    public UserManager(ApiParser apiPerser, OnAPIResponseListener apiResponseListener) {
        super(apiPerser, apiResponseListener);
    }

    /**
     * Unlike the other user lookups in this class, the path carries no user id.
     */
    public void meRequest(String requestTag) {
        String url = "https://www.learning-portal.example/userapi/users/me";
        MLog.e(TAG, "meRquestl" + url);
        getData(url, null, requestTag);
    }

    /**
     * The offset pages through results in steps of the fixed limit of 100, so offset 0 asks for
     * the first 100 entries and offset 200 asks for the third block.
     */
    public void getActivities(String requestTag, String uid, int offset) {
        String stringUrl = "http://www.learning-portal.example/corephp/uf/activity.json?uid=" + uid + "&client=desktop&limit=100&offset=" + offset + "&time=1442480000904";
        getData(stringUrl, null, requestTag);
    }

    /**
     * Only the form map is posted, and its bracketed key nests the color under profile_settings;
     * for example, a color name of "blue" posts profile_settings[profile_color]=blue.
     */
    public void updateThemeSelected(String requestTag, int userId, String profile_color_name) {
        String url = "https://www.learning-portal.example/userapi/users/" + userId + "?type=profile_settings";
        String jsonString = "{\"profile_settings\":{\"profile_color\":" + "\""+profile_color_name+"\"" + "}}";
        Map<String, String> listMap = new HashMap<String,String>();
        listMap.put("profile_settings[profile_color]", profile_color_name);
        postData(url, null, listMap, requestTag);

    }
    public void getQuestionDetails(int quesId, String requestTag){
        String url = "https://www.learning-portal.example/mnapi/json/ncert_question/" +quesId;
        getData(url, null, requestTag);
    }

    public void getThemeColorsList(String requestTag) {
        String url = "https://www.learning-portal.example/userapi/profilecolors";
        getData(url, null, requestTag);
    }

    public void getCountriesList(String requestTag) {
        getData(CommonConstants.API_USER_COUNTRIES_INFO, null, requestTag);
    }

    /**
     * The country id goes into the query string, so states are always fetched for one country at a
     * time.
     */
    public void getStatesList(String requestTag,int countryID) {
        String url = CommonConstants.API_USER_STATES_INFO+"?country_id=" +countryID;
        getData(url, null, requestTag);
    }

    // Cities are looked up by state for India and by country elsewhere
    public void getCitiesList(String requestTag,int id,String countryName ) {
        // countryName is compared with equals on itself, so a null name throws, and the match is
        // case-sensitive: "india" falls through to the country-id branch.
        String url = "";
        if(countryName.equals("India")) {
            url = CommonConstants.API_USER_CITIES_INFO + "?state_id=" + id ;
        }else{
            url = CommonConstants.API_USER_CITIES_INFO + "?country_id=" + id ;
        }
        getData(url, null, requestTag);
    }


 /**
  * The country code is joined with "&", so API_USER_SCHOOL_INFO must already end in a query
  * string; only schoolName is URI-encoded, e.g. "Green Valley" becomes Green%20Valley.
  */
 public void getUserSchool(String requestTag, String schoolName ,String countryCode) {
        String url = "";
        url = CommonConstants.API_USER_SCHOOL_INFO + "&country_id=" + countryCode;
        String requestUrl= url + "&query=" + Uri.encode(schoolName) + "&mode=2&offset=0&limit=500&certified=1";
        getData(requestUrl, null, requestTag);
    }

    /**
     * The coordinates are appended through string concatenation, so 28.61 becomes lat=28.61, and a
     * null Double becomes the text "null" in the URL.
     */
    public void getNearBySchoolSearchResults(String requestTag, Double lat, Double lng ) {
        String url = "";
        url = "https://www.learning-portal.example/schoolapi/schools?op_code=search_nearby_schools&lat=" + lat ;
        String requestUrl= url + "&long=" + lng + "&mode=2&offset=0&limit=500&certified=1";
        getData(requestUrl, null, requestTag);
    }

    /**
     * This String overload queries the Google Maps geocoding API instead; details is appended as
     * given, without the encoding that getUserSchool applies to its query.
     */
    public void getNearBySchoolSearchResults(String requestTag,String details ) {
        String url = "";
        url = "https://maps.googleapis.com/maps/api/geocode/json?address=" + details ;
        getData(url, null, requestTag);
    }


    /**
     * All five fields are posted as strings under fixed keys, with the ids kept as the caller's
     * text rather than parsed to numbers.
     */
    public void addSchoolManually(String requestTag, String name, String address,String countryId,String stateId,String cityId) {
        String url = "https://www.learning-portal.example/schoolapi/schools/";

        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("name", name);
        paramsMap.put("address", address);
        paramsMap.put("countryId", countryId);
        paramsMap.put("stateId", stateId);
        paramsMap.put("cityId", cityId);
        postData(url, null, paramsMap,requestTag);
    }

    public void getUserActivities(String requestTag, String userId ) {
        String url = "";
        url = "https://www.learning-portal.example/corephp/uf/activity.json/" +userId + "/1416893190370" ;
        getData(url, null, requestTag);
    }

    /**
     * The pin takes the path segment where the other user lookups put a user id.
     */
    public void getDetailsFromPin(String requestTag,String Pin ) {
        String url = "https://www.learning-portal.example/userapi/users/" + Pin + "/location?source_id=8&version=2" ;
        getData(url, null, requestTag);
    }
    


    /**
     * The sections wanted are sent as one comma-separated list after the type prefix constant, so
     * a section is added or dropped by editing that list.
     */
    public void getUserProfileData(String requestTag, String userId) {
        String url = "https://www.learning-portal.example/userapi/users/" + userId + CommonConstants.API_USER_PROFILE_INFO_APPEND_TYPE +
                "profile,school,rewards,friend_count,academic,parent,profile_settings,subscription";

        getData(url, null, requestTag);
    }

    /**
     * Each array element becomes an indexed form field, e.g. [12, 34] posts user_id[0]=12 and
     * user_id[1]=34; toString lets numbers and strings both work.
     */
    public void getUserDetailsBulk(String requestTag, JSONArray userList) {
        String url = "https://www.learning-portal.example/userapi/users/search?type=basic,mutual_friend_count,is_friend,friend_count";
        Map<String, String> paramsMap = new HashMap<String, String>();
        try {
            for (int i = 0; i < userList.length(); i++) {
                Object friend = userList.get(i);
                paramsMap.put("user_id["+i+"]",friend.toString());
            }
        } catch (Exception e){
        }
        postData(url, null, paramsMap,requestTag);
    }


    public void getRewardsAndBadges(String requestTag, String userId) {
        String url = "https://www.learning-portal.example/userapi/users/" + userId + "?type=rewards";
        getData(url, null, requestTag);
    }


    /**
     * Targets the current user's record, whose id is read from ProfileUtils when the call is made,
     * and posts one field.
     */
    public void UpadateProfile(String requestTag, String key, String value) {
        String URL = "https://www.learning-portal.example/userapi/users/" + ProfileUtils.getUserId();
        Map<String,String> params = new HashMap<String, String>();
        params.put(key, value);
        postData(URL, null, params, requestTag);
    }

    /**
     * Four key/value pairs go into one HashMap, so if two keys are equal, only the later value is
     * sent.
     */
    public void UpadateProfile(String requestTag, String key1, String value1,String key2, String value2,String key3, String value3,String key4, String value4) {
        String URL = "https://www.learning-portal.example/userapi/users/" + ProfileUtils.getUserId();
        Map<String,String> params = new HashMap<String, String>();
        params.put(key1, value1);
        params.put(key2, value2);
        params.put(key3, value3);
        params.put(key4, value4);
        postData(URL, null, params, requestTag);
    }


    public void getUserRelation(String requestTag, String userId, String friendId) {
        String url = "https://www.learning-portal.example/userapi/users/" + userId + "/friends/" + friendId;
        getData(url, null, requestTag);
    }

/**
 * The invite is expressed entirely by the URL path and op_code, so no form parameters are passed.
 */
public void inviteAll(String requestTag, String frndId) {
        String url = "https://www.learning-portal.example/userapi/users/" + ProfileUtils.getUserId() +  "/friends/" +frndId + "?op_code=invite";
        postData(url, null, null, requestTag);
    }

/**
 * userList is sent whole as the single receivers field; String.valueOf returns the string itself,
 * or the text "null" for a null reference.
 */
public void inviteAllFrndTk(String requestTag, String userList ) {
        String url = "https://www.learning-portal.example/userapi/users/" + ProfileUtils.getUserId() + "/friends/?op_code=invite";
    
         Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("receivers", String.valueOf(userList));
        postData(url, null, paramsMap, requestTag);
    }

/**
 * The old, new and confirmation values are posted under separate keys, and this method does not
 * compare new and confirmed itself.
 */
public void changePassword(String requestTag, String oldPass, String newPassword, String confirmPass) {
        try {
        	String url = "https://www.learning-portal.example/userapi/users/" + ProfileUtils.getUserId() + "?op_code=change_password";
            Map<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("old", oldPass);
            paramsMap.put("new", newPassword);
            paramsMap.put("confirmed", confirmPass);
            postData(url, null, paramsMap, requestTag);
        } catch (Exception e) {
        }
    }

    /**
     * The type list is assembled from constants: the profile section, then the mutual friend count
     * and is-friend tags, comma-separated after the type prefix.
     */
    public void makeFindFRndsFRomSocialMediaCall(String requestTag, String emails) {
        String url = CommonConstants.API_FIND_FRNDS_FROM_SOCIAL_MEDIA +
                CommonConstants.API_USER_PROFILE_INFO_APPEND_TYPE +
                "profile,"+
                CommonConstants.API_MUTUAL_FRNDS_COUNT_FRND_TAG+","+
                CommonConstants.API_IS_FRND_TAG;
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("receivers", String.valueOf(emails));
        postData(url, null, paramsMap,requestTag);
    }

     /**
      * id fills the curriculum filter and id2 fills the grade filter, matching the filter names in
      * the query string.
      */
     public void getOnlineTutionStatus(String requestTag,int id, int id2) {
		String url = "https://www.learning-portal.example/etutorapi/v1/courses/" +"?filter[curriculum_id]="+id+"&filter[grade_id]="+id2;
		 getData(url, null, requestTag);
	}
     
     public void getLiveClassControl(String requestTag) {
         String url = API_LIVE_CLASS_CONTROLE;
         getData(url, null, requestTag);
     }

     // Requests the live class status with a listener that ignores every result
     public void syncLiveClassControl() {
         // The parser and listener are installed before the request is made so that its response
         // is parsed with UserParser.
         initWebService(new UserParser(), new OnAPIResponseListener() {
             @Override
             public void onAPIParsingException(JSONException e, String requestTag) {
             }

             @Override
             public void onAPIResponse(AppData appData, String requestTag) {
             }

             @Override
             public void onInternalServerError(String message, String requestTag) {
             }
         });
         // Uses a fixed tag, since the listener above does not look at tags.
         getLiveClassControl("GET_LIVE_CLASS_CONTROL");
     }

	 public void getOnlineTutionPaidCheck(String requestTag,int id, int id2) {
        // id and id2 fill the two path segments, and the current time in milliseconds is appended
        // so each call produces a different URL.
        String url = "https://www.learning-portal.example/jee/isStudentPaidForEtutorClass/" +id+"/"+id2 + "?ubd=isStudentPaidForEtutorClassR?"+ System.currentTimeMillis();
		 getData(url, null, requestTag);
	 }

	/**
	 * All rows are written inside one callBatchTasks call; createOrUpdate inserts a row or updates
	 * the stored one with the same id. An empty list writes nothing, and a failure is printed
	 * rather than passed on.
	 */
	public void persistOnlineTutionClass(final List<OnlineTutionData> onlineTutionDataList) {
        try {
            QuavodorApplication.getInstance()
                    .getHelper()
                    .getOnlineTutiondao()
                    .callBatchTasks(new Callable<OnlineTutionData>() {
                        @Override
                        public OnlineTutionData call() throws Exception {
                            // The list is captured by the anonymous Callable, which is why the
                            // parameter is declared final.
                            for (OnlineTutionData onlineTutionData : onlineTutionDataList) {
                                QuavodorApplication.getInstance().getHelper().getOnlineTutiondao().createOrUpdate(onlineTutionData);
                            }
                            // The batch result is never used, so the Callable returns null.
                            return null;
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

	}

	public void clearTutionClass(){
        try {
            // Every stored row is loaded first, then the whole list is handed to one delete call.
            List<OnlineTutionData> list = QuavodorApplication.getInstance()
                    .getHelper()
                    .getOnlineTutiondao().queryForAll();
            QuavodorApplication.getInstance()
                    .getHelper()
                    .getOnlineTutiondao().delete(list);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

	/**
	 * Returns null when the query throws SQLException, otherwise the stored rows, which may be an
	 * empty list.
	 */
	public List<OnlineTutionData> getOnlineTutionList(){
        List<OnlineTutionData> list = null;
        try {
            list = QuavodorApplication.getInstance()
                    .getHelper()
                    .getOnlineTutiondao().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

	public void makeProfileUpdateCall(Context context, String requestTag, UpdateProfileData updateProfileData) {
        Map<String, String> paramsMap = new HashMap<String, String>();
        // Zero is treated as "not set", so only non-zero ids are sent; grade 5 with board 0 posts
        // just grade_id, and both zero posts an empty map.
        if(updateProfileData.getGradeId() != 0) {
            paramsMap.put("data[profile][grade_id]", Integer.toString(updateProfileData.getGradeId()));
        }
        if(updateProfileData.getBoardId() != 0) {
            paramsMap.put("data[profile][curriculum_id]", Integer.toString(updateProfileData.getBoardId()));
        }
        // The user id here comes from the application's NewProfileData, not from ProfileUtils as
        // in most other profile writes.
        postData("https://www.learning-portal.example/userapi/users/"+ QuavodorApplication.getInstance().getNewProfileData().getUserId(), null, paramsMap, requestTag);
    }

    public void postImage(Context context, UpdateProfileData updateProfileData, HashMap<String, File> files) {
        Map<String ,String> params = new HashMap<String, String>();
        String url = "https://www.learning-portal.example/userapi/users/"+ ProfileUtils.getUserId();
        // Always uses the fixed tag POST_PROFILE_PIC_REQUEST_TAG, so a listener must match on that
        // tag to see this response; the parameter map is empty.
        uploadFiles(url, null, params, files, "POST_PROFILE_PIC_REQUEST_TAG");
    }

    public void getProductActivationKey(String requestTag, String productId) {
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("productId", String.valueOf(productId));
        // The device MAC address from OfflineUtils is sent alongside the product id.
        paramsMap.put("macAddress", OfflineUtils.getMacAddress());
        postData("https://www.learning-portal.example/contentauth/v1/pocket", null, paramsMap,requestTag);
    }

    public void getProductPurchaseDetail(String requestTag, String userId) {
        Map<String, String> paramsMap = new HashMap<String, String>();
        // The three bracketed keys form a nested search request that limits the results to the
        // given user's active products.
        paramsMap.put("data[data][filters][product_active]", "1");
        paramsMap.put("data[data][type]", "order_search_info");
        paramsMap.put("data[data][filters][user_id]", userId);
        postData("https://www.learning-portal.example/purchaseapi/v1/orderSearch", null, paramsMap,requestTag);
    }
    public void doPostFeedback(String requestTag,Map params, HashMap<String, File> fileList) {
        String url = "https://www.learning-portal.example/users/savenewnavFeedback";
        // A non-empty file map is sent through uploadFiles; an empty one falls back to a plain
        // form post of the same parameters.
        if(fileList.size() != 0) {
            uploadFiles(url, null, params, fileList, requestTag);
        } else {
            postData(url, null, params,requestTag);
        }
    }

public void postErrorDetail(String requestTag, String error) {
        // Uses the same feedback endpoint as doPostFeedback, with fixed source and comment values
        // and contact fields read from NewProfileData at call time.
        String url = "https://www.learning-portal.example/users/savenewnavFeedback";
        Map<String, String> paramsMap = new HashMap<String, String>();
        try{
            paramsMap.put("source" , "MNAPP_OFFLINE");
            paramsMap.put("metadata" , error);
            NewProfileData profile = QuavodorApplication.getInstance().getNewProfileData();
            paramsMap.put("email" , profile.getEmail());
            paramsMap.put("fullname" , profile.getFirstName() + profile.getLastName());
            paramsMap.put("mobile" , profile.getMobileNumber());
            paramsMap.put("comment" , "Could not activate offline product");
            postData(url, null, paramsMap, requestTag);
        }catch(Exception e){
        }
    }

    public void activateOfflineProducts(String requestTag, String dataVersion, String productsObj) {
        String url = "https://www.learning-portal.example/mobileapi/activateOfflineProduct";
        Map<String, String> paramsMap = new HashMap<String, String>();
        try{
            // Concatenating with an empty string turns the user id into text for the form map.
            paramsMap.put("userId" , "" + QuavodorApplication.getInstance().getNewProfileData().getUserId());
            paramsMap.put("macAddress" , OfflineUtils.getMacAddress());
            paramsMap.put("dataVersion" , dataVersion);
            paramsMap.put("products" , productsObj);
            postData(url, null, paramsMap, requestTag);
        }catch(Exception e){
        }
    }

    public void login() {
    }
}
