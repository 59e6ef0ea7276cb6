/*
 * Common type for cards, each reporting an integer type code; serializable.
 */
package com.quavodor.school.modules.ana.model;

import java.io.Serializable;

public interface AnaCard extends Serializable {
    public int getCardType();
}
