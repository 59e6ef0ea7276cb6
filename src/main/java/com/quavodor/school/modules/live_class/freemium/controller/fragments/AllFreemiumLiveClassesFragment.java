/*
 * Shows either upcoming or past freemium live classes in one RecyclerView, chosen by the
 * "ClassType" argument that newInstance stores. For upcoming classes, a LiveClassManager callback
 * fills the lists and calls setAdapter. For past classes, a course session request answers in
 * onAPIResponse. The sessions are sorted, their professors' profiles are fetched, the profiles are
 * attached, and the sessions are split by end time. Only the past ones go on screen, newest first.
 * A broadcast receiver lives from onCreate to onDestroy and relays live-class card updates to the
 * adapter. Both the progress bar and the empty view are switched on the outcome of each load.
 */
package com.quavodor.school.modules.live_class.freemium.controller.fragments;

import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.application.widgets.GridSpaceItemDecoration;
import com.quavodor.school.modules.live_class.LiveClassNotificationListener;
import com.quavodor.school.modules.live_class.freemium.controller.AppNotificationBridgeBroadcastReceiver;
import com.quavodor.school.modules.live_class.freemium.controller.activities.AllFreemimumLiveclassActivity;
import com.quavodor.school.modules.live_class.freemium.controller.adapters.LiveClassFreemiumDashboardAdapter;
import com.quavodor.school.modules.live_class.freemium.model.data.FreemiumLiveClassData;
import com.quavodor.school.modules.live_class.freemium.model.data.LiveClassItem;
import com.quavodor.school.modules.live_class.freemium.model.data.ProfessorData;
import com.quavodor.school.modules.live_class.freemium.model.manager.LiveClassManager;
import com.quavodor.school.modules.live_class.freemium.model.parser.LiveClassParser;
import com.quavodor.school.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;

public class AllFreemiumLiveClassesFragment  extends Fragment implements OnAPIResponseListener, LiveClassNotificationListener{

    /**
     * Values stored under the "ClassType" argument key; getData treats any value other than
     * UPCOMING_CLASSES as past.
     */
    public interface ClassType {
        int UPCOMING_CLASSES = 1;
        int PAST_CLASSES = 2;
    }

    public static AllFreemiumLiveClassesFragment newInstance(int classType) {
        AllFreemiumLiveClassesFragment fragment = new AllFreemiumLiveClassesFragment();
        Bundle args = new Bundle();
        args.putInt("ClassType", classType);
        fragment.setArguments(args);
        return fragment;
    }

    private RecyclerView rcvFreemiumLiveClass;
    private ProgressBar progressBar;
    private View emptyView;
    /**
     * Column count of the grid used on 10-inch tablets; getSpanSize divides it for dashboard
     * cards.
     */
    private int SPAN_COUNT =6;
    /**
     * The items the adapter displays, and the list that getSpanSize and onLiveClassEnd index by
     * adapter position.
     */
    private ArrayList <LiveClassItem > liveClassList= new ArrayList<>();
    /**
     * Passed to the adapter as its own argument, apart from the displayed list. On the past path
     * it holds the sessions that have not ended yet.
     */
    private ArrayList<LiveClassItem> upComingLiveClassList = new ArrayList<>();
    private boolean isShowCardAnimation = true;
    LiveClassFreemiumDashboardAdapter liveClassFreemiumDashboardAdapter;
    private AppNotificationBridgeBroadcastReceiver appNotificationBridgeBroadcastReceiver;
    /**
     * Raw session list from the "SESSION_DATA_BY_COURSEID" response. It is sorted and enriched in
     * place before being split into the two lists below.
     */
    private ArrayList<FreemiumLiveClassData> sessionDataList;
    private ArrayList<FreemiumLiveClassData> pastSessionDataList =  new ArrayList<FreemiumLiveClassData>();
    private ArrayList<FreemiumLiveClassData> upcomingSessionDataList =  new ArrayList<FreemiumLiveClassData>();

    public AllFreemiumLiveClassesFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here rather than in onCreateView, so card updates keep arriving for as long
        // as the fragment exists, until onDestroy.
        registerReceiverForNotification();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_all_freemium_live_classes, null, false);
        initUi(view);
        // Runs after initUi because every load ends in setAdapter, which needs the RecyclerView,
        // the progress bar and the empty view found there.
        getData();
        return view;
    }

    public void initUi(View view) {
        rcvFreemiumLiveClass = (RecyclerView) view.findViewById(R.id.rcvFreemiumLiveClass);
        setLayoutManager();
        rcvFreemiumLiveClass.setItemAnimator(null); // No change animation, so cards don't blink on updates.
        rcvFreemiumLiveClass.setNestedScrollingEnabled(true);
        rcvFreemiumLiveClass.setHasFixedSize(false);

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        // The progress bar stays visible until setAdapter, onAPIResponse or an error callback
        // hides it.
        if (getBaseActivity() != null) {
            CommonUtils.setProgressBarPrimaryColor(getActivity(),progressBar);
            getBaseActivity().showProgressBar(progressBar);
        }

        emptyView = view.findViewById(R.id.empty_view);
    }


    private void setAdapter() {
        if(getBaseActivity() == null)
            return;

        rcvFreemiumLiveClass.setNestedScrollingEnabled(true);
        rcvFreemiumLiveClass.setHasFixedSize(true);

        // An adapter is created only for a non-empty list. With no items no adapter is attached,
        // and only the empty view below is shown.
        if (!liveClassList.isEmpty()) {
            liveClassFreemiumDashboardAdapter = new LiveClassFreemiumDashboardAdapter("view_all_class_page", rcvFreemiumLiveClass, getActivity(),
                    liveClassList, false, isShowCardAnimation, null, upComingLiveClassList);
            rcvFreemiumLiveClass.setAdapter(liveClassFreemiumDashboardAdapter);

            if(isShowCardAnimation)
            {
                if(getBaseActivity() != null)
                    getBaseActivity().animateRecyclerView(rcvFreemiumLiveClass);
            }
        }

        if (getBaseActivity() != null)
            getBaseActivity().hideProgressBar(progressBar);

        // An empty list shows the empty view and makes the list INVISIBLE, so it keeps its space
        // in the layout.
        if(liveClassList == null || liveClassList.isEmpty())
        {
            emptyView.setVisibility(View.VISIBLE);
            rcvFreemiumLiveClass.setVisibility(View.INVISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            rcvFreemiumLiveClass.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegisterReceiverForNotification();
    }

    private void setLayoutManager() {
        if(getBaseActivity() == null)
            return;

        // With SPAN_COUNT 6, a dashboard card takes 6 / 2 = 3 columns, so two fit in a row. Every
        // other item takes one column, so six fit in a row.
        if (getBaseActivity().checkIsTablet10Inch()) {
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), SPAN_COUNT);
            rcvFreemiumLiveClass.setLayoutManager(gridLayoutManager);
            rcvFreemiumLiveClass.addItemDecoration(new GridSpaceItemDecoration(10));

            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Item type 0 takes half the row, all others a single span.
                    switch (getLiveClassItemType(position)) {
                        case AllFreemimumLiveclassActivity.LiveClassFreemiumItemType.LIVE_CLASS_CARD_DASHBOARD:
                            return SPAN_COUNT/2;
                        default:
                            return 1;
                    }
                }
            });
        }
        else
        {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            rcvFreemiumLiveClass.setLayoutManager(linearLayoutManager);
        }
    }

    /**
     * Any failure, such as a position beyond the list, yields -1, which getSpanSize maps to a
     * single column.
     */
    private int getLiveClassItemType(int position)
    {
        try
        {
            return liveClassList.get(position).getLiveClassItemType();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Reads "LiveClassData" and the optional "liveClassStatus" from the broadcast bundle. The
     * adapter is invalidated and refreshed for every status. Only "Watch Recording", matched
     * ignoring case, goes on to onLiveClassEnd; "Enter class" and any other status stop here.
     */
    @Override
    public void onUpdateLiveClassCard(Bundle bundle) {
        if (bundle != null) {
            FreemiumLiveClassData liveClassData = (FreemiumLiveClassData) bundle.getSerializable("LiveClassData");
            if (liveClassData != null) {
                if (liveClassFreemiumDashboardAdapter != null) {
                    liveClassFreemiumDashboardAdapter.invalidateAdapterData(liveClassData.getClassId());
                    liveClassFreemiumDashboardAdapter.refreshList(liveClassData.getSubjectId(), liveClassData.getBatchId());
                }
                if (bundle.containsKey("liveClassStatus")) {
                    String liveClassStatus = bundle.getString("liveClassStatus");
                    if(!liveClassStatus.equalsIgnoreCase("Enter class")){
                        if (liveClassStatus.equalsIgnoreCase("Watch Recording")) {
                            onLiveClassEnd(bundle, liveClassData);
                        }
                    }
                }
            }
        }
    }

    /**
     * Searches the displayed list for the first FreemiumLiveClassData with the same class id. It
     * tells the adapter to broadcast the "Watch Recording" state and redraws only that row, then
     * stops. If no item matches, nothing happens.
     */
    public void onLiveClassEnd(Bundle bundle,FreemiumLiveClassData liveClassData){
        for(int i=0;i<liveClassList.size();i++){
            if(liveClassList.get(i) instanceof FreemiumLiveClassData){
                FreemiumLiveClassData freemiumLiveClassData = (FreemiumLiveClassData) liveClassList.get(i);
                if(freemiumLiveClassData.getClassId() == liveClassData.getClassId()){
                    liveClassFreemiumDashboardAdapter.triggerBroadcast(freemiumLiveClassData,"Watch Recording");
                    liveClassFreemiumDashboardAdapter.notifyItemChanged(i);
                    return;
                }
            }
        }
    }

    /**
     * Needs an attached context. If none is present, no receiver is created and card updates are
     * never delivered.
     */
    private void registerReceiverForNotification() {
        if(getContext() == null)
            return;

        appNotificationBridgeBroadcastReceiver = new AppNotificationBridgeBroadcastReceiver()
                .addLiveClassNotificationListener(this);
        IntentFilter intentFilter = new IntentFilter("com.quavodor.homework.ACTION_UPDATE_LIVE_CLASS_CARD");
        getContext().registerReceiver(appNotificationBridgeBroadcastReceiver, intentFilter);
    }

    /**
     * Detaches this fragment as a listener before unregistering, so the receiver no longer points
     * back at a fragment being destroyed.
     */
    private void unRegisterReceiverForNotification() {
        if(getContext() == null)
            return;

        if(appNotificationBridgeBroadcastReceiver != null)
        {
            appNotificationBridgeBroadcastReceiver.removeLiveClassNotificationListener(this);
            getContext().unregisterReceiver(appNotificationBridgeBroadcastReceiver);
        }
    }

    /**
     * Start notifications need no handling in this list.
     */
    @Override
    public void onLiveClassStart(Bundle bundle) {

    }

    private void getData()
    {
        // A missing "ClassType" key defaults to upcoming classes.
        int classType = getArguments().getInt("ClassType", ClassType.UPCOMING_CLASSES);
        if (classType == ClassType.UPCOMING_CLASSES) {
            getUpcomingFreemiumLiveClasses();
        } else {
            getPastFreemiumLiveClasses();
        }
    }

    private void getUpcomingFreemiumLiveClasses() {
        //get the upcoming live class data.

        new LiveClassManager().getUpComingFreemiumClasses(allLiveClassDataList->{
            // A null or empty result leaves both lists as they were. setAdapter still runs, so the
            // progress bar hides and an empty list shows the empty view.
            if(allLiveClassDataList != null && !allLiveClassDataList.isEmpty()) {
                upComingLiveClassList.clear();
                upComingLiveClassList.addAll(allLiveClassDataList);

                liveClassList.clear();
                liveClassList.addAll(allLiveClassDataList);
            }
            setAdapter();
        });

    }

    /**
     * The answer arrives asynchronously in onAPIResponse under the tag "SESSION_DATA_BY_COURSEID",
     * or in one of the error callbacks.
     */
    private void getPastFreemiumLiveClasses() {
        final String courseId = QuavodorApplication.getInstance().getCourseId();
        new LiveClassManager(new LiveClassParser(), this)
                .getFreemiumLiveClasses("SESSION_DATA_BY_COURSEID", courseId);
    }

    private void getProfessorProfile() {
        // No sessions means no profile request; setAdapter runs directly to hide the progress bar
        // and show the empty view.
        if (sessionDataList == null || sessionDataList.isEmpty()) {
            setAdapter();
            return;
        }

        // Sorts by start time, earliest first, so the professor ids below are collected in the
        // order their classes start.
        Collections.sort(sessionDataList, new Comparator<FreemiumLiveClassData>() {
            @Override
            public int compare(FreemiumLiveClassData obj1, FreemiumLiveClassData obj2)
            {

                Date date1 = new Date(obj1.getStartTime());
                Date date2 = new Date(obj2.getStartTime());
                return date1.compareTo(date2);
            }
        });

        // Removes duplicate ids but keeps the order of first appearance. For example, sessions
        // with professors 7, 3 and 7 give the request string "7,3".
        ArrayList<Integer> listOfProfessorIds = new ArrayList<>();
        for(FreemiumLiveClassData data : sessionDataList) {
            if(!listOfProfessorIds.contains(data.getProfessorId())) {
                listOfProfessorIds.add(data.getProfessorId());
            }
        }
        String professorIds = "";
        if (!listOfProfessorIds.isEmpty()) {
            professorIds = TextUtils.join(",", listOfProfessorIds);
        }

        if(!TextUtils.isEmpty(professorIds)) {
            // Shown again because onAPIResponse hid it when the session list arrived; the profile
            // response hides it once more.
            if(getBaseActivity() != null)
                getBaseActivity().showProgressBar(progressBar);
            new LiveClassManager(new LiveClassParser(), this).getLiveClassTeacherProfile(professorIds, "req_tag_get_live_class_teacher_profile_V2");
        }
    }

    private void setProfessorData(AppData appData) {
        // Profiles are keyed by professor id. A missing or empty map still lets the sessions be
        // split and shown, without professor data.
        HashMap<Integer, ProfessorData> professorDataHashMap = (HashMap<Integer, ProfessorData>) appData.getData();
        if(professorDataHashMap == null || professorDataHashMap.isEmpty()) {
            setUpDataList();
            return;
        }

        if (sessionDataList == null || sessionDataList.isEmpty())
            return;

        for(int i = 0; i < sessionDataList.size(); i++) {

            FreemiumLiveClassData data = sessionDataList.get(i);
            // Sessions without a positive professor id keep whatever professor data they had. An
            // id absent from the map sets null, since HashMap.get returns null for unknown keys.
            if(data != null && data.getProfessorId() > 0) {
                data.setProfessorData(professorDataHashMap.get(data.getProfessorId()));
            }
        }

        setUpDataList();

    }

    private void setUpDataList() {
        if (sessionDataList == null || sessionDataList.isEmpty())
            return;
        upcomingSessionDataList.clear();
        pastSessionDataList.clear();
        for(int i = 0; i < sessionDataList.size(); i++){
            FreemiumLiveClassData liveClassItem = sessionDataList.get(i);
            // A class counts as upcoming while its current-time value is before its end time, so a
            // class still running stays upcoming. For example, an end time of 10:00 against a
            // current time of 10:30 puts it in the past list.
            if(new Date(liveClassItem.getCurrentTimeInMillis()).before(new Date(liveClassItem.getClassEndTimeInMillis()))) {
                upcomingSessionDataList.add(liveClassItem);
            } else {
                pastSessionDataList.add(liveClassItem);
            }
        }

        // Upcoming sessions are sorted earliest start first, while the past comparator reverses
        // the operands to put the newest start first.
        Collections.sort(upcomingSessionDataList, new Comparator<FreemiumLiveClassData>() {
            @Override
            public int compare(FreemiumLiveClassData obj1, FreemiumLiveClassData obj2)
            {

                Date date1 = new Date(obj1.getStartTime());
                Date date2 = new Date(obj2.getStartTime());
                return date1.compareTo(date2);
            }
        });

        Collections.sort(pastSessionDataList, new Comparator<FreemiumLiveClassData>() {
            @Override
            public int compare(FreemiumLiveClassData obj1, FreemiumLiveClassData obj2)
            {

                Date date1 = new Date(obj1.getStartTime());
                Date date2 = new Date(obj2.getStartTime());
                return date2.compareTo(date1);
            }
        });

        upComingLiveClassList.clear();
        upComingLiveClassList.addAll(upcomingSessionDataList);

        // Only past sessions become the displayed list; upcoming ones reach the adapter through
        // upComingLiveClassList.
        liveClassList.clear();
        liveClassList.addAll(pastSessionDataList);
        setAdapter();
    }

    @Override
    public void onAPIResponse(AppData appData, String tag) {
        // Hidden before any other check, so every response clears the spinner, even a null one.
        if (getBaseActivity() != null)
            getBaseActivity().hideProgressBar(progressBar);

        if (appData == null)
            return;

        if (appData.isSucceeded()) {
            // Tags other than the two requests made here are ignored. A failed response of any tag
            // goes to the activity's common error handling, and the list is left unchanged.
            switch (tag) {
                case "SESSION_DATA_BY_COURSEID":
                    // An unchecked cast; the data under this tag must be a list of
                    // FreemiumLiveClassData.
                    sessionDataList = (ArrayList<FreemiumLiveClassData>) appData.getData();
                    getProfessorProfile();
                    break;
                case "req_tag_get_live_class_teacher_profile_V2":
                    setProfessorData(appData);
            }
        } else {
            if (getBaseActivity() != null)
                getBaseActivity().handleCommonErrors(appData);
        }

    }

    /**
     * Hides the spinner and shows the server message. No list or empty view update happens here,
     * so the screen keeps what it showed before.
     */
    @Override
    public void onInternalServerError(String errorMessage, String tag) {
        if (getBaseActivity() != null) {
            getBaseActivity().hideProgressBar(progressBar);
            getBaseActivity().showShortToast(errorMessage);
        }
    }

    /**
     * Same handling as a server error, with the JSON exception's message as the toast text.
     */
    @Override
    public void onAPIParsingException(JSONException ex, String tag) {
        if (getBaseActivity() != null) {
            getBaseActivity().hideProgressBar(progressBar);
            getBaseActivity().showShortToast(ex.getMessage());
        }
    }

    /**
     * Returns null while the fragment is detached. The cast assumes any host activity is a
     * BaseActivity, otherwise it throws ClassCastException.
     */
    private BaseActivity getBaseActivity() {
        if(getActivity() == null)
            return null;
        else
            return (BaseActivity) getActivity();
    }
}
