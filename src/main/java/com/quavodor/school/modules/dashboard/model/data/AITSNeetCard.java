package com.quavodor.school.modules.dashboard.model.data;

/**
 * Top header card for the NEET all India test series product.
 */
public class AITSNeetCard implements DashboardTopHeaderItem {
}
