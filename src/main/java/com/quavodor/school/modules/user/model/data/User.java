package com.quavodor.school.modules.user.model.data;

import java.io.Serializable;

/**
 * Another user as the friends lists show him: a friend, a request or a suggestion.
 */
public class User implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String name;
    private String board;
    private String grade;
    private String image;
    private String mutualFriends;
    private String schoolName;
    private boolean isFriend;

    public User(int id, String name, String board, String grade, String image, String mutualFriends,
                String schoolName, boolean isFriend) {
        this.id = id;
        this.name = name;
        this.board = board;
        this.grade = grade;
        this.image = image;
        this.mutualFriends = mutualFriends;
        this.schoolName = schoolName;
        this.isFriend = isFriend;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getBoard() {
        return board;
    }

    public String getGrade() {
        return grade;
    }

    public String getImage() {
        return image;
    }

    /**
     * The number of mutual friends as the server sends it, e.g. "3".
     */
    public String getMutualFriends() {
        return mutualFriends;
    }

    public boolean getIsFriend() {
        return isFriend;
    }
}
