package com.quavodor.school.application.model.data;

import java.io.Serializable;

/**
 * What every manager hands to its OnAPIResponseListener: the parsed data of a reply, or its error.
 * A reply has succeeded while its error code is 0.
 */
public class AppData implements Serializable {

    private Object data;
    private int errorCode;
    private String errorMessage;

    public Object getData() {
        return data;
    }

    public AppData setData(Object data) {
        this.data = data;
        return this;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public boolean isSucceeded() {
        return errorCode == 0;
    }
}
