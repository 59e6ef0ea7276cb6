/*
 * Lists a textbook's chapters with a name, an icon and a one-line summary of what each one
 * contains, and also serves as a chapter picker for a test generator. A tap normally hands the
 * chapter to the callbacks for navigation. When the feature flag is on, a long press marks a
 * chapter, and from then on taps select and unselect chapters until no chapter remains marked.
 * Marks live on each ChapterData's pressed flag for drawing and in two maps, one keyed by position
 * and one from chapter name to id; both maps go to the callbacks whenever the selection changes.
 */
package com.quavodor.school.modules.content.controller.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.modules.account.model.data.ChapterData;
import com.quavodor.school.modules.content.model.listener.ItemClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class TextbookChapterListAdapter extends RecyclerView.Adapter<TextbookChapterListAdapter.ViewHolder> implements OnAPIResponseListener {

    /**
     * May be null, in which case navigation and selection reports are skipped.
     */
    OnChapterListCallbacks chapterListListener;
    private List<ChapterData> chapterDataList;
    private Context context;
    private String mPassedCurrentFeature;
    private ImageLoader imageLoader = QuavodorApplication.getInstance().getImageLoader();
    private boolean isSolutionBookChapters;
    /**
     * Positions of the selected chapters; as soon as this map is non-empty, taps toggle selection
     * instead of navigating.
     */
    private HashMap<Integer, Boolean> testGeneratorMap = new HashMap<Integer, Boolean>();
    /**
     * Maps chapter name to chapter id for the current selection; chapters sharing a name share one
     * entry.
     */
    private HashMap<String, Integer> chapter_selected = new HashMap<String, Integer>();
    private boolean mEnableTgFeature;


    public TextbookChapterListAdapter(OnChapterListCallbacks chapterListListener, List<ChapterData> chapterDataList, Context context, String mPassedCurrentFeature, boolean enableTgFeature) {

        this.context = context;
        this.chapterDataList = chapterDataList;
        this.mPassedCurrentFeature = mPassedCurrentFeature;
        this.chapterListListener = chapterListListener;
        setSolutionBool();
        this.mEnableTgFeature = enableTgFeature;
    }

    /**
     * Only the features "NCERT" and "TS" count as solution books; null or any other value gives
     * the regular textbook summary.
     */
    private void setSolutionBool() {
        if (mPassedCurrentFeature != null && (mPassedCurrentFeature.equals("NCERT")  || mPassedCurrentFeature.equals("TS"))) {
            this.isSolutionBookChapters = true;
        } else {
            this.isSolutionBookChapters = false;
        }
    }

    /**
     * Re-derives the solution-book flag from the new feature. No refresh is triggered here, and
     * both selection maps keep their contents.
     */
    public void setChapterData(List<ChapterData> chapterDataList, String mPassedCurrentFeature, boolean enableTgFeature) {
        this.chapterDataList = chapterDataList;
        this.mPassedCurrentFeature = mPassedCurrentFeature;
        this.mEnableTgFeature = enableTgFeature;
        setSolutionBool();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_chapter_list_adapter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        // getItemCount also reports 0 for a null list, which matches this guard.
        if (null == chapterDataList) {
            return;
        }
        setData(holder, position);
    }


    private void setData(final ViewHolder holder, int position) {


        holder.mChapterData = chapterDataList.get(position);
        holder.tv_topic_name.setText(holder.mChapterData.getChapterName());

        // MCQ and written tests are added together into one count.
        int testCount = holder.mChapterData.getNoOfMCQTest() + holder.mChapterData.getNoOfWrittenTest();

        List<String> textbookFeatures = new ArrayList<>();
        String and = "";

        // Regular textbooks list topics, activities, revision notes and tests in this order, while
        // solution books list only solutions.
        if (!isSolutionBookChapters) {
            if (holder.mChapterData.getHasLp() > 0) {
                textbookFeatures.add(holder.mChapterData.getHasLp() == 1 ? "Topics" : "");
            }
        }

        if (!isSolutionBookChapters) {
            if (holder.mChapterData.getHasPuzzle() == 1) {
                textbookFeatures.add("Activities");
            }
        }

        if (!isSolutionBookChapters) {
            if (holder.mChapterData.getHasRevisionNotes() > 0) {
                textbookFeatures.add(holder.mChapterData.getHasRevisionNotes() == 1 ? "Revision Notes" : "");
            }
        }

        if (!isSolutionBookChapters) {
            if (testCount > 0) {
                // Exactly one uses the singular form, so 1 gives "1 Test" and 3 gives "3 Tests".
                textbookFeatures.add(testCount + " " + (testCount == 1 ? "Test" : "Tests"));
            }
        }

        if (isSolutionBookChapters) {
            if (holder.mChapterData.getHasCurr() > 0) {
                textbookFeatures.add(holder.mChapterData.getHasCurr() == 1 ? "Solutions" : "");
            }
        }

        // All entries except the last are joined with commas, and the last one follows " and ":
        // ["Topics", "Activities", "2 Tests"] becomes "Topics, Activities and 2 Tests". A single
        // entry shows alone, and an empty list clears the text.
        if (textbookFeatures.size() > 1) {
            and = " and " + textbookFeatures.get(textbookFeatures.size() - 1);
            textbookFeatures.remove(textbookFeatures.size() - 1);
            holder.mVideoTestCountView.setText(TextUtils.join(", ", textbookFeatures) + and);
        } else if (!textbookFeatures.isEmpty()) {
            holder.mVideoTestCountView.setText(textbookFeatures.get(0));
        } else {
            holder.mVideoTestCountView.setText("");
        }

        setChapterIcon(holder, holder.mChapterData);
        // The pressed flag set by selection draws the gray background and tick; both branches set
        // both views because holders are reused for other chapters.
        if (holder.mChapterData.getPressed()) {
            holder.rlCardChild.setBackgroundColor(context.getResources().getColor(R.color.gray_1));
            holder.ivTickMark.setVisibility(View.VISIBLE);
        } else {
            holder.rlCardChild.setBackgroundColor(context.getResources().getColor(R.color.white));
            holder.ivTickMark.setVisibility(View.GONE);
        }

        // A new listener is set on every bind so that it captures this holder, while the position
        // it receives comes from the holder at click time.
        holder.setClickListener(new ItemClickListener() {

            @Override
            public void onClick(int pos, View v) {

                if (!testGeneratorMap.isEmpty()) {
                    selectUnselectChapterForTg(holder, v, pos);
                } else {
                    if (chapterListListener != null) {
                        ChapterData mChapterData = chapterDataList.get(pos);
                        chapterListListener.onNavigateToChapterDetail(mChapterData, pos);
                    }
                }
            }

            @Override
            public void onLongClick(int pos, View v) {
                if (mEnableTgFeature){

                    // call long press method here
                    selectChapterForTg(holder, v, pos);
                }

            }
        });

    }

    /**
     * Marks the chapter in both maps and on its data, then reports true to the callbacks. Since
     * TG_BUTTON_VISIBILITY_LIMIT is 1, every selection reaches the listener. notifyDataSetChanged
     * then redraws all rows so each tick and background follows its flag.
     */
    private void selectChapterForTg(ViewHolder holder, View v, int pos) {

        testGeneratorMap.put(pos, MultipleChoiceRecyclerView.SELCET_CHAPTER);
        holder.mChapterData.setPressed(true);
        chapter_selected.put(holder.mChapterData.getChapterName(), holder.mChapterData.getChapterId());

        if (testGeneratorMap.size() >= MultipleChoiceRecyclerView.TG_BUTTON_VISIBILITY_LIMIT) {
            if (chapterListListener != null) {
                chapterListListener.tgButtonVisible(true, chapter_selected, testGeneratorMap);
            }
        }
        notifyDataSetChanged();

    }


    /**
     * Removes the position and the chapter name from the maps, clears the pressed flag and reports
     * false to the callbacks, however many chapters remain selected. Once the last mark is gone
     * the position map is empty, and taps navigate again.
     */
    private void unSelectChapterForTg(ViewHolder holder, View v, int pos) {
        if (!testGeneratorMap.isEmpty()) {

            testGeneratorMap.put(pos, MultipleChoiceRecyclerView.UNSELCET_CHAPTER);
            testGeneratorMap.remove(pos);
            holder.mChapterData.setPressed(false);
            chapter_selected.remove(holder.mChapterData.getChapterName());

            if (chapterListListener != null) {
                chapterListListener.tgButtonVisible(false, chapter_selected, testGeneratorMap);
            }
            notifyDataSetChanged();
        }
    }


    private void selectUnselectChapterForTg(ViewHolder holder, View v, int pos) {

        if (holder.mChapterData.getPressed()) {
            unSelectChapterForTg(holder, v, pos);
        } else {
            selectChapterForTg(holder, v, pos);
        }

    }


    /**
     * The fallback drawable is looked up by name and set as the Volley view's default image before
     * any remote URL is applied.
     */
    private void setChapterIcon(ViewHolder holder, ChapterData chapterData) {
        int resId = context.getResources().getIdentifier(
                "fallback_chapter", "drawable",
                context.getPackageName());
        holder.imgvChapterIcon.setDefaultImageResId(resId);

        String url = chapterData.getImageUrl();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        holder.imgvChapterIcon.setImageUrl(url, this.imageLoader);
    }

    @Override
    public int getItemCount() {
        return chapterDataList == null ? 0 : this.chapterDataList.size();
    }

    @Override
    public void onAPIResponse(AppData mAppData, String Url) {

    }

    @Override
    public void onInternalServerError(String message, String Url) {

    }

    @Override
    public void onAPIParsingException(JSONException e, String Url) {

    }

    public interface OnChapterListCallbacks {
        public void onNavigateToChapterDetail(ChapterData chapterData, int index);

        public void tgButtonVisible(boolean visibility, HashMap<String, Integer> selectedChapter, HashMap<Integer, Boolean> selectedMap);
    }

    /**
     * Constants for test-generator chapter selection; the two boolean values are what the position
     * map stores for a selected or an unselected chapter.
     */
    public interface MultipleChoiceRecyclerView {
        String TG_MESSAGE = "Select atleast 3 chapters to generate a test";
        String TG_MESSAGE_SNACK_BAR = "LONG PRESS ON A CHAPTER TO SEE WHAT HAPPENS";
        int START_TEST_LIMIT = 3;
        boolean SELCET_CHAPTER = true;
        boolean UNSELCET_CHAPTER = false;
        int TG_BUTTON_VISIBILITY_LIMIT = 1;

    }


    /**
     * Forwards row taps and long presses to the listener set during bind. onLongClick returns
     * true, so a long press is consumed and no tap follows it.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public final View mView;
        public final TextView tv_topic_name;
        public final TextView mVideoTestCountView;
        public final NetworkImageView imgvChapterIcon;
        public final ImageView ivTickMark;
        public ChapterData mChapterData;
        private LinearLayout rlCardChild;
        private ItemClickListener clickListener;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            tv_topic_name = (TextView) view.findViewById(R.id.tv_topic_name);
            mVideoTestCountView = (TextView) view.findViewById(R.id.tv_textbook_features);
            imgvChapterIcon = (NetworkImageView) mView.findViewById(R.id.imgvChapterIcon);
            ivTickMark = (ImageView) view.findViewById(R.id.iv_tickmark);
            rlCardChild = (LinearLayout) view.findViewById(R.id.rlCardChild);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);


        }

        @Override
        public void onClick(View v) {
            // Uses the holder's current adapter position rather than the position it was bound
            // with.
            clickListener.onClick(getPosition(), v);
        }

        public void setClickListener(ItemClickListener itemClickListener) {
            this.clickListener = itemClickListener;
        }

        @Override
        public boolean onLongClick(View view) {
            clickListener.onLongClick(getPosition(), view);
            return true;
        }


    }


}
