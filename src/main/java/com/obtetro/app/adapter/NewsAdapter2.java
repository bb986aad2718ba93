/*
 * Shows news articles from mDatas as rows of a list, and marks which ones have been read.
 * getRealView inflates a row or reuses a recycled one, and keeps the child views in a ViewHolder
 * stored as the row's tag. It then fills in the title, source, thumbnail and tag icon. Read state
 * is looked up and saved through AppContext under "readed_news_list.pref", keyed by the article ID
 * as a string. A read article's title uses the theme's read color, and tapping a row opens
 * NewsDetailActivity, records the ID as read and greys the title at once. Thumbnails load
 * asynchronously through this adapter's single KJBitmap.
 */
package com.obtetro.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtetro.R;
import com.obtetro.app.AppContext;
import com.obtetro.app.base.ListBaseAdapter;
import com.obtetro.app.bean.Article;
import com.obtetro.app.config.AppConfig;
import com.obtetro.app.ui.NewsDetailActivity;
import com.obtetro.app.utils.StringUtils;
import com.obtetro.app.utils.ThemeSwitchUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.bitmap.BitmapCallBack;

/**
 * NewsAdapter2，继承自ListBaseAdapter，用于新闻ListView的数据的显示
 */
public class NewsAdapter2 extends ListBaseAdapter<Article> {

    /**
     * Context given at construction; the tap handler starts the detail activity from it and the
     * tag icons load their drawables from its resources.
     */
    public Context mContext;

    public NewsAdapter2(Context context) {
        mContext = context;
        // Sets the inherited loading, no-more and no-data text resources that ListBaseAdapter uses
        // for this list.
        _loadmoreText = R.string.loading;
        _loadFinishText = R.string.loading_no_more;
        _noDateText = R.string.error_view_no_data;
    }


    /**
     * 在adapter中为listview设置布局视图
     */
    @SuppressLint("InflateParams")
    @Override
    protected View getRealView(final int position, View convertView, ViewGroup parent) {

        ViewHolder vh;
        //判断convertView是否为空
        if (convertView == null
                || convertView.getTag() == null) {
            //如果为空，则重新加载布局
            convertView = getLayoutInflater(parent.getContext()).inflate(
                    R.layout.main_index_news_item_layout, null);
            // The holder is built only for a freshly inflated row. A recycled row that has a tag
            // reuses its holder, so the findViewById lookups run once per row view.
            vh = new ViewHolder();
            //查找布局中的控件
            vh.layout = (RelativeLayout) convertView.findViewById(R.id.main_news_title_layout);
            vh.main_news_left_image = (ImageView) convertView.findViewById(R.id.main_news_left_image);
            vh.main_news_item_title = (TextView) convertView.findViewById(R.id.main_news_item_title);
            vh.main_news_item_source = (TextView) convertView.findViewById(R.id.main_news_item_source);
            vh.main_news_item_tag = (ImageView) convertView.findViewById(R.id.main_news_item_tag);
            // Records the layout's own title color before any greying. Rebinding an unread article
            // into a recycled row that last showed a read one restores this color instead of
            // keeping the grey.
            vh.titleColor = vh.main_news_item_title.getCurrentTextColor();
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        final ViewHolder holderFinal = vh;

        // 根据位置得到数据项
        final Article news = mDatas.get(position);
        // Captured as final so the tap listener set below sends the ID of the article bound now.
        // Each bind replaces the listener, so a recycled row never opens its previous article.
        final long id = news.getID();
        //设置标题
        vh.main_news_item_title.setText(news.getTitle());
        // 已读的新闻标题置灰
        vh.main_news_item_title.setTextColor(AppContext.isOnReadedPostList("readed_news_list.pref", String.valueOf(id))
                ? AppContext.getInstance().getResources().getColor(ThemeSwitchUtils.getTitleReadedColor()) : vh.titleColor);

        //设置点击事件
        vh.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putLong("articleID", id);
                intent.putExtras(bundle);
                intent.setClass(mContext, NewsDetailActivity.class);
                mContext.startActivity(intent);
                // The ID is stored as read only after the activity is started. The title is
                // recolored directly because nothing here redraws the list.
                AppContext.putReadedPostList("readed_news_list.pref", String.valueOf(id), "true");
                if (holderFinal.main_news_item_title != null) {
                    holderFinal.main_news_item_title.setTextColor(AppContext.getInstance().getResources().getColor(ThemeSwitchUtils.getTitleReadedColor()));
                }
            }
        });

        //设置新闻来源
        vh.main_news_item_source.setText(news.getSource());

        //从item中解析图片地址，并显示在ImageView中
        if (StringUtils.isImgUrl(news.getFilePath())) {
            final ViewHolder holder = vh;
            // Visibility is reset on every bind because a recycled row may have had its image
            // hidden by an earlier item or a failed load.
            holder.main_news_left_image.setVisibility(View.VISIBLE);
            // The URL is AppConfig.HOST with the file path appended, for example HOST +
            // "/upload/a.jpg". This branch runs only when StringUtils.isImgUrl accepts the path.
            kjb.display(holder.main_news_left_image, AppConfig.HOST + news.getFilePath(), new BitmapCallBack() {
                @Override
                public void onPreLoad() {
                    super.onPreLoad();//设置预览图
                    // The placeholder replaces whatever picture a recycled row still shows while
                    // the new bitmap loads.
                    holder.main_news_left_image.setImageResource(R.drawable.moments_empty_photo);
                }

                @Override
                public void onSuccess(Bitmap bitmap) {
                    super.onSuccess(bitmap);
                    //获取图片的bitmap，加载完毕
                    if (bitmap != null) {
                        holder.main_news_left_image.setImageBitmap(bitmap);
                    } else {
                        // A null result hides the image view rather than leaving the placeholder
                        // in place.
                        holder.main_news_left_image.setVisibility(View.GONE);
                    }
                }
            });
        } else {
            //如果不含图片，则隐藏ImageView控件
            vh.main_news_left_image.setVisibility(View.GONE);
        }

        //根据文章类型和性质设置新闻标签
        if (!StringUtils.isEmpty(news.getContentType())) {
            // Content types "1" and "2" use the same mapping: character "1" is hot, "2" is
            // recommended, "3" is realtime, and anything else is edu. Any other non-empty type
            // shows the recommended tag, as the layout does.
            if (news.getContentType().equals("1")) {
                // Each branch sets a drawable, so a recycled row never keeps its previous tag. For
                // example, type "2" with character "3" gets news_tag_realtime, and type "5" gets
                // news_tag_rec.
                if (news.getCharacter().equals("1")) {
                    vh.main_news_item_tag.setImageDrawable(mContext.getResources().getDrawable(R.drawable.news_tag_hot));
                } else if (news.getCharacter().equals("2")) {
                    vh.main_news_item_tag.setImageDrawable(mContext.getResources().getDrawable(R.drawable.news_tag_rec));
                } else if (news.getCharacter().equals("3")) {
                    vh.main_news_item_tag.setImageDrawable(mContext.getResources().getDrawable(R.drawable.news_tag_realtime));
                } else {
                    vh.main_news_item_tag.setImageDrawable(mContext.getResources().getDrawable(R.drawable.news_tag_edu));
                }
            } else if (news.getContentType().equals("2")) {
                if (news.getCharacter().equals("1")) {
                    vh.main_news_item_tag.setImageDrawable(mContext.getResources().getDrawable(R.drawable.news_tag_hot));
                } else if (news.getCharacter().equals("2")) {
                    vh.main_news_item_tag.setImageDrawable(mContext.getResources().getDrawable(R.drawable.news_tag_rec));
                } else if (news.getCharacter().equals("3")) {
                    vh.main_news_item_tag.setImageDrawable(mContext.getResources().getDrawable(R.drawable.news_tag_realtime));
                } else {
                    vh.main_news_item_tag.setImageDrawable(mContext.getResources().getDrawable(R.drawable.news_tag_edu));
                }
            } else {
                vh.main_news_item_tag.setImageDrawable(mContext.getResources().getDrawable(R.drawable.news_tag_rec));
            }
        } else {
            vh.main_news_item_tag.setImageDrawable(mContext.getResources().getDrawable(R.drawable.news_tag_rec));
        }

        return convertView;
    }

    /**
     * 新闻列表项的ViewHolder，用于缓存列表项中的控件
     *
     */
    private static class ViewHolder {
        RelativeLayout layout;
        TextView time;
        TextView main_news_item_title;
        TextView main_news_item_source;
        ImageView main_news_left_image;
        ImageView main_news_item_tag;
        /**
         * Normal (unread) title color taken from the inflated layout and restored on rebinding.
         */
        int titleColor;
    }

    /**
     * 用于异步加载图片的工具类
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * One loader per adapter, shared by every row's thumbnail request.
     */
    private final KJBitmap kjb = new KJBitmap();
}
