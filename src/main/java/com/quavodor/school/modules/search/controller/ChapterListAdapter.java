/*
 * Fills a search-results list with rows for chapters or tests, highlights the search text in each
 * title and shows action buttons that open study material, solutions, revision notes, tests or Ask
 * and Answer for the row's chapter. One of two result lists backs the adapter, chosen by
 * isChapterType; getView binds a recycled row through ViewHolderChapters, sets its labels in
 * doFeatureRelatedActions and attaches click handlers in setUpListeners. Expanded and collapsed
 * state lives on each SearchData item, so it survives row recycling, and dissable collapses other
 * chapter rows through the row view stored on each item. Revision notes may need chapters fetched
 * first: loadChapters either opens RevisionNoteActivity at once or requests the chapters, parking
 * the bundle and item in fields until onAPIResponse finishes the launch. choosenTextBook and
 * PASSED_POSITION are shared fields that are rewritten each time a row is bound and read when that
 * launch happens.
 */
package com.quavodor.school.modules.search.controller;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.common.MLog;
import com.quavodor.school.modules.account.model.data.ChapterData;
import com.quavodor.school.modules.account.model.data.SubjectData;
import com.quavodor.school.modules.account.model.data.TextbookData;
import com.quavodor.school.modules.account.model.manager.AccountManager;
import com.quavodor.school.modules.account.model.parser.UserApiParser;
import com.quavodor.school.modules.content.controller.activities.ChapterFeaturesActivity;
import com.quavodor.school.modules.content.controller.activities.NcertSolutionActivity;
import com.quavodor.school.modules.content.controller.activities.RevisionNoteActivity;
import com.quavodor.school.modules.content.controller.activities.TextBookSolutionActivity;
import com.quavodor.school.modules.content.model.manager.StudyModuleManager;
import com.quavodor.school.modules.search.model.data.SearchData;
import com.quavodor.school.modules.search.model.data.SearchResultData;
import com.quavodor.school.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.jsoup.Jsoup;

/**
 * Acts as the list adapter and as an API listener: loadChapters passes this object as the callback
 * for its chapter request, so the answer arrives in onAPIResponse or one of the error methods
 * below.
 */
public class ChapterListAdapter extends BaseAdapter implements OnAPIResponseListener {

    /**
     * Search response the adapter was built from; its chapter and test lists become the backing
     * lists.
     */
    public SearchResultData            searchResultData;
    /**
     * Backing list when isChapterType is true; getView, the click handlers and dissable all index
     * into it by row position.
     */
    private List<SearchData>           chapterDataList;
    /**
     * Backing list when isChapterType is false; updateListOfTest appends to it.
     */
    private List<SearchData>           testDataList;
    private Context                    context;
    private LayoutInflater             layoutInflater;
    /**
     * Search text that doFeatureRelatedActions highlights in bold in every row title.
     */
    private String                     query;
    /**
     * Fixed at construction; selects which of the two lists getCount, getItem and the click
     * handlers read.
     */
    private boolean                    isChapterType;
    SubjectData                        chosnSub;
    /**
     * Modal loader shown only while loadChapters waits for chapters from the server.
     */
    public Dialog                      contentLoaderWaitDialog;
    /**
     * Chapters of choosenTextBook, filled just before prepareRevNotesIntent copies them into the
     * intent.
     */
    private List<ChapterData>          mChaptersList;
    /**
     * Chooses which application-wide subject list resolves a row's subject id, both in
     * setUpListeners and in testCases.
     */
    private boolean                    isBoardChange                    = false;
    /**
     * Bundle of the revision-notes click, saved by loadChapters while its request is in flight so
     * onAPIResponse can finish the launch; mSearchData holds the matching item.
     */
    private Bundle                     mBundle;
    private SearchData                 mSearchData;
    /**
     * Toast text that testCases shows when the row's subject is not in the app's subject list.
     */
    private String                     infoMessageForFeatureUnavailability = "This subject is currently not available on App. You can access it from our desktop website.";
    /**
     * Textbook of the row bound last by setUpListeners, or the one loadChapters reads back from
     * the clicked row's bundle; null when no textbook id matched.
     */
    TextbookData                       choosenTextBook                  = null;
    /**
     * Index of choosenTextBook in its subject's textbook list, counted in setUpListeners; it
     * equals the list size when no textbook matched, and RevisionNoteActivity receives it as
     * passedSloId.
     */
    int                                PASSED_POSITION                  = 0;
    /**
     * The dialog is built here before any row can be clicked, because loadChapters shows it; the
     * backing lists are taken from searchResultData last.
     */
    public ChapterListAdapter(SearchResultData searchResultData, Context context, String query, boolean isChapterType, boolean isBoardChange) {
        this.searchResultData = searchResultData;
        this.context = context;
        this.isBoardChange = isBoardChange;
        this.query = query;
        this.isChapterType = isChapterType;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initProgressDialog();
        initDataListData();
    }

    /**
     * Keeps the list objects held by the response, so the update methods below append to those
     * same lists.
     */
    private void initDataListData() {
        this.chapterDataList = searchResultData.getChapterDataList();
        testDataList = searchResultData.getTestDataList();
    }

    /**
     * Appends the next batch of chapter results; the caller still has to call notifyDataSetChanged
     * for the ListView to draw the new rows.
     */
    public void updateListOfChapter(SearchResultData searchResultData) {
        this.chapterDataList.addAll(searchResultData.getChapterDataList());
    }

    public void updateListOfTest(SearchResultData searchResultData) {
        testDataList.addAll(searchResultData.getTestDataList());
    }

    /**
     * Counts only the list selected by isChapterType, so this adapter never shows the other list's
     * rows.
     */
    public int getCount() {
        int size;
        if (isChapterType) {
            size =  chapterDataList.size();
        } else {
            size = testDataList.size();
        }
        return size;
    }

    public SearchData getItem(int position) {
        SearchData item;
        if (isChapterType) {
            item = chapterDataList.get(position);
        } else {
            item = testDataList.get(position);
        }
        return item;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Binds one row in four steps: restore the item's expanded state, set default toggle
     * listeners, set labels and button visibility, then attach the action listeners that may
     * override the defaults.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;

        // Inflates only when no recycled row is offered; the holder kept as the view's tag spares
        // repeated findViewById calls when the row is reused.
        if (null == v) {
            v = layoutInflater.inflate(R.layout.e_autosearch_chapter_item, null);
            v.setTag(new ViewHolderChapters(v));
        }

        final ViewHolderChapters viewHolder = (ViewHolderChapters) v.getTag();
        final SearchData item = getItem(position);

        // Expanded state is read from the item, not the view, so a recycled row shows the state of
        // the item it now displays.
        if (item.isInfoIconPressed()) {
            viewHolder.descriptionContainer.setVisibility(View.VISIBLE);
            viewHolder.separator.setVisibility(View.VISIBLE);
        } else {
            viewHolder.descriptionContainer.setVisibility(View.GONE);
            viewHolder.separator.setVisibility(View.GONE);
        }
        if (item.isOptionPressed()) {
            viewHolder.optionsContainer.setVisibility(View.VISIBLE);
            viewHolder.separator.setVisibility(View.VISIBLE);
        } else {
            viewHolder.optionsContainer.setVisibility(View.GONE);
            viewHolder.separator.setVisibility(View.GONE);
        }
        // Stores the row view on the item so dissable can reach this row later; only chapter items
        // get a stored view.
        if (isChapterType) {
            chapterDataList.get(position).setStoreView(v);
        }

        // Toggles the description panel and flips the item's flag; the position used here is the
        // one captured when this row was bound.
        viewHolder.imageViewInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isInfoPressed = false;
                if (isChapterType) {
                    isInfoPressed = chapterDataList.get(position).isInfoIconPressed();
                } else {
                    isInfoPressed = testDataList.get(position).isInfoIconPressed();
                }
                if (!isInfoPressed) {
                    viewHolder.descriptionContainer.setVisibility(View.VISIBLE);
                    viewHolder.separator.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.descriptionContainer.setVisibility(View.GONE);
                    viewHolder.separator.setVisibility(View.GONE);
                }
                // For chapters, the other expanded rows are collapsed so only this one stays open.
                if (isChapterType) {
                    chapterDataList.get(position).setInfoIconPressed(!isInfoPressed);
                    dissable(viewHolder);
                } else {
                    testDataList.get(position).setInfoIconPressed(!isInfoPressed);
                }
            }
        });
        // Default row click toggles the option buttons; doFeatureRelatedActions and setUpListeners
        // run later and may replace this listener, and the last one set is the one that runs.
        viewHolder.chapterContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                boolean isOptionPressed = false;
                if (isChapterType) {
                    isOptionPressed = chapterDataList.get(position).isOptionPressed();
                } else {
                    isOptionPressed = testDataList.get(position).isOptionPressed();
                }
                if (!isOptionPressed) {
                    viewHolder.optionsContainer.setVisibility(View.VISIBLE);
                    viewHolder.separator.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.optionsContainer.setVisibility(View.GONE);
                    viewHolder.separator.setVisibility(View.GONE);
                }
                if (isChapterType) {
                    chapterDataList.get(position).setOptionPressed(!isOptionPressed);
                    dissable(viewHolder);
                } else {
                    testDataList.get(position).setOptionPressed(!isOptionPressed);
                }
            }
        });

        doFeatureRelatedActions(viewHolder, item);
        // Subjects for which Ask and Answer is hidden
        String[] queryIds = {
            "10", "11", "15", "19", "20", "21", "22", "23", "24", "25", "26", "27", "29",
            "30", "31", "34", "36", "37"
        };
        // The flags arrive as strings: "0" hides the button and any other value, such as "1",
        // shows it.
        if (item.getHasCurr().equalsIgnoreCase("0")) {
            viewHolder.textViewNcertSolution.setVisibility(View.GONE);
        } else {
            viewHolder.textViewNcertSolution.setVisibility(View.VISIBLE);
        }
        if (item.getHasLp().equalsIgnoreCase("0")) {
            viewHolder.textViewStudyMaterial.setVisibility(View.GONE);
        } else {
            viewHolder.textViewStudyMaterial.setVisibility(View.VISIBLE);
        }       
        // The test button appears for feature "4" only when hasChapterTest is "1", and for
        // features "9" to "12" in every case; feature "4" with hasChapterTest "0" hides it.
        if ((item.getFeatureId().equalsIgnoreCase("4") && item.getHasChapterTest().equalsIgnoreCase("1")) || item.getFeatureId().equalsIgnoreCase("9")
                || item.getFeatureId().equalsIgnoreCase("10") || item.getFeatureId().equalsIgnoreCase("11")
                || item.getFeatureId().equalsIgnoreCase("12")) {
            viewHolder.textViewTest.setVisibility(View.VISIBLE);
        } else {
            viewHolder.textViewTest.setVisibility(View.GONE);
        }
        // Linear scan of queryIds: subject "21" hides the Ask and Answer button, while subject
        // "12" leaves it visible.
        boolean askAnswerHidden = false;
        for (String id : queryIds) {
            if (item.getSubjectId().equalsIgnoreCase(id)) {
                askAnswerHidden = true;
                break;
            }
        }
        if (askAnswerHidden) {
            viewHolder.textViewAskNAnswer.setVisibility(View.GONE);
        } else {
            viewHolder.textViewAskNAnswer.setVisibility(View.VISIBLE);
        }

        // Runs last so its listeners replace the defaults set earlier in this method.
        setUpListeners(viewHolder, item);

        return v;
    }

    /**
     * Walks every chapter item and collapses each row other than the clicked one; because of the
     * else-if, an item with its options open has only its options closed, and its info panel is
     * left as it is.
     */
    private void dissable(ViewHolderChapters viewHolder) {
        for (SearchData searchData : chapterDataList) {
            if (searchData.isOptionPressed()) {
                ViewHolderChapters viewHolderChapters = (ViewHolderChapters) searchData.getStoreView().getTag();
                // Compares holders, not items, to leave the row that was just clicked expanded.
                if (viewHolder != viewHolderChapters) {
                    viewHolderChapters.optionsContainer.setVisibility(View.GONE);
                    viewHolderChapters.separator.setVisibility(View.GONE);
                    searchData.setOptionPressed(false);
                }
            } else if (searchData.isInfoIconPressed()) {
                ViewHolderChapters viewHolderChapters = (ViewHolderChapters) searchData.getStoreView().getTag();
                if (viewHolder != viewHolderChapters) {
                    viewHolderChapters.descriptionContainer.setVisibility(View.GONE);
                    viewHolderChapters.separator.setVisibility(View.GONE);
                    searchData.setInfoIconPressed(false);
                }
            }
        }

    }

    /**
     * Holds one row's child views, looked up once per inflated row and kept as the row's tag.
     */
    private class ViewHolderChapters {

        public TextView             tvChaperSearchResultType;
        public TextView             tvChapterName;
        public TextView             tvTextBookName;
        public TextView             textViewStudyMaterial;
        public TextView             textViewTest;
        public TextView             textViewNcertSolution;
        public TextView             textViewAskNAnswer;
        public HorizontalScrollView optionsContainer;
        public RelativeLayout       chapterContainer;
        public View                 separator;
        public ImageView            imageViewInfo;
        public RelativeLayout       descriptionContainer;
        public TextView             tvDescription;

        public ViewHolderChapters(View base) {
            tvChaperSearchResultType = (TextView) base.findViewById(R.id.tvChaperSearchResultType);
            tvChapterName = (TextView) base.findViewById(R.id.tvChapterName);
            tvTextBookName = (TextView) base.findViewById(R.id.tvTextBookName);
            textViewStudyMaterial = (TextView) base.findViewById(R.id.textViewStudyMaterial);
            textViewTest = (TextView) base.findViewById(R.id.textViewTest);
            textViewNcertSolution = (TextView) base.findViewById(R.id.textViewNcertSolution);
            textViewAskNAnswer = (TextView) base.findViewById(R.id.textViewAskNAnswer);
            optionsContainer = (HorizontalScrollView) base.findViewById(R.id.optionsContainer);
            chapterContainer = (RelativeLayout) base.findViewById(R.id.chapterContainer);
            imageViewInfo = (ImageView) base.findViewById(R.id.imageViewInfo);
            descriptionContainer = (RelativeLayout) base.findViewById(R.id.description_container);
            tvDescription = (TextView) base.findViewById(R.id.tvdescription);
            separator = base.findViewById(R.id.separator);

        }
    }


    /**
     * Set Views According to featureId
     */
    private void doFeatureRelatedActions(ViewHolderChapters viewHolder, SearchData item) {
        // Each case picks a type label and a title source, strips tags from the title, bolds the
        // search text in it and renders the result as HTML.
        String htmltotext = null;
        // The query is matched literally, not as a regular expression.
        String queryPattern = "(?i)" + Pattern.quote(query);
        // quoteReplacement escapes $ and \ so replaceAll inserts the query literally; the query
        // "cell" turns "Cell Structure" into "<b>cell</b> Structure", with the query's own casing
        // replacing the matched text.
        String boldQuery = "<b>" + Matcher.quoteReplacement(query) + "</b>";
        // Hidden first so a recycled row does not keep the info icon; only feature 55 shows it
        // again.
        viewHolder.imageViewInfo.setVisibility(View.GONE);
        // featureId must be numeric, since Integer.valueOf throws NumberFormatException otherwise;
        // ids without a case leave the labels the recycled row already had.
        switch (Integer.valueOf(item.getFeatureId())) {
            case 4: // Chapters
                viewHolder.tvChaperSearchResultType.setText("Chapter");
                String chapterName = item.getChapterName();
                // hasCurr is checked before isSolutionPaid, so an item with both set to "1" shows
                // " NCERT Solutions".
                if (item.getHasCurr().equals("1")) {
                    viewHolder.tvTextBookName.setVisibility(View.VISIBLE);
                    viewHolder.tvTextBookName.setText(" NCERT Solutions");
                } else if (item.getIsSolutionPaid().equals("1")) {
                    viewHolder.tvTextBookName.setVisibility(View.VISIBLE);
                    viewHolder.tvTextBookName.setText(item.getTextbookName() + " Solutions");
                } else {
                    viewHolder.tvTextBookName.setVisibility(View.GONE);
                }
                // Tags are stripped before matching, so the query is matched only against visible
                // text; Html.fromHtml then renders the inserted bold tags.
                htmltotext = html2text(chapterName);
                htmltotext = htmltotext.replaceAll(queryPattern, boldQuery); // For
                                                                            // Uppercase/lowercase
                                                                            // replacement.
                viewHolder.tvChapterName.setText(Html.fromHtml(htmltotext));
                break;
            case 5: // Topics
                viewHolder.tvTextBookName.setVisibility(View.GONE);
                htmltotext = html2text(item.getTitle());
                htmltotext = htmltotext.replaceAll(queryPattern, boldQuery);
                viewHolder.tvChaperSearchResultType.setText("Topic");
                viewHolder.tvChapterName.setText(Html.fromHtml(htmltotext));
                break;
            case 9:
            case 10:
            case 11:
            case 12:
                viewHolder.tvTextBookName.setVisibility(View.GONE);
                viewHolder.tvChaperSearchResultType.setText("Test");
                htmltotext = html2text(item.getTitle());
                htmltotext = htmltotext.replaceAll(queryPattern, boldQuery);
                viewHolder.tvChapterName.setText(Html.fromHtml(htmltotext));
                break;
            case 6: // TextBook solution
                viewHolder.tvTextBookName.setVisibility(View.GONE);
                viewHolder.tvChaperSearchResultType.setText("TextBook Solution");
                // Row click is replaced by a toast; setUpListeners may replace it again for items
                // with solution or curriculum flags.
                viewHolder.chapterContainer.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Toast.makeText(context, "TextBook Solution clicked", Toast.LENGTH_LONG).show();

                    }
                });
                viewHolder.tvTextBookName.setText(item.getTextbookName());
                viewHolder.tvTextBookName.setVisibility(View.VISIBLE);
                htmltotext = html2text(item.getTruncated_title());
                htmltotext = htmltotext.replaceAll(queryPattern, boldQuery);
                viewHolder.tvChapterName.setText(Html.fromHtml(htmltotext));
                break;
            case 44:
                viewHolder.tvTextBookName.setVisibility(View.GONE);
                viewHolder.tvChaperSearchResultType.setText("Chapter");
                htmltotext = html2text(item.getTruncated_title());
                htmltotext = htmltotext.replaceAll(queryPattern, boldQuery);
                viewHolder.tvChapterName.setText(Html.fromHtml(htmltotext));
                viewHolder.tvTextBookName.setVisibility(View.VISIBLE);
                viewHolder.tvTextBookName.setText(" Revision Notes");
                break;
            case 55:
                viewHolder.tvTextBookName.setVisibility(View.GONE);
                viewHolder.tvChaperSearchResultType.setText("Topic");
                htmltotext = html2text(item.getTruncated_title());
                htmltotext = htmltotext.replaceAll(queryPattern, boldQuery);
                viewHolder.tvChapterName.setText(Html.fromHtml(htmltotext));
                // This content skips html2text, so any markup it contains is rendered by
                // Html.fromHtml together with the bold tags.
                htmltotext = item.getTruncated_content();
                htmltotext = htmltotext.replaceAll(queryPattern, boldQuery);
                viewHolder.tvDescription.setText(Html.fromHtml(htmltotext));
                viewHolder.imageViewInfo.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    // Read html content and convert to readable text.
    private String html2text(String html) {
        // Jsoup.parse builds a document and text() returns its text with the tags removed and
        // whitespace normalised; "<p>Acids &amp; Bases</p>" becomes "Acids & Bases".
        return Jsoup.parse(html).text();
    }

    /**
     * Error callbacks only dismiss the loader, so no revision notes screen opens after a failed
     * chapter request.
     */
    @Override
    public void onInternalServerError(String arg0, String arg1) {
        hideProgressDialog();
    }

    @Override
    public void onAPIParsingException(JSONException arg0, String arg1) {
        hideProgressDialog();
    }

    /**
     * Only a successful response tagged "chapter_call_tagSS", the tag that loadChapters sends,
     * goes on to RevisionNoteActivity, using the mBundle and mSearchData saved there; a failed
     * response shows its error message, and a null one only closes the loader.
     */
    @Override
    public void onAPIResponse(AppData appData, String methodTag) {
        if (appData != null && appData.isSucceeded()) {
            if ("chapter_call_tagSS".equals(methodTag)) {
                hideProgressDialog();
                // With no textbook there are no chapters to pass, so nothing opens once the loader
                // closes.
                if (choosenTextBook != null) {
                    mChaptersList = new StudyModuleManager().getChapters(choosenTextBook.getTextbookId());
                    prepareRevNotesIntent(mBundle, mSearchData);
                }
            }
        } else {
            hideProgressDialog();
            if (appData != null) {
                Toast.makeText(context, appData.getErrorMessage(), Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * The dialog cannot be cancelled, so it stays up until the response or an error dismisses it.
     */
    private void initProgressDialog() {
        // Built once per adapter and reused for every chapter request.
        contentLoaderWaitDialog = new Dialog(context, R.style.CustomDialogTheme);
        contentLoaderWaitDialog.setContentView(R.layout.dialog_loader);
        contentLoaderWaitDialog.setCancelable(false);
    }

    private void showProgressDialog() {
        if (null != contentLoaderWaitDialog) {
            contentLoaderWaitDialog.show();
        }
    }

    /**
     * Checks isShowing so the error callbacks can call this whether or not the dialog was ever
     * shown.
     */
    private void hideProgressDialog() {
        if (null != contentLoaderWaitDialog) {
            if (contentLoaderWaitDialog.isShowing()) {
                contentLoaderWaitDialog.dismiss();
            }
        }
    }

    /**
     * Converts the item's string ids to ints, and any non-numeric id throws NumberFormatException;
     * the subject and textbook are stored as given, and the textbook is null when no textbook
     * matched.
     */
    private Bundle prepareBundle(SearchData item, SubjectData chosnSub, TextbookData choosenTextBook) {
        Bundle bundle = new Bundle();
        bundle.putInt("subjectId", Integer.valueOf(item.getSubjectId()));
        bundle.putInt("textbookID", Integer.valueOf(item.getTextbookId()));
        bundle.putInt("chapter1d", Integer.valueOf(item.getChapterId()));
        bundle.putString("passedChapterName", item.getChapterName());
        bundle.putSerializable("passedSubject", chosnSub);
        bundle.putSerializable("passedTextbook", choosenTextBook);

        int boardId = Integer.valueOf(item.getCurriculumId());
        // The grade passed on is the one CommonUtils.getAppGradeId derives from the board and the
        // item's grade, not the raw grade id.
        int gradeId = CommonUtils.getAppGradeId(boardId, Integer.valueOf(item.getGradeId()));
        bundle.putInt("gradeId", gradeId);
        bundle.putInt("curriculumId", boardId);
        return bundle;
    }

    /**
     * Set custom Listeners on view elements.
     * 
     * @param viewHolder
     * @param item
     */
    private void setUpListeners(final ViewHolderChapters viewHolder, final SearchData item) {
        // The subject is resolved from the same application list that testCases uses, picked by
        // isBoardChange.
        List<SubjectData> subjects = null;

        if (isBoardChange) {
            subjects = QuavodorApplication.getInstance().getChangeSubjectList();
        } else {
            subjects = QuavodorApplication.getInstance().getSubjectListForSearch();
        }
        SubjectData chosnSub = null;
        // Matches by numeric id, so item.getSubjectId() must parse as an int.
        for (SubjectData subjectData : subjects) {
            if (subjectData.getSubjectId() == Integer.parseInt(item.getSubjectId())) {
                chosnSub = subjectData;
                break;
            }
        }

        // Rows whose subject is not in the list get no button actions; clearing the listeners
        // stops a recycled row from keeping the previous item's handlers, while the row click
        // keeps whatever getView or doFeatureRelatedActions set.
        if (chosnSub == null) {
            viewHolder.textViewStudyMaterial.setOnClickListener(null);
            viewHolder.textViewNcertSolution.setOnClickListener(null);
            viewHolder.textViewAskNAnswer.setOnClickListener(null);
            viewHolder.textViewTest.setOnClickListener(null);
            viewHolder.descriptionContainer.setOnClickListener(null);
            return;
        }

        // Reset for each row so the count reflects only this item's subject: textbook ids [5, 8,
        // 13] with the item's textbook 8 give PASSED_POSITION 1 and the second book as
        // choosenTextBook.
        PASSED_POSITION = 0;
        choosenTextBook = null;
        for (TextbookData book : chosnSub.getTextBookList()) {
            if (book.getTextbookId() == Integer.valueOf(item.getTextbookId())) {
                choosenTextBook = book;
                break;
            } else {
                PASSED_POSITION++;
            }

        }
        if (chosnSub != null && choosenTextBook != null) {
            List<ChapterData> chapters = new StudyModuleManager().getChapters(choosenTextBook.getTextbookId());
            for (ChapterData chDt : chapters) {
                if (chDt.getChapterId() == Integer.valueOf(item.getChapterId())) {
                    break;
                }
            }
        }
        // One bundle is built per bind and captured by the click handlers below;
        // prepareRevNotesIntent adds more keys to this same bundle on click.
        final Bundle bundle = prepareBundle(item, chosnSub, choosenTextBook);

        // The order of these blocks decides the row click: each later match replaces the earlier
        // listener, so hasCurr "1" wins over isSolutionPaid, and features 5, 55, 44 or 9 to 12 win
        // over both; an item with hasCurr and isSolutionPaid both "1" opens NcertSolutionActivity.
        if (item.getIsSolutionPaid().equals("1")) {
            viewHolder.chapterContainer.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, TextBookSolutionActivity.class);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            });
        }

        if (item.getHasCurr().equals("1")) {
            viewHolder.chapterContainer.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, NcertSolutionActivity.class);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            });
        }

        // Topic results open study material from the row and from its description panel alike.
        if (item.getFeatureId().equals("5") || item.getFeatureId().equals("55")) {
            viewHolder.chapterContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openNewStudyMaterialActivity(item);
                }
            });
            viewHolder.descriptionContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openNewStudyMaterialActivity(item);
                }
            });
        }

        if (item.getFeatureId().equals("44")) {// 44 -> RevisionNotes
            viewHolder.chapterContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads back the parsed subject id that prepareBundle stored for this item.
                    int subjectId = bundle.getInt("subjectId");
                    loadChapters(subjectId, bundle, item);
                }
            });
        }

        // Feature 11 is given this handler too, but testCases has no case for 11, so for it the
        // click does nothing.
        if (item.getFeatureId().equals("9") || item.getFeatureId().equals("10") || item.getFeatureId().equals("11") || item.getFeatureId().equals("12")) {
            viewHolder.chapterContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    testCases(Integer.parseInt(item.getSubjectId()), Integer.parseInt(item.getFeatureId()), Integer.parseInt(item.getTextbookId()),
                            Integer.parseInt(item.getChapterId()));
                }
            });
        }

        // The button listeners are set on every bind regardless of button visibility, replacing
        // the handlers of the item this row showed before.
        viewHolder.textViewStudyMaterial.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openNewStudyMaterialActivity(item);
            }
        });
        viewHolder.textViewNcertSolution.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, NcertSolutionActivity.class);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
        // Builds its own bundle of string values with the keys the Ask and Answer tab reads;
        // context must be an Activity for the cast.
        viewHolder.textViewAskNAnswer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MLog.e("DEBUG123-", "Filter is removed or not intent:: " + item.getCurriculumId());
                MLog.e("DEBUG123-", "Filter is removed or not intent::" + item.getGradeId());
                MLog.e("DEBUG123-", "Filter is removed or not intent:: " + item.getSubjectId());
                Bundle bundle = new Bundle();

                int curriculumId = Integer.valueOf(item.getCurriculumId());
                int gradeId = CommonUtils.getAppGradeId(curriculumId, Integer.valueOf(item.getGradeId()));

                bundle.putString("boardId", Integer.toString(curriculumId));
                bundle.putString("gradeId", Integer.toString(gradeId));
                bundle.putString("subjectId", item.getSubjectId());
                bundle.putString("chapterId", item.getChapterId());
                CommonUtils.openAskAndAnswerTab((Activity) context, "0", bundle);
            }
        });
        viewHolder.textViewTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                testCases(Integer.parseInt(item.getSubjectId()), Integer.parseInt(item.getFeatureId()), Integer.parseInt(item.getTextbookId()),
                        Integer.parseInt(item.getChapterId()));
            }
        });

    }

    /**
     * Opens ChapterFeaturesActivity with Study Material as its only feature; every id is passed as
     * a string, hasAccess is fixed at 1, and context must be a BaseActivity for the cast.
     */
    private void openNewStudyMaterialActivity(SearchData item) {
        Bundle bundle = new Bundle();
        ArrayList<String> featureArray = new ArrayList<String>();
        featureArray.add("Study Material");
        bundle.putStringArrayList("chapterFeaturekey", featureArray);
        bundle.putString("chapterNameKey", item.getChapterName());
        bundle.putString("chapterImageUrlKey", null);
        bundle.putString("subjectId", "" + item.getSubjectId());
        bundle.putString("textbookID", "" + item.getTextbookId());
        bundle.putString("chapter1d", "" + item.getChapterId());
        bundle.putString("boardId", item.getCurriculumId());
        bundle.putString("gradeId", item.getGradeId());
        bundle.putBoolean("passed_from_search", true);
        bundle.putInt("hasAccess", 1);
        ((BaseActivity) context).openActivity(ChapterFeaturesActivity.class, bundle);

    }

    /**
     * Copies the chapters into an ArrayList because putSerializable needs a Serializable type and
     * the List interface is not one; mChaptersList must be filled before this runs.
     */
    private void prepareRevNotesIntent(Bundle bundle, SearchData item) {
        ArrayList<ChapterData> chapterList = new ArrayList<ChapterData>();
        chapterList.addAll(mChaptersList);

        Intent intent = new Intent(context, RevisionNoteActivity.class);
        // Writes into the bundle it was given, so the row's captured bundle gains these keys again
        // on every click.
        bundle.putInt("chapter1d", Integer.valueOf(item.getChapterId()));
        bundle.putSerializable("passedPosition_list", chapterList);
        bundle.putSerializable("passedSloId", PASSED_POSITION);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Opens revision notes at once when the chapters for the subject's textbooks are already
     * downloaded, otherwise requests them and lets onAPIResponse finish; textbooks 3 and 7 build
     * "3,7," and the trailing comma is cut, so "3,7" is sent.
     */
    private void loadChapters(int selectedSubjectID, Bundle bundle, SearchData item) {
        String textBookIds = "";
        // Takes the textbook from the clicked row's bundle, so the shared field matches this item
        // rather than the row bound last.
        choosenTextBook = (TextbookData) bundle.getSerializable("passedTextbook");
        AccountManager ac = new AccountManager();
        List<TextbookData> textbookList = ac.getTextBookListsBySubjectid(selectedSubjectID);

        List<Integer> textBookArray = new ArrayList<Integer>();

        for (TextbookData td : textbookList) {
            textBookIds += td.getTextbookId() + ",";
            textBookArray.add(td.getTextbookId());
        }
        if (ac.getChapterDownloadStatus(textBookArray)) {
            if (choosenTextBook != null) {
                mChaptersList = new StudyModuleManager().getChapters(choosenTextBook.getTextbookId());
                prepareRevNotesIntent(bundle, item);
            }
        } else {
            // This manager gets a parser and this adapter as listener, so the reply arrives in
            // onAPIResponse or one of the error callbacks.
            AccountManager accountManager = new AccountManager(new UserApiParser(), this);
            String textBookSData = textBookIds.trim();
            textBookSData = textBookSData.substring(0, textBookSData.length() - 1);
            textBookSData = textBookSData.trim();
            MLog.e("DEBUG123-", "textBookIds" + textBookSData);

            // The loader is shown and the click's bundle and item are saved before the request is
            // sent, so the callback finds them in place.
            showProgressDialog();
            mBundle = bundle;
            mSearchData = item;
            accountManager.doSubjectData("chapter_call_tagSS", textBookSData);
        }
    }

    /**
     * Dispatches a test click by feature id, looking up the subject in the same list
     * setUpListeners uses; context must be an AppSearchActivity for the casts below.
     */
    private void testCases(int subID, int featureID, int textbookID, int chapterID) {
        List<SubjectData> subjects = null;
        if (isBoardChange) {
            subjects = QuavodorApplication.getInstance().getChangeSubjectList();
        } else {
            subjects = QuavodorApplication.getInstance().getSubjectListForSearch();
        }

        SubjectData subsToCheck = null;
        for (SubjectData subjectData : subjects) {
            if (subjectData.getSubjectId() == subID) {
                subsToCheck = subjectData;
                break;
            }
        }
        // Features 4, 9 and 12 open the book list with a mode string and 10 opens the listing
        // page, while any other id, 11 included, does nothing; when the subject is not found, the
        // feature's case shows a toast.
        switch (featureID) {
            case 4:
                if (subsToCheck != null) {
                    ((AppSearchActivity) context).openBookList(subsToCheck, "CHAPTER_TEST");
                } else {
                    showToast(infoMessageForFeatureUnavailability);
                }
                break;
            case 9:
                if (subsToCheck != null) {
                    ((AppSearchActivity) context).openBookList(subsToCheck, "SP");
                } else {
                    showToast(infoMessageForFeatureUnavailability);
                }
                break;
            case 10:
                if (subsToCheck != null) {
                    ((AppSearchActivity) context).open_listing_page(subsToCheck, "CHAPTER_TEST");
                } else {
                    showToast(infoMessageForFeatureUnavailability);
                }
                break;
            case 12:
                if (subsToCheck != null) {
                    ((AppSearchActivity) context).openBookList(subsToCheck, "LTS");
                } else {
                    showToast(infoMessageForFeatureUnavailability);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Long toast on this adapter's context.
     */
    private void showToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
