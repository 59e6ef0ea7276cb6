// Stand-in for WebEngage's Gender (com.webengage.sdk.android.utils.Gender).
package com.webengage.sdk.android.utils;

public enum Gender {
    MALE, FEMALE, OTHER
}
