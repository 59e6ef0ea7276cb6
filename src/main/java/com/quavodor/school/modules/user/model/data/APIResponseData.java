package com.quavodor.school.modules.user.model.data;

import java.io.Serializable;

/**
 * The outcome word of a request that only reports a status, e.g. "success" when a verification
 * code was sent.
 */
public class APIResponseData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String status;

    public APIResponseData(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
