/*
 * Shows recently studied quick links as 250 dp wide cards in a RecyclerView. Each card gets a
 * title, a subtitle and a network thumbnail loaded through the application's shared Volley
 * ImageLoader. A click hands the item to QuickLinkManager, which redirects from the adapter's
 * context. The list passed to the constructor is kept by reference, so changes to it appear once
 * the RecyclerView is notified.
 */
package com.quavodor.school.modules.dashboard.controller;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.modules.quicklinks.model.data.QuickLinkData;
import com.quavodor.school.modules.quicklinks.model.manager.QuickLinkManager;

import java.util.ArrayList;

public class RecentStudiedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<QuickLinkData> quickLinkDataArrayList = new ArrayList<QuickLinkData>();
    private Context context;
    /**
     * Taken from the application instance when the adapter is constructed.
     */
    ImageLoader imageLoader = QuavodorApplication.getInstance().getImageLoader();

    /**
     * Caches the row's views so binding doesn't search the layout again; cardView is the view with
     * id container, which receives the size, margins and click.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvTitle;
        public TextView tvSubTitle;
        public NetworkImageView ivThumb;
        public CardView cardView;

        public ViewHolder(View itemView) {
            super(itemView);
            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            tvSubTitle = (TextView) itemView.findViewById(R.id.tvSubTitle);
            ivThumb = (NetworkImageView) itemView.findViewById(R.id.ivThumb);
            cardView = (CardView) itemView.findViewById(R.id.container);
        }
    }

    public RecentStudiedAdapter(Context context, ArrayList<QuickLinkData> quickLinkDataArrayList) {
        this.quickLinkDataArrayList = quickLinkDataArrayList;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.e_recent_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder mholder = (ViewHolder) holder;
        final QuickLinkData quickLinkData = getItem(position);
        mholder.tvTitle.setText(quickLinkData.getTitle());
        mholder.tvSubTitle.setText(getSubTitle(quickLinkData));
        // The fallback drawable shows while loading or when there is no URL; passing null clears
        // any image request left from the item the recycled row showed before.
        mholder.ivThumb.setDefaultImageResId(R.drawable.fallback_chapter);
        if (!TextUtils.isEmpty(quickLinkData.getImageUrl())) {
            mholder.ivThumb.setImageUrl(quickLinkData.getImageUrl(), imageLoader);
        } else {
            mholder.ivThumb.setImageUrl(null, imageLoader);
        }

        // Every card is 250 dp wide, but the first one gets an 8 dp left margin instead of 4 dp to
        // give the list's leading edge extra space. New params are set on every bind because a
        // recycled card can move between first and later positions.
        if (position == 0) {
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(Utils.convertDpToPixel(250, context),
                    RecyclerView.LayoutParams.WRAP_CONTENT);
            params.setMargins(Utils.convertDpToPixel(8, context), Utils.convertDpToPixel(4, context), Utils.convertDpToPixel(4, context), Utils.convertDpToPixel(4, context));
            mholder.cardView.setLayoutParams(params);
        } else {
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(Utils.convertDpToPixel(250, context),
                    RecyclerView.LayoutParams.WRAP_CONTENT);
            params.setMargins(Utils.convertDpToPixel(4, context), Utils.convertDpToPixel(4, context), Utils.convertDpToPixel(4, context), Utils.convertDpToPixel(4, context));
            mholder.cardView.setLayoutParams(params);
        }
        // Rebuilt on every bind so that a recycled card opens the item it now shows, not the one
        // it was created for.
        mholder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QuickLinkManager quickLinkManager = new QuickLinkManager();
                quickLinkManager.redirect(context, quickLinkData);
            }
        });
    }

    /**
     * Any non-null subtitle wins, even an empty one; only null falls back to a label from the
     * content type, e.g. type 4 gives "Textbook Solutions" and an unlisted type gives "Recently
     * Studied".
     */
    private String getSubTitle(QuickLinkData quickLinkData) {
        if (quickLinkData.getSubTitle() != null) {
            return quickLinkData.getSubTitle();
        }
        int type = quickLinkData.getContentType();
        switch (type) {
            case 0:
                return "Study Material";
            case 1:
                return "Chapter Tests";
            case 4:
                return "Textbook Solutions";
            case 2:
                return "NCERT Solutions";
            case 3:
                return "Revision Notes";
            default:
                return "Recently Studied";
        }
    }

    @Override
    public int getItemCount() {
        return quickLinkDataArrayList.size();
    }

    private QuickLinkData getItem(int position) {
        return quickLinkDataArrayList.get(position);
    }
}
