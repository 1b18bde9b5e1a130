/*
 * Shows paths from a caller-owned list as thumbnails in a RecyclerView, loading each through
 * Universal Image Loader with a placeholder and memory caching. Plain paths are turned into file
 * URIs before loading. Tap handling is left to subclasses, which override onPhotoClick and receive
 * the tapped position together with the same list.
 */
package com.dorritec.hrvv.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.dorritec.hrvv.R;

import java.util.ArrayList;

/**
 * Thumbnails of the picked photos (local file paths); a tap is passed to onPhotoClick.
 */
public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder> {

    private ArrayList<String> photoPaths;
    private LayoutInflater inflater;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;

    public PhotoAdapter(Context context, ArrayList<String> photoPaths) {
        // The list is held by reference and getPhotoPaths returns it as is, so edits made through
        // either side reach the adapter. The RecyclerView still has to be notified of them.
        this.photoPaths = photoPaths;
        inflater = LayoutInflater.from(context);
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.app_default_img)
                .showImageOnFail(R.drawable.app_default_img)
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();
        // The shared loader is initialised only when nothing has done so yet, which keeps any
        // existing configuration.
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        }
    }

    public ArrayList<String> getPhotoPaths() {
        return photoPaths;
    }

    /**
     * Empty hook for subclasses to override.
     */
    protected void onPhotoClick(int position, ArrayList<String> photoPaths) {
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.row_picked_photo, parent, false);
        return new PhotoViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final PhotoViewHolder holder, int position) {
        String path = photoPaths.get(position);
        String uri = ImageDownloader.Scheme.ofUri(path) == ImageDownloader.Scheme.UNKNOWN
                ? ImageDownloader.Scheme.FILE.wrap(path) : path;
        imageLoader.displayImage(uri, holder.ivPhoto, options);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time rather than captured at bind, because the item
                // may have moved since. NO_POSITION means the holder is no longer tied to an item,
                // and the tap is dropped.
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    onPhotoClick(pos, photoPaths);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return photoPaths == null ? 0 : photoPaths.size();
    }

    public static class PhotoViewHolder extends RecyclerView.ViewHolder {
        ImageView ivPhoto;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            ivPhoto = (ImageView) itemView.findViewById(R.id.row_picked_photo_image);
        }
    }
}
