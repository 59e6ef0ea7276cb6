package com.quavodor.school.modules.content.model.data;

import android.text.TextUtils;

import com.quavodor.school.application.constants.CommonConstants;
import com.quavodor.school.application.model.data.AppData;

import java.io.Serializable;

/**
 * Base of every parsed content response (study material, revision notes, solutions, board
 * papers). Besides the error code and message it carries the call result that the screens check,
 * e.g. NOT_PAID_MEMBER.
 */
public class QuavodorContent extends AppData implements Serializable {

    private static final long serialVersionUID = 4721569823016478123L;

    private CommonConstants.API_CALL_RESULT contentCallResult = CommonConstants.API_CALL_RESULT.SUCCESS;

    public CommonConstants.API_CALL_RESULT getContentCallResult() {
        return contentCallResult;
    }

    public void setContentCallResult(CommonConstants.API_CALL_RESULT contentCallResult) {
        this.contentCallResult = contentCallResult;
    }

    /**
     * A non-zero error code also sets the matching call result; code 0 leaves the result that was
     * set before.
     */
    @Override
    public void setErrorCode(int errorCode) {
        super.setErrorCode(errorCode);
        if (errorCode != 0) {
            contentCallResult = CommonConstants.API_CALL_RESULT.getValue(errorCode);
        }
    }

    /**
     * Succeeded only while the call result is SUCCESS and no error message was set.
     */
    @Override
    public boolean isSucceeded() {
        return contentCallResult == CommonConstants.API_CALL_RESULT.SUCCESS
                && TextUtils.isEmpty(getErrorMessage());
    }
}
