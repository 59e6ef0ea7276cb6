package com.quavodor.school.modules.dashboard.model.data;

/**
 * Top header card for the JEE all India test series product.
 */
public class AITSJeeCard implements DashboardTopHeaderItem {
}
