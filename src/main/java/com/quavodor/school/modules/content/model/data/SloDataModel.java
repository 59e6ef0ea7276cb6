package com.quavodor.school.modules.content.model.data;

import java.io.Serializable;

/**
 * An SLO (topic) id, as listed for a test generator request.
 */
public class SloDataModel implements Serializable {

    private static final long serialVersionUID = -2470310937185569322L;

    private String sloId;

    public String getSloId() {
        return sloId;
    }

    public void setSloId(String sloId) {
        this.sloId = sloId;
    }
}
