package com.quavodor.school.dashboard.feed;

import android.content.Context;

import com.quavodor.school.dashboard.feed.model.FeedData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * The feed cache: each feed (the dashboard feed and the six tabs of the new feed) is kept as a
 * serialized file in the app's files folder, shown first on the next visit and replaced when the
 * network answers. Logging out deletes all of them.
 */
public class ReadWriteObjects {

    private static final String DASHBOARD_FEED = "feed_dashboard.ser";
    private static final String MY_FEED = "feed_my_feed.ser";
    private static final String FRIENDS_FEED = "feed_friends.ser";
    private static final String MY_SECTION_FEED = "feed_my_section.ser";
    private static final String CLASS_FEED = "feed_my_class.ser";
    private static final String SCHOOL_FEED = "feed_my_school.ser";
    private static final String MY_POST = "feed_my_post.ser";
    private static final String[] ALL_FILES = {DASHBOARD_FEED, MY_FEED, FRIENDS_FEED, MY_SECTION_FEED,
            CLASS_FEED, SCHOOL_FEED, MY_POST};

    /**
     * The cached dashboard feed, or null when none is stored or it cannot be read.
     */
    public static FeedData getObject(Context context) {
        return read(context, DASHBOARD_FEED, FeedData.class);
    }

    public static void writeObject(FeedData feedData, Context context) {
        write(context, DASHBOARD_FEED, feedData);
    }

    public static com.quavodor.school.modules.feed.model.data.FeedData getMyFeed(Context context) {
        return read(context, MY_FEED, com.quavodor.school.modules.feed.model.data.FeedData.class);
    }

    public static void writeMyFeed(com.quavodor.school.modules.feed.model.data.FeedData feedData, Context context) {
        write(context, MY_FEED, feedData);
    }

    public static com.quavodor.school.modules.feed.model.data.FeedData getFriendsFeed(Context context) {
        return read(context, FRIENDS_FEED, com.quavodor.school.modules.feed.model.data.FeedData.class);
    }

    public static void writeFriendsFeed(com.quavodor.school.modules.feed.model.data.FeedData feedData, Context context) {
        write(context, FRIENDS_FEED, feedData);
    }

    public static com.quavodor.school.modules.feed.model.data.FeedData getMySectionFeed(Context context) {
        return read(context, MY_SECTION_FEED, com.quavodor.school.modules.feed.model.data.FeedData.class);
    }

    public static void writeMySectionFeed(com.quavodor.school.modules.feed.model.data.FeedData feedData, Context context) {
        write(context, MY_SECTION_FEED, feedData);
    }

    public static com.quavodor.school.modules.feed.model.data.FeedData getClassFeed(Context context) {
        return read(context, CLASS_FEED, com.quavodor.school.modules.feed.model.data.FeedData.class);
    }

    public static void writeClassFeed(com.quavodor.school.modules.feed.model.data.FeedData feedData, Context context) {
        write(context, CLASS_FEED, feedData);
    }

    public static com.quavodor.school.modules.feed.model.data.FeedData getSchoolFeed(Context context) {
        return read(context, SCHOOL_FEED, com.quavodor.school.modules.feed.model.data.FeedData.class);
    }

    public static void writeSchoolFeed(com.quavodor.school.modules.feed.model.data.FeedData feedData, Context context) {
        write(context, SCHOOL_FEED, feedData);
    }

    public static com.quavodor.school.modules.feed.model.data.FeedData getMyPost(Context context) {
        return read(context, MY_POST, com.quavodor.school.modules.feed.model.data.FeedData.class);
    }

    public static void writeMyPost(com.quavodor.school.modules.feed.model.data.FeedData feedData, Context context) {
        write(context, MY_POST, feedData);
    }

    /**
     * Removes every cached feed, so the next user starts from the network.
     */
    public static synchronized void deleteFeed(Context context) {
        for (String name : ALL_FILES) {
            File file = new File(context.getFilesDir(), name);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Written to a temporary file first and then renamed, so a reader never sees half a file.
     */
    private static synchronized void write(Context context, String name, Object object) {
        if (object == null) {
            return;
        }
        File target = new File(context.getFilesDir(), name);
        File temp = new File(context.getFilesDir(), name + ".tmp");
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(temp))) {
            out.writeObject(object);
        } catch (IOException e) {
            e.printStackTrace();
            temp.delete();
            return;
        }
        if (!temp.renameTo(target)) {
            temp.delete();
        }
    }

    /**
     * Null when nothing is stored, the file cannot be read, or it holds another class.
     */
    private static synchronized <T> T read(Context context, String name, Class<T> type) {
        File file = new File(context.getFilesDir(), name);
        if (!file.exists()) {
            return null;
        }
        try (FileInputStream fileIn = new FileInputStream(file);
             ObjectInputStream in = new ObjectInputStream(fileIn)) {
            Object object = in.readObject();
            return type.isInstance(object) ? type.cast(object) : null;
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
