/*
 * Shows an array of image URLs full screen in a paging view, starting at a given index, with a
 * "current/total" label. showImagePrivew packs the URLs and the index into the intent, and
 * onCreate reads them back. ImagePagerAdapter creates one ImageView per URL, loaded through
 * KJBitmap, and tapping any image finishes the activity. The label is set once for the start page
 * and then on every page change.
 */
package com.obtetro.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtetro.R;
import com.obtetro.app.view.PhotoScrollViewPager;

import org.kymjs.kjframe.KJBitmap;

/**
 * Full-screen pictures of a moment, one page each, opened at the tapped one; a tap closes it.
 */
public class ImagePreviewActivity extends AppCompatActivity {

    public static final String BUNDLE_KEY_IMAGES = "bundle_key_images";
    public static final String BUNDLE_KEY_INDEX = "bundle_key_index";

    private final KJBitmap kjb = new KJBitmap();
    private String[] mImageUrls;
    private TextView mIndexText;

    /**
     * index is zero-based into images, and the pager opens on that picture.
     */
    public static void showImagePrivew(Context context, int index, String[] images) {
        Intent intent = new Intent(context, ImagePreviewActivity.class);
        intent.putExtra(BUNDLE_KEY_IMAGES, images);
        intent.putExtra(BUNDLE_KEY_INDEX, index);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);
        mImageUrls = getIntent().getStringArrayExtra(BUNDLE_KEY_IMAGES);
        // A missing array becomes an empty one, so the adapter and the label never read a null
        // array.
        if (mImageUrls == null) {
            mImageUrls = new String[0];
        }
        int index = getIntent().getIntExtra(BUNDLE_KEY_INDEX, 0);
        mIndexText = (TextView) findViewById(R.id.tv_image_index);
        PhotoScrollViewPager viewPager = (PhotoScrollViewPager) findViewById(R.id.view_pager_image_preview);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        // The pager's two-argument setAdapter receives the start index together with the adapter.
        viewPager.setAdapter(new ImagePagerAdapter(), index);
        // The label is set here for the first page shown; after that only onPageSelected updates
        // it.
        showIndex(viewPager.getCurrentItem());
    }

    private void showIndex(int position) {
        // The label is one-based: position 2 of 5 URLs shows "3/5".
        mIndexText.setText((position + 1) + "/" + mImageUrls.length);
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mImageUrls.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Loads the URL into the view through the shared KJBitmap, with load_img_error as the
            // drawable resource argument.
            kjb.display(imageView, mImageUrls[position], R.drawable.load_img_error, 0, 0, null);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // Each page fills the pager, and FIT_CENTER keeps the whole picture visible.
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
