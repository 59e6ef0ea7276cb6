package com.quavodor.school.modules.mnOffline.model.data;

import com.quavodor.school.application.model.data.AppData;

/**
 * The last offline content or activation error, stored under "OfflineError" until it is reported
 * from ProductActivationErrorReportActivity. Codes: 500 key file missing, 501 content of another
 * user, 502 product id missing, 503 data version missing, 505 activation failed for some grades.
 */
public class OfflineError extends AppData {

    private static final long serialVersionUID = -5129806409834671257L;

    private int code;
    private String message;
    private long time;

    public OfflineError() {
    }

    public OfflineError(int code, String message) {
        this.code = code;
        this.message = message;
        this.time = System.currentTimeMillis();
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public long getTime() {
        return time;
    }
}
