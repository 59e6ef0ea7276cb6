package com.quavodor.school.modules.user.model.parser;

import android.content.Context;

import com.google.gson.Gson;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.parser.ApiParser;
import com.quavodor.school.dashboard.feed.utils.Constants;
import com.quavodor.school.modules.feed.model.data.FeedCardData;
import com.quavodor.school.modules.feed.model.data.FeedData;
import com.quavodor.school.modules.feed.model.data.FeedNotificationData;
import com.quavodor.school.modules.feed.model.data.NCERTData;
import com.quavodor.school.modules.feed.model.data.PostDetailData;
import com.quavodor.school.modules.feed.model.data.UserData;
import com.quavodor.school.modules.user.model.data.QuestionData;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the replies of FeedManager's requests, in the envelope {"status": 1, "data": ...} or
 * {"status": 0, "error": {"code": .., "message": ..}}.
 * <p>
 * A feed page (the reply itself for feed.json, its data for the others) is {"cards": [..],
 * "userDetails": {id: UserData}, "ncertDetails": {id: NCERTData}, "questionDetails": {id:
 * {"textTruncated"}}, "answerDetails": {id: {"id", "userId", "text"}}, "videoDetails": {id:
 * VideoDetail}, "postDetails": {id: PostDetailData}}, the details holding the classes' field names. A card holds FeedCardData's
 * fields ("oType", "activity", "itemId", "objectId", "postId", "mongoId", "cacheName", "userId",
 * "actionLine", "timestamp", "shareCounts", "cardShareDetails") and its pages under "message",
 * read by the card's oType: {"questionId", "url"} for NCERT cards, {"questionId", "answerIds"}
 * for ask-and-answer cards, {"badge", "image"} for badges and {"videoId"} for videos.
 */
public class FeedParser implements ApiParser {

    private static final String DEFAULT_ERROR = "Sorry! Something went wrong. Please try again later.";
    private static final int OTYPE_VIDEO = 309;

    private final Gson gson = new Gson();

    public FeedParser() {
    }

    public FeedParser(Context context) {
    }

    @Override
    public AppData parseApiResponse(String jsonString, String tag) throws JSONException {
        JSONObject response = new JSONObject(jsonString);
        AppData appData = new AppData();
        if (response.has("status") && response.optInt("status") != 1) {
            JSONObject error = response.optJSONObject("error");
            int code = error != null ? error.optInt("code", -1) : -1;
            appData.setErrorCode(code != 0 ? code : -1);
            appData.setErrorMessage(error != null ? error.optString("message", DEFAULT_ERROR) : DEFAULT_ERROR);
            return appData;
        }
        // The feed (feed.json) holds its cards at the reply's top level; other replies under "data".
        Object data = response.has("cards") ? response : response.opt("data");
        if ("feed_notifications_count_request_tag".equals(tag)) {
            // The feed screen reads {"data": {"newNotificationCount": n}} from the whole reply.
            appData.setData(jsonString);
        } else if ("feed_notifications_request_tag".equals(tag)) {
            appData.setData(parseNotifications((JSONArray) data));
        } else if (data instanceof JSONObject && ((JSONObject) data).has("cards")) {
            appData.setData(parseFeed((JSONObject) data));
        } else {
            // Likes, deletes, reports and read marks reply with a status only.
            appData.setData(data != null ? data.toString() : "success");
        }
        return appData;
    }

    private FeedData parseFeed(JSONObject data) throws JSONException {
        FeedData feedData = new FeedData();
        JSONArray cards = data.getJSONArray("cards");
        for (int i = 0; i < cards.length(); i++) {
            JSONObject cardJson = cards.getJSONObject(i);
            FeedCardData card = gson.fromJson(cardJson.toString(), FeedCardData.class);
            JSONArray messages = cardJson.optJSONArray("message");
            for (int j = 0; messages != null && j < messages.length(); j++) {
                FeedCardData.MessageData message = parseMessage(card.getoType(), messages.getJSONObject(j));
                if (message != null) {
                    card.getMessageDatas().add(message);
                }
            }
            feedData.getCards().add(card);
        }
        JSONObject users = data.optJSONObject("userDetails");
        for (Iterator<String> ids = keys(users); ids.hasNext(); ) {
            String id = ids.next();
            feedData.getUserData().put(Integer.valueOf(id), gson.fromJson(users.getJSONObject(id).toString(), UserData.class));
        }
        JSONObject ncert = data.optJSONObject("ncertDetails");
        for (Iterator<String> ids = keys(ncert); ids.hasNext(); ) {
            String id = ids.next();
            NCERTData ncertData = gson.fromJson(ncert.getJSONObject(id).toString(), NCERTData.class);
            ncertData.setId(Integer.parseInt(id));
            feedData.getNcertData().put(ncertData.getId(), ncertData);
        }
        JSONObject questions = data.optJSONObject("questionDetails");
        for (Iterator<String> ids = keys(questions); ids.hasNext(); ) {
            String id = ids.next();
            feedData.getAnaData().getQuestions().put(Integer.valueOf(id),
                    new QuestionData(questions.getJSONObject(id).optString("textTruncated")));
        }
        JSONObject answers = data.optJSONObject("answerDetails");
        for (Iterator<String> ids = keys(answers); ids.hasNext(); ) {
            String id = ids.next();
            feedData.getAnaData().getAnswers().put(Integer.valueOf(id),
                    gson.fromJson(answers.getJSONObject(id).toString(), FeedData.AnswerData.class));
        }
        JSONObject videos = data.optJSONObject("videoDetails");
        for (Iterator<String> ids = keys(videos); ids.hasNext(); ) {
            String id = ids.next();
            FeedData.VideoDetail video = gson.fromJson(videos.getJSONObject(id).toString(), FeedData.VideoDetail.class);
            video.setVideoId(id);
            feedData.getVideoDetailData().put(id, video);
        }
        JSONObject posts = data.optJSONObject("postDetails");
        for (Iterator<String> ids = keys(posts); ids.hasNext(); ) {
            String id = ids.next();
            PostDetailData post = gson.fromJson(posts.getJSONObject(id).toString(), PostDetailData.class);
            post.setItemId(Integer.parseInt(id));
            feedData.getPostDetailData().put(post.getItemId(), post);
        }
        return feedData;
    }

    private FeedCardData.MessageData parseMessage(int oType, JSONObject message) {
        if (Arrays.asList(Constants.OTYPE_GROUP_NCERT).contains(oType)) {
            return gson.fromJson(message.toString(), FeedCardData.NcertData.class);
        } else if (Arrays.asList(Constants.OTYPE_GROUP_ANA).contains(oType)) {
            return gson.fromJson(message.toString(), FeedCardData.AnaData.class);
        } else if (oType == Constants.OTYPE_BADGE) {
            return gson.fromJson(message.toString(), FeedCardData.BadgeData.class);
        } else if (oType == OTYPE_VIDEO) {
            return gson.fromJson(message.toString(), FeedCardData.VideoData.class);
        }
        return null;
    }

    private static Iterator<String> keys(JSONObject object) {
        return object != null ? object.keys() : Collections.<String>emptyIterator();
    }

    /**
     * Notifications as [{"id", "text", "userImage", "timestamp", "isRead"}, ...], newest first.
     */
    private FeedNotificationData parseNotifications(JSONArray array) throws JSONException {
        FeedNotificationData notifications = new FeedNotificationData();
        for (int i = 0; array != null && i < array.length(); i++) {
            notifications.getNotificationList().add(
                    gson.fromJson(array.getJSONObject(i).toString(), FeedNotificationData.Notification.class));
        }
        return notifications;
    }
}
