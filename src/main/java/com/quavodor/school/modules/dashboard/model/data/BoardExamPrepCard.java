package com.quavodor.school.modules.dashboard.model.data;

/**
 * Top header card for the board exam preparation product.
 */
public class BoardExamPrepCard implements DashboardTopHeaderItem {
}
