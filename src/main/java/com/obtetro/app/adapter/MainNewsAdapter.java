/*
 * Binds Article rows for the main news list. Each row shows a title, a source line, an optional
 * left thumbnail and a tag icon chosen from the content type and character fields. Rows are
 * recycled through a ViewHolder stored as the view tag, so each bind resets the thumbnail
 * visibility and the tag drawable that an earlier item may have changed. Tapping the title area
 * opens NewsDetailActivity for that row's article ID. mDatas, mContext and the paging prompt
 * fields are inherited from NewsListBaseAdapter.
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
import com.obtetro.app.bean.Article;
import com.obtetro.app.config.AppConfig;
import com.obtetro.app.ui.NewsDetailActivity;
import com.obtetro.app.utils.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.bitmap.BitmapCallBack;

/**
 * Main Activity下listview的adapter适配器，此类主要是推荐新闻管理
 * 
 */
public class MainNewsAdapter extends NewsListBaseAdapter<Article>{

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * One bitmap loader is shared by the whole adapter, and every row's thumbnail request goes
	 * through it.
	 */
	private final KJBitmap kjb = new KJBitmap();
	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated.
	 */
	private static class ViewHolder {
		RelativeLayout layout;
		ImageView main_news_left_image;//左边的图片
		TextView time;
		TextView main_news_item_title;//标题
		TextView main_news_item_source;//来源
		ImageView main_news_item_tag;
	}

	/**
	 * 设置加载更多、加载完毕和无数据时的提示文字
	 */
	public MainNewsAdapter(Context context) {
		// The click listener starts the detail screen with this stored context, and the tag
		// drawables are read from it rather than from the parent's context.
		mContext = context;
		_loadmoreText = R.string.loading;
		_loadFinishText = R.string.loading_no_more;
		_noDateText = R.string.error_view_no_data;
	}

	@SuppressLint("InflateParams")
	@Override
	protected View getRealView(int position, View convertView, ViewGroup parent) {

		ViewHolder vh = null;
		// A recycled view that carries no holder tag is treated like a missing one and inflated
		// again.
		if (convertView == null || convertView.getTag() == null) {
			convertView = getLayoutInflater(parent.getContext()).inflate(R.layout.main_index_news_item_layout,null);
			vh = new ViewHolder();
			vh.layout = (RelativeLayout)convertView.findViewById(R.id.main_news_title_layout);
			vh.main_news_left_image =(ImageView)convertView.findViewById(R.id.main_news_left_image);
			vh.main_news_item_title = (TextView)convertView.findViewById(R.id.main_news_item_title);
			vh.main_news_item_source = (TextView)convertView.findViewById(R.id.main_news_item_source);
			vh.main_news_item_tag = (ImageView)convertView.findViewById(R.id.main_news_item_tag);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		
		// The ID is copied into a final local so the listener built below opens the article this
		// row was bound to, not whatever item the view shows later.
		final Article news = mDatas.get(position);
		final long id = news.getID();
		
		vh.main_news_item_title.setText(news.getTitle());
		// A new listener is set on each bind and replaces the previous item's listener; it sends
		// the ID as a long under the key articleID.
		vh.layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
	        	Bundle bundle = new Bundle();  
	        	bundle.putLong("articleID", id);  
	        	intent.putExtras(bundle);
	            intent.setClass(mContext, NewsDetailActivity.class);
	            mContext.startActivity(intent);
			}
		});
		// An empty source falls back to a fixed label instead of leaving the previous item's text
		// in a recycled row.
		if(StringUtils.isEmpty(news.getSource())){
			vh.main_news_item_source.setText("来自网络");
		}else{
			vh.main_news_item_source.setText(news.getSource());
		}
		
		
		// Only a path that passes isImgUrl is loaded, and the request URL is AppConfig.HOST with
		// the file path appended to it.
		if(StringUtils.isImgUrl(news.getFilePath())){
			final ViewHolder holder = vh;
			// a recycled view may have hidden the image for an earlier item
			holder.main_news_left_image.setVisibility(View.VISIBLE);
			kjb.display(holder.main_news_left_image, AppConfig.HOST+news.getFilePath(),new BitmapCallBack(){
				@Override
				public void onPreLoad() {
					super.onPreLoad();
					holder.main_news_left_image.setImageResource(R.drawable.moments_empty_photo);
				}
				@Override
				public void onSuccess(Bitmap bitmap) {
					super.onSuccess(bitmap);
					// A null bitmap hides the thumbnail rather than keeping the placeholder that
					// onPreLoad set.
					if(bitmap!=null){
						holder.main_news_left_image.setImageBitmap(bitmap);
					}else{
						holder.main_news_left_image.setVisibility(View.GONE);
					}
				}
			});
		}else{
			// Without an image path the thumbnail is removed from the layout until a later bind
			// for an image item makes it visible again.
			vh.main_news_left_image.setVisibility(View.GONE);
		}
		
		// Character "1" maps to hot, "2" to recommended, "3" to realtime and anything else to edu,
		// the same for content types "1" and "2". Any other content type, empty or not, gets the
		// recommended tag.
		if(!StringUtils.isEmpty(news.getContentType())){
			if(news.getContentType().equals("1")){
				if(news.getCharacter().equals("1")){
					vh.main_news_item_tag.setImageDrawable(mContext.getResources().getDrawable(R.drawable.news_tag_hot));
				}else if(news.getCharacter().equals("2")){
					vh.main_news_item_tag.setImageDrawable(mContext.getResources().getDrawable(R.drawable.news_tag_rec));
				}else if(news.getCharacter().equals("3")){
					vh.main_news_item_tag.setImageDrawable(mContext.getResources().getDrawable(R.drawable.news_tag_realtime));
				}else{
					vh.main_news_item_tag.setImageDrawable(mContext.getResources().getDrawable(R.drawable.news_tag_edu));
				}
			}else if(news.getContentType().equals("2")){
				if(news.getCharacter().equals("1")){
					vh.main_news_item_tag.setImageDrawable(mContext.getResources().getDrawable(R.drawable.news_tag_hot));
				}else if(news.getCharacter().equals("2")){
					vh.main_news_item_tag.setImageDrawable(mContext.getResources().getDrawable(R.drawable.news_tag_rec));
				}else if(news.getCharacter().equals("3")){
					vh.main_news_item_tag.setImageDrawable(mContext.getResources().getDrawable(R.drawable.news_tag_realtime));
				}else{
					vh.main_news_item_tag.setImageDrawable(mContext.getResources().getDrawable(R.drawable.news_tag_edu));
				}
			}else{
				vh.main_news_item_tag.setImageDrawable(mContext.getResources().getDrawable(R.drawable.news_tag_rec));
			}
			
		}else{
			// Every branch of this chain sets a drawable, so a recycled row never keeps the
			// previous item's tag.
			vh.main_news_item_tag.setImageDrawable(mContext.getResources().getDrawable(R.drawable.news_tag_rec));
		}
		
		return convertView;
	}

}
