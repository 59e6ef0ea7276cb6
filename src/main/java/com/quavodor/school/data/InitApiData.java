package com.quavodor.school.data;

import java.io.Serializable;

/**
 * Data of the app's init call, handed to screens when the user's subjects change.
 */
public class InitApiData implements Serializable {

    private static final long serialVersionUID = 1L;
}
