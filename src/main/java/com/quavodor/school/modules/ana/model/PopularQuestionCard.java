/*
 * A card that always reports the fixed type code 3.
 */
package com.quavodor.school.modules.ana.model;

public class PopularQuestionCard implements AnaCard {
    @Override
    public int getCardType() {
        return 3;
    }
}
