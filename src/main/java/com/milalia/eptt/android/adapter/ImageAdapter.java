/*
 * Feeds a RecyclerView a list of image URIs, optionally preceded by up to two fixed tiles.
 * getItemViewType maps each adapter position to a tile type or the image type, onCreateViewHolder
 * builds the matching holder, and onBindViewHolder subtracts the tile count to reach the URI
 * index, shows the selection mark from selectedPositions and loads the picture with Glide. The
 * click helpers receive the adapter itself, so they can reach its public callbacks and state.
 */
package com.milalia.eptt.android.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.databinding.DataBindingUtil;
import app.binding.AbstractIconBinding;
import com.syscom.eptt.android.R;
import app.binding.ImageSelectBaseBinding;

import com.bumptech.glide.Glide;

import app.contacts.ContactRow;
import app.contacts.ListItemHolder;

import java.util.HashSet;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.EmptyList;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class ImageAdapter extends RecyclerView.Adapter<ListItemHolder> {
    public final Context context;
    public final boolean hasEndTile;
    public final boolean hasStartTile;
    public final Function1<ContactRow, Unit> onImageClick;
    public final Function1<Integer, Unit> onPositionClick;
    public final Function0<Unit> onCameraClick;
    public List<? extends Uri> uris;
    public HashSet<Integer> selectedPositions;

    public ImageAdapter(
            Context context,
            boolean hasEndTile,
            boolean hasStartTile,
            Function1<? super ContactRow, Unit> onImageClick,
            Function1<? super Integer, Unit> onPositionClick,
            Function0<Unit> onCameraClick) {
        this.context = context;
        this.hasEndTile = hasEndTile;
        this.hasStartTile = hasStartTile;
        // The constructor takes wider function types and narrows them with unchecked casts;
        // generics are erased, so no check happens at runtime.
        this.onImageClick = (Function1<ContactRow, Unit>) onImageClick;
        this.onPositionClick = (Function1<Integer, Unit>) onPositionClick;
        this.onCameraClick = onCameraClick;
        // Starting with Kotlin's shared empty list lets getItemCount and binding work before any
        // URIs are assigned; with no URIs the count is just the tiles.
        this.uris = EmptyList.INSTANCE;
        // Holds indexes into uris (the tile click stores them), so bind looks up uriPos.
        this.selectedPositions = new HashSet<>();
    }

    /**
     * The hasEndTile tile takes position 0 and the hasStartTile tile takes the next slot. With
     * both flags set, position 0 gives 1, position 1 gives 2, and position 2 onward gives 3. With
     * only hasStartTile set, position 0 gives 2.
     */
    @Override
    public int getItemViewType(int position) {
        int viewType;
        if (position == 0 && this.hasEndTile) {
            viewType = 1;
        } else if (position == (this.hasEndTile ? 1 : 0) && this.hasStartTile) {
            viewType = 2;
        } else {
            viewType = 3;
        }
        return viewType;
    }

    @Override
    public ListItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        ListItemHolder viewHolder;
        AbstractIconBinding headerView;
        AbstractIconBinding cameraIconView;
        // Types 1 and 2 inflate the same layout and differ only in holder class and click helper;
        // any value other than 1, 2 or 3 fails fast.
        if (viewType != 1) {
            ImageSelectBaseBinding imageSelectBaseBinding;
            if (viewType != 2) {
                if (viewType != 3) {
                    throw new IllegalStateException("Unknown viewType " + viewType);
                }
                imageSelectBaseBinding = ImageSelectBaseBinding.inflate(inflater, parent, false);
                viewHolder = new ListItemHolder.SelectableHolder(imageSelectBaseBinding);
            } else {
                cameraIconView = DataBindingUtil.inflate(inflater, R.layout.camera_gallery_icon_view, parent, false);
                viewHolder = new ListItemHolder.PhotoInsertHolder(cameraIconView,
                        new ImageAdapterDividerClick(this));
            }
        } else {
            headerView = DataBindingUtil.inflate(inflater, R.layout.camera_gallery_icon_view, parent, false);
            viewHolder = new ListItemHolder.CameraHolder(headerView, new ImageAdapterHeadingClick(this));
        }
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        // Each flag adds one slot, so 3 URIs with both tiles give 5.
        return this.uris.size()
                + (this.hasEndTile ? 1 : 0)
                + (this.hasStartTile ? 1 : 0);
    }

    @Override
    public void onBindViewHolder(ListItemHolder holder, int position) {
        ListItemHolder listItemHolder = holder;
        // With both tiles, position 2 gives uriPos 0. Tile positions would give negative values,
        // but only image holders use uriPos below.
        int uriPos = position
                - (this.hasStartTile ? 1 : 0)
                - (this.hasEndTile ? 1 : 0);

        ListItemHolder.SelectableHolder selectableViewHolder = null;
        if (listItemHolder instanceof ListItemHolder.SelectableHolder) {
            selectableViewHolder = (ListItemHolder.SelectableHolder) listItemHolder;
        }
        if (selectableViewHolder != null) {
            // Holders are recycled, so a fresh listener is set on every bind and replaces any
            // listener from a previous item.
            ImageAdapterTileClick selectListener = new ImageAdapterTileClick(this);
            Uri imageUri = this.uris.get(uriPos);
            boolean selected = this.selectedPositions.contains(uriPos);
            selectableViewHolder.selectListener = selectListener;
            View ivSelect = selectableViewHolder.binding.ivSelect;
            // GONE rather than INVISIBLE takes the mark out of the layout when the image is
            // unselected.
            ivSelect.setVisibility(selected ? View.VISIBLE : View.GONE);
            ImageView ivImage = selectableViewHolder.binding.ivImage;
            // Load a downscaled preview of the image
            Glide.with(ivImage).load(imageUri).override(480, 320).into(ivImage);
        }
    }
}
