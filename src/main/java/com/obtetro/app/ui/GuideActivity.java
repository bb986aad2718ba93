/*
 * Shows the new-version guide as swipeable pages, then opens city selection. onCreate builds one
 * SinglePage per string in guide_texts, each with the logo, the text and a coloured background.
 * GuidePagerAdapter then builds each page's views in code when the pager asks for them. The start
 * button records the current version code in the app preferences, starts QueryCityActivity and
 * closes this activity through AppManager.
 */
package com.obtetro.app.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtetro.R;
import com.obtetro.app.AppContext;
import com.obtetro.app.AppManager;
import com.obtetro.app.ui.guide.SingleElement;
import com.obtetro.app.ui.guide.SinglePage;
import com.obtetro.app.utils.TDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * 新版本引导页：左右滑动浏览，离开时记下当前版本号并进入城市选择
 */
public class GuideActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Filled once in onCreate before the adapter is set, and only read by the adapter after that.
     */
    private List<SinglePage> mPages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        AppManager.getAppManager().addActivity(this);

        String[] texts = getResources().getStringArray(R.array.guide_texts);
        // Backgrounds cycle through these three colours by index, so a fourth text (i = 3) gets
        // guide_page1 again.
        int[] colors = {R.color.guide_page1, R.color.guide_page2, R.color.guide_page3};
        for (int i = 0; i < texts.length; i++) {
            SinglePage page = new SinglePage();
            // Every page gets a single element: the app logo above that page's text.
            page.mElementsList.add(new SingleElement(R.mipmap.logo, texts[i]));
            page.mBackground = new ColorDrawable(ContextCompat.getColor(this, colors[i % colors.length]));
            mPages.add(page);
        }
        ViewPager viewPager = (ViewPager) findViewById(R.id.guide_viewpager);
        viewPager.setAdapter(new GuidePagerAdapter());
        findViewById(R.id.guide_start_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.guide_start_btn) {
            // 记下版本号，下次启动不再显示引导页
            SharedPreferences.Editor editor = AppContext.getPreferences().edit();
            editor.putInt("VERSION", TDevice.getVersionCode());
            AppContext.apply(editor);
            // The next screen is started before this one closes, so the user goes straight on to
            // choosing a city.
            startActivity(new Intent(this, QueryCityActivity.class));
            AppManager.getAppManager().finishActivity(this);
        }
    }

    private class GuidePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mPages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page's view as its key, so the two are compared
            // directly.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            SinglePage page = mPages.get(position);
            LinearLayout layout = new LinearLayout(GuideActivity.this);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER);
            layout.setBackground(page.mBackground);
            for (SingleElement element : page.mElementsList) {
                ImageView image = new ImageView(GuideActivity.this);
                image.setImageResource(element.mImageRes);
                layout.addView(image);
                TextView text = new TextView(GuideActivity.this);
                text.setText(element.mText);
                text.setTextSize(20);
                text.setGravity(Gravity.CENTER);
                text.setTextColor(ContextCompat.getColor(GuideActivity.this, R.color.guide_text));
                layout.addView(text);
            }
            container.addView(layout);
            return layout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the layout that instantiateItem added for this page.
            container.removeView((View) object);
        }
    }
}
