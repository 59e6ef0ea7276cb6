/*
 * A card whose type code is chosen by the caller and returned unchanged.
 */
package com.quavodor.school.modules.ana.model;

public class AddAnswerCard implements AnaCard {
    int cardType;

    public AddAnswerCard(int cardType){
        this.cardType = cardType;
    }

    @Override
    public int getCardType() {
        return cardType;
    }
}
