// Stand-in for WebEngage's Channel (com.webengage.sdk.android.Channel): the channels a user can opt in to.
package com.webengage.sdk.android;

public enum Channel {
    IN_APP, PUSH
}
