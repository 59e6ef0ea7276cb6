package com.quavodor.school.modules.user.model.data;

import com.quavodor.school.application.model.data.AppData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A user's activities, newest first. Kept on disk so the profile can show them again at once.
 */
public class Feed extends AppData implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<ActivityFeed> feed = new ArrayList<>();

    public Feed(List<ActivityFeed> feed) {
        this.feed = feed;
    }

    public List<ActivityFeed> getFeed() {
        return feed;
    }
}
