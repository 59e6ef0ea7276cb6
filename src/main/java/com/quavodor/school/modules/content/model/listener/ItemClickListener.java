package com.quavodor.school.modules.content.model.listener;

import android.view.View;

/**
 * Taps on a list row, with the row's position.
 */
public interface ItemClickListener {

    void onClick(int position, View view);

    void onLongClick(int position, View view);
}
