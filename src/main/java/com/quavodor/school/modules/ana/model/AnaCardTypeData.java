/*
 * Serializable AppData holding a card type of any object type. seCardType stores it and
 * getCardType returns it, null until set.
 */
package com.quavodor.school.modules.ana.model;

import com.quavodor.school.application.model.data.AppData;

import java.io.Serializable;

public class AnaCardTypeData extends AppData implements Serializable {

    private Object cardType;
    public Object getCardType() {
        return cardType;
    }
    public void seCardType(Object cardType){
        this.cardType = cardType;

    }

}
