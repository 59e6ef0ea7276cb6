/*
 * Carries one feed response as plain serializable state: an ordered list of cards plus lookup maps
 * from ids to the users, textbook solutions, questions and answers, videos and posts those cards
 * refer to. Every collection starts empty rather than null, so a fresh instance reads as an empty
 * page without null checks. Getters hand back the live collections and setters replace the
 * reference without copying, so code that fills or merges pages changes this object directly. The
 * nested types hold the per-item details stored in those maps.
 */
package com.quavodor.school.modules.feed.model.data;

import com.quavodor.school.modules.user.model.data.QuestionData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A page of the feed: the cards in order, and the details they point to by id (users, NCERT
 * solutions, questions and answers, videos, school posts). Pages are merged by appending cards and
 * putting all map entries into the shown FeedData.
 */
public class FeedData implements Serializable {

    /**
     * Only this list carries order; the maps are lookups, so putting an entry whose key is already
     * present replaces the earlier value instead of adding a second one.
     */
    private List<FeedCardData> cards = new ArrayList<>();
    /**
     * Keyed by user id, so a user named by several cards is stored once.
     */
    private HashMap<Integer, UserData> userData = new HashMap<>();
    private HashMap<Integer, NCERTData> ncertData = new HashMap<>();
    /**
     * Not a map itself but a holder of the question and answer maps; it starts as an empty AnaData
     * so callers can reach both maps without a null check.
     */
    private AnaData anaData = new AnaData();
    /**
     * The only map keyed by String, since video ids are text while the other maps use integer ids.
     */
    private HashMap<String, VideoDetail> videoDetailData = new HashMap<>();
    /**
     * Keyed by the post's item id, the same value PostDetailData holds in itemId.
     */
    private HashMap<Integer, PostDetailData> postDetailData = new HashMap<>();

    public List<FeedCardData> getCards() {
        return cards;
    }

    public void setCards(List<FeedCardData> cards) {
        this.cards = cards;
    }

    public HashMap<Integer, UserData> getUserData() {
        return userData;
    }

    public void setUserData(HashMap<Integer, UserData> userData) {
        this.userData = userData;
    }

    public HashMap<Integer, NCERTData> getNcertData() {
        return ncertData;
    }

    public void setNcertData(HashMap<Integer, NCERTData> ncertData) {
        this.ncertData = ncertData;
    }

    public AnaData getAnaData() {
        return anaData;
    }

    public void setAnaData(AnaData anaData) {
        this.anaData = anaData;
    }

    public HashMap<String, VideoDetail> getVideoDetailData() {
        return videoDetailData;
    }

    public void setVideoDetailData(HashMap<String, VideoDetail> videoDetailData) {
        this.videoDetailData = videoDetailData;
    }

    public HashMap<Integer, PostDetailData> getPostDetailData() {
        return postDetailData;
    }

    public void setPostDetailData(HashMap<Integer, PostDetailData> postDetailData) {
        this.postDetailData = postDetailData;
    }

    /**
     * Questions and answers named by ask-and-answer cards, keyed by their ids.
     */
    public static class AnaData implements Serializable {
        /**
         * Questions and answers sit in separate maps, so an answer is looked up by its own id, not
         * through its question.
         */
        private HashMap<Integer, QuestionData> questions = new HashMap<>();
        private HashMap<Integer, AnswerData> answers = new HashMap<>();

        public HashMap<Integer, QuestionData> getQuestions() {
            return questions;
        }

        public void setQuestions(HashMap<Integer, QuestionData> questions) {
            this.questions = questions;
        }

        public HashMap<Integer, AnswerData> getAnswers() {
            return answers;
        }

        public void setAnswers(HashMap<Integer, AnswerData> answers) {
            this.answers = answers;
        }
    }

    /**
     * An answer shown under a question card.
     */
    public static class AnswerData implements Serializable {
        /**
         * The answer's own id; an int like the keys of the answers map.
         */
        private int id;
        /**
         * Id of the user who wrote the answer, an int like the keys of FeedData's userData map.
         */
        private int userId;
        private String text;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getUserId() {
            return userId;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }

    /**
     * A video named by a video card.
     */
    public static class VideoDetail implements Serializable {
        /**
         * Text id of the video, the same type as the keys of videoDetailData.
         */
        private String videoId;
        private String title;
        private String thumbnail;
        private String fullVideoPath;
        private String fileName;

        public String getVideoId() {
            return videoId;
        }

        public void setVideoId(String videoId) {
            this.videoId = videoId;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public void setThumbnail(String thumbnail) {
            this.thumbnail = thumbnail;
        }

        public String getFullVideoPath() {
            return fullVideoPath;
        }

        public void setFullVideoPath(String fullVideoPath) {
            this.fullVideoPath = fullVideoPath;
        }

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }
    }
}
