package com.quavodor.school.modules.dashboard.model.data;

/**
 * Top header card for the CTP product.
 */
public class CTPCard implements DashboardTopHeaderItem {
}
