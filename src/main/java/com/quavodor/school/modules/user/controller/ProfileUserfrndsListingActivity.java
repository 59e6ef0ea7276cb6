/*
 * The OtherUserFriendsActivity listing, pointed at the signed-in user and given its own heading.
 */
package com.quavodor.school.modules.user.controller;

import com.quavodor.school.modules.user.util.ProfileUtils;

/**
 * The signed-in user's own friends.
 */
public class ProfileUserfrndsListingActivity extends OtherUserFriendsActivity {

    @Override
    protected int getListedUserId() {
        // Integer.parseInt throws NumberFormatException if the stored id is not a whole number.
        return Integer.parseInt(ProfileUtils.getUserId());
    }

    @Override
    protected String getHeading() {
        return "My Friends";
    }
}
