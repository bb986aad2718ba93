/*
 * Shows the user's favorite articles in the same news row layout, with the same read-state
 * coloring, tap-to-open behavior, thumbnail loading and tag icons as the news list. A long press
 * on a row asks for confirmation, then calls ObteTroApi.delNewsFavorite with the logged-in user's
 * ID and the article ID. When that request succeeds, the Article object is removed from mDatas and
 * the list is redrawn; when it fails, nothing changes. optionDel runs the same confirm-and-delete
 * flow for an article passed in. getSkinResourceName reads the chosen skin name from the "skinxml"
 * preferences, and getSkinResourceId maps that name to a background drawable.
 */
package com.obtetro.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtetro.R;
import com.obtetro.app.AppContext;
import com.obtetro.app.api.remote.ObteTroApi;
import com.obtetro.app.base.ListBaseAdapter;
import com.obtetro.app.bean.Article;
import com.obtetro.app.config.AppConfig;
import com.obtetro.app.ui.NewsDetailActivity;
import com.obtetro.app.utils.DialogHelp;
import com.obtetro.app.utils.StringUtils;
import com.obtetro.app.utils.ThemeSwitchUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import cz.msebera.android.httpclient.Header;

import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.bitmap.BitmapCallBack;

public class NewsFavoriteAdapter extends ListBaseAdapter<Article> {

    /**
     * Preference key under which the skin name is stored in the "skinxml" file.
     */
    private static final String SKIN_ID = "skin_id";

    /**
     * Used to start the detail activity, show the confirm dialog, load tag drawables and open the
     * skin preferences.
     */
    public Context mContext;

    public NewsFavoriteAdapter(Context context) {
        mContext = context;
        _loadmoreText = R.string.loading;
        _loadFinishText = R.string.loading_no_more;
        _noDateText = R.string.error_view_no_data;
    }

    @SuppressLint("InflateParams")
    @Override
    protected View getRealView(int position, View convertView, ViewGroup parent) {

        ViewHolder vh;
        if (convertView == null
                || convertView.getTag() == null) {
            convertView = getLayoutInflater(parent.getContext()).inflate(
                    R.layout.main_index_news_item_layout, null);
            vh = new ViewHolder();
            vh.layout = (RelativeLayout) convertView.findViewById(R.id.main_news_title_layout);
            vh.main_news_left_image = (ImageView) convertView.findViewById(R.id.main_news_left_image);
            vh.main_news_item_title = (TextView) convertView.findViewById(R.id.main_news_item_title);
            vh.main_news_item_source = (TextView) convertView.findViewById(R.id.main_news_item_source);
            vh.main_news_item_tag = (ImageView) convertView.findViewById(R.id.main_news_item_tag);
            // Keeps the layout's normal title color so a recycled row can drop the read grey when
            // it is rebound.
            vh.titleColor = vh.main_news_item_title.getCurrentTextColor();
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        final ViewHolder holderFinal = vh;

        // 根据位置得到数据项
        final Article news = mDatas.get(position);
        // Final so the tap and long-press listeners act on the article bound in this pass, not on
        // whatever the recycled row showed before.
        final long id = news.getID();
        vh.main_news_item_title.setText(news.getTitle());
        // 已读的新闻标题置灰
        vh.main_news_item_title.setTextColor(AppContext.isOnReadedPostList("readed_news_list.pref", String.valueOf(id))
                ? AppContext.getInstance().getResources().getColor(ThemeSwitchUtils.getTitleReadedColor()) : vh.titleColor);

        vh.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putLong("articleID", id);
                intent.putExtras(bundle);
                intent.setClass(mContext, NewsDetailActivity.class);
                mContext.startActivity(intent);
                AppContext.putReadedPostList("readed_news_list.pref", String.valueOf(id), "true");
                if (holderFinal.main_news_item_title != null) {
                    holderFinal.main_news_item_title.setTextColor(AppContext.getInstance().getResources().getColor(ThemeSwitchUtils.getTitleReadedColor()));
                }
            }
        });
        // Returning true marks the long press as handled, so Android does not also deliver the tap
        // that opens the article.
        vh.layout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (news != null) {
                    DialogHelp.getConfirmDialog(mContext, "确定删除收藏吗?", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Requires AppContext to hold a logged-in user, since its ID is read
                            // here. The request runs asynchronously, and the list changes only in
                            // its callbacks.
                            ObteTroApi.delNewsFavorite(AppContext.getInstance().getLoginUser().getId(), news.getID(), new AsyncHttpResponseHandler() {
                                @Override
                                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                                    // Removes this article itself, not the position it had when
                                    // the row was bound, then redraws the list.
                                    mDatas.remove(news);
                                    notifyDataSetChanged();
                                }

                                // On failure the row stays and no message is shown.
                                @Override
                                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

                                }
                            });
                        }
                    }).show();
                    return true;
                }
                return false;
            }
        });
        vh.main_news_item_source.setText(news.getSource());

        if (StringUtils.isImgUrl(news.getFilePath())) {
            final ViewHolder holder = vh;
            // Visibility is reset because an earlier item or a null bitmap may have hidden this
            // recycled image view.
            holder.main_news_left_image.setVisibility(View.VISIBLE);
            kjb.display(holder.main_news_left_image, AppConfig.HOST + news.getFilePath(), new BitmapCallBack() {
                @Override
                public void onPreLoad() {
                    super.onPreLoad();//设置预览图
                    // Placeholder shown while loading, so the previous row's picture does not
                    // linger.
                    holder.main_news_left_image.setImageResource(R.drawable.moments_empty_photo);
                }

                @Override
                public void onSuccess(Bitmap bitmap) {
                    super.onSuccess(bitmap);
                    if (bitmap != null) {
                        holder.main_news_left_image.setImageBitmap(bitmap);
                    } else {
                        // A null bitmap hides the image view instead of leaving the placeholder.
                        holder.main_news_left_image.setVisibility(View.GONE);
                    }
                }
            });
        } else {
            // Rows whose path isStringUtils.isImgUrl rejects show no thumbnail.
            vh.main_news_left_image.setVisibility(View.GONE);
        }
        // Tag mapping for types "1" and "2": character "1" is hot, "2" is recommended, "3" is
        // realtime, and anything else is edu. Any other type, empty or not, shows recommended, as
        // the layout does.
        if (!StringUtils.isEmpty(news.getContentType())) {
            if (news.getContentType().equals("1")) {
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
     * Starts from base_dialog_bg, so any name other than the two known ones falls back to it. For
     * example, "蓝色星空" gives R.mipmap.main_dabai_item_bg, while "默认皮肤" or an unknown name gives
     * R.drawable.base_dialog_bg.
     */
    private int getSkinResourceId() {
        int resId = R.drawable.base_dialog_bg;
        String skinResourceName = getSkinResourceName();
        if (skinResourceName.equals("默认皮肤")) {
            resId = R.drawable.base_dialog_bg;
        } else if (skinResourceName.equals("蓝色星空")) {
            resId = R.mipmap.main_dabai_item_bg;
        }
        return resId;
    }

    /**
     * Reads the private "skinxml" preferences. "默认皮肤" is returned both when the key is absent and
     * when reading throws, in which case the exception is printed.
     */
    private String getSkinResourceName() {
        String resName;
        try {
            SharedPreferences skinXML = mContext.getSharedPreferences(
                    "skinxml", Context.MODE_PRIVATE);
            resName = skinXML.getString(SKIN_ID, "默认皮肤");
        } catch (Exception e) {
            e.printStackTrace();
            resName = "默认皮肤";
        }
        return resName;
    }

    /**
     * Confirms, then deletes the favorite on the server. On success it removes the article from
     * mDatas and redraws the list.
     */
    private void optionDel(Context context, final Article news, final int position) {
        DialogHelp.getConfirmDialog(context, "确定删除收藏吗?", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // As with the long-press flow, this needs a logged-in user in AppContext.
                ObteTroApi.delNewsFavorite(AppContext.getInstance().getLoginUser().getId(), news.getID(), new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                        // Removal is by the Article object, so a shift in positions since the
                        // dialog opened still removes the right item.
                        mDatas.remove(news);
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

                    }
                });
            }
        }).show();
    }

    private static class ViewHolder {
        RelativeLayout layout;
        TextView time;
        TextView main_news_item_title;
        TextView main_news_item_source;
        ImageView main_news_left_image;
        ImageView main_news_item_tag;
        /**
         * Normal title color captured at inflation and reused whenever the bound article is
         * unread.
         */
        int titleColor;
    }

    /**
     * 用于异步加载图片的工具类
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * One loader per adapter; every row's thumbnail request goes through it.
     */
    private final KJBitmap kjb = new KJBitmap();
}
