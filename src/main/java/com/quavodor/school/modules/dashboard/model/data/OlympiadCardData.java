package com.quavodor.school.modules.dashboard.model.data;

/**
 * Top header card for the olympiad product.
 */
public class OlympiadCardData implements DashboardTopHeaderItem {
}
