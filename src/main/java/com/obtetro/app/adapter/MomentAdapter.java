/*
 * Binds Moment posts into list rows that show the author, time, message, an image sized to the
 * loaded bitmap, view, comment and like counts, liker names and the client platform. The context
 * field is overwritten on every getRealView call, and updateLikeState later relies on it to
 * refresh the liker text. Liking changes the Moment in place at once and then sends the like or
 * unlike request with a handler whose callbacks do nothing, so the local state stays as set
 * whatever the server answers. Deleting an own post goes through a confirm dialog, and the row is
 * removed only after the delete request succeeds. The remaining static and private helpers rotate
 * bitmaps and read EXIF rotation.
 */
package com.obtetro.app.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtetro.R;
import com.obtetro.app.AppContext;
import com.obtetro.app.api.remote.ObteTroApi;
import com.obtetro.app.base.ListBaseAdapter;
import com.obtetro.app.bean.Moment;
import com.obtetro.app.ui.ImagePreviewActivity;
import com.obtetro.app.utils.DialogHelp;
import com.obtetro.app.utils.KJAnimations;
import com.obtetro.app.utils.PlatfromUtil;
import com.obtetro.app.utils.StringUtils;
import com.obtetro.app.utils.ToastUtil;
import com.obtetro.app.utils.TypefaceUtils;
import com.obtetro.app.utils.UIHelper;
import com.obtetro.app.view.AvatarView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.IOException;

import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.bitmap.BitmapCallBack;
import org.kymjs.kjframe.bitmap.BitmapHelper;
import org.kymjs.kjframe.widget.ScaleImageView;

public class MomentAdapter extends ListBaseAdapter<Moment> {
	private Bitmap recordBitmap;
	private final KJBitmap kjb = new KJBitmap();
	/**
	 * Holds the parent's context from the most recent bind; it is null until getRealView has run
	 * once.
	 */
	private Context context;
	
	@Override
	protected View getRealView(final int position, View convertView, final ViewGroup parent) {
		context = parent.getContext();
		ViewHolder vh = null;
		// A recycled view that carries no holder tag is inflated again rather than cast.
		if (convertView == null || convertView.getTag() == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.gallery_infos_list, null);
			vh = new ViewHolder();
			vh.author = (TextView) convertView
					.findViewById(R.id.tv_moment_user_name);
			vh.face = (AvatarView) convertView.findViewById(R.id.moment_iv_avatar);
			vh.imageView = (ScaleImageView) convertView
					.findViewById(R.id.moment_item_imageview);
			vh.contentView = ((TextView)convertView.findViewById(R.id.moment_item_title));
			vh.moment_item_ll = (LinearLayout)convertView.findViewById(R.id.moment_item_ll);

			vh.del = (TextView) convertView.findViewById(R.id.tv_moment_del);
			vh.time = (TextView) convertView.findViewById(R.id.tv_moment_time);
			vh.tvLikeState = (TextView) convertView.findViewById(R.id.tv_moment_like_state);
			vh.likeCount = (TextView) convertView.findViewById(R.id.tv_moment_like_count);
			vh.likeUsers = (TextView) convertView.findViewById(R.id.tv_moment_like_users);
			vh.viewcount = (TextView) convertView.findViewById(R.id.tv_moment_view_count);
			vh.commentcount = (TextView) convertView.findViewById(R.id.tv_moment_comment_count);
			vh.platform = (TextView) convertView.findViewById(R.id.tv_moment_platform);
			vh.tv_user_school = (TextView) convertView.findViewById(R.id.tv_user_school);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		final Moment moment = mDatas.get(position);
		
		// The content view is made visible again explicitly, because a recycled row may have
		// hidden it for an empty message.
		if (StringUtils.isEmpty(moment.getMsg())) {
			vh.contentView.setVisibility(View.GONE);
		} else {
			vh.contentView.setVisibility(View.VISIBLE);
			vh.contentView.setText(moment.getMsg());
		}
		
		// The final copy lets the image callback and the like listener reach this row's views.
		final ViewHolder holder = vh;
		// On success the view spans the parent width and its height is set to the bitmap's pixel
		// height, and FIT_XY stretches the bitmap to those bounds.
		kjb.display(vh.imageView, moment.getImgSmall(),new BitmapCallBack(){
			@Override
			public void onPreLoad() {
				super.onPreLoad();
				holder.imageView.setImageResource(R.drawable.moments_empty_photo);
			}
			@Override
			public void onSuccess(Bitmap bitmap) {
				super.onSuccess(bitmap);
				// For a null bitmap nothing changes, so the placeholder from onPreLoad stays.
				if(bitmap!=null){
					ViewGroup.LayoutParams para;
					para = holder.imageView.getLayoutParams();
				    int bitmapHeight = bitmap.getHeight();
				    int bitmapWidth = bitmap.getWidth();
				    para.width = ViewGroup.LayoutParams.MATCH_PARENT;
				    para.height = bitmapHeight;
				    holder.imageView.setLayoutParams(para);
				    // These maximum bounds are honoured only when adjustViewBounds is true, which
				    // the next line sets.
				    holder.imageView.setMaxWidth(bitmapWidth);
					holder.imageView.setMaxHeight(bitmapHeight);
					holder.imageView.setAdjustViewBounds(true);
					holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					holder.imageView.setImageBitmap(bitmap);
				}
			}
		});
		
		//如果是自己的 就显示删除
		if (moment.getAuthorid() == AppContext.getInstance().getLoginUser().getId()) {
			// The delete action is shown only when the post's author ID equals the logged-in
			// user's ID; the listener is rebuilt on each bind so it captures the current moment.
			vh.del.setVisibility(View.VISIBLE);
			vh.del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					optionDel(parent.getContext(), moment, position);
				}
			});
		} else {
			vh.del.setVisibility(View.GONE);
		}
		vh.face.setUserInfo(moment.getAuthorid(), moment.getAuthor());
		vh.face.setAvatarUrl(moment.getPortrait());
		vh.author.setText(moment.getAuthor());
		vh.time.setText(StringUtils.friendly_time(moment.getPubDate()));
		// The view count is capped above 100, so 100 shows "100" and 101 shows "100+". The comment
		// and like counts below are capped above 99 instead, so 100 shows "99+".
		if(moment.getViewCount()>100){
			vh.viewcount.setText("100+");
		}else{
			vh.viewcount.setText(""+moment.getViewCount());
		}
		if(moment.getCommentsCount()>99){
			vh.commentcount.setText("99+");
		}else{
			vh.commentcount.setText(""+moment.getCommentsCount());
		}
		
		if(moment.getLikeCount()>99){
			vh.likeCount.setText("99+");
		}else{
			vh.likeCount.setText(""+moment.getLikeCount());
		}
		moment.setLikeUsers(context, vh.likeUsers, true);
		// 点赞
		View.OnClickListener likeClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A user who is not logged in only gets a toast and the login screen; the moment
				// is left unchanged.
				if (AppContext.getInstance().isLogin())
					updateLikeState(holder, moment);
				else {
					ToastUtil.showToastShort(context, "先登陆再赞~");
					UIHelper.showLoginActivity(parent.getContext());
				}
			}
		};
		// The like button is hidden when the like-user list is null, so updateLikeState, which
		// reads that list, is never reached through this button for such a moment.
		if(moment.getLikeUser() == null) {
			vh.tvLikeState.setVisibility(View.GONE);
		} else {
			vh.tvLikeState.setVisibility(View.VISIBLE);
		}
		
		vh.tvLikeState.setOnClickListener(likeClick);
		TypefaceUtils.setTypeface(vh.tvLikeState);
		/* 判断是否已经点赞 */
		if (moment.getIsLike() == 1) {
			// An isLike of 1 colours the button with the primary colour; any other value shows it
			// grey.
			vh.tvLikeState.setTextColor(AppContext.getInstance().getResources().getColor(R.color.day_colorPrimary));
		} else {
			vh.tvLikeState.setTextColor(AppContext.getInstance().getResources().getColor(R.color.gray));
		}
		// PlatfromUtil turns the moment's client value into the text of the platform label.
		PlatfromUtil.setPlatFromString(vh.platform, moment.getAppclient());
		
		return convertView;
	}

	/** 点赞结果回调 */
	private final AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {

		// Both callbacks are empty, so a failed like or unlike request leaves the optimistic local
		// change in place.
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		}
	};

	/** 修改点赞状态 */
	private void updateLikeState(ViewHolder vh, Moment moment) {
		// Unliking sets isLike to 0, lowers the count by one and drops the first liker, because
		// liking inserts the current user at index 0. An empty list is left alone.
		if (moment.getIsLike() == 1) {
			moment.setIsLike(0);
			moment.setLikeCount(moment.getLikeCount() - 1);
			if(moment.getLikeUser().isEmpty()) {}
			else moment.getLikeUser().remove(0);
			ObteTroApi.pubUnLikeMoment(moment.getID(), moment.getAuthorid(), handler);
			vh.tvLikeState.setTextColor(AppContext.getInstance().getResources().getColor(R.color.gray));
		} else {
			moment.setIsLike(1);
			vh.tvLikeState.setAnimation(KJAnimations.getScaleAnimation(1.5f, 300L));
			// Inserting the current user at the head matches the removal from index 0 on unlike.
			moment.getLikeUser().add(0, AppContext.getInstance().getLoginUser());
			ObteTroApi.pubLikeMoment(moment.getID(), moment.getAuthorid(), handler);
			vh.tvLikeState.setTextColor(AppContext.getInstance().getResources().getColor(R.color.day_colorPrimary));
			moment.setIsLike(1);
			moment.setLikeCount(moment.getLikeCount() + 1);
		}
		// Uses the same cap as getRealView: liking at 99 gives 100, which shows "99+", and
		// unliking at 100 gives 99, which shows "99".
		vh.likeCount.setText(moment.getLikeCount() > 99 ? "99+" : "" + moment.getLikeCount());
		moment.setLikeUsers(context, vh.likeUsers, true);
	}
	
	/**
	 * Caches a row's child views so that findViewById runs only when the row is first inflated.
	 */
	static class ViewHolder {
		LinearLayout moment_item_ll;
		TextView author;
		AvatarView face;
		ScaleImageView imageView;
		TextView time;
		TextView contentView;
		TextView del;
		TextView tvLikeState;
		TextView likeUsers;
		TextView likeCount;
		TextView viewcount;
		TextView commentcount;
		TextView platform;
		TextView tv_user_school;
	}

	/**
	 * The moment itself is removed from mDatas only after the server reports success; on failure
	 * the list stays as it is.
	 */
	private void optionDel(Context context, final Moment moment, final int position) {
		// The delete request is sent only from the listener passed to the confirm dialog; closing
		// the dialog any other way sends nothing.
		DialogHelp.getConfirmDialog(context, "确定删除吗?",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// 确定删除
						ObteTroApi.deleteMoment(moment.getAuthorid(), moment.getId(),
								new AsyncHttpResponseHandler() {
									@Override
									public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
										// Removal is by object, not by the captured position, so
										// the right entry goes even if rows before it moved while
										// the request ran.
										mDatas.remove(moment);
										notifyDataSetChanged();
									}
									@Override
									public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
									}
								});
					}
				}).show();
	}

	/**
	 * Hides the image view when the small URL is null or empty; otherwise it loads the small
	 * image, and a tap opens the large one in the preview screen.
	 */
	private void showTweetImage(final ViewHolder vh, String imgSmall,final String imgBig, final Context context) {
		if (imgSmall == null || TextUtils.isEmpty(imgSmall)) {
			vh.imageView.setVisibility(View.GONE);
		} else {
			kjb.display(vh.imageView, imgSmall,new BitmapCallBack(){
				@Override
				public void onPreLoad() {
					super.onPreLoad();
					vh.imageView.setImageResource(R.drawable.moments_empty_photo);
				}
				@Override
				public void onSuccess(Bitmap bitmap) {
					super.onSuccess(bitmap);
					if(bitmap!=null){
						// The scale factor uses int division: a bitmap 100 pixels high gives 3 and
						// one 150 pixels high gives 2.
						Bitmap bitmap2 = BitmapHelper.scaleWithXY(bitmap, 300/bitmap.getHeight());
						vh.imageView.setImageBitmap(bitmap2);
					}
				}
			});
			vh.imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The preview is opened at index 0 of a one-element array that holds only the
					// large image URL.
					ImagePreviewActivity.showImagePrivew(context, 0, new String[] { imgBig });
				}
			});
			// The view is made visible again because a recycled row may have hidden it for an
			// empty URL.
			vh.imageView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Rotates bm by degree about the origin and returns the result. If createBitmap runs out of
	 * memory, the original is returned unchanged. When a new bitmap is produced, the source is
	 * recycled, so callers must use only the returned bitmap afterwards. The identity check keeps
	 * the returned bitmap from being recycled when createBitmap hands back the source itself.
	 */
	public static Bitmap rotateBitmapByDegree(Bitmap bm, int degree) {
		Bitmap returnBm = null;
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		try {
			// 旋转图片 动作
			returnBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
		} catch (OutOfMemoryError e) {
		}
		if (returnBm == null) {
			returnBm = bm;
		}
		if (bm != returnBm) {
			bm.recycle();
		}
		return returnBm;
	}

	/**
	 * 读取图片属性：旋转的角度
	 * 
	 * @param path
	 *            图片绝对路径
	 * @return degree旋转的角度
	 */
	private int getBitmapDegree(String path) {
		// Only the three plain rotation tags map to a degree, for example ORIENTATION_ROTATE_90
		// gives 90. Normal, flipped, transposed or missing orientation and any IOException all
		// give 0.
		int degree = 0;
		try {
			// 从指定路径下读取图片，并获取其EXIF信息
			ExifInterface exifInterface = new ExifInterface(path);
			// 获取图片的旋转信息
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}
}
