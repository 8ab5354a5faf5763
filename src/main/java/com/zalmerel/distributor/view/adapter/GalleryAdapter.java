package com.zalmerel.distributor.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalmerel.distributor.R;
import com.zalmerel.distributor.logic.impl.IFileController;
import com.zalmerel.distributor.view.impl.IOnLongClick;
import com.zalmerel.distributor.view.impl.IOnclick;

import java.util.List;

/**
 * Grid of annotation images built from (annotation id, image path) pairs. A tap and a long press
 * both report the whole pair.
 */
public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.GalleryHolder> {

    /**
     * Thumbnails are decoded down to about this size in pixels, so a full camera photo is never
     * held in memory for a grid cell.
     */
    private static final int THUMBNAIL_SIZE = 256;

    private List<Pair<String, String>> list;
    private Context context;
    private IFileController iFileController;

    private IOnclick iOnclick;
    private IOnLongClick iOnLongClick;

    public GalleryAdapter(Context context, List<Pair<String, String>> list, IFileController iFileController, IOnclick iOnclick, IOnLongClick iOnLongClick) {
        this.context = context;
        this.list = list;
        this.iFileController = iFileController;

        this.iOnclick = iOnclick;
        this.iOnLongClick = iOnLongClick;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public GalleryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_gallery, parent, false);
        GalleryHolder tvh = new GalleryHolder(itemView);
        return tvh;
    }

    @Override
    public void onBindViewHolder(GalleryHolder holder, int position) {
        final Pair<String, String> image = list.get(position);

        // An image whose file is gone keeps its cell, with the placeholder instead of a thumbnail,
        // so the row can still be deleted with a long press.
        if (iFileController.isImageAvailable(image.second)) {
            holder.imageGallery.setImageBitmap(decodeThumbnail(iFileController.getImageFullPath(image.second)));
        } else {
            holder.imageGallery.setImageResource(android.R.drawable.ic_menu_gallery);
        }

        holder.itemView.setOnClickListener(v -> {
            if (iOnclick != null)
                iOnclick.onClick(image);
        });

        // Returning true consumes the long press even when no callback is set.
        holder.itemView.setOnLongClickListener(v -> {
            if (iOnLongClick != null)
                iOnLongClick.onLongClick(image);

            return true;
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Reads the image bounds first and then decodes it with the largest power-of-two sample size
     * that keeps both sides at or above THUMBNAIL_SIZE.
     */
    private Bitmap decodeThumbnail(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= THUMBNAIL_SIZE && options.outHeight / (sampleSize * 2) >= THUMBNAIL_SIZE) {
            sampleSize *= 2;
        }

        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    public static class GalleryHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.imageGallery)
        ImageView imageGallery;

        public GalleryHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
