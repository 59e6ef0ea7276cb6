/*
 * Fetches the current user's feed and turns the JSON reply into a FeedData, and also sends card
 * delete and card share requests. parser routes by task id: ids 1 and 8 pass the raw string
 * through, and any other id is parsed in the order cards, NCERT details, user details with badges,
 * then message details. A delete request registers this object as its own callback and keeps the
 * row's views in fields; on a success reply it removes the row from the shared dashboard layout. A
 * static insertion-ordered map of card ids lets callers find a card's index and drop its entry.
 */
package com.quavodor.school.dashboard.feed.model;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.constants.CommonConstants;
import com.quavodor.school.common.MLog;
import com.quavodor.school.common.Model;
import com.quavodor.school.dashboard.feed.GenerateSystemCards;
import com.quavodor.school.dashboard.feed.utils.FeedDashBoardUtils;
import com.quavodor.school.dashboard.feed.utils.Utils;
import com.quavodor.school.modules.askandanswer.utils.AnAUtils;
import com.quavodor.school.modules.user.model.data.User;
import com.quavodor.school.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedModel extends Model implements Model.TaskListener{
    GenerateSystemCards generateSystemCards = new GenerateSystemCards();
	
	/**
	 * Counts the cards that parseCardData keeps. It is never reset, so on a reused FeedModel the
	 * count carries on across calls and checkToAddSystemCards sees the running total.
	 */
	int counter=0;
    private ImageView crossView;
    private View progressView;
    private Context context;
    /**
     * Static and shared by every FeedModel. The LinkedHashMap keeps insertion order, and
     * getCardCurrentPosition relies on that order to turn a key into an index.
     */
    public static HashMap<String, Integer> cardsOriginalPosition= new LinkedHashMap<String, Integer>();
    public FeedModel() {
    }

    public FeedModel(TaskListener taskListener, int taskId) {
		super(taskListener, taskId);
	}
    /**
     * Builds the feed URL from the profile's user id and starts a GET through the Model base
     * class.
     */
    public void getFeedResponse() {
        String userId = QuavodorApplication.getInstance().getNewProfileData().getUserId() + "";
        String url = CommonConstants.getFeedApi(userId);
        httpGet(url);
        MLog.e("DEBUG123-", "getting feed datafrom server");
    }
    private View convertView;
    
    /**
     * Deserialises each card with Gson and keeps it only if its oType is set. A kept card gets the
     * pager row layout, the card type "feedcard", its own JSON text, and an affinity of 0 when
     * none came. A null or empty array adds nothing.
     */
    public void parseCardData(JSONArray  cardArray,Gson gson,FeedData feedData) throws JSONException{
        if(cardArray != null && cardArray.length() > 0){
            for(int i = 0 ; i < cardArray.length() ; i ++){
                JSONObject cardJsonObject = cardArray.getJSONObject(i);
                if(cardJsonObject != null){
                    Card cardData = gson.fromJson(cardJsonObject.toString(), Card.class);
                    if(cardData.getOType() != null){
                       
                        cardData.setLayoutInflatingId(R.layout.feed_rowitem_pager);
                        cardData.setCardType("feedcard");
                        cardData.setJsonString(cardJsonObject.toString());
                        if(cardData.getAffinity() == null)
                        	cardData.setAffinity(0);

                        // Card types 203, 18, 202 and 201 are not shown in the feed
                        if(cardData.getOType().intValue() != 203 && cardData.getOType().intValue() != 18
                                && cardData.getOType().intValue() != 202 && cardData.getOType().intValue() != 201){
                        	feedData.getCards().add(cardData);
                            // Only cards that pass the filter are counted. For example, cards of
                            // types 5, 18 and 7 raise counter by 2, and checkToAddSystemCards is
                            // called twice.
                            counter++;
                            generateSystemCards.checkToAddSystemCards(counter, feedData.getCards());
                        }
                    }
                }
            }
        }
    }
    @Override
    public Object parser(int taskId, String response) {
        // Task ids 8 and 1 return the reply unchanged, so callers of those tasks get a String
        // rather than a FeedData.
        if(taskId == 8)
            return response;
    	if (taskId == 1){
            return response;
        }
        try {
            JSONObject obj = new JSONObject(response);
            Gson gson = new Gson();
            FeedData feedData = new FeedData();
            // getJSONArray throws when "cards" is missing. Such a reply ends in the catch and the
            // method returns null, which discards every other section too.
            JSONArray  cardArray = obj.getJSONArray("cards");
            parseCardData(cardArray, gson, feedData);
            parseNcertData(obj, gson, feedData);
            parseUserDetail(obj, gson, feedData);
            // When messageDetails is absent, the FeedData gets a null MessageDetail.
            feedData.setMessageDetails(parseMessageData(obj, gson));
            return feedData;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Reads the object under key str and deserialises each of its members into classObj.
     * QuestionDetail results go to the question map and AnswerDetail results to the answer map,
     * each keyed by the parsed object's own id rather than by the JSON key.
     */
    public  void getJsonObject(String str , JSONObject obj , Gson gson , Class<?> classObj , MessageDetail messageDetailsObj){
        JSONObject questionDataObject = obj.optJSONObject(str);
        if(questionDataObject != null){
            Iterator<String> itr = questionDataObject.keys();
            while (itr.hasNext()) {
                String keyItr = itr.next();
                if(keyItr != null){
                    BaseMessageModel messageObj = (BaseMessageModel) gson.fromJson(questionDataObject.optJSONObject(keyItr).toString(), classObj);
                    if(messageObj instanceof QuestionDetail)
                        messageDetailsObj.setQuestionMap(messageObj.getId(), (QuestionDetail)messageObj);
                    else if(messageObj instanceof AnswerDetail){
                         if(null != messageObj)
                        messageDetailsObj.setAnswerMap(messageObj.getId(), (AnswerDetail) messageObj);
			   else 
                       messageDetailsObj.setAnswerMap(messageObj.getId(),  new AnswerDetail());
						
                    }
                }
            }
        }
    }
    /**
     * Returns null when messageDetails is absent. Otherwise it walks the keys, matching
     * case-insensitively, and fills one MessageDetail with questions from questionIds and answers
     * from answerIds; any other key is ignored.
     */
    public MessageDetail parseMessageData(JSONObject  obj,Gson gson) {
        MessageDetail messageDetailsObj = null;
        JSONObject messageDetailsObject = obj.optJSONObject("messageDetails");
        if(messageDetailsObject != null){
            messageDetailsObj = new MessageDetail();
            Iterator<String> itr = messageDetailsObject.keys();
            while (itr.hasNext()) {
                String keyItr = itr.next();
                if(keyItr != null && keyItr.equalsIgnoreCase("questionIds")){
                    getJsonObject("questionIds", messageDetailsObject, gson, QuestionDetail.class, messageDetailsObj);
                }else if(keyItr != null && keyItr.equalsIgnoreCase("answerIds")){
                    getJsonObject("answerIds", messageDetailsObject, gson, AnswerDetail.class, messageDetailsObj);
                }
            }
        }
        return messageDetailsObj;
    }
    /**
     * Each object member of ncertDetails becomes an NcertDetail whose id is set from its JSON key,
     * and it is stored under that key. Members that are not objects are skipped.
     */
    public void parseNcertData(JSONObject  obj,Gson gson,FeedData feedDataObj){
        JSONObject ncertObject = obj.optJSONObject("ncertDetails");
        if(ncertObject != null){
            Iterator<String> itr= ncertObject.keys();
            while (itr.hasNext()) {
                String objKey = itr.next();
                JSONObject ncertJsonObject = ncertObject.optJSONObject(objKey);
                if(ncertJsonObject != null){
                    NcertDetail ncertDetailsObj = gson.fromJson(ncertJsonObject.toString(), NcertDetail.class);
                    ncertDetailsObj.setId(objKey);
                    feedDataObj.setNcertDetailMap(objKey, ncertDetailsObj);
                }
            }
        }
    }
    /**
     * Each object member of userDetails becomes a UserDetail with its badges attached. It is
     * stored under the string form of its own id field, not under the JSON key.
     */
    public void parseUserDetail(JSONObject  obj,Gson gson,FeedData feedDataObj){
        JSONObject userObject = obj.optJSONObject("userDetails");
        if(userObject != null){
            Iterator<String> itr= userObject.keys();
            while (itr.hasNext()) {
                String curKey = itr.next();
                JSONObject subNode = userObject.optJSONObject(curKey);
                if(subNode != null){
                    UserDetail userObj = gson.fromJson(subNode.toString(), UserDetail.class);
                    userObj.setBadgeDetails(parseBadgesData(subNode,gson));
                    feedDataObj.setUsersMap(String.valueOf(userObj.getId()), userObj);
                }
            }
        }
    }
    /**
     * Always returns a BadgeDetail, which is empty when badgeDetails is missing. optInt gives 0
     * for an absent currentRank or TotalPoints, and TotalPoints is matched with its capital T.
     */
    public BadgeDetail parseBadgesData(JSONObject userObject,Gson gson){
        BadgeDetail badgeDetailObj = null;
        JSONObject badgeObject = userObject.optJSONObject("badgeDetails");
        badgeDetailObj = new BadgeDetail();
        if(badgeObject == null)
            return badgeDetailObj;
        badgeDetailObj.setCurrentRank(badgeObject.optInt("currentRank"));
        badgeDetailObj.setTotalPoints(badgeObject.optInt("TotalPoints"));
        parseBadgesPoints(badgeObject, gson, badgeDetailObj);
        return badgeDetailObj;
    }
    /**
     * Walks every key of badgeDetails, but only object values become BadgePoints. The number
     * fields currentRank and TotalPoints drop out because optJSONObject returns null for them.
     */
    public void parseBadgesPoints(JSONObject  badgeObject,Gson gson,BadgeDetail badgeDetailObj){
        Iterator<String> itr= badgeObject.keys();
        while (itr.hasNext()) {
            String curKey = itr.next();
            JSONObject subNode = badgeObject.optJSONObject(curKey);
            if(subNode != null){
                BadgePoints badgePointsObj = gson.fromJson(subNode.toString(), BadgePoints.class);
                badgeDetailObj.setBadgePointsMap(curKey, badgePointsObj);
            }
        }
    }
    /**
     * The card's row, its cross and spinner views and the context are kept for the reply, which
     * this model handles itself in taskListenerCallback.
     */
    public void deleteCard(Card cardData, View convertView, ImageView crossView, View progressView, Context context){
    	// These fields are overwritten on each call. If one FeedModel sends a second delete before
    	// the first reply arrives, both replies act on the second card's views.
    	this.convertView = convertView;
    	this.crossView = crossView;
    	this.progressView = progressView;
    	this.context = context;
    	setCallBackListener(this);
    	List<String> mId =cardData.getMongoIdList();
    	List<String> collectionId=cardData.getCacheName();
    	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	    nameValuePairs.add(new BasicNameValuePair("userId", String.valueOf(AnAUtils.getUserId())));
	    // Each list is sent as a single JSON array string. getJsonArray gives null for a null or
	    // empty list, and the pair then carries a null value.
	    nameValuePairs.add(new BasicNameValuePair("collectionName[]", getJsonArray(collectionId)));
	    nameValuePairs.add(new BasicNameValuePair("mongoId[]", getJsonArray(mId)));
	    httpPost(CommonConstants.MN_FEED_DELETE_API, nameValuePairs);
		
	}
    /**
     * Example: the list a1, b2 becomes the text ["a1","b2"]. A null or empty list returns null
     * instead of an empty array.
     */
    public String getJsonArray(List<String> array){
		if(array!=null&&array.size()>0){
			JSONArray idJsonArray=new JSONArray();
			for(int q=0;q<array.size();q++){
				try {
					idJsonArray.put(q, array.get(q));
				} catch (JSONException e) {
					e.printStackTrace();
				}
		     }
			return idJsonArray.toString();
		}
        return null;
    }
	@Override
	public void taskListenerCallback(int taskId, Object result) {
		System.out.println("feed_____result==="+result);
		// This runs before any check on the result, so the cross and progress views are updated
		// even for a null or non-String reply.
		Utils.setCrossViewVisibility(crossView, progressView, true);
		if(result!=null&&result instanceof String){
			String idRsult=(String)result;
			// Only a reply equal to success, ignoring case, decrements the shared card count and
			// removes the stored row from the dashboard layout. Any String reply, success or not,
			// is then shown as a toast.
			if(idRsult!=null&&idRsult.equalsIgnoreCase("success")){
				FeedDashBoardUtils.sCardSize--;
			    FeedDashBoardUtils.layout.removeView(convertView);
			}
			CommonUtils.showToast(context,idRsult);
		}
		
	}
	/**
	 * Sends a single friend id. The current time in milliseconds is appended to the URL path, so
	 * each call posts to a different URL.
	 */
	public void ShareWitMnFriends(String userId,String friendId,String card_json){
		String url="https://learning.example/corephp/uf/share_card/"+System.currentTimeMillis();
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("userId", userId));
		nameValuePairs.add(new BasicNameValuePair("friendIds[]", friendId));
		nameValuePairs.add(new BasicNameValuePair("cardJson",card_json));
		httpPost(url, nameValuePairs);
	}
	/**
	 * Adds one friendIds[] pair per friend, so the key repeats: friends with ids 4 and 9 give two
	 * pairs, and an empty list gives none. friend must not be null, because its size is read at
	 * once.
	 */
	public void ShareWitMnFriends(String userId,ArrayList<User> friend,String card_json){
		String url="https://learning.example/corephp/uf/share_card/"+System.currentTimeMillis();
		List<NameValuePair> nameValuePairs=new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("userId", userId));
		for (int i = 0; i < friend.size(); i++) {
			nameValuePairs.add(new BasicNameValuePair("friendIds[]", String.valueOf(friend.get(i).getId())));
		}
		nameValuePairs.add(new BasicNameValuePair("cardJson",card_json));
		System.out.println("onClickShare-->ShareWitMnFriends"+"\t"+nameValuePairs.get(0));
		httpPost(url, nameValuePairs);
		
	}

	
	/**
	 * Counts the entries that come before the first key equal to cardId, in insertion order.
	 * Example: with keys a, b, c, the id b gives 1, and an id that is not present gives 3, which
	 * equals the map size.
	 */
	public int getCardCurrentPosition(String cardId){
		int pos=0;
		for (Map.Entry<String, Integer> entry : cardsOriginalPosition.entrySet()) {
		     if(entry.getKey() !=cardId && (cardId == null || !cardId.equals(entry.getKey())) ){
		    	 ++pos;
		     }else{
		    	 break;
		     }
		    }
		return pos;
	}
	
	/**
	 * Removes the first matching key and leaves the loop at once. Because the iterator is never
	 * advanced after the removal, removing inside this for-each does not raise a
	 * ConcurrentModificationException.
	 */
	public void removeEntryFromCardOriginalPosition(String cardId){
		for (Map.Entry<String, Integer> set : FeedModel.cardsOriginalPosition
				.entrySet()) {
			if (set.getKey().equals(cardId)) {
				FeedModel.cardsOriginalPosition.remove(set.getKey());
				break;
			}
		}
	}
	
	
	
	
	
}
