/*
 * Turns a list of News items into ListView rows. getItemViewType sorts each item into a row type
 * from its message type and send direction, and createViewByType picks one of four layouts for a
 * new row. bindView then fills news rows with up to five clickable article slots and weather rows
 * with forecast text and icons. Icons load through Universal Image Loader with the shared options
 * and a listener that fades an image in the first time its URI finishes. addItem, removeItem and
 * clear change the base list and then call notifyDataSetChanged, so the list view asks for its
 * rows again.
 */
package com.obtetro.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obtetro.R;
import com.obtetro.app.adapter.base.BaseListAdapter;
import com.obtetro.app.adapter.base.ViewHolder;
import com.obtetro.app.bean.Article;
import com.obtetro.app.bean.Msg;
import com.obtetro.app.bean.News;
import com.obtetro.app.bean.WeatherData;
import com.obtetro.app.ui.NewsActivity;
import com.obtetro.app.ui.NewsDetailActivity;
import com.obtetro.app.utils.TimeUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class MainActiListAdapter extends BaseListAdapter<News> {

	/**
	 * Values 0 to 7 are only ever row view types. Values 8 to 13 are compared against
	 * News.getMsgType, and 8, 9 and 10 are also returned as view types.
	 */
	public final static int TYPE_RECEIVER_TXT = 0;
	public final static int TYPE_SEND_TXT = 1;
	public final static int TYPE_SEND_IMAGE = 2;
	public final static int TYPE_RECEIVER_IMAGE = 3;
	public final static int TYPE_SEND_LOCATION = 4;
	public final static int TYPE_RECEIVER_LOCATION = 5;
	public final static int TYPE_SEND_VOICE = 6;
	public final static int TYPE_RECEIVER_VOICE = 7;
	public final static int TYPE_NEWS = 8;
	public final static int TYPE_WEATHER = 9;
	public final static int TYPE_CALL = 10;
	public final static int TYPE_IMAGE = 11;
	public final static int TYPE_LOCATION = 12;
	public final static int TYPE_VOICE = 13;

	/**
	 * The list given here becomes the list field that the row methods read and that addItem,
	 * removeItem and clear change.
	 */
	public MainActiListAdapter(Context context, List<News> list) {
		super(context, list);
	}

    @Override
    public int getItemViewType(int position) {
        // News type 8, weather type 9 and call type 10 keep their own value. Image (11), location
        // (12) and voice (13) split into send and receive variants 2..7. Anything else falls back
        // to text, 0 or 1.
        News msg = list.get(position);
		int type = 0;
		if(msg.getMsgType() == TYPE_IMAGE){
			type = msg.isSend()?TYPE_SEND_IMAGE:TYPE_RECEIVER_IMAGE;
		}else if(msg.getMsgType() == TYPE_LOCATION){
			type = msg.isSend()?TYPE_SEND_LOCATION:TYPE_RECEIVER_LOCATION;
		}else if(msg.getMsgType() == TYPE_VOICE){
			type = msg.isSend()?TYPE_SEND_VOICE:TYPE_RECEIVER_VOICE;
		}else if (msg.getMsgType() == TYPE_NEWS){
			type = TYPE_NEWS;
		}else if (msg.getMsgType() == TYPE_WEATHER){
			type = TYPE_WEATHER;
		}else if (msg.getMsgType() == TYPE_CALL){
			type = TYPE_CALL;
		}else{
            type =  msg.isSend()?TYPE_SEND_TXT:TYPE_RECEIVER_TXT;
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        // Every value getItemViewType returns must stay in 0..10, because the list allocates
        // recycling slots by this count. Adding a new returned type means raising this number too.
        return 11;
    }

    @Override
    public View bindView(int position, View view, ViewGroup parent) {
        // The item is read again on each bind, so a recycled row always shows the item now at this
        // position.
        News item = list.get(position);
        // A row is inflated only when the list view offers no recycled one. A recycled view comes
        // from the same getItemViewType slot, so news rows get news layouts and weather rows get
        // weather layouts.
        if (view == null) {
            view = createViewByType(item, position);
        }
        // This switch uses the raw message type, not the view type. Call, text, image, location
        // and voice items reach the default branch and are returned exactly as inflated or
        // recycled.
        switch (item.getMsgType()) {
            case TYPE_NEWS:
				try {
					// All views are looked up before the article data is read. A missing id throws
					// inside the try, and the empty catch then skips the rest of this row's
					// binding.
					LinearLayout vr_news_item_content1 = ViewHolder.get(view, R.id.vr_news_item_content1);
					TextView vr_news_title1 = ViewHolder.get(view, R.id.vr_news_title1);
					TextView vr_news_source1 = ViewHolder.get(view, R.id.vr_news_source1);
					TextView vr_news_time1 = ViewHolder.get(view, R.id.vr_news_time1);

					LinearLayout vr_news_item_content2 = ViewHolder.get(view, R.id.vr_news_item_content2);
					TextView vr_news_title2 = ViewHolder.get(view, R.id.vr_news_title2);
					TextView vr_news_source2 = ViewHolder.get(view, R.id.vr_news_source2);
					TextView vr_news_time2 = ViewHolder.get(view, R.id.vr_news_time2);

					LinearLayout vr_news_item_content3 = ViewHolder.get(view, R.id.vr_news_item_content3);
					TextView vr_news_title3 = ViewHolder.get(view, R.id.vr_news_title3);
					TextView vr_news_source3 = ViewHolder.get(view, R.id.vr_news_source3);
					TextView vr_news_time3 = ViewHolder.get(view, R.id.vr_news_time3);

					LinearLayout vr_news_item_content4 = ViewHolder.get(view, R.id.vr_news_item_content4);
					TextView vr_news_title4 = ViewHolder.get(view, R.id.vr_news_title4);
					TextView vr_news_source4 = ViewHolder.get(view, R.id.vr_news_source4);
					TextView vr_news_time4 = ViewHolder.get(view, R.id.vr_news_time4);

					LinearLayout vr_news_item_content5 = ViewHolder.get(view, R.id.vr_news_item_content5);
					TextView vr_news_title5 = ViewHolder.get(view, R.id.vr_news_title5);
					TextView vr_news_source5 = ViewHolder.get(view, R.id.vr_news_source5);
					TextView vr_news_time5 = ViewHolder.get(view, R.id.vr_news_time5);

					LinearLayout vr_news_more_layout = ViewHolder.get(view, R.id.vr_news_more_layout);

					// A null article list skips the whole block. The row then keeps the slot
					// visibility, texts and click targets from whatever item last used the view.
					List<Article> articles = item.getArticles();
					if(articles != null){
						Article a1 = null;
						Article a2 = null;
						Article a3 = null;
						Article a4 = null;
						Article a5 = null;

						// Lists of 1 to 5 articles fill that many slots, and a longer list fills
						// all five with its first articles. An empty list leaves a1..a5 null, so
						// every slot below is hidden.
						if(articles.size() >= 5){
							a1 = articles.get(0);
							a2 = articles.get(1);
							a3 = articles.get(2);
							a4 = articles.get(3);
							a5 = articles.get(4);
						}else if(articles.size() == 4){
							a1 = articles.get(0);
							a2 = articles.get(1);
							a3 = articles.get(2);
							a4 = articles.get(3);
						}else if(articles.size() == 3){
							a1 = articles.get(0);
							a2 = articles.get(1);
							a3 = articles.get(2);
						}else if(articles.size() == 2){
							a1 = articles.get(0);
							a2 = articles.get(1);
						}else if(articles.size() == 1){
							a1 = articles.get(0);
						}

						// Each slot is made visible before it is filled, because a recycled row
						// may have hidden it for a shorter list. For example, a row first bound
						// with 2 articles hides slots 3 to 5, and a later bind with 5 articles
						// must show them again.
						if(a1 != null){
							vr_news_item_content1.setVisibility(View.VISIBLE);
							vr_news_title1.setText(a1.getTitle());
							vr_news_source1.setText(a1.getSource());
							vr_news_time1.setText(TimeUtil.longToString(a1.getPublishDate(), "yyyy-MM-dd HH:mm"));
							// The id is copied into a final local so the anonymous listener
							// captures this article's value and not the variable.
							final long id = a1.getID();
							vr_news_item_content1.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									Intent intent = new Intent();
									Bundle bundle = new Bundle();
									// The target activity gets only the article id under the key
									// articleID, so it must load everything else itself.
									bundle.putLong("articleID",id);
									intent.putExtras(bundle);
									intent.setClass(mContext, NewsDetailActivity.class);
									mContext.startActivity(intent);
								}
							});
						}else{
							vr_news_item_content1.setVisibility(View.GONE);
						}

						if(a2 != null){
							vr_news_item_content2.setVisibility(View.VISIBLE);
							vr_news_title2.setText(a2.getTitle());
							vr_news_source2.setText(a2.getSource());
							vr_news_time2.setText(TimeUtil.longToString(a2.getPublishDate(), "yyyy-MM-dd HH:mm"));
							final long id = a2.getID();
							vr_news_item_content2.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									Intent intent = new Intent();
									Bundle bundle = new Bundle();
									bundle.putLong("articleID",id);
									intent.putExtras(bundle);
									intent.setClass(mContext, NewsDetailActivity.class);
									mContext.startActivity(intent);
								}
							});
						}else{
							vr_news_item_content2.setVisibility(View.GONE);
						}

						if(a3 != null){
							vr_news_item_content3.setVisibility(View.VISIBLE);
							vr_news_title3.setText(a3.getTitle());
							vr_news_source3.setText(a3.getSource());
							vr_news_time3.setText(TimeUtil.longToString(a3.getPublishDate(), "yyyy-MM-dd HH:mm"));
							final long id = a3.getID();
							vr_news_item_content3.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									Intent intent = new Intent();
									Bundle bundle = new Bundle();
									bundle.putLong("articleID",id);
									intent.putExtras(bundle);
									intent.setClass(mContext, NewsDetailActivity.class);
									mContext.startActivity(intent);
								}
							});
						}else{
							vr_news_item_content3.setVisibility(View.GONE);
						}

						if(a4 != null){
							vr_news_item_content4.setVisibility(View.VISIBLE);
							vr_news_title4.setText(a4.getTitle());
							vr_news_source4.setText(a4.getSource());
							vr_news_time4.setText(TimeUtil.longToString(a4.getPublishDate(), "yyyy-MM-dd HH:mm"));
							final long id = a4.getID();
							vr_news_item_content4.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									Intent intent = new Intent();
									Bundle bundle = new Bundle();
									bundle.putLong("articleID",id);
									intent.putExtras(bundle);
									intent.setClass(mContext, NewsDetailActivity.class);
									mContext.startActivity(intent);
								}
							});
						}else{
							vr_news_item_content4.setVisibility(View.GONE);
						}

						if(a5 != null){
							vr_news_item_content5.setVisibility(View.VISIBLE);
							vr_news_title5.setText(a5.getTitle());
							vr_news_source5.setText(a5.getSource());
							vr_news_time5.setText(TimeUtil.longToString(a5.getPublishDate(), "yyyy-MM-dd HH:mm"));
							final long id = a5.getID();
							vr_news_item_content5.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									Intent intent = new Intent();
									Bundle bundle = new Bundle();
									bundle.putLong("articleID",id);
									intent.putExtras(bundle);
									intent.setClass(mContext, NewsDetailActivity.class);
									mContext.startActivity(intent);
								}
							});
						}else{
							vr_news_item_content5.setVisibility(View.GONE);
						}

						// The "more" link is rewired on every bind. It opens NewsActivity with no
						// extras, whatever the article count is.
						vr_news_more_layout.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								Intent intent = new Intent();
								intent.setClass(mContext,NewsActivity.class);
								mContext.startActivity(intent);
							}
						});
					}
				}catch (Exception e){

				}

                break;
            case TYPE_WEATHER:
                try {
					TextView location_text = ViewHolder.get(view, R.id.location_text);
					TextView today_tem = ViewHolder.get(view, R.id.today_tem);
					TextView today_date_text = ViewHolder.get(view, R.id.today_date_text);
					TextView today_of_week_text = ViewHolder.get(view, R.id.today_of_week_text);
					ImageView vr_weather_today_img = ViewHolder.get(view, R.id.vr_weather_today_img);
					TextView tem1 = ViewHolder.get(view, R.id.tem1);
					TextView lowTem1 = ViewHolder.get(view, R.id.lowTem1);
					TextView date1 = ViewHolder.get(view, R.id.date1);
					TextView week1 = ViewHolder.get(view, R.id.week1);
					ImageView vr_1_day_img = ViewHolder.get(view, R.id.vr_1_day_img);
					TextView tem2 = ViewHolder.get(view, R.id.tem2);
					TextView lowTem2 = ViewHolder.get(view, R.id.lowTem2);
					TextView date2 = ViewHolder.get(view, R.id.date2);
					TextView week2 = ViewHolder.get(view, R.id.week2);
					ImageView vr_2_day_img = ViewHolder.get(view, R.id.vr_2_day_img);
					TextView tem3 = ViewHolder.get(view, R.id.tem3);
					TextView lowTem3 = ViewHolder.get(view, R.id.lowTem3);
					TextView date3 = ViewHolder.get(view, R.id.date3);
					TextView week3 = ViewHolder.get(view, R.id.week3);
					ImageView vr_3_day_img = ViewHolder.get(view, R.id.vr_3_day_img);
					TextView tem4 = ViewHolder.get(view, R.id.tem4);
					TextView lowTem4 = ViewHolder.get(view, R.id.lowTem4);
					TextView date4 = ViewHolder.get(view, R.id.date4);
					TextView week4 = ViewHolder.get(view, R.id.week4);
					ImageView vr_4_day_img = ViewHolder.get(view, R.id.vr_4_day_img);
					TextView tem5 = ViewHolder.get(view, R.id.tem5);
					TextView lowTem5 = ViewHolder.get(view, R.id.lowTem5);
					TextView date5 = ViewHolder.get(view, R.id.date5);
					TextView week5 = ViewHolder.get(view, R.id.week5);
					ImageView vr_5_day_img = ViewHolder.get(view, R.id.vr_5_day_img);
					TextView tem6 = ViewHolder.get(view, R.id.tem6);
					TextView lowTem6 = ViewHolder.get(view, R.id.lowTem6);
					TextView date6 = ViewHolder.get(view, R.id.date6);
					TextView week6 = ViewHolder.get(view, R.id.week6);
					ImageView vr_6_day_img = ViewHolder.get(view, R.id.vr_6_day_img);

					// This block reads indexes 0, 1 and 2 directly. A list with fewer than three
					// entries, or a null list, throws, and the empty catch ends binding at that
					// point, so any later fields keep their earlier values.
					ArrayList<WeatherData> wds = item.getWeatherDatas();

					// wd0 fills the today panel and day slots 1 and 4. wd1 fills slots 2 and 5,
					// and wd2 fills slots 3 and 6, so six slots show three entries twice.
					WeatherData wd0 = wds.get(0);
					if(wd0 != null){
						location_text.setText(wd0.getCurrentCity());
						today_tem.setText(wd0.getCurrentTemperature());
						today_date_text.setText(wd0.getDate());
						// FIT_XY stretches each icon to the view's bounds no matter its aspect
						// ratio. It is set before each load.
						vr_weather_today_img.setScaleType(ImageView.ScaleType.FIT_XY);
						// Every icon load passes a new listener instance. The record of shown URIs
						// is a static list, though, so the fade-in still happens only once per URI
						// across all rows.
						ImageLoader.getInstance().displayImage(wd0.getDayPictureUrl(), vr_weather_today_img, options, new AnimateFirstDisplayListener());
						tem1.setText(wd0.getHighTemperature());
						lowTem1.setText(wd0.getLowTemperature());
						date1.setText(wd0.getDate());
						vr_1_day_img.setScaleType(ImageView.ScaleType.FIT_XY);
						ImageLoader.getInstance().displayImage(wd0.getDayPictureUrl(), vr_1_day_img, options, new AnimateFirstDisplayListener());
						tem4.setText(wd0.getHighTemperature());
						lowTem4.setText(wd0.getLowTemperature());
						date4.setText(wd0.getDate());
						vr_4_day_img.setScaleType(ImageView.ScaleType.FIT_XY);
						ImageLoader.getInstance().displayImage(wd0.getDayPictureUrl(), vr_4_day_img, options, new AnimateFirstDisplayListener());

					}


					// A null element at index 1 or 2 skips only that entry's slots. A short list
					// throws instead, as noted above.
					WeatherData wd1 = wds.get(1);
					if(wd1 != null){
						tem2.setText(wd1.getHighTemperature());
						lowTem2.setText(wd1.getLowTemperature());
						date2.setText(wd1.getDate());
						vr_2_day_img.setScaleType(ImageView.ScaleType.FIT_XY);
						ImageLoader.getInstance().displayImage(wd1.getDayPictureUrl(), vr_2_day_img, options, new AnimateFirstDisplayListener());
						tem5.setText(wd1.getHighTemperature());
						lowTem5.setText(wd1.getLowTemperature());
						date5.setText(wd1.getDate());
						vr_5_day_img.setScaleType(ImageView.ScaleType.FIT_XY);
						ImageLoader.getInstance().displayImage(wd1.getDayPictureUrl(), vr_5_day_img, options, new AnimateFirstDisplayListener());
					}

					WeatherData wd2 = wds.get(2);
					if(wd2 != null){
						tem3.setText(wd2.getHighTemperature());
						lowTem3.setText(wd2.getLowTemperature());
						date3.setText(wd2.getDate());
						vr_3_day_img.setScaleType(ImageView.ScaleType.FIT_XY);
						ImageLoader.getInstance().displayImage(wd2.getDayPictureUrl(), vr_3_day_img, options, new AnimateFirstDisplayListener());
						tem6.setText(wd2.getHighTemperature());
						lowTem6.setText(wd2.getLowTemperature());
						date6.setText(wd2.getDate());
						vr_6_day_img.setScaleType(ImageView.ScaleType.FIT_XY);
						ImageLoader.getInstance().displayImage(wd2.getDayPictureUrl(), vr_6_day_img, options, new AnimateFirstDisplayListener());
					}

                }catch (Exception e){

                }
                break;
            default:

                break;
        }
        return view;
    }

    /**
     * The message type alone picks the layout, so the send and receive variants share one layout.
     */
    private View createViewByType(News message, int position) {
		if (message.getMsgType() == TYPE_NEWS) {
			// Inflating with a null parent means the list view supplies the row's layout params,
			// and the root's own layout_* attributes are not applied.
			return mInflater.inflate(R.layout.sg_vr_news_layout, null);
		}else if (message.getMsgType() == TYPE_WEATHER) {
			return mInflater.inflate(R.layout.index_weather_content_item, null);
		}else if (message.getMsgType() == TYPE_CALL) {
			return mInflater.inflate(R.layout.sg_vr_call, null);
		} else {
			// Everything that is not news, weather or call, text rows included, gets this same
			// layout.
			return mInflater.inflate(R.layout.main_weather_content_item, null);
		}
    }

	/**
	 * For sent messages, content may hold several parts joined by '&', and the URL is the part
	 * before the first '&'. For example, "pic.jpg&extra" gives "pic.jpg". Received content is
	 * returned whole.
	 */
	private String getImageUrl(Msg item) {
		String pictureUrl;
		String content = item.getContent();
		if (item.isSend()) {
			if (content.contains("&")) {
				String[] picUrl = content.split("&");
				pictureUrl = picUrl[0];
			}else{
				pictureUrl = content;
			}
		}else{
			pictureUrl = content;
		}
		return pictureUrl;
	}

	/**
	 * Both branches use getItemViewType, so the item at position must be an image message, or it
	 * is treated as received. Sent images show their delivery state, and received images show a
	 * progress bar while loading.
	 */
	private void dealWithImage(int position, final ProgressBar progress_load, final ImageView iv_fail_resend, final TextView tv_send_status, ImageView iv_picture, Msg item) {
		String content = item.getContent();
		String picUrl;
		if (getItemViewType(position) == TYPE_SEND_IMAGE) {
				// Status 0 shows the progress bar, 1 shows the status text with one label, 2 shows
				// the resend icon, and 3 shows the status text with the other label. Any other
				// value leaves all three views as the recycled row had them.
				if (item.getStatus() == 0) {
						progress_load.setVisibility(View.VISIBLE);
						iv_fail_resend.setVisibility(View.INVISIBLE);
						tv_send_status.setVisibility(View.INVISIBLE);
				}else if (item.getStatus() == 1){
						progress_load.setVisibility(View.INVISIBLE);
						iv_fail_resend.setVisibility(View.INVISIBLE);
						tv_send_status.setVisibility(View.VISIBLE);
						tv_send_status.setText("已发送");
				} else if (item.getStatus() == 2){
						progress_load.setVisibility(View.INVISIBLE);
						iv_fail_resend.setVisibility(View.VISIBLE);
						tv_send_status.setVisibility(View.INVISIBLE);
				} else if (item.getStatus() == 3){
						progress_load.setVisibility(View.INVISIBLE);
						iv_fail_resend.setVisibility(View.INVISIBLE);
						tv_send_status.setVisibility(View.VISIBLE);
						tv_send_status.setText("已阅读");
				}
				// This uses the same split rule as getImageUrl: take the text before the first
				// '&'.
				if (content.contains("&")) {
						String[] picarr = content.split("&");
						picUrl = picarr[0];
				} else {
						picUrl = content;
				}
				// Sent images load without the shared options or a listener, so the progress bar
				// is driven only by status and not by the load.
				ImageLoader.getInstance().displayImage(picUrl, iv_picture);
		} else {
				// Received images pass content unsplit. Each callback flips the progress bar, and
				// it is hidden on failure and cancel as well as success, so it cannot stay
				// spinning after a load ends.
				ImageLoader.getInstance().displayImage(content, iv_picture, options, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						progress_load.setVisibility(View.VISIBLE);
					}
					@Override
					public void onLoadingFailed(String imageUri, View view,
												FailReason failReason) {
						progress_load.setVisibility(View.INVISIBLE);
					}
					@Override
					public void onLoadingComplete(String imageUri, View view,
												  Bitmap loadedImage) {
						progress_load.setVisibility(View.INVISIBLE);
					}
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						progress_load.setVisibility(View.INVISIBLE);
					}
				});
		}
	}

	/**
	 * 在指定位置插入数据项
	 */
	public void addItem(int pos, News obj) {
		// With a null list the insert is skipped, but notifyDataSetChanged still runs. pos must be
		// between 0 and the list size, or List.add throws IndexOutOfBoundsException.
		if (list != null) {
			list.add(pos,obj);
		}
		notifyDataSetChanged();
	}

	/**
	 * 删除数据项
	 */
	public void removeItem(Object obj) {
		// The Object parameter makes this List.remove(Object), which drops the first element equal
		// to obj. Passing a boxed Integer removes by equality, not by index.
		list.remove(obj);
		notifyDataSetChanged();
	}

	/**
	 * 清除数据
	 */
	public void clear() {
		// Clearing and then notifying makes the list view drop every row on its next layout pass.
		list.clear();
		notifyDataSetChanged();
	}

	/*****************
	 * 显示图片
	 *****************/
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * The logo stands in for an empty URI or a failed load. resetViewBeforeLoading clears a
	 * recycled view so it does not show its old image during the load. Images are cached in memory
	 * and on disk and scaled to the exact view size. RGB_565 uses 2 bytes per pixel instead of 4
	 * for ARGB_8888, and Exif orientation is applied. Each display fades in over 300 ms.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.mipmap.logo)
			.showImageOnFail(R.mipmap.logo)
			.resetViewBeforeLoading(true)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.considerExifParams(true)
			.displayer(new FadeInBitmapDisplayer(300))
			.build();

	/**
	 * A listener that runs its own 500 ms fade-in the first time a given URI finishes loading.
	 * Later loads of the same URI show without this extra animation.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		/**
		 * The list is static, so every listener instance and adapter shares it. It is wrapped as
		 * synchronized because load callbacks can come from more than one thread. Entries are only
		 * added here, so the list grows by one for each distinct URI shown.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// The contains check and the add are separate calls. Two callbacks for the same
				// URI at the same moment could both see a first display and both animate.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// The cast assumes the view is an ImageView, which holds for every
					// displayImage call in this adapter.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
