/*
 * Callback interface with one no-argument method, onLoadMore.
 */
package com.quavodor.school.modules.ana.controller;

public interface OnLoadMoreListener {
	public void onLoadMore();		
}
