/*
 * Shows the given list of photo paths as a grid, one cell per entry. The entry equal to ADD_PIC
 * shows the add button, and every other entry shows a downsampled thumbnail with a delete mark.
 * The list is the caller's own object, so deletes made here change the caller's list, and the
 * caller's edits appear after notifyDataSetChanged. Tapping the add cell starts the image picker
 * with the current photos preselected. The picker's result comes back to the activity under
 * MomentPubActivity.PICREQUESTCODE.
 */
package com.obtetro.app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtetro.R;
import com.obtetro.app.ui.MomentPubActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/**
 * The photo grid of MomentPubActivity: the chosen photos, each with a delete mark, and last the
 * add cell (the entry ADD_PIC) that opens the image picker with PICREQUESTCODE.
 */
public class ImgsGridAdapter extends BaseAdapter {

    public static final String ADD_PIC = "icon_addpic_focused.png";
    /**
     * Passed to the picker as the largest number of images that can be selected.
     */
    private static final int MAX_PICS = 9;

    private Activity mActivity;
    private List<String> mPaths;

    public ImgsGridAdapter(Activity activity, List<String> paths) {
        this.mActivity = activity;
        this.mPaths = paths;
    }

    /**
     * The chosen photos as the grid shows them now, without the add cell.
     */
    public ArrayList<String> getImagePaths() {
        // Drops the add entry wherever it sits, e.g. ["a.jpg", ADD_PIC] becomes ["a.jpg"]. The
        // result is a new list.
        ArrayList<String> paths = new ArrayList<String>();
        for (String path : mPaths) {
            if (!ADD_PIC.equals(path)) {
                paths.add(path);
            }
        }
        return paths;
    }

    @Override
    public int getCount() {
        return mPaths.size();
    }

    @Override
    public String getItem(int position) {
        return mPaths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled cell may come from either kind of entry, so both branches below set every
        // visibility and click listener again.
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.grid_item_pub_img, parent, false);
        }
        ImageView image = (ImageView) convertView.findViewById(R.id.iv_pub_img);
        TextView del = (TextView) convertView.findViewById(R.id.tv_pub_img_del);
        TextView add = (TextView) convertView.findViewById(R.id.tv_pub_img_add);
        String path = mPaths.get(position);
        if (ADD_PIC.equals(path)) {
            image.setImageBitmap(loadAddPic());
            del.setVisibility(View.GONE);
            add.setVisibility(View.VISIBLE);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mActivity, MultiImageSelectorActivity.class);
                    intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, MAX_PICS);
                    intent.putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_DEFAULT_SELECTED_LIST, getImagePaths());
                    mActivity.startActivityForResult(intent, MomentPubActivity.PICREQUESTCODE);
                }
            });
        } else {
            image.setImageBitmap(decodeThumbnail(path, image.getLayoutParams().height));
            del.setVisibility(View.VISIBLE);
            add.setVisibility(View.GONE);
            // Cleared so that a cell recycled from the add entry does not open the picker when
            // tapped.
            convertView.setOnClickListener(null);
            del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPaths.remove(position);
                    notifyDataSetChanged();
                }
            });
        }
        return convertView;
    }

    private Bitmap loadAddPic() {
        try {
            // Here ADD_PIC is the name of an asset file. If it cannot be opened, null is returned
            // and the cell shows no bitmap.
            InputStream in = mActivity.getAssets().open(ADD_PIC);
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    private static Bitmap decodeThumbnail(String path, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the image's width and height, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // The sample size keeps doubling while both halved sides stay at or above the target.
        // Example: a 1200x900 photo with a target of 200 goes from 1 to 2 to 4 and stops, because
        // 1200/8 is 150, which is below 200. The photo decodes at 300x225. A size of 0 or below
        // keeps sample 1, which means full size.
        while (size > 0 && options.outWidth / (sample * 2) >= size && options.outHeight / (sample * 2) >= size) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
