/*
 * Shows a chapter's puzzles as a list of title-and-thumbnail rows, where tapping the row or its
 * start button opens one puzzle in a web view screen. When the chapter is unlocked, opening first
 * compares the puzzle library version kept in shared preferences with the item's version. If they
 * differ, it records the new version and removes the stored library on a background thread. It
 * then passes the chapter id and the chosen puzzle's raw JSON to the next activity. When the
 * chapter is locked, the tap shows the unlock-chapter bottom sheet instead, and both paths cast
 * the context to BaseActivity, so it must be one.
 */
package com.quavodor.school.modules.content.controller.adapters;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.NetworkImageView;
import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.common.MLog;
import com.quavodor.school.modules.content.controller.activities.PuzzleWebViewActivity;
import com.quavodor.school.modules.content.model.data.PuzzleData;
import com.quavodor.school.modules.content.model.data.PuzzleItemData;
import com.quavodor.school.utils.CommonUtils;
import com.quavodor.school.utils.FileUtils;
import com.quavodor.school.utils.SharedPrefUtils;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;

public class PuzzleRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private PuzzleData puzzleData;
    /**
     * Passed on to the puzzle screen in the "chapterId" extra.
     */
    private int chapterId;
    /**
     * Only the value 1 lets a puzzle open; any other value shows the unlock sheet.
     */
    private int hasAccess;

    public PuzzleRecyclerViewAdapter(Context c, PuzzleData puzzleData,int chapterId,int hasAccess) {
        mContext = c;
        this.puzzleData = puzzleData;
        this.chapterId=chapterId;
        this.hasAccess=hasAccess;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.e_puzzle_item, parent, false);
        return new PuzzleItemViewHolder(view);
    }
    /**
     * Positions index straight into the puzzle list held by puzzleData, the same list whose size
     * getItemCount returns.
     */
    private PuzzleItemData getItem(int position){
        return puzzleData.getPuzzleListItemDataList().get(position);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PuzzleItemViewHolder viewHolder = (PuzzleItemViewHolder) holder;
        PuzzleItemData puzzleItemData=getItem(position);
        viewHolder.textViewTitle.setText(puzzleItemData.getTitle());
        // Without a thumbnail URL the row falls back to the local chapter image.
        if (!TextUtils.isEmpty(puzzleItemData.getThumbUrl())){
            viewHolder.networkImageViewThumbnail.setImageUrl(puzzleItemData.getThumbUrl(), QuavodorApplication.getInstance().getImageLoader());
        }else {
            viewHolder.networkImageViewThumbnail.setImageResource(R.drawable.fallback_chapter);
        }

        // Both the whole row and the start button lead to the same handler for the item bound
        // here.
        viewHolder.llContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPuzzleScreen(puzzleItemData);

            }
        });
        viewHolder.startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPuzzleScreen(puzzleItemData);
            }
        });



    }

    private void openPuzzleScreen(PuzzleItemData puzzleItemData){
        if (hasAccess==1) {
            // The new version is stored before the delete is queued, so a later open with the same
            // version skips deletion.
            if (SharedPrefUtils.isPuzzleLibNotUpToDate(puzzleItemData)){
                SharedPrefUtils.putPuzzleLibVersion(puzzleItemData);
                deletePuzzleLib();
            }
            Bundle bundle = new Bundle();
            bundle.putInt("chapterId",chapterId);

            // The item's index picks one object from the full data array, which is wrapped alone
            // in a new array; index 2 gives a one-element array holding the third object,
            // serialized as the "puzzleData" string.
            JSONArray jsonArray=new JSONArray();
            try {
                jsonArray.put(puzzleData.getDataJsonArray().getJSONObject(puzzleItemData.getIndex()));
                bundle.putString("puzzleData",jsonArray.toString());

                ((BaseActivity) mContext).openActivity(PuzzleWebViewActivity.class, bundle);

            } catch (JSONException e) {
                // A bad index or missing object only prints the stack trace, and no screen opens.
                e.printStackTrace();
            }
        }
        else {
            CommonUtils.showUnlockChapterBottomSheet(((BaseActivity) mContext).getSupportFragmentManager());
        }
    }


    /**
     * Hands the work to the application's background runner, so the caller returns before the
     * files are gone.
     */
    private void deletePuzzleLib(){
        Runnable runnable=new Runnable() {
            @Override
            public void run() {
                File dir;
                File dirDelete;
                String internalExternalPath;
                File externalFilesDir = mContext.getExternalFilesDir(null);
                if (externalFilesDir != null) {
                    internalExternalPath = externalFilesDir.getAbsolutePath();
                } else {
                    internalExternalPath = "";
                }
                dir = new File(internalExternalPath + "/" + "puzzles_lib");
                dirDelete = new File(internalExternalPath + "/" + "puzzles_lib_about_to_delete");
                // Renaming first frees the "puzzles_lib" path at once, and the old contents are
                // then deleted under the other name; if the rename fails, the original directory
                // is deleted where it is.
                if (dir.renameTo(dirDelete)) {
                    FileUtils.deleteDirectory(dirDelete);
                    MLog.e("Puzzle lib ","dir deleted after rename");
                } else {
                    FileUtils.deleteDirectory(dir);
                    MLog.e("Puzzle lib ","dir deleted org dir");
                }

            }
        };
        QuavodorApplication.getInstance().runInBackground(runnable);
    }

    @Override
    public int getItemCount() {
        return puzzleData.getPuzzleListItemDataList().size();
    }

    class PuzzleItemViewHolder extends RecyclerView.ViewHolder {
        private NetworkImageView networkImageViewThumbnail;
        private TextView textViewTitle;
        private LinearLayout llContainer;
        private Button startButton;

       public PuzzleItemViewHolder(View view) {
            super(view);
            networkImageViewThumbnail = (NetworkImageView) view.findViewById(R.id.networkImageViewThumbnail);
            textViewTitle = (TextView) view.findViewById(R.id.textViewTitle);
            llContainer=view.findViewById(R.id.llContainer);
            startButton=view.findViewById(R.id.startButton);
        }
    }
}
