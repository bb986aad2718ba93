/*
 * Builds a drop-down menu whose rows come from the keys of a sorted label-to-icon map. A tap on a
 * row's label text starts that label's action: the scanner, the share dialog, the data-building
 * screen with the stored city and university values, or a QR dialog. Row labels live in itemList,
 * which the adapter reads on every getView, so any change to it needs a data-set notification. The
 * share dialog hands each platform id to a helper. Each helper sets up the shared social service
 * and posts the title, text, image and download link built by the getShare methods.
 */
package com.obtetro.app.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.IconTextView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dtr.zxing.activity.CaptureActivity;
import com.obtetro.R;
import com.obtetro.app.config.AppConfig;
import com.obtetro.app.ui.DataBuildingActivity;
import com.obtetro.app.ui.dialog.ShareDialog2;
import com.obtetro.app.utils.TDevice;
import com.obtetro.app.utils.TypefaceUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.utils.OauthHelper;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;

public class PopMenu extends PopupWindow {

	/**
	 * Host activity, taken by casting the constructor's context, so that context must be an
	 * Activity. It launches every screen and dialog the menu opens.
	 */
	private Activity outAty;

	private PopAdapter popAdapter;
	private TreeMap<String, String> labelIcons;
	private ArrayList<String> itemList;

	private ListView listView;

	private OnPopupWindowClickListener callbackListener; // 此接口用于回调item上的点击事件
	/**
	 * One social service instance is shared by all share helpers. Each helper overwrites its
	 * content or media before posting.
	 */
	private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

	private boolean showDataCheck;

	/**
	 * These four values are passed unchanged into the extras of the data-building intent.
	 */
	private final String cityID;
	private final String city;
	private final String university;
	private final String univsID;

	public PopMenu(Context context, TreeMap<String, String> labelIcons, boolean showDataCheck, String cityID, String city, String university, String univsID) {
		super(context);
		outAty = (Activity) context;
		this.showDataCheck = showDataCheck;
		this.cityID = cityID;
		this.city = city;
		this.university = university;
		this.univsID = univsID;
		if (labelIcons != null )
			this.labelIcons = labelIcons;

		ArrayList<String> arrayStr = new ArrayList<String>();

		// Keys come out in the TreeMap's ascending order, so rows are sorted by label rather than
		// by insertion order. For example, keys B then A give rows A, B.
		Iterator<String> its = this.labelIcons.keySet().iterator();
		while (its.hasNext())
		{
			String key = its.next();
			arrayStr.add(key);
		}

		itemList = arrayStr;

		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.popmenu, null);

		LayoutInflater menuInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popmenuView = menuInflater.inflate(R.layout.popmenu, null);

		setContentView(popmenuView);

		// Width comes from a dimension resource while height follows the content. The empty
		// BitmapDrawable gives the window a background, which PopupWindow's outside-touch
		// dismissal relies on.
		setWidth(context.getResources().getDimensionPixelSize(R.dimen.main_popmenu_width));
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setBackgroundDrawable(new BitmapDrawable());

		setOutsideTouchable(true);

		popAdapter = new PopAdapter();
		listView = (ListView) popmenuView.findViewById(R.id.main_popmenu_listView);
		listView.setAdapter(popAdapter);

		// The default row handler closes the menu first, then reports the position, an index into
		// itemList, to the callback if one is set.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dismiss();
				if( callbackListener != null)
					callbackListener.onPopupWindowItemClick(position);
			}
		});
	}

	/**
	 * 设置OnItemClick事件
	 *
	 * @param listener
	 */
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		// This replaces the default handler set in the constructor. After this call the
		// OnPopupWindowClickListener is no longer notified and the menu no longer dismisses itself
		// on a row click.
		listView.setOnItemClickListener(listener);
	}

	/**
	 * 添加Item,避免直接放回Inflate出来的listView
	 *
	 * @param items
	 *            Item的Str
	 */
	public void addItems(ArrayList<String> items) {
		// Replaces rather than appends: the list is cleared first, so an empty argument leaves the
		// menu with no rows.
		itemList.clear();
		for (String s : items) {
			itemList.add(s);
			popAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 添加单个Item
	 *
	 * @param item
	 *            Item的Str
	 */
	public void addItem(String item) {
		// Also clears first, leaving exactly one row. If the label is not a key of labelIcons, the
		// map lookup for its icon text returns null.
		itemList.clear();
		itemList.add(item);
		popAdapter.notifyDataSetChanged();
	}

	/**
	 * 自定义PopupWindow显示位置,相对于parent的位置
	 *
	 * @see PopupWindow#showAsDropDown(android.view.View)
	 */
	public void showAsDropDown(View parent) {
		// Shifts the drop-down horizontally by the main_popmenu_xoff dimension and not vertically.
		// The flags are set again and update() applies them to the window that is now showing.
		showAsDropDown(parent, outAty.getResources().getDimensionPixelSize(R.dimen.main_popmenu_xoff), 0);
		setFocusable(true);
		setOutsideTouchable(true);
		update();
	}

	/**
	 * popupWindow的Adapter
	 */
	private final class PopAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return itemList.size();
		}

		@Override
		public Object getItem(int position) {
			return itemList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			Context mContext = outAty;
			// Only new rows are inflated and given a tagged holder. Recycled rows reuse that
			// holder, so the click listener is attached once per row view.
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(mContext);
				convertView = inflater.inflate(R.layout.pomenu_item, null);
				viewHolder = new ViewHolder();
				convertView.setTag(viewHolder);
				viewHolder.main_popmenu_icon = (IconTextView) convertView.findViewById(R.id.main_popmenu_icon);
				viewHolder.main_popmenu_tv = (TextView) convertView.findViewById(R.id.main_popmenu_tv);

				// This listener is only attached when a row view is first created. It reads the
				// label the row shows at the tap, so a recycled row opens its current action.
				viewHolder.main_popmenu_tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Dismisses before dispatching, so the popup is gone before the new screen
						// or dialog opens. A label with no matching case only closes the menu.
						dismiss();
						Intent intent = new Intent();
						String label = ((TextView) v).getText().toString();
						switch (label) {
							case "扫一扫":
								intent.setClass(outAty, CaptureActivity.class);
								outAty.startActivity(intent);
								break;
							case "分享":
								showSharedDialog();
								break;
							case "数据校准":
								{
									intent.setClass(outAty, DataBuildingActivity.class);
									Bundle bundle = new Bundle();
									// The extras carry a clear flag of 1, the four location values
									// given to the constructor and a fixed startSpeechRecognizer
									// marker.
									bundle.putInt("iClearData", 1);
									bundle.putString("cityID", cityID);
									bundle.putString("city", city);
									bundle.putString("university", university);
									bundle.putString("univsID", univsID);
									bundle.putString("startSpeechRecognizer", "startSpeechRecognizer");
									intent.putExtras(bundle);
									outAty.startActivity(intent);
									break;
								}
							case "二维码下载":
								new MyQrodeDialog(outAty).show();
								break;
							default:
								break;
						}
					}
				});
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Text and icon are reset on every bind because a recycled row still shows an earlier
			// position's values.
			viewHolder.main_popmenu_tv.setText(itemList.get(position));

			TypefaceUtils.setTypeface(viewHolder.main_popmenu_icon);
			// The icon glyph is looked up by the row's label, so labels must match the map keys
			// exactly. The icon typeface is applied before the glyph text is set.
			viewHolder.main_popmenu_icon.setText(labelIcons.get(itemList.get(position)));

			return convertView;
		}
		private final class ViewHolder {

			private TextView main_popmenu_tv;
			private IconTextView main_popmenu_icon;
		}
	}



	/**
	 *
	 * 用于当PopupWindow中item被点击时的回调
	 *
	 */
	public interface OnPopupWindowClickListener {

		void onPopupWindowItemClick(int position);
	}

	/**
	 * Only one callback is kept: a later call replaces it, and passing null turns notification
	 * off.
	 */
	public void setOnPopupWindowClickListener(OnPopupWindowClickListener listener) {
		this.callbackListener = listener;
	}

	/**
	 * 弹出分享对话框
	 */
	public void showSharedDialog() {

		final ShareDialog2 dialog = new ShareDialog2(outAty);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setTitle(R.string.share_to);

		dialog.setOnPlatformClickListener(new ShareDialog2.OnSharePlatformClick() {
			@Override
			public void onPlatformClick(int id) {

				// Every branch, unknown ids included, ends by dismissing the dialog once its
				// action has started.
				switch (id) {
					case R.id.ly_share_weichat_circle:
						shareToWeiChatCircle();//分享到微信朋友圈
						break;
					case R.id.ly_share_weichat:
						shareToWeiChat();//推荐给微信好友
						break;
					case R.id.ly_share_sina_weibo:
						shareToSinaWeibo();//分享到微博
						break;
					case R.id.ly_share_qq:
						shareToQQ(SHARE_MEDIA.QQ);//分享到QQ
						break;
					case R.id.ly_share_copy_link:
						// The copy-link and system-share options bypass the social SDK and use the
						// download URL from getShareUrl.
						TDevice.copyTextToBoard(getShareUrl());//复制链接到剪切板
						break;
					case R.id.ly_share_more_option:
						TDevice.showSystemShareOption(outAty, outAty.getString(R.string.share_title), getShareUrl());//调用系统其他分享
						break;
					default:
						break;
				}

				dialog.dismiss();
			}
		});
		dialog.show();

	}

	/**
	 * 分享到QQ
	 */
	protected void shareToQQ(SHARE_MEDIA share_media) {
		// 设置QQ好友的分享内容，点击操作，添加要分享的图片
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(outAty, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		// The target link and title go on the QQ handler. The image and text go on the shared
		// service before postShare opens the platform screen.
		qqSsoHandler.setTargetUrl(AppConfig.DOWNLOADAPPURL);
		qqSsoHandler.setTitle(getShareTitle());
		qqSsoHandler.addToSocialSDK();
		mController.setShareImage(getShareImg());
		mController.setShareContent(getShareContent());
		mController.postShare(outAty, share_media, null);
	}

	/**
	 * 分享到微信朋友圈
	 */
	private void shareToWeiChatCircle() {
		UMWXHandler wxCircleHandler = new UMWXHandler(outAty, "YOUR_WECHAT_APP_ID");
		// setToCircle(true) points this handler at the WeChat circle instead of a chat. The circle
		// content replaces any media an earlier share left on the shared service.
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
		// 设置微信朋友圈分享内容
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setTitle(getShareTitle());
		circleMedia.setShareContent(getShareContent());
		circleMedia.setShareImage(getShareImg());
		circleMedia.setTargetUrl(getShareUrl());
		mController.setShareMedia(circleMedia);
		mController.postShare(outAty, SHARE_MEDIA.WEIXIN_CIRCLE, null);
	}

	/**
	 * 分享到微信
	 */
	private void shareToWeiChat() {
		// Same steps as the circle share but without setToCircle, so the post goes to a single
		// WeChat contact.
		UMWXHandler wxHandler = new UMWXHandler(outAty, "YOUR_WECHAT_APP_ID");
		wxHandler.addToSocialSDK();

		// 设置微信好友分享内容
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setShareContent(getShareContent());
		weixinContent.setTitle(getShareTitle());
		weixinContent.setTargetUrl(getShareUrl());
		weixinContent.setShareImage(getShareImg());
		mController.setShareMedia(weixinContent);
		mController.postShare(outAty, SHARE_MEDIA.WEIXIN, null);
	}

	/**
	 * 分享到微博
	 */
	private void shareToSinaWeibo() {
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
		// An already-authorised account shares at once. Otherwise OAuth runs first and only
		// onComplete goes on to share, so a cancelled or failed login shares nothing.
		if (OauthHelper.isAuthenticated(outAty, SHARE_MEDIA.SINA)) {//判断是否授权
			shareContent(SHARE_MEDIA.SINA);
		} else {//授权
			mController.doOauthVerify(outAty, SHARE_MEDIA.SINA, new SocializeListeners.UMAuthListener() {
				@Override
				public void onStart(SHARE_MEDIA platform) {

				}

				@Override
				public void onComplete(Bundle value, SHARE_MEDIA platform) {
					shareContent(SHARE_MEDIA.SINA);//授权成功调用分享
				}

				@Override
				public void onCancel(SHARE_MEDIA platform) {

				}

				@Override
				public void onError(SocializeException e, SHARE_MEDIA platform) {

				}
			});
		}
	}

	private void shareContent(SHARE_MEDIA share_media) {
		// Weibo gets the link appended straight onto the text with no separator. It is then sent
		// through directShare rather than postShare.
		mController.setShareContent(getShareContent() + getShareUrl());
		mController.directShare(outAty, share_media, null);
	}

	/**
	 * 友盟分享图片
	 */
	protected UMImage getShareImg() {
		// Each call builds a new image from the bordered logo drawable.
		return new UMImage(outAty, R.drawable.logo_with_border);
	}

	/**
	 * 友盟分享标题
	 */
	private String getShareTitle() {
		return outAty.getString(R.string.share_title);
	}

	/**
	 * 友盟分享内容
	 */
	private String getShareContent() {
		return "智慧校园唯一终端";
	}

	/**
	 * 友盟分享跳转链接
	 */
	private String getShareUrl() {
		return AppConfig.DOWNLOADAPPURL;
	}
}
