/*
 * Declares four shared string constants, each holding the same text as its own name.
 */
package com.quavodor.school.modules.app_init_auth.model;

public interface LOCATION_TYPE {
    String HIGH_ACCURACY = "HIGH_ACCURACY";
    String GPS = "GPS";
    String NETWORK = "NETWORK";
    String NO_LOCATION = "NO_LOCATION";
}
