package com.quavodor.school.modules.content.controller.utils;

import com.quavodor.school.utils.CommonUtils;

import java.util.ArrayList;

/**
 * Helpers for the content parsers and data classes.
 */
public class ContentUtils {

    /**
     * The image sources of the HTML, in order; the same as CommonUtils.parseImageTag, which it
     * uses.
     */
    public static ArrayList<String> parseImageTag(String html) {
        return CommonUtils.parseImageTag(html);
    }

    /**
     * Compares numbers written as text, such as page or question numbers: the leading digits
     * count as a number and the rest as text, so "2" comes before "10" and "3(i)" before "3(ii)".
     * Text without leading digits comes after numbered text; null comes last.
     */
    public static int compareNumberedText(String lhs, String rhs) {
        if (lhs == null || rhs == null)
            return lhs == null ? (rhs == null ? 0 : 1) : -1;
        String left = lhs.trim();
        String right = rhs.trim();
        int leftDigits = leadingDigits(left);
        int rightDigits = leadingDigits(right);
        if (leftDigits == 0 || rightDigits == 0) {
            if (leftDigits != rightDigits)
                return leftDigits == 0 ? 1 : -1;
            return left.compareToIgnoreCase(right);
        }
        long leftNumber = Long.parseLong(left.substring(0, leftDigits));
        long rightNumber = Long.parseLong(right.substring(0, rightDigits));
        if (leftNumber != rightNumber)
            return leftNumber < rightNumber ? -1 : 1;
        return left.substring(leftDigits).compareToIgnoreCase(right.substring(rightDigits));
    }

    private static int leadingDigits(String text) {
        int count = 0;
        // At most 18 digits, so the number fits in a long.
        while (count < text.length() && count < 18 && Character.isDigit(text.charAt(count)))
            count++;
        return count;
    }
}
