/*
 * A card whose type code is set at construction and returned unchanged.
 */
package com.quavodor.school.modules.ana.model;

public class AnswerCard implements AnaCard{
    int cardType;

    public AnswerCard(int cardType){
        this.cardType = cardType;
    }

    @Override
    public int getCardType() {
        return cardType;
    }
}
