/*
 * Flattens a map of image buckets to item lists into one list, each bucket followed by its items,
 * and serves it to a RecyclerView laid out as SuperSLiM GridSLM sections. initData marks headers
 * and gives every entry its section's first adapter position and an alternating section manager
 * value. onBindViewHolder turns these into GridSLM layout params. Clicking an image passes its
 * imageUri to the OnImageSelectedListener. Changing the header display or margin setting later
 * rebinds only the header rows.
 */
package com.galvevik.plugin.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drawchat.plugin.main.R;
import com.galvevik.plugin.model.GridItem;
import com.galvevik.plugin.model.ImageBucket;
import com.galvevik.plugin.model.ImageO;
import com.galvevik.plugin.view.GalleryView;
import com.tonicartos.superslim.GridSLM;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A sectioned grid adapter.
 */
public class StickyGridAdapter extends RecyclerView.Adapter<GridViewHolder> {



    /**
     * GridViewHolder also reads these values to pick which child view to look up.
     */
    public final static int VIEW_TYPE_HEADER = 1;
    public final static int VIEW_TYPE_CONTENT = 0;

    private final static int LINEAR = 0;
    private final static int AUTO_FIT = -1;

    private final Context mContext;

    private ArrayList<GridItem> mItems;

    private GalleryView.OnImageSelectedListener imageSelectedListener;

    private int mHeaderDisplay;

    private boolean mMarginsFixed = true;

    public StickyGridAdapter(Context context, int headerDisplay, Map<ImageBucket, List<GridItem>> itemMap,
                             GalleryView.OnImageSelectedListener listener) {
        mContext = context;
        imageSelectedListener = listener;
        mHeaderDisplay = headerDisplay;
        mItems = new ArrayList<>();
        initData(itemMap);
    }

    /**
     * Entries are changed in place and appended in the map's key iteration order. Example: bucket
     * A with 3 images, then B with 2, gives A at 0, its images at 1 to 3, B at 4 and its images at
     * 5 and 6. Every entry of A gets sectionFirstPosition 0, every entry of B gets 4, and
     * sectionManager goes 0, 1, 0 and so on.
     */
    private void initData(Map<ImageBucket, List<GridItem>> itemMap){
        int sectionManager = -1;
        int sectionFirstPosition = 0;
        int sectionIndex = 0;
        int positionCounter = 0;
        Set<ImageBucket> keySet = itemMap.keySet();
        for(ImageBucket bucket:keySet) {

            // Increase the sectionManager each time to alternate between 0 and 1 values.
            sectionManager = (sectionManager + 1) % 2;
            bucket.isHeader = true;
            bucket.sectionFirstPosition = sectionFirstPosition;
            bucket.sectionManager = sectionManager;
            mItems.add(bucket);
            List<GridItem> imageObjects = itemMap.get(bucket);
            for (int i = 0; i < imageObjects.size(); i++) {
                GridItem item = imageObjects.get(i);
                item.isHeader = false;
                item.sectionFirstPosition = sectionFirstPosition;
                item.sectionManager = sectionManager;
                mItems.add(item);
                positionCounter++;
            }

            sectionIndex++;
            // positionCounter counts images so far and sectionIndex counts headers so far, so
            // their sum is the next header's adapter position.
            sectionFirstPosition = positionCounter + sectionIndex;

        }
    }

    public boolean isItemHeader(int position) {
        return mItems.get(position).isHeader;
    }

    @Override
    public GridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        if (viewType == VIEW_TYPE_HEADER) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_image_header, parent, false);
        } else {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_image_item, parent, false);
        }

        return new GridViewHolder(itemView, viewType);
    }

    @Override
    public void onBindViewHolder(GridViewHolder holder, int position) {
        GridItem item = mItems.get(position);
        View itemView = holder.itemView;
        holder.bindItem(item);

        // Params are rebuilt from the view's current ones on every bind, so a recycled view gets
        // this item's values and not the last item's.
        GridSLM.LayoutParams lp = new GridSLM.LayoutParams(itemView.getLayoutParams());

        if (item.isHeader) {

            lp.headerDisplay = mHeaderDisplay;
            // A header spans the full width when inline, or when margins are fixed and it is not
            // an overlay; otherwise it wraps its content so that it can sit in a margin.
            if (lp.isHeaderInline() ||
                    (mMarginsFixed && !lp.isHeaderOverlay())) {
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            }

            lp.headerEndMarginIsAuto = !mMarginsFixed;
            lp.headerStartMarginIsAuto = !mMarginsFixed;

        }else{
            // set click listener
            itemView.setTag(item);
            itemView.setOnClickListener(mClickListener);
        }

        lp.setSlm(GridSLM.ID);
        // AUTO_FIT (-1) lets GridSLM work out the column count from the column width set next.
        lp.setNumColumns(AUTO_FIT);
        lp.setColumnWidth(mContext.getResources().getDimensionPixelSize(R.dimen.gallery_image_width));
        lp.setFirstPosition(item.sectionFirstPosition);

        itemView.setLayoutParams(lp);

    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // With no listener set, a click does nothing.
            if(imageSelectedListener!=null) {
                ImageO item = (ImageO) v.getTag();
                imageSelectedListener.onImageItemSelected(item.imageUri);
            }
        }
    };

    public void setImageClickListener(GalleryView.OnImageSelectedListener listener){
        imageSelectedListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        return mItems.get(position).isHeader ? VIEW_TYPE_HEADER : VIEW_TYPE_CONTENT;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public void setHeaderDisplay(int headerDisplay) {
        mHeaderDisplay = headerDisplay;
        notifyHeaderChanges();
    }

    public void setMarginsFixed(boolean marginsFixed) {

        mMarginsFixed = marginsFixed;
        notifyHeaderChanges();
    }

    /**
     * Only headers are rebound, because only their params depend on the header display and margin
     * settings.
     */
    private void notifyHeaderChanges() {
        for (int i = 0; i < mItems.size(); i++) {
            GridItem gridItem = mItems.get(i);
            if (gridItem.isHeader) {
                notifyItemChanged(i);
            }
        }
    }

    /**
     * Rebuilds the whole flat list and section positions, then refreshes every row.
     */
    public void updateDatasetChanges(Map<ImageBucket, List<GridItem>> itemMap){
        mItems.clear();
        initData(itemMap);
        notifyDataSetChanged();
    }
}
