/*
 * Holds one grid cell's child view, the header TextView or the thumbnail ImageView as picked by
 * view type, and fills it from a GridItem by the item's class.
 */
package com.galvevik.plugin.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drawchat.plugin.main.R;
import com.galvevik.plugin.model.GridItem;
import com.galvevik.plugin.model.ImageBucket;
import com.galvevik.plugin.model.ImageO;
import com.squareup.picasso.Picasso;

class GridViewHolder extends RecyclerView.ViewHolder {

    private View mAdapterView;

    private int mImageWidth;
    private int mImageHeight;

    GridViewHolder(View view, int viewType) {
        super(view);

        if (viewType == StickyGridAdapter.VIEW_TYPE_HEADER) {
            mAdapterView = view.findViewById(R.id.text);
        } else {
            mAdapterView = view.findViewById(R.id.imageView);
        }

        // Picasso resizes each thumbnail to these pixel sizes, and the adapter uses the same width
        // as its grid column width.
        mImageWidth = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.gallery_image_width);
        mImageHeight =  itemView.getContext().getResources().getDimensionPixelSize(R.dimen.gallery_image_height);
    }

    public void bindItem(GridItem item){
        // A header holder must receive an ImageBucket and a content holder an ImageO, because
        // mAdapterView is cast to TextView or ImageView to match.
        if (item instanceof ImageBucket) {
            ((TextView)mAdapterView).setText(((ImageBucket) item).bucket);
        } else if (item instanceof ImageO) {
            ImageO imageItem = (ImageO) item;
            // Loads imageUri as a local file path, skips Picasso's memory cache, and resizes then
            // centre-crops to the thumbnail size; the same drawable shows while loading and on
            // failure.
            Picasso.with(mAdapterView.getContext()).load("file://" +imageItem.imageUri)
                    .skipMemoryCache()
                    .resize(mImageWidth, mImageHeight)
                    .centerCrop()
                    .placeholder(R.drawable.thumb_loading_image)
                    .error(R.drawable.thumb_loading_image)
                    .into((ImageView)mAdapterView);
        }
    }

    @Override
    public String toString() {
        return mAdapterView.toString();
    }
}
