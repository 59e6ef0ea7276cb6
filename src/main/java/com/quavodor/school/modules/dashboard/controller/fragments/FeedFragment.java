package com.quavodor.school.modules.dashboard.controller.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.androidquery.AQuery;
import com.quavodor.school.R;
import com.quavodor.school.dashboard.feed.utils.FeedDashBoardUtils;

/**
 * The dashboard feed (cards of questions, answers, NCERT solutions and badges, with friend
 * suggestions on top) as a tab. FeedDashBoardUtils fills the scroll view: the cached feed first,
 * then the network's. The host activity must implement CustomFeed.BadgesCallBacks.
 */
public class FeedFragment extends Fragment {

    /**
     * The share count of the card last shared; a finished share ("Share Count Up") adds one.
     */
    public static TextView shareCountTextView;

    private FeedDashBoardUtils feedDashBoardUtils;
    private BroadcastReceiver shareCountReceiver;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_feed, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The static layout may still point at an earlier feed's views.
        FeedDashBoardUtils.layout = null;
        feedDashBoardUtils = new FeedDashBoardUtils(getActivity(), new AQuery(view));
        feedDashBoardUtils.fetchFeedData();
    }

    @Override
    public void onStart() {
        super.onStart();
        shareCountReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (shareCountTextView == null) {
                    return;
                }
                int shares = Integer.parseInt(shareCountTextView.getText().toString());
                shareCountTextView.setText(String.valueOf(shares + 1));
            }
        };
        IntentFilter filter = new IntentFilter("Share Count Up");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requireContext().registerReceiver(shareCountReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            requireContext().registerReceiver(shareCountReceiver, filter);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (shareCountReceiver != null) {
            requireContext().unregisterReceiver(shareCountReceiver);
            shareCountReceiver = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (feedDashBoardUtils != null) {
            feedDashBoardUtils.clearVaribles();
        }
        shareCountTextView = null;
    }
}
