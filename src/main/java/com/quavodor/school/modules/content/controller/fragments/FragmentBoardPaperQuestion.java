/*
 * Shows the questions of a board paper one page at a time in a pager that can't be swiped, with
 * Back and Forward arrows and a button that flips the current page between its question and its
 * solution. The question list, the section spinner and the pager rebuild all belong to the host
 * BoardpaperSolutionActivity. Page views are found by tag ("mainview", "view" and "text" plus the
 * position). A flip runs two animations in turn, and the page content is swapped when the first
 * one ends. The flags isQuestion, checkedSolution and isflipanimationON are shared by the click
 * handler, the animation callbacks and the section-change helpers, so any change to one path must
 * keep them in step.
 */
package com.quavodor.school.modules.content.controller.fragments;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.common.FeatureTabViewCallbackHandler;
import com.quavodor.school.common.MLog;
import com.quavodor.school.modules.account.model.data.SubjectData;
import com.quavodor.school.modules.content.controller.activities.BoardpaperSolutionActivity;
import com.quavodor.school.modules.content.model.data.BoardPaperSolution;
import com.quavodor.school.modules.content.model.data.BoardPapersQuestions;
import com.quavodor.school.modules.content.model.data.BoardQuestionsSectionList;
import com.quavodor.school.modules.content.widgets.NonSwipeableViewPager;

import java.util.List;

/**
 * The fragment is its own click, page-change and animation listener, so every callback below can
 * reach the same view and flag fields.
 */
public class FragmentBoardPaperQuestion extends Fragment implements View.OnClickListener,
        ViewPager.OnPageChangeListener, FeatureTabViewCallbackHandler,
        Animation.AnimationListener {
    private ImageButton mBack;
    private ImageButton mForward;
    /**
     * Toggles the current page between question and solution; its text colour marks the side
     * (black while the next press shows the solution).
     */
    public Button mSolution;
    public LinearLayout ncertparent;
    /**
     * Paging is turned off in onCreateView, so only the Back and Forward handlers change the page.
     */
    public NonSwipeableViewPager mPagernonswipe;

    private LinearLayout lineDiv;
    private View rootView;
    private Animation animation1, animation2;
    /**
     * Picks what the end of the first flip half loads: false loads the solution and true loads the
     * question.
     */
    private boolean isflipanimationON;
    /**
     * The page the running flip belongs to. flipAnimation sets it and onAnimationEnd reads it, so
     * a second flip started before the first ends would retarget the swap.
     */
    private int currentposition;
    private TextView textView;
    private SubjectData subject;
    private String mSubjectId;
    private boolean changed = false;
    /**
     * True while the current page shows its question; the solution button reads it to choose which
     * side to flip to.
     */
    public boolean isQuestion = true;
    /**
     * True once the solution has been shown on the current page, so Back knows to reload the
     * question before leaving it.
     */
    public boolean checkedSolution = false;
    /**
     * The last page reported by onPageSelected, or set when the section changes; the solution
     * toggle acts on this page.
     */
    private int currentPage;
    /**
     * The last position reported by onPageScrolled, also read after the activity rebuilds the
     * pager for a new section.
     */
    public int updatedpage;
    private String TAG = "NcertQuestionFragment";

    /**
     * Set in onAttach from the host activity and used only to send the return intent.
     */
    FragmentLesson.FragmentCallBackHandler callBackHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.f_ncertquestion, container,
                false);
        // Both animations report to this fragment, so onAnimationEnd tells them apart by identity
        // rather than by type.
        animation1 = AnimationUtils.loadAnimation(getActivity()
                .getApplicationContext(), R.anim.to_middle);
        animation1.setAnimationListener(this);

        animation2 = AnimationUtils.loadAnimation(getActivity()
                .getApplicationContext(), R.anim.from_middle);
        animation2.setAnimationListener(this);
        ncertparent = (LinearLayout) rootView
                .findViewById(R.id.f_ncertpage_parent);
        lineDiv = (LinearLayout) rootView
                .findViewById(R.id.f_ncertpage_div_line);

        textView = (TextView) rootView.findViewById(R.id.f_ncertpage_text);
        textView.setText("BOARD PAPER SOLUTIONS");

        // The subject comes either as a serialized SubjectData under "passedSubject" or as a plain
        // id string under "subjectId"; if neither extra is present, mSubjectId stays null.
        if (getActivity().getIntent().hasExtra("passedSubject")) {

            subject = (SubjectData) getActivity().getIntent()
                    .getSerializableExtra("passedSubject");
            mSubjectId = "" + subject.getSubjectId();

        } else if (getActivity().getIntent().hasExtra("subjectId")) {

            mSubjectId = getActivity().getIntent().getStringExtra("subjectId");
        }

        // The layout holds both a normal and a non-swipeable pager; only the non-swipeable one is
        // shown and used.
        ViewPager view = (ViewPager) rootView
                .findViewById(R.id.f_ncert_page_view_pager);
        view.setVisibility(View.GONE);
        mPagernonswipe = (NonSwipeableViewPager) rootView
                .findViewById(R.id.f_ncert_page_view_pager_non_swipe);
        mPagernonswipe.setVisibility(View.VISIBLE);

        mPagernonswipe.setPagingEnabled(false);
        mSolution = (Button) rootView
                .findViewById(R.id.f_ncertpage_view_solution_btn);
        mBack = (ImageButton) rootView
                .findViewById(R.id.f_ncertpage_back_btn);
        mForward = (ImageButton) rootView
                .findViewById(R.id.f_ncertpage_forward_btn);
        mSolution.setOnClickListener(this);
        mForward.setOnClickListener(this);
        mBack.setOnClickListener(this);
        
        mPagernonswipe.setOnPageChangeListener(this);
        super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    /**
     * Starts the first half of the flip on the page view tagged "mainview" plus the position. The
     * position is saved only when that view exists, because onAnimationEnd uses it to find the
     * same page again. A missing view means the page isn't built yet or is out of range, and the
     * activity is closed.
     */
    private void flipAnimation(int currentposition) {
        View viewToApplyAnimation = mPagernonswipe.findViewWithTag("mainview"
                + currentposition);

        MLog.e("DEBUG123-" + TAG, "flip animation position " + currentposition);
        MLog.e("DEBUG123-" + TAG, "flip animation " + viewToApplyAnimation);
        if (viewToApplyAnimation != null) {
            viewToApplyAnimation.clearAnimation();
            viewToApplyAnimation.setAnimation(animation1);

            viewToApplyAnimation.startAnimation(animation1);
            this.currentposition = currentposition;

        } else {
            Toast.makeText(getActivity(),
                    "Sorry! Something went wrong. Please try again later.",
                    Toast.LENGTH_LONG).show();
            getActivity().finish();
        }

    }

    @Override
    public void onResume() {
        MLog.e("DEBUG123-" + TAG, "set onresume ");
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        MLog.e("DEBUG123-" + TAG, "set onresume ");

        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        try {
            // Does nothing when the activity's question list is empty, which keeps the
            // size-minus-one bounds below from going to -1.
            if (((BoardpaperSolutionActivity) (getActivity())).getList().size() != 0) {

                if (v.equals(mSolution)) {

                    // Showing the question now, so the press flips to the solution. The flags
                    // change at once, but the posted runnable runs later on the main thread's
                    // queue, after this handler returns.
                    if (isQuestion) {
                        mSolution.setTextColor(getResources().getColor(
                                android.R.color.black));

                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                // The solution is loaded here and again at the midpoint of the
                                // flip, so it is in place whether or not the animation reaches its
                                // end.
                                flipAnimation(currentPage);
                                setSolution(currentPage);
                            }
                        });
                        checkedSolution = true;
                        isQuestion = false;

                        MLog.e("DEBUG123-" + TAG,
                                "set currenttitem" + mPagernonswipe.getCurrentItem());
                    } else {
                        mSolution.setTextColor(getResources().getColor(
                                R.color.ncert_div_line));

                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                flipAnimation(currentPage);
                                setQuestion(currentPage);
                            }
                        });
                        checkedSolution = false;
                        isQuestion = true;

                    }
                } else if (v.equals(mForward)) {
                    // Not on the last page of the section. The page being left is reset to its
                    // question first, so it shows the question if the user comes back to it.
                    if (mPagernonswipe.getCurrentItem() != ((BoardpaperSolutionActivity) (getActivity()))
                            .getList().size() - 1) {
                        isQuestion = true;
                        setQuestion(mPagernonswipe.getCurrentItem());
                        isflipanimationON = false;
                        mPagernonswipe.setCurrentItem(
                                mPagernonswipe.getCurrentItem() + 1, true);
                        buttonDissable();
                        mSolution.setTextColor(getResources().getColor(
                                android.R.color.black));
                    } else if (mPagernonswipe.getCurrentItem() + 1 == ((BoardpaperSolutionActivity) (getActivity()))
                            .getList().size()) {
                        // Last question of this section: move on to the next section
                        isflipanimationON = false;

                        nextPageSetter();

                        mBack.setEnabled(true);
                        buttonDissable();

                    }
                } else if (v.equals(mBack)) {
                    // If the solution is showing, the current page is turned back to its question
                    // before moving, and checkedSolution is cleared. Otherwise the pager just
                    // moves back by one.
                    if (mPagernonswipe.getCurrentItem() != 0) {
                        buttonDissable();
                        isflipanimationON = false;
                        isQuestion = true;
                        if (checkedSolution) {
                            int currentItem = mPagernonswipe.getCurrentItem();
                            setQuestion(mPagernonswipe.getCurrentItem());

                            mPagernonswipe.setCurrentItem(currentItem - 1,
                                    true);
                            mSolution.setTextColor(getResources().getColor(
                                    R.color.black));
                            checkedSolution = false;
                        } else {
                            mPagernonswipe.setCurrentItem(
                                    mPagernonswipe.getCurrentItem() - 1, true);
                        }
                    } else {
                        // First question of this section: go back to the previous section

                        isflipanimationON = false;

                        previousPageSetter();

                        buttonDissable();
                    }
                }
            }

        }catch (NullPointerException e){
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Moves the activity's spinner one section forward and has the activity rebuild the pager.
     * Sections are read from the application's shared content, or from the activity's own object
     * when that content is null. Nothing happens when the selected section already has the last
     * section's number, so Forward on the last page of the paper is inert (buttonDissable disables
     * it anyway).
     */
    private void nextPageSetter() {
        List<BoardQuestionsSectionList> boardQuestionSection = null;

        BoardPaperSolution boardM = (BoardPaperSolution) QuavodorApplication
                .getInstance().getContent();

        if (boardM == null) {
            boardQuestionSection = ((BoardpaperSolutionActivity) getActivity())
                    .getBoardPaperSolutionObj().getSection();
        } else {
            boardQuestionSection = boardM.getSection();

        }
        if (( (BoardQuestionsSectionList)((BoardpaperSolutionActivity)getActivity()).mIcsSpinner.getSelectedItem() ).getSectionNo() != boardQuestionSection
                .get(boardQuestionSection.size() - 1).getSectionNo()) {
            ((BoardpaperSolutionActivity) (getActivity())).mIcsSpinner
                    .setSelection(
                            ((BoardpaperSolutionActivity) (getActivity())).mIcsSpinner
                                    .getSelectedItemPosition() + 1, true);

            ((BoardpaperSolutionActivity) (getActivity())).updatePager();
            updatedpage = mPagernonswipe.getCurrentItem();
            MLog.e("DEBUG123-" + TAG,
                    "updatedpagexcxcxcx" + mPagernonswipe.getCurrentItem());
            // A new section opens on its first question, so the toggle target resets to page 0 and
            // any solution state is cleared.
            currentPage = 0;
            if (!isQuestion) {
                isQuestion = true;
                checkedSolution = false;
                mSolution.setTextColor(getResources().getColor(R.color.black));
            }

        }
    }

    /**
     * The mirror of nextPageSetter: it steps the spinner back one position unless the selected
     * section is the first, then calls the activity's updatePreviousPager.
     */
    private void previousPageSetter() {

        List<BoardQuestionsSectionList> boardQuestionSection = null;

        BoardPaperSolution boardM = (BoardPaperSolution) QuavodorApplication
                .getInstance().getContent();

        if (boardM == null) {
            boardQuestionSection = ((BoardpaperSolutionActivity) getActivity())
                    .getBoardPaperSolutionObj().getSection();
        } else {
            boardQuestionSection = boardM.getSection();

        }
        if (( (BoardQuestionsSectionList)((BoardpaperSolutionActivity)getActivity()).mIcsSpinner.getSelectedItem() ).getSectionNo()  != boardQuestionSection.get(0)
                .getSectionNo()) {

            MLog.e("DEBUG123-" + TAG,
                    "list current item selected"
                            + (((BoardQuestionsSectionList) (((BoardpaperSolutionActivity) (getActivity() )).mIcsSpinner
                    .getSelectedItem())).getSectionNo()) );
            ((BoardpaperSolutionActivity) (getActivity())).mIcsSpinner
                    .setSelection(
                            ((BoardpaperSolutionActivity) (getActivity())).mIcsSpinner
                                    .getSelectedItemPosition() - 1, true);
            ((BoardpaperSolutionActivity) (getActivity()))
                    .updatePreviousPager();
            MLog.e("DEBUG123-" + TAG, "back page selected current item"
                    + mPagernonswipe.getCurrentItem());
            // Whatever page the rebuilt pager reports as current becomes the page for the solution
            // toggle.
            updatedpage = mPagernonswipe.getCurrentItem();
            currentPage = updatedpage;
            if (!isQuestion) {
                isQuestion = true;
                checkedSolution = false;
                mSolution.setTextColor(getResources().getColor(R.color.black));
            }

        }
    }

    /**
     * The host activity must implement FragmentLesson.FragmentCallBackHandler; if it doesn't,
     * attaching fails at once with a ClassCastException rather than later in updateFragmentView.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            callBackHandler = (FragmentLesson.FragmentCallBackHandler) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement ChapterFragmentDataHandler");
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

        MLog.e("DEBUG123-" + TAG, "selltelinge" + state);
    }

    /**
     * An offset of exactly 0.0 means the pager has settled on a page, so the arrow states are
     * refreshed only then and not on every frame of the scroll.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.updatedpage = position;
        if (positionOffset == 0.0) {
            buttonDissable();
        }
    }

    /**
     * Keeps currentPage in step with the pager, because the solution toggle uses this value and
     * not getCurrentItem.
     */
    @Override
    public void onPageSelected(int position) {
        MLog.e("DEBUG123-" + TAG, "current pageselected" + position);
        currentPage = position;
    }

    /**
     * Passes the request on to the host activity through the handler captured in onAttach.
     */
    @Override
    public void updateFragmentView() {
        callBackHandler.sendBackReturnIntent();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * Loads the solution HTML for the page into the WebView tagged "view" plus the position, and
     * relabels the text view tagged "text" plus the position. JavaScript is enabled and caching is
     * off, so the content is rendered fresh on each load.
     */
    public void setSolution(int position) {
        try {
            @SuppressWarnings("unchecked")
            List<BoardPapersQuestions> attempList = ((BoardpaperSolutionActivity) (getActivity())).getList();
            WebView solutionWebview = (WebView) mPagernonswipe
                    .findViewWithTag("view" + position);

            solutionWebview.clearCache(true);
            solutionWebview.getSettings().setJavaScriptEnabled(true);
            solutionWebview.getSettings().setDefaultTextEncodingName("utf-8");

            solutionWebview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            solutionWebview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

            TextView textLabel = (TextView) mPagernonswipe
                    .findViewWithTag("text" + position);

            MLog.e("DEBUG123-" + TAG, "solutio mpagerswipe" + textLabel);

            MLog.e("DEBUG123-" + TAG, "solutio solutionWebview" + solutionWebview);
            textLabel.setText("Solution:");

            // Content with MathML is wrapped in the activity's MathJax page
            if ( attempList.get( position ).getSolutionhtml().
                    contains("<math")){
                solutionWebview.loadDataWithBaseURL(null,
                        ((BoardpaperSolutionActivity) (getActivity())).mathJx+
                                attempList.get( position ).getSolutionhtml() + "</div></body></html>", "text/html",
                        "UTF-8", null);
            }else{


            solutionWebview.loadDataWithBaseURL(null,
                    attempList.get( position ).getSolutionhtml(),
                    "text/html", "UTF-8", null);

            }

            solutionWebview.invalidate();

        } catch (NullPointerException e) {
            e.printStackTrace();
            getActivity().finish();
            Toast.makeText(getActivity(),
                    "Sorry! Something went wrong. Please try again later.",
                    Toast.LENGTH_LONG).show();
        }catch (Exception e){
            getActivity().finish();
        }

    }

    /**
     * Same steps as setSolution, but it loads the question HTML and labels the page "Q" plus the
     * question id, such as "Q7:". Only NullPointerException is caught here; other exceptions, such
     * as a position outside the list, reach the caller.
     */
    private void setQuestion(int position) {
        try {


            @SuppressWarnings("unchecked")
            List<BoardPapersQuestions> attempList = ((BoardpaperSolutionActivity) (getActivity())).getList();
            WebView solutionWebview = (WebView) mPagernonswipe
                    .findViewWithTag("view" + position);
            solutionWebview.clearCache(true);
            solutionWebview.getSettings().setJavaScriptEnabled(true);
            solutionWebview.getSettings().setDefaultTextEncodingName("utf-8");

            solutionWebview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            solutionWebview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

            TextView textLabel = (TextView) mPagernonswipe
                    .findViewWithTag("text" + position);
            textLabel.setText("Q" + attempList.get(position).getQuestionId() + ":");

            // Content with MathML is wrapped in the activity's MathJax page
            if (attempList.get( position ).getQuestionhtml().contains("<math")){
                solutionWebview.loadDataWithBaseURL(null,
                        ((BoardpaperSolutionActivity) (getActivity())).mathJx+
                                attempList.get( position ).getQuestionhtml() + "</div></body></html>", "text/html",
                        "UTF-8", null);
            }else{


                solutionWebview.loadDataWithBaseURL(null,
                        attempList.get( position ).getQuestionhtml(),

                        "text/html", "UTF-8", null);

            }

            solutionWebview.invalidate();


        } catch (NullPointerException e) {
            Toast.makeText(getActivity(),
                    "Sorry,Something technically wrong please try again",
                    Toast.LENGTH_LONG).show();
            getActivity().finish();

        }

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // At the middle of the flip swap the page content, then play the second half
        if (animation == animation1) {
            // true here means the page just flipped away from the solution, so the question is
            // restored and the button turns black to offer the solution again.
            if (isflipanimationON) {

                setQuestion(currentposition);

                mSolution.setTextColor(getResources().getColor(R.color.black));
            } else {
                mSolution.setTextColor(getResources().getColor(
                        R.color.ncert_div_line));
                setSolution(currentposition);
            }

            // The second half of the flip plays on the same tagged view, found again by the saved
            // position.
            View viewToapplyAnimation2 = mPagernonswipe.findViewWithTag("mainview"
                    + currentposition);

            try {
                viewToapplyAnimation2.clearAnimation();
                viewToapplyAnimation2.setAnimation(animation2);
                viewToapplyAnimation2.startAnimation(animation2);

            } catch (NullPointerException e) {
                Toast.makeText(getActivity(),
                        "Sorry,Something technically wrong please try again",
                        Toast.LENGTH_LONG).show();
                getActivity().finish();

            }
        } else {
            // Each completed flip sets the flag from the current side, so the content loaded at
            // the next midpoint alternates. While false, the midpoint loads the solution; while
            // true, it loads the question. Forward, Back and drawerReset set it to false, so the
            // first flip on a new page always shows the solution.
            isflipanimationON = !isQuestion;
        }

    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    /**
     * True only when the spinner is on the last section and the pager is on the last item of the
     * activity's list. If the section lookup throws before either number is set, both stay 0 and
     * compare equal, so the result then depends only on the page check.
     */
    private boolean isLastQuestion() {

        List<BoardQuestionsSectionList> boardQuestionSection = null;
        int currentSectionNo = 0;
        int sectionNo = 0;
        try {

            BoardPaperSolution boardM = (BoardPaperSolution) QuavodorApplication
                    .getInstance().getContent();

            if (boardM == null) {
                boardQuestionSection = ((BoardpaperSolutionActivity) getActivity())
                        .getBoardPaperSolutionObj().getSection();
            } else {
                boardQuestionSection = boardM.getSection();

            }
             // The spinner items are BoardQuestionsSectionList objects, so the selected section
             // number can be compared directly with the list's last entry.
             currentSectionNo = ( (BoardQuestionsSectionList)((BoardpaperSolutionActivity)getActivity()).mIcsSpinner.getSelectedItem() ).getSectionNo();
             sectionNo = boardQuestionSection.get(boardQuestionSection.size() - 1)
                    .getSectionNo();
        } catch (NullPointerException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(),
                    "Sorry,Something technically wrong please try again",
                    Toast.LENGTH_LONG).show();
            getActivity().finish();

        }


        if ( currentSectionNo != sectionNo) {



            return false;
        } else {
            MLog.e("DEBUG123-" + TAG, "get list Activity"
                    + ((BoardpaperSolutionActivity) (getActivity())).getList());

            if (mPagernonswipe.getCurrentItem() == ((BoardpaperSolutionActivity) (getActivity()))
                    .getList().size() - 1) {
                return true;
            } else {
                return false;
            }
        }

    }

    /**
     * True only when the spinner is on the first section and the pager is on item 0, so the first
     * question of a later section still counts as not first and Back stays enabled.
     */
    private boolean isFirstquestion() {

        List<BoardQuestionsSectionList> boardQuestionSection = null;
        int currentSectionNo = 0;
        int sectionNo = 0;
        try {

            BoardPaperSolution boardM = (BoardPaperSolution) QuavodorApplication
                    .getInstance().getContent();

            if (boardM == null) {
                boardQuestionSection = ((BoardpaperSolutionActivity) getActivity())
                        .getBoardPaperSolutionObj().getSection();
            } else {
                boardQuestionSection = boardM.getSection();

            }
             currentSectionNo = ( (BoardQuestionsSectionList)((BoardpaperSolutionActivity)getActivity()).mIcsSpinner.getSelectedItem() ).getSectionNo();
             sectionNo = boardQuestionSection.get(0)
                    .getSectionNo();
        } catch (NullPointerException e) {
            Toast.makeText(getActivity(),
                    "Sorry! Something went wrong. Please try again later.",
                    Toast.LENGTH_LONG).show();
            getActivity().finish();

        }

        if ( currentSectionNo != sectionNo) {
            return false;
        } else {
            if (mPagernonswipe.getCurrentItem() == 0) {
                return true;
            } else {
                return false;
            }
        }

    }

    /**
     * Sets the arrows for the current place in the whole paper, not just the section. Example: a
     * paper with one section of 5 questions on item 0 dims Back to 0.3 and disables it, while
     * Forward stays enabled. With a single question in a single section, both arrows are dimmed
     * and disabled. setAlpha needs API 11, so on older versions nothing changes.
     */
    public void buttonDissable() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // The four checks cover every combination of first and last, so each call sets both
            // arrows. Each check runs the section lookup again.
            if (isLastQuestion() && isFirstquestion()) {
                mForward.setAlpha(.3f);
                mForward.setEnabled(false);
                mBack.setAlpha(.3f);
                mBack.setEnabled(false);
            }
            if (isFirstquestion() && !isLastQuestion()) {
                mBack.setAlpha(.3f);
                mBack.setEnabled(false);
                mForward.setEnabled(true);
                mForward.setAlpha(1f);
            }
            if (!isFirstquestion() && isLastQuestion()) {
                mBack.setAlpha(1f);
                mBack.setEnabled(true);
                mForward.setEnabled(false);
                mForward.setAlpha(.3f);
            }
            if (!isFirstquestion() && !isLastQuestion()) {
                mBack.setAlpha(1f);
                mBack.setEnabled(true);
                mForward.setEnabled(true);
                mForward.setAlpha(1f);
            }
        }
    }




    /**
     * Puts the fragment back on the question side, with the next flip showing the solution, and
     * refreshes the arrows for the current page.
     */
    public void drawerReset() {

        isflipanimationON = false;
        checkedSolution = false;
        isQuestion = true;
        buttonDissable();
    }

    /**
     * Only resets the solution button's colour to the one that offers the solution; it changes no
     * flags or page content.
     */
    public void questionChange() {
        mSolution.setTextColor(getResources().getColor(R.color.black));

    }

}
