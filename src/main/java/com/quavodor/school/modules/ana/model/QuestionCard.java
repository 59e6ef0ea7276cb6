/*
 * A card that always reports the fixed type code 0.
 */
package com.quavodor.school.modules.ana.model;

public class QuestionCard implements AnaCard {
    @Override
    public int getCardType() {
        return 0;
    }
}
