/*
 * Holds app-wide compile-time constants: an app name, a package-name string, a deep-link URI and a
 * default curriculum ID of zero.
 */
package com.quavodor.school;

public class AppConstants {
    public static final String MN_APP_NAME = "Quavodor";
    public static final String MN_APP_PACKAGE_NAME = "com.quavodor.homework";

    public static final String URL_PURCHASE_DEEP_LINK = "quavodor-com://m.quavodor.com";

    public static final int DEFAULT_APP_CURRICULUM_ID = 0;
}
