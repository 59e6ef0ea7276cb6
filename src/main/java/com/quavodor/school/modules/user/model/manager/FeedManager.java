/*
 * Builds request URLs and form parameters for the learning portal's feed, post, comment, like,
 * notification and deletion endpoints, and hands each one to the inherited getData, postData,
 * putData or uploadFiles with a caller-supplied tag. createPost and uploadAnswers keep state
 * between calls. They store the form params, tag, test or school id and expected photo count in
 * fields, start one DowngradeImageService job per photo, and collect each downsized file in
 * onReceiveResult through a ServiceResultReceiver. When the number of results reaches the photo
 * count, all collected files go out in one upload whose endpoint depends on testId. A new call to
 * either method resets these shared fields, so each instance handles one batch at a time.
 */
package com.quavodor.school.modules.user.model.manager;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.constants.CommonConstants;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.application.model.manager.Manager;
import com.quavodor.school.application.model.parser.ApiParser;
import com.quavodor.school.modules.feed.controller.DowngradeImageService;
import com.quavodor.school.modules.feed.controller.ServiceResultReceiver;
import com.quavodor.school.modules.feed.model.data.FeedCardData;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedManager extends Manager implements ServiceResultReceiver.Receiver {

    /**
     * Number of photos in the current batch; onReceiveResult starts the upload once counter equals
     * it.
     */
    int size = 0;
    /**
     * Results received so far for the current batch; each upload call resets it to 0, and it goes
     * up once per service result whether or not a file came back.
     */
    int counter = 0;

    /**
     * Downsized files keyed as form fields, file[i] for tests and images[i] for posts, where i is
     * the photo's position in the list; each batch starts with a new map.
     */
    Map<String, File> fileParams = new HashMap<>();
    Map<String, String> params;
    String requestTag;
    private ServiceResultReceiver mReceiver;
    /**
     * Also picks the upload route: "0" means a school post and any other value means a test answer
     * upload; createPost resets it to "0".
     */
    String testId = "0";
    /**
     * Used in the posts upload URL; only createPost sets it, so it keeps the school id of the last
     * post.
     */
    String schoolId;

    public FeedManager() {
    }

    public FeedManager(ApiParser apiParser, OnAPIResponseListener onAPIResponseListener) {
        super(apiParser, onAPIResponseListener);
    }

    public void login(String tag) {
        Map<String, String> stringStringMap = new HashMap<String, String>();
        stringStringMap.put("username", "user@example.com");
        stringStringMap.put("password", "PASSWORD_PLACEHOLDER");
        stringStringMap.put("login", "1");

        String url = "https://www.learning-portal.example/userapi/users/authenticate";
        postData(url, null, stringStringMap, tag);
    }


    public void getActivities(String tag, String user_id, int offset, int limit) {
        // The time parameter is the current epoch milliseconds, so each request URL differs from
        // the last; the feed and post queries below use the same pattern.
        String url = "https://www.learning-portal.example/corephp/uf/activity.json?uid=" + user_id + "&resource=2&limit=" + limit + "&offset=" + offset + "&time=" + System.currentTimeMillis();
        getData(url, null, tag);
    }

    public void getUserFeed(String tag, String user_id, int offset, int limit) {
        String url = "https://www.learning-portal.example/corephp/uf/feed.json"
                + "?uid=" + user_id
                + "&resource=2"
                + "&limit=" + limit
                + "&offset=" + offset
                + "&time=" + System.currentTimeMillis()
                + "&version=1";
        getData(url, null, tag);
    }

    public void getPosts(String tag, String user_id, int offset, int count, String filter) {
        String url = "https://www.learning-portal.example/corephp/uf/posts.json/" + user_id + "/?time=" + System.currentTimeMillis() + "&offset=" + offset + "&count=" + count + "&filter=" + filter;
        getData(url, null, tag);
    }

    public void getSchoolPosts(String tag, String id, int offset, int count) {
        String url = "https://www.learning-portal.example/corephp/uf/posts.json/" + id + "/?time=" + System.currentTimeMillis() + "&offset=" + offset + "&count=" + count + "&filter=school";
        getData(url, null, tag);
    }

    /**
     * Same posts endpoint narrowed with filter=school plus gradeId; getSectionPosts below also
     * adds section.
     */
    public void getGradePosts(String tag, String sid, int offset, int count, String gradeid) {
        String url = "https://www.learning-portal.example/corephp/uf/posts.json/" + sid + "/?time=" + System.currentTimeMillis() + "&offset=" + offset + "&count=" + count + "&filter=school&gradeId=" + gradeid;
        getData(url, null, tag);
    }

    public void getSectionPosts(String tag, String sid, int offset, int count, String gradeid, String section) {
        String url = "https://www.learning-portal.example/corephp/uf/posts.json/" + sid + "/?time=" + System.currentTimeMillis() + "&offset=" + offset + "&count=" + count + "&filter=school&gradeId=" + gradeid + "&section=" + section;
        getData(url, null, tag);
    }


    public void getFeedPostComments(String tag, int postId) {
        // Asks for at most 100 comments from the start (last_id=0); the likers request below
        // likewise asks for at most 100 from offset 0.
        String url = "https://www.learning-portal.example/userapi/objects" + "/" + postId + "/comments?limit=100&last_id=0";
        getData(url, null, tag);
    }

    public void getFeedPostLike(String tag, int postId) {
        String url = "https://www.learning-portal.example/userapi/objects" + "/" + postId + "?op_code=likers&offset=0&limit=100";
        getData(url, null, tag);
    }

    public void getNewNotificationsCount(String tag) {
        String url = "https://www.learning-portal.example/userfeedapi/notifications/notificationCount";
        getData(url, null, tag);
    }

    /**
     * Sends a PUT with both optional arguments null, so the URL alone carries the request; the
     * read-marking calls below do the same.
     */
    public void putNotified(String tag) {
        String url = "https://www.learning-portal.example/userfeedapi/notifications/notified";
        putData(url, null, null, tag);
    }

    public void getFeedNotifications(String tag) {
        String url = "https://www.learning-portal.example/userfeedapi/notifications";
        getData(url, null, tag);
    }

    public void putAllNotificationRead(String tag) {
        String url = "https://www.learning-portal.example/userfeedapi/notifications/read";
        putData(url, null, null, tag);
    }

    public void putNotificationRead(String tag, String notificationId) {
        String url = "https://www.learning-portal.example/userfeedapi/notifications" + "/" + notificationId + "/read";
        putData(url, null, null, tag);
    }


    public void getFeedItemInfo(String tag, String postId) {
        String url = "https://www.learning-portal.example/corephp/uf/post.json/" + postId;
        getData(url, null, tag);
    }

    /**
     * Numeric ids become strings through "" + value, and objectId appears both in the URL path and
     * in the form body.
     */
    public void createComment(String tag, String comment, int objectId, int postId, int oType) {
        Map<String, String> stringStringMap = new HashMap<String, String>();
        stringStringMap.put("objectId", "" + objectId);
        stringStringMap.put("postId", "" + postId);
        stringStringMap.put("oType", "" + oType);
        stringStringMap.put("comment", comment);
        String url = "https://www.learning-portal.example/userapi/objects" + "/" + objectId + "/comments";
        postData(url, null, stringStringMap, tag);
    }

    public void deletCard(String tag, String userId, String[] mongoId, String[] collname) {
        Map<String, String> stringStringMap = new HashMap<String, String>();
        stringStringMap.put("userId", "" + userId);

        // Turns the parallel arrays into indexed form fields: mongoId {"a","b"} with collname
        // {"feed","posts"} gives mongoId[0]=a, collectionName[0]=feed, mongoId[1]=b,
        // collectionName[1]=posts. collname must be at least as long as mongoId or this loop
        // throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < mongoId.length; i++) {
            stringStringMap.put("collectionName[" + i + "]", collname[i]);
            stringStringMap.put("mongoId[" + i + "]", mongoId[i]);
        }

        String url = CommonConstants.MN_FEED_DELETE_API;
        postData(url, null, stringStringMap, tag);
    }

    public void likeTextbook(String tag, int itemId, int oType, int sid, String url1, String like) {
        Map<String, String> stringStringMap = new HashMap<String, String>();
        // Board and grade come from the current profile, so getNewProfileData must return non-null
        // when this runs; deletePostCard depends on it in the same way.
        stringStringMap.put("curriculumId", "" + QuavodorApplication.getInstance().getNewProfileData().getBoardId());
        stringStringMap.put("gradeId", "" + QuavodorApplication.getInstance().getNewProfileData().getGradeId());
        stringStringMap.put("itemId", "" + itemId);
        stringStringMap.put("like", like);
        stringStringMap.put("oType", "" + oType);
        stringStringMap.put("sid", "" + sid);
        stringStringMap.put("url", url1);
        String url = "https://www.learning-portal.example/mnapi/json/ncert_textbook_like";
        postData(url, null, stringStringMap, tag);
    }

    public void likeAnAData(String tag, int messageId, int questionId, String userId, String rating, String isQuestion) {
        Map<String, String> stringStringMap = new HashMap<String, String>();
        stringStringMap.put("isActivity", "1");
        stringStringMap.put("isQuestion", isQuestion);
        stringStringMap.put("messageId", "" + messageId);
        stringStringMap.put("questionId", "" + questionId);
        stringStringMap.put("rating", rating);
        stringStringMap.put("userId", userId);
        String url = "https://www.learning-portal.example/askanswerapi/v1/putMessageLike";
        postData(url, null, stringStringMap, tag);

    }

    /**
     * List form of deletCard that posts the same indexed fields to the same endpoint;
     * collectionName needs at least as many entries as mongo_id.
     */
    public void deleteCard(String tag, int userId, List<String> collectionName, List<String> mongo_id) {

        HashMap<String, String> map = new HashMap<>();
        map.put("userId", String.valueOf(userId));
        //multipart post params
        for (int j = 0; j < mongo_id.size(); j++) {
            map.put("collectionName[" + j + "]", collectionName.get(j));
            map.put("mongoId[" + j + "]", mongo_id.get(j));
        }
        String url = CommonConstants.MN_FEED_DELETE_API;
        postData(url, null, map, tag);

    }

    public void deActivatePost(String tag, int id) {
        String url = "https://www.learning-portal.example/schoolapi/posts" + "/" + id + "?op_code=deactivate";
        postData(url, null, null, tag);
    }

    public void abuse(String tag, int objectId, String reasonId, int userId) {
        Map<String, String> stringStringMap = new HashMap<String, String>();
        stringStringMap.put("reason_id", reasonId);
        stringStringMap.put("user_id", "" + userId);
        String url = "https://www.learning-portal.example/userapi/objects" + "/" + objectId + "/" + "abuse";
        postData(url, null, stringStringMap, tag);
    }

    public void deletePostCard(String tag, FeedCardData cardData, String filter) {
        Map<String, String> stringStringMap = new HashMap<String, String>();
        stringStringMap.put("userId", "" + QuavodorApplication.getInstance().getNewProfileData().getUserId());
        stringStringMap.put("postId", "" + cardData.getPostId());
        // The literal key collectionName[] carries the single collection name feed, unlike the
        // indexed keys used by deleteCard.
        stringStringMap.put("collectionName[]", "feed");
        stringStringMap.put("filter", "" + filter);
        stringStringMap.put("schoolId", "" + QuavodorApplication.getInstance().getNewProfileData().getSchoolId());
        // Only the first entry of the card's user id array is sent; an empty array throws
        // ArrayIndexOutOfBoundsException.
        stringStringMap.put("cardUserId", "" + cardData.getUserId()[0]);
        String url = CommonConstants.DELETE_POST_CARD;
        postData(url, null, stringStringMap, tag);
    }
    public void like(String tag,int objectId,int postId,int oType,int postuserId){
        HashMap<String,String> maps=new HashMap<>();
        maps.put("objectId",""+objectId);
        maps.put("postId",""+postId);
        maps.put("postUserId",""+postuserId);
        maps.put("oType",""+oType);
        String url="https://www.learning-portal.example/userapi/objects"+"/";
        url=url+objectId+"/"+"like";
        postData(url,null,maps,tag);
    }
    /**
     * Mirrors like but posts to the unlike path and sends no postUserId.
     */
    public void unLike(String tag,int objectId,int postId,int oType){
        HashMap<String,String> maps=new HashMap<>();
        maps.put("objectId",""+objectId);
        maps.put("postId",""+postId);
        maps.put("oType",""+oType);
        String url="https://www.learning-portal.example/userapi/objects"+"/";
        url=url+objectId+"/"+"unlike";
        postData(url,null,maps,tag);
    }

    /**
     * Starts an answer upload for a test. testId must not be "0", because onReceiveResult treats
     * "0" as a school post. The method returns before any upload happens unless photos is empty.
     */
    public void uploadAnswers(final Context context, String reqTag, String testId, int userId, List<Uri> photos, boolean cameraAccess) {


        Map<String, String> params = new HashMap<>();
        params.put("testId", testId);
        params.put("testUserId", userId + "");


        this.testId = testId;
        this.params = params;
        this.requestTag = reqTag;
        // Each batch gets a new receiver bound to a Handler on the calling thread's Looper, so
        // onReceiveResult runs on that thread; new Handler() throws if the calling thread has no
        // Looper.
        mReceiver = new ServiceResultReceiver(new Handler());
        mReceiver.setReceiver(this);

        // Resetting these here starts a fresh count for this batch.
        size = photos.size();
        counter = 0;

        fileParams = new HashMap<>();


        // The photo index i goes to the service and comes back as resultCode, which names the form
        // field file[i] or images[i].
        for (int i = 0; i < photos.size(); i++) {

            if (cameraAccess) {
                //Image selection through CustomCamera
                DowngradeImageService.startDowngradeCustomCameraImage(context, getPathCustomCam(photos.get(i).toString()), i, mReceiver);
            } else {
                //Image selection through CustomGallery
                DowngradeImageService.startDowngradeGalleryImage(context, photos.get(i), i, mReceiver);
            }

        }
        // With no photos no result will ever arrive, so the upload is sent at once with the empty
        // file map.
        if (photos.size() == 0) {
            uploadFiles("https://www.learning-portal.example/contentapi/v1/tests" + "?" + "stats=true&entity=finish_upload", null, params, fileParams, reqTag);
        }
    }

    /**
     * Same asynchronous flow as uploadAnswers but for a school post; testId is forced to "0" so
     * the collected files go to the posts endpoint built from schoolId.
     */
    public void createPost(Context context, String requestTag, String story, String gradeId, String schoolId, int isLink, List<Uri> photos, boolean cameraAccess) {

        Map<String, String> params = new HashMap<>();
        params.put("story", story);
        params.put("gradeId", gradeId);
        params.put("isLink", "0");
        params.put("oType", isLink + "");
        params.put("section", "");


        this.schoolId = schoolId;
        this.testId = "0";
        this.params = params;
        this.requestTag = requestTag;
        mReceiver = new ServiceResultReceiver(new Handler());
        mReceiver.setReceiver(this);

        size = photos.size();
        counter = 0;

        fileParams = new HashMap<>();


        for (int i = 0; i < photos.size(); i++) {

            if (cameraAccess) {
                //Image selection through CustomCamera
                DowngradeImageService.startDowngradeCustomCameraImage(context, getPathCustomCam(photos.get(i).toString()), i, mReceiver);
            } else {
                //Image selection through CustomGallery
                DowngradeImageService.startDowngradeGalleryImage(context, photos.get(i), i, mReceiver);
            }

        }
        // Sends at once when there is nothing to downsize, as uploadAnswers does.
        if (photos.size() == 0) {

            uploadFiles("https://www.learning-portal.example/schoolapi/schools" + "/" + schoolId + "/" + "posts", null, params, fileParams, requestTag);
        }
    }


    public String getPathCustomCam(String contentCustomcamPaath) {
        //Remove the First 7 letters because it is always a content from the CustomCamera
        return contentCustomcamPaath.substring(7);
    }

    /**
     * Called once per downsize job, with the photo index as resultCode.
     */
    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {

        // Counted before the null check so a job that returns no file still moves the batch
        // forward; that photo is simply left out of the upload.
        counter++;

        // Reads the Serializable stored under imageFile; resultData must not be null.
        File imageFile = (File) resultData.getSerializable("imageFile");
        if (imageFile != null) {
            if (!testId.equals("0")) {
                fileParams.put("file[" + resultCode + "]", imageFile);
            } else {
                fileParams.put("images[" + resultCode + "]", imageFile);
            }
        }

        // Fires when counter reaches size. With 3 photos, the third result uploads every file
        // collected so far.
        if (size == counter) {
            if (!testId.equals("0")) {
                uploadFiles("https://www.learning-portal.example/contentapi/v1/tests" + "?" + "stats=true&entity=finish_upload", null, params, fileParams, requestTag);
            } else {
                uploadFiles("https://www.learning-portal.example/schoolapi/schools" + "/" + schoolId + "/" + "posts", null, params, fileParams, requestTag);
            }
        }

    }

}
