/*
 * Plain mutable holder of two public int values, both 0 until assigned.
 */
package com.quavodor.school.modules.ana.model;

public class TextMetaResults {
    public int noOfLineToIgnore;
    public int maxCharsPerLine;
}
