/*
 * Supplies the pages of one feed card's ViewPager. The constructor takes the card's messages, may
 * expand a single message carrying several answer ids into one message per answer, then fills
 * messageListUsed with the pages to show: all messages if there are five or fewer, otherwise a
 * window of five plus an extra load-more page. When CustomFeed calls loadMorePages, the current
 * window is cleared and the next one built. Each page is inflated from feed_rowitem and bound by a
 * fresh CustomFeed.
 */
package com.quavodor.school.dashboard.feed;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.androidquery.AQuery;
import com.quavodor.school.R;
import com.quavodor.school.dashboard.feed.model.AnswerDetail;
import com.quavodor.school.dashboard.feed.model.Card;
import com.quavodor.school.dashboard.feed.model.CustomFeed;
import com.quavodor.school.dashboard.feed.model.FeedData;
import com.quavodor.school.dashboard.feed.model.Message;
import com.quavodor.school.utils.CommonUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class FeedPagerAdapter extends PagerAdapter implements CustomFeed.LoadMorePageListener {
    private List<Message> messageList,messageListUsed;
    private LayoutInflater layoutInflater;
    private FeedData feedData;
    /**
     * pagesTraveresed is the index in messageList up to which messages have been windowed in; it
     * only grows.
     */
    private int layoutId,cardPosition,pagesTraveresed;
    private Card card;
    private AQuery listAquery;
    private ShareLayoutListener shareLayoutListener;
    private Context context;
    public View convertView;
    public static int feedPageCounter = 0;
    CustomFeed customFeed;

    public FeedPagerAdapter(Context context,FeedData feedData, int layoutId, Card card, ShareLayoutListener shareLayoutListener, AQuery listAquery,int cardPosition, View convertView){
        this.cardPosition = cardPosition;
        this.layoutId = layoutId;
        this.card = card;
        this.convertView = convertView;
        this.feedData = feedData;
        this.listAquery = listAquery;
        this.shareLayoutListener = shareLayoutListener;
        this.context = context;
        messageList = card.getMessage();
        messageListUsed = new ArrayList<>();
        layoutInflater = CommonUtils.getLayoutInflater(context);

        // Expansion applies only to a card with exactly one message that carries answer ids.
        if(messageList != null && (messageList.size() == 1) && messageList.get(0).getAnswerIds() != null)
            manipulateMessageList(feedData);

        createPagesList();

    }

    /**
     * Looks the answer up by its id as a string key and returns its author's id, or 0 when the
     * answer is not in the map.
     */
    public int getUserId(FeedData f,List<Integer> aids,int i){
        AnswerDetail answerDetail = f.getMessageDetails().getAnswerMap().get(String.valueOf(aids.get(i)));
        if(answerDetail != null)
            return Integer.parseInt(answerDetail.getUserId());
        return 0;
    }

    public void manipulateMessageList(FeedData feedData2){
        List<Integer> aids = messageList.get(0).getAnswerIds();
        // removing duplicate ids
        Set<Integer> setItems = new LinkedHashSet<>(aids);
        // LinkedHashSet keeps first-seen order, so [7, 7, 9] becomes [7, 9].
        aids = new ArrayList<> (setItems);
        messageList.get(0).setAnswerId(aids);

        List<Integer> uids = card.getUserIds();
        Message message = messageList.get(0);

        // Example with ids [7, 9, 12], all by users on the card: the original message stays for 7,
        // and clones for 9 and 12 are appended with answer ids [9, null, null] and [12, null,
        // null], matching the deduplicated length.
        if(aids.size() > 1){
            card.setCardAnswerType("type");

            // The original message stands for the first answer and is dropped when its author is
            // not among the card's user ids; a missing answer counts as user id 0.
            if(!uids.contains(getUserId(feedData2,aids,0)))
                messageList.remove(message);

            for(int i = 1;i < aids.size();i++){
                try {
                    if(uids.contains(getUserId(feedData2,aids,i))){
                        Message message1 = (Message) message.clone();
                        ArrayList<Integer> answerIds = new ArrayList<>();
                        answerIds.add(aids.get(i));
                        for(int j = 0;j < aids.size() - 1;j++){
                            answerIds.add(null);
                        }
                        message1.setAnswerId(answerIds);
                        messageList.add(message1);
                    }

                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }
            // When no answer passes the filter, the card is flagged as having an empty message
            // list.
            if(messageList.size() ==0){
                card.setMessageListEmpty(true);
            }
        }
    }

    public void createPagesList(){
        if(messageList == null){
            return;
        }
        // With five or fewer messages, messageListUsed becomes the same list object as messageList
        // rather than a copy.
        if(messageList.size() <= 5){
            messageListUsed = messageList;
        }else{
            int i = pagesTraveresed;
            // Example with 12 messages: the first call moves pagesTraveresed from 0 to 5 and shows
            // messages 0 to 4 plus the load-more page; the next moves it to 10; the third finds 2
            // left, moves it to 12 and adds no load-more page.
            if((messageList.size() - pagesTraveresed) < 5 && pagesTraveresed != 0){
                pagesTraveresed += (messageList.size() - pagesTraveresed);
            }else{
                pagesTraveresed += 5;
            }
            while(i < pagesTraveresed){
                messageListUsed.add(messageList.get(i));
                i++;
            }
            if(pagesTraveresed < messageList.size()){
                addMoreLayout();
            }
        }
    }

    public void createPagesList2(){
        // Same windowing as createPagesList, but the pager is notified after each added page so it
        // picks up the new window.
        if(messageList.size() <= 5){
            messageListUsed = messageList;
        }else{
            int i = pagesTraveresed;
            if((messageList.size() - pagesTraveresed) < 5 && pagesTraveresed != 0){
                pagesTraveresed += (messageList.size() - pagesTraveresed);
            }else{
                pagesTraveresed += 5;
            }
            while(i < pagesTraveresed){
                messageListUsed.add(messageList.get(i));
                notifyDataSetChanged();
                i++;
            }
            if(pagesTraveresed < messageList.size()){
                addMoreLayout();
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public void loadMorePages() {
        // Removes from the end so indices stay valid while notifying after each removal; the next
        // window then replaces it and the pager returns to its first page.
        for(int i = messageListUsed.size() -1;i >= 0;i--){
            messageListUsed.remove(i);
            notifyDataSetChanged();
        }
        createPagesList2();

        ((ViewPager)convertView.findViewById(R.id.feedpager)).setCurrentItem(0);


    }

    public void addMoreLayout(){
        try {
            // The load-more page is a clone of the first message marked with tag 1, which sets it
            // apart from content pages.
            Message message = (Message) messageList.get(0).clone();
            message.setTag(1);
            messageListUsed.add(message);
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCount(){
        return messageListUsed.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @Override
    public void finishUpdate(View container) {
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the ViewPager rebuild every page on notifyDataSetChanged, which the
        // window swap in loadMorePages needs because positions then refer to different messages.
        return POSITION_NONE;
    }

    @Override
    public Parcelable saveState() {
        // Page state is neither saved here nor restored in restoreState.
        return null;
    }

    @Override
    public void startUpdate(View container) {
    }

    @Override
    public Object instantiateItem(View container, final int position) {

        View child = layoutInflater.inflate(R.layout.feed_rowitem, null);

        // A new CustomFeed is created per page; the customFeed field keeps only the most recently
        // built one.
        customFeed = new CustomFeed(context, feedData, layoutId, card, shareLayoutListener, listAquery, cardPosition, null, convertView,this);
        customFeed.setFeedPagerAdapter(this);
        customFeed.setView(child,position,messageListUsed);

        // Writes the page position into the row's text view.
        TextView tv = (TextView) child.findViewById(R.id.aaaaa);
        tv.setText(position + "");

        if (container instanceof ViewPager) {
            ((ViewPager) container).addView(child, 0);
        }
        // The inflated view is itself the page key, which matches the equality check in
        // isViewFromObject.
        return child;
    }
    @Override
    public void destroyItem(View container, int position, Object view) {
        ((ViewPager) container).removeView((View) view);
    }

    /**
     * Callback passed through to each page's CustomFeed for setting up a share layout.
     */
    public interface ShareLayoutListener {
        void setShareLayout(String pageUrl, AQuery aq, int index, int position, String shareContent, String mongoId);
    }

}
