/*
 * Holds per-item state shared by feed entries on top of AnaCardTypeData: follow and like markers,
 * the item text, an image flag, an id, a follower count kept as text and a subject name, all read
 * and written through plain getters and setters.
 */
package com.quavodor.school.dashboard.feed.model;

import com.quavodor.school.modules.ana.model.AnaCardTypeData;

import java.io.Serializable;

public class BaseModel extends AnaCardTypeData implements Serializable{
    /**
     * followed, initialLikeCount and modifiedLikeCount start at -1 and isLiked starts at 0; a
     * getter returns these values until its matching setter runs.
     */
    private Integer followed = -1;
    private Integer initialLikeCount = -1;
    private Integer modifiedLikeCount = -1;
    private Integer isLiked = 0;
    private String text;
    private boolean isImageContained;
    /**
     * LikeModel and LikeManager parse this id with Integer.parseInt, so for an item that can be
     * liked it must hold decimal integer text.
     */
    private String id;
    /**
     * Stored as text, not as a number, and read back through getNoOfFollowers.
     */
    private String no_of_followers;
	private String subjectName;
    
    
    public String getSubjectName() {
		return subjectName;
	}

	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}

	public Integer getInitialLikeCount() {
		return initialLikeCount;
	}
	
	public void setInitialLikeCount(Integer initialLikeCount) {
		this.initialLikeCount = initialLikeCount;
	}

	public Integer getModifiedLikeCount() {
		return modifiedLikeCount;
	}

	public void setModifiedLikeCount(Integer modifiedLikeCount) {
		this.modifiedLikeCount = modifiedLikeCount;
	}
    
    public Integer getIsLiked() {
        return isLiked;
    }

    public void setIsLiked(Integer isLiked) {
        this.isLiked = isLiked;
    }

    public Integer getFollowed() {
        return followed;
    }

    public void setFollowed(Integer followed) {
        this.followed = followed;
    }
    
    public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public boolean isImageContained() {
		return isImageContained;
	}

	public void setImageContained(boolean isImageContained) {
		this.isImageContained = isImageContained;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNoOfFollowers() {
		return no_of_followers;
	}

	public void setNoOfFollowers(String no_of_followers) {
		this.no_of_followers = no_of_followers;
	}
}
