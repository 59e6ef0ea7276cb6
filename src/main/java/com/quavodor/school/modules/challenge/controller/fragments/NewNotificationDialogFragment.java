package com.quavodor.school.modules.challenge.controller.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.quavodor.school.R;
import com.quavodor.school.application.analytics.AnalyticsHelper;
import com.quavodor.school.application.analytics.GAAnalytics;
import com.quavodor.school.application.analytics.GAEvent;
import com.quavodor.school.modules.challenge.controller.activities.ChallengeNotificationActivity;
import com.quavodor.school.modules.challenge.controller.utils.ChallengeUtility;
import com.quavodor.school.modules.challenge.model.data.TestStatsModel;
import com.quavodor.school.modules.dashboard.controller.activities.BottomTabParentActivity;

import java.util.ArrayList;

/**
 * A dialog anchored at the top of the screen that shows the unread notification count. Its view
 * button opens the challenge notification screen with the host activity's test stats.
 */
public class NewNotificationDialogFragment extends DialogFragment implements View.OnClickListener {
    private static final String NOTIFICATION_COUNT = "notificaiton_count";
    private int mUnreadNotificationCount;
    private OnFragmentInteractionListener mListener;

    public NewNotificationDialogFragment() {
        // Required empty public constructor
    }

    public static NewNotificationDialogFragment newInstance(int unreadNotificationCount) {
        NewNotificationDialogFragment fragment = new NewNotificationDialogFragment();
        Bundle args = new Bundle();
        args.putInt(NOTIFICATION_COUNT, unreadNotificationCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mUnreadNotificationCount = getArguments().getInt(NOTIFICATION_COUNT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Window window = getDialog().getWindow();

        // We can modify the layout before displaying it here
        // This must be called before adding content
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Set the background to be transparent
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Places the dialog at the top centre instead of the default centre.
        window.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_new_notification_dialog, container, false);
        setMessageInDialog(view);
        setClickListeners(view);
        return view;
    }

    private void setMessageInDialog(View v) {
        TextView txtNotification = (TextView) v.findViewById(R.id.txt_notification);
        // Only counts above 1 get the plural. A count of 0 or 1 uses the singular text.
        if(mUnreadNotificationCount > 1){
            txtNotification.setText("You have "+mUnreadNotificationCount +" new notifications");
        } else {
            txtNotification.setText("You have "+mUnreadNotificationCount +" new notification");
        }

    }

    private void setClickListeners(View v) {
        (v.findViewById(R.id.img_close)).setOnClickListener(this);
        (v.findViewById(R.id.btn_view_notification)).setOnClickListener(this);
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_view_notification:
                // The host activity must be a BottomTabParentActivity, or this cast throws
                // ClassCastException.
                BottomTabParentActivity activity = (BottomTabParentActivity) getActivity();
                ArrayList<TestStatsModel> testStatsArray = activity.getTestStatsArray();
                // A null stats list means it is still loading. The dialog stays open so the user
                // can press the button again.
                if(activity.getTestStatsArray() == null){
                    ChallengeUtility.showToast(activity,"please wait while the info loads...");
                    return;
                }
                startNotificationActivity(testStatsArray);
                AnalyticsHelper.trackGAEvent(new GAAnalytics(), new GAEvent("Home Screen","Home Interstitial","View"),getActivity());
                dismiss();

            break;
            case R.id.img_close:
                dismiss();
                break;
        }
    }

    /**
     * Does nothing if the fragment is detached. The extra is keyed by the TestStatsModel simple
     * class name, so the receiving activity must read that same key. Request code 4 returns the
     * result to this fragment.
     */
    public void startNotificationActivity(ArrayList<TestStatsModel> testStatsList){
        FragmentActivity activity = getActivity();
        if(activity == null){
            return;
        }
        Intent intent = new Intent(activity, ChallengeNotificationActivity.class);
        intent.putParcelableArrayListExtra(TestStatsModel.class.getSimpleName(), testStatsList);
        startActivityForResult(intent, 4);
        activity.overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    /**
     * Callback for interactions in this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
