package com.quavodor.school.modules.user.model.listeners;

/**
 * Told which row of the select-photo dialog was tapped: 1 camera, 2 gallery, 3 back.
 */
public interface ProfileTakePhotoListener {

    void ProfileTakePhotoClick(int id);
}
