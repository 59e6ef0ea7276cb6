package com.quavodor.school.modules.user.model.data;

import java.io.Serializable;

/**
 * One row of a user's activity list: a logged activity, or a card the list puts between them.
 * The title is a link to the item acted on; "~~" in the description marks where it goes.
 */
public class ActivityFeed implements Serializable {

    private static final long serialVersionUID = 1L;

    private String title;
    private String description;
    private int cardType;
    private String cardTag;
    private int inflatingLayoutId;

    public ActivityFeed() {
    }

    public ActivityFeed(String title, String description) {
        this.title = title;
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    public void setCardTag(String cardTag) {
        this.cardTag = cardTag;
    }

    public int getInflatingLayoutId() {
        return inflatingLayoutId;
    }

    public void setInflatingLayoutId(int inflatingLayoutId) {
        this.inflatingLayoutId = inflatingLayoutId;
    }
}
