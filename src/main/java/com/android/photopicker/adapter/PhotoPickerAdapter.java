/*
 * Grid adapter for the picker that shows an optional camera cell followed by image thumbnails and
 * tracks which images are picked. images holds the loaded items and selectedImages the picks in
 * the order tapped, each pick carrying a 1-based index that chooses its numbered badge. Taps go
 * through toggleSelection, which enforces maxSelect and renumbers after removals, then report the
 * new count through OnItemSelectedListener. setImages resets the selection, and restoreSelection
 * rebuilds it by matching paths against the loaded list.
 */
package com.android.photopicker.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.circle.util.BitmapUtils;
import com.android.circle.util.ClickGuard;
import com.android.circle.util.CommonUtil;
import com.android.diananxin.R;
import com.android.photopicker.model.ImageInfo;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoPickerAdapter extends BaseAdapter {

    private static final int TYPE_CAMERA = 0;
    private static final int TYPE_IMAGE = 1;

    /** 是否显示摄像头 */
    private boolean showCamera;
    private boolean multiSelect;

    /** 图片资源 */
    private List<ImageInfo> images;
    /** 选中的图片 */
    private List<ImageInfo> selectedImages;
    /** 最大选中数量 */
    private int maxSelect;
    /** Item的尺寸，单位px */
    private int itemSize;

    private LayoutInflater inflater;
    private Context context;

    public PhotoPickerAdapter(Context context, boolean showCamera, int maxSelect) {
        this.context = context;
        this.showCamera = showCamera;
        this.maxSelect = maxSelect;
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 计算屏幕间隔
        int spacing = CommonUtil.dpToPx(context, 54f);
        int screenWidth = CommonUtil.getScreenWidth();
        // Four cells per row after 54dp of total spacing, with integer division rounding down: a
        // 1080 px screen with 162 px of spacing gives (1080 - 162) / 4 = 229 px.
        itemSize = (screenWidth - spacing) / 4;

        images = new ArrayList<ImageInfo>();
        selectedImages = new ArrayList<ImageInfo>();
    }

    public void setImages(List<ImageInfo> images) {
        // Old picks are dropped whenever the image list is replaced, so callers must restore them
        // afterwards.
        selectedImages.clear();

        if (images != null && images.size() > 0) {
            // The caller's list is kept by reference, not copied; an empty or null input clears
            // the current list instead.
            this.images = images;
        } else {
            this.images.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * 恢复选中的图片列表
     */
    public void restoreSelection(List<ImageInfo> selectedList) {
        if (selectedImages.size() > 0) {
            selectedImages.clear();
        }
        if (selectedList != null && selectedList.size() > 0) {
            // Matches by path rather than by object, since the incoming picks may be different
            // instances from the loaded items. Each match takes over the caller's selectedIndex,
            // and the picks end up in the caller's order; a path found twice in images is added
            // twice.
            for (int i = 0; i < selectedList.size(); i++) {
                for (int j = 0; j < images.size(); j++) {
                    ImageInfo imageInfo = images.get(j);
                    if (imageInfo.getPath().equals(selectedList.get(i).getPath())) {
                        selectedImages.add(imageInfo);
                        imageInfo.setSelectedIndex(selectedList.get(i).getSelectedIndex());
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 切换选种状态
     */
    private void toggleSelection(ImageInfo imageInfo) {
        // contains and remove rely on ImageInfo.equals; the items passed here come from images,
        // the same instances kept in selectedImages.
        if (selectedImages.contains(imageInfo)) {
            selectedImages.remove(imageInfo);
            // Removing a pick closes the gap: with A=1, B=2, C=3, removing B leaves A=1 and C=2.
            refreshSelectedIndexes();
        } else {
            // At the limit a new pick is refused with a toast and nothing is redrawn.
            if (selectedImages.size() >= maxSelect) {
                Toast.makeText(context, R.string.camerasdk_msg_amount_limit,
                        Toast.LENGTH_SHORT).show();
                return;
            }
            selectedImages.add(imageInfo);
            // A new pick takes the next number, equal to the count after adding.
            imageInfo.setSelectedIndex(selectedImages.size());
        }
        notifyDataSetChanged();
    }

    public List<ImageInfo> getSelectedImages() {
        // Returns the live list, not a copy, so the activity reads the current picks in order.
        return selectedImages;
    }

    private void refreshSelectedIndexes() {
        for (int i = 0; i < selectedImages.size(); i++) {
            selectedImages.get(i).setSelectedIndex(i + 1);
        }
    }

    @Override
    public int getCount() {
        // The camera cell takes position 0 when shown, adding one to the count.
        return showCamera ? images.size() + 1 : images.size();
    }

    @Override
    public Object getItem(int i) {
        return getImageItem(i);
    }

    public ImageInfo getImageItem(int i) {
        // With the camera shown, position 0 is the camera and yields null, and position 3 maps to
        // images.get(2); without it, positions map directly.
        return showCamera ? i == 0 ? null : images.get(i - 1) : images.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getViewTypeCount() {
        // Two types let the grid recycle camera and image cells separately, so a convertView
        // passed in for an image position is an image cell.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return showCamera && position == 0 ? TYPE_CAMERA : TYPE_IMAGE;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        if (TYPE_CAMERA == type) {
            // The camera cell is inflated anew on each call and takes no ViewHolder.
            convertView = inflater.inflate(R.layout.item_photo_picker_camera, parent, false);
            convertView.setTag(null);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The camera is refused once the pick count equals maxSelect.
                    if (maxSelect == selectedImages.size()) {
                        Toast.makeText(context, R.string.camerasdk_msg_amount_limit, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    CommonUtil.takePhoto(context);

                }
            });
        } else if (TYPE_IMAGE == type) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_photo_picker, parent, false);
                holder.imageView = (ImageView) convertView.findViewById(R.id.photo_picker_iv);
                holder.maskView = convertView.findViewById(R.id.photo_picker_mask_view);
                holder.indexText = (TextView) convertView.findViewById(R.id.photo_picker_index_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The holder is rebound on every call because recycled cells keep the previous item's
            // image, badge and mask.
            bindViewHolder(holder, getImageItem(position));
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a single-pick limit, taps must also pass ClickGuard.isClickAllowed;
                    // otherwise the handling matches the multi-pick branch. Only items with a
                    // non-empty path that BitmapUtils accepts are toggled, and the listener is
                    // called without a null check, so it must be set before any tap.
                    if (maxSelect == 1 && ClickGuard.isClickAllowed()) {
                        ImageInfo imageInfo = getImageItem(position);
                        if (imageInfo != null && !TextUtils.isEmpty(imageInfo.getPath()) && BitmapUtils.isValidImage(imageInfo.getPath())) {
                            toggleSelection(imageInfo);
                            listener.onSelectionChanged(selectedImages.size());
                        }
                    } else if (maxSelect != 1) {
                        ImageInfo imageInfo = getImageItem(position);
                        if (imageInfo != null && !TextUtils.isEmpty(imageInfo.getPath()) && BitmapUtils.isValidImage(imageInfo.getPath())) {
                            toggleSelection(imageInfo);
                            listener.onSelectionChanged(selectedImages.size());
                        }
                    }
                }
            });
        }
        // Every cell, camera included, is forced to an itemSize square.
        convertView.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));
        return convertView;
    }

    class ViewHolder {
        private ImageView imageView;
        private View maskView;
        private TextView indexText;
    }

    private void bindViewHolder(ViewHolder holder, ImageInfo imageInfo) {
        if (imageInfo != null) {
            File file = new File(imageInfo.getPath());
            Glide.with(context)
                    .load(file)
                    .placeholder(R.mipmap.camerasdk_pic_loading)
                    .error(R.mipmap.camerasdk_pic_loading)
                    .centerCrop()
                    .into(holder.imageView);

            if (selectedImages.contains(imageInfo)) {
                // Indexes 1 to 9 pick a numbered badge; selected items show no mask.
                if (1 == imageInfo.getSelectedIndex()) {
                    holder.indexText.setBackgroundResource(R.mipmap.bbs_tribune_photo_one);
                } else if (2 == imageInfo.getSelectedIndex()) {
                    holder.indexText.setBackgroundResource(R.mipmap.bbs_tribune_photo_two);
                } else if (3 == imageInfo.getSelectedIndex()) {
                    holder.indexText.setBackgroundResource(R.mipmap.bbs_tribune_photo_three);
                } else if (4 == imageInfo.getSelectedIndex()) {
                    holder.indexText.setBackgroundResource(R.mipmap.bbs_tribune_photo_four);
                } else if (5 == imageInfo.getSelectedIndex()) {
                    holder.indexText.setBackgroundResource(R.mipmap.bbs_tribune_photo_five);
                } else if (6 == imageInfo.getSelectedIndex()) {
                    holder.indexText.setBackgroundResource(R.mipmap.bbs_tribune_photo_six);
                } else if (7 == imageInfo.getSelectedIndex()) {
                    holder.indexText.setBackgroundResource(R.mipmap.bbs_tribune_photo_seven);
                } else if (8 == imageInfo.getSelectedIndex()) {
                    holder.indexText.setBackgroundResource(R.mipmap.bbs_tribune_photo_eight);
                } else if (9 == imageInfo.getSelectedIndex()) {
                    holder.indexText.setBackgroundResource(R.mipmap.bbs_tribune_photo_nine);
                }
                holder.maskView.setVisibility(View.GONE);
            } else {
                holder.indexText.setBackgroundResource(R.mipmap.bbs_tribune_photo_sec);
                // Unpicked cells are masked once the limit is reached, marking that no more can be
                // added.
                if (selectedImages.size() >= maxSelect) {
                    holder.maskView.setVisibility(View.VISIBLE);
                } else {
                    holder.maskView.setVisibility(View.GONE);
                }
            }
        }

    }

    /**
     * Receives the pick count after each tap on a valid image, even a refused one; setImages and
     * restoreSelection do not call it.
     */
    private OnItemSelectedListener listener;

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnItemSelectedListener {
        void onSelectionChanged(int selectedCount);
    }
}
