/*
 * Shows a list of Moment posts in a RecyclerView, followed by one extra footer row that reports
 * the load-more state. getItemViewType marks the last position as the footer, and
 * onCreateViewHolder inflates the item or footer layout to match. onBindViewHolder fills item rows
 * from mValues and the footer from load_more_status. Like, favorite and delete actions change the
 * Moment object in place, send a request through ObteTroApi, and redraw rows with
 * notifyDataSetChanged. setData and addDatas do not notify, so callers must refresh after them;
 * changeMoreStatus drives the footer.
 */
package com.obtetro.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obtetro.R;
import com.obtetro.app.AppContext;
import com.obtetro.app.api.remote.ObteTroApi;
import com.obtetro.app.bean.Moment;
import com.obtetro.app.bean.User;
import com.obtetro.app.ui.ImagePreviewActivity;
import com.obtetro.app.utils.DialogHelp;
import com.obtetro.app.utils.HTMLUtil;
import com.obtetro.app.utils.KJAnimations;
import com.obtetro.app.utils.StringUtils;
import com.obtetro.app.utils.TDevice;
import com.obtetro.app.utils.ToastUtil;
import com.obtetro.app.utils.TypefaceUtils;
import com.obtetro.app.utils.UIHelper;
import com.obtetro.app.view.AvatarView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.bitmap.BitmapCallBack;
import org.kymjs.kjframe.bitmap.BitmapHelper;

public class MomentListRedyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private boolean mIsStagger;
	private OnItemClickListener mOnItemClickListener;
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * A single loader shared by every row; it fetches each post's small image asynchronously into
	 * that row's ImageView.
	 */
	private final KJBitmap kjb = new KJBitmap();
	/**
	 * Entry i is bound at adapter position i, and the footer takes position mValues.size(), so
	 * this list sets the whole row count.
	 */
	private List<Moment> mValues = new ArrayList<Moment>();

	/**
	 * The three footer states accepted by changeMoreStatus and switched on in onBindViewHolder.
	 */
	public static final int PULLUP_LOAD_MORE = 0;

	public static final int LOADING_MORE     = 1;

	public static final int NO_MORE_DATA     = 2;

	/**
	 * Starts as PULLUP_LOAD_MORE, so the footer first shows the pull-up hint until
	 * changeMoreStatus is called.
	 */
	private int             load_more_status = PULLUP_LOAD_MORE;

	/**
	 * View types returned by getItemViewType and checked in onCreateViewHolder.
	 */
	private static final int TYPE_ITEM       = 0;
	private static final int TYPE_FOOTER     = 1;
	private User user     = new User();

	/**
	 * Shared by the like and favorite requests; both callbacks are empty, so the local state set
	 * before the request stays whatever the server answers.
	 */
	private final AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int i, Header[] headers, byte[] bytes) {

		}

		@Override
		public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

		}
	};

	public MomentListRedyclerAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Keeps the caller's list object itself, so addDatas, clear and the delete callback later
	 * change that same list.
	 */
	public MomentListRedyclerAdapter(Context mContext, List<Moment> mValues) {
		this.mContext = mContext;
		this.mValues = mValues;
		this.mInflater = LayoutInflater.from(mContext);
	}

	public void switchMode(boolean isStagger) {
		mIsStagger = isStagger;

	}

	/**
	 * 获取数据
	 *
	 * @return 返回列表数据
	 */
	public List<Moment> getData() {
		// Replaces a null list with a new empty one and stores it, so callers always receive a
		// non-null list they can add to.
		return this.mValues == null ? (this.mValues = new ArrayList<Moment>())
				: this.mValues;
	}

	/**
	 * Only swaps the reference; the caller has to call notifyDataSetChanged for the rows to
	 * update.
	 */
	public void setData(List<Moment> datas) {
		this.mValues = datas;
	}

	/**
	 * Appends to the current list without notifying, the same as setData.
	 */
	public void addDatas(List<Moment> datas) {
		this.mValues.addAll(datas);
	}

	/**
	 * After clearing, getItemCount returns 1, so only the footer row remains.
	 */
	public void clear() {
		this.mValues.clear();
		this.notifyDataSetChanged();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof ItemViewHolder) {
			if (mValues != null && mValues.size() > 0) {
				ItemViewHolder vh = (ItemViewHolder) holder;
				// The footer always comes after every entry, so any item position below
				// getItemCount() - 1 is a valid index here.
				final Moment moment = mValues.get(position);

				// Hides the text view when the message is empty, so an empty post leaves no blank
				// line above the image.
				if(StringUtils.isEmpty(moment.getMsg())){
					vh.contentView.setVisibility(View.GONE);
				}
				else{
					vh.contentView.setVisibility(View.VISIBLE);
					vh.contentView.setText(moment.getMsg());
				}
				// Shows the load_img_error drawable if loading fails; on success the callback
				// resizes the view to fit the bitmap.
				kjb.display(vh.imageView, moment.getImgSmall(), R.drawable.load_img_error,0,0, new BitmapCallBack(){
					@Override
					public void onPreLoad() {
						super.onPreLoad();
					}

					@Override
					public void onSuccess(Bitmap bitmap) {
						super.onSuccess(bitmap);
						if (bitmap != null) {
							// mContext is cast to Activity here, so this adapter must be built
							// with an Activity context to display images.
							int maxsize[] = TDevice
								.getRealScreenSize((Activity) mContext);
							int max = TDevice.dp2px(mContext,300);
							BitmapDrawable bd = new BitmapDrawable(
								mContext.getResources(), bitmap);
							// Scales the bitmap's height to the screen width and caps it at 300dp.
							// Example: a screen 1080 wide and a 540x400 bitmap give 1080/540*400 =
							// 800; a 540x600 bitmap gives 1200, which drops to the cap (900 if
							// dp2px(300) returns 900).
							int height = (int) ((float) maxsize[0]
													/ (float) bd.getMinimumWidth() * (float) bd
								.getMinimumHeight());
							if (height > max) {
								height = max;
							}
							ViewGroup.LayoutParams lp = vh.imageView
								.getLayoutParams();
							lp.width = maxsize[0];
							lp.height = height;

							vh.imageView.setLayoutParams(lp);
							vh.imageView.setMaxWidth(maxsize[0]);
							vh.imageView.setMaxHeight(max);
							vh.imageView
								.setScaleType(ImageView.ScaleType.CENTER_CROP);
							vh.imageView.setImageBitmap(bitmap);
						}
					}
				});
				vh.imageView.setOnClickListener( new View.OnClickListener() {
					@Override
					public void onClick( View v ) {
						if(moment != null){
							UIHelper.showMomentDetail(mContext, moment, moment.getId());
						}
					}
				});
				// A long press opens a select dialog. The author sees copy and delete, and other
				// users see only copy, so index 1 (delete) can only be chosen by the author.
				vh.imageView.setOnLongClickListener( new View.OnLongClickListener() {
					@Override
					public boolean onLongClick( View v ) {
						if(moment != null){
							String[] items;
							if (AppContext.getInstance().getLoginUser().getId() == moment.getAuthorid()) {
								items = new String[] {
									mContext.getResources().getString(R.string.copy),
									mContext.getResources().getString(R.string.delete) };
							} else {
								items = new String[] {
									mContext.getResources().getString(R.string.copy) };
							}
							DialogHelp.getSelectDialog(mContext,items,
													   new DialogInterface.OnClickListener() {
														   @Override
														   public void onClick(
															   DialogInterface dialogInterface,
															   int i) {
															   if (i == 0) {
																   // Copies the message with its HTML tags removed.
																   TDevice.copyTextToBoard(HTMLUtil
																							   .delHTMLTag(moment.getMsg()));
															   } else if (i == 1) {
																   optionDel(mContext, moment, moment.getId());
															   }
														   }
													   }).show();
							return true;
						}
						return false;
					}
				});
				// The inline delete button appears only when the logged-in user's id matches the
				// author id. Setting GONE in the else branch matters because a recycled holder may
				// still show the button from another author's row.
				if(moment.getAuthorid() == AppContext.getInstance().getLoginUser().getId()){
					vh.del.setVisibility(View.VISIBLE);
					vh.del.setOnClickListener( new View.OnClickListener() {
						@Override
						public void onClick( View v ) {
							optionDel( mContext,moment,position );
						}
					} );
				}
				else{
					vh.del.setVisibility(View.GONE);
				}
				vh.face.setUserInfo(moment.getAuthorid(), moment.getAuthor());
				vh.face.setAvatarUrl(moment.getPortrait());
				vh.author.setText(moment.getAuthor());
				vh.time.setText(StringUtils.friendly_time(moment.getPubDate()));
				// 设置大学信息
				String univerName = moment.getBelongingSchool();
				// Uses a fixed default school name when the post has none.
				if(!StringUtils.isEmpty(univerName)){
					vh.school.setText(univerName);
				}else{
					vh.school.setText("中国人民大学");
				}

				int viewCount = moment.getViewCount();
				// Counts above 100 are shown as "100+": 101 gives "100+", and 100 still gives
				// "100". The comment and like counts below use the same rule.
				if (viewCount > 100) {
					vh.viewcount.setText("100+");
				} else {
					vh.viewcount.setText(moment.getViewCount()+"");
				}

				if(moment.getCommentsCount() > 100)
                    vh.commentcount.setText("100+");
				else
                    vh.commentcount.setText(moment.getCommentsCount()+"");

				if (moment.getLikeCount() > 100) {
					vh.likeCount.setText("100+");
				} else {
					vh.likeCount.setText(moment.getLikeCount()+"");
				}

				// 为点赞的图标点击添加事件
				final ItemViewHolder itemHolder = vh;
				View.OnClickListener likeClick = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Guests get a toast and are sent to the login screen instead of changing
						// the like.
						if (AppContext.getInstance().isLogin()) {
							// 如果已经登录
							updateLikeState(itemHolder, moment);
						} else {
							ToastUtil.showToastShort(mContext, "先登录再赞~");
							UIHelper.showLoginActivity(mContext);
						}
					}
				};
				// updateLikeState reads and edits getLikeUser(), so hiding the icon when that list
				// is null keeps it from being clicked.
				if(moment.getLikeUser() == null){
					vh.tvLikeState.setVisibility(View.GONE);
				} else {
					vh.tvLikeState.setVisibility(View.VISIBLE);
				}
				vh.tvLikeState.setOnClickListener(likeClick);
				TypefaceUtils.setTypeface(vh.tvLikeState);

				// The color shows the current like state, and it is set again on every bind so
				// recycled rows do not keep an earlier row's color.
				if (moment.getIsLike() == 1) {
					// i为0，代表未被点过赞，1为点过赞
					vh.tvLikeState.setTextColor(ContextCompat.getColor(mContext,
							R.color.day_colorPrimary));
				} else {
					vh.tvLikeState.setTextColor(ContextCompat.getColor(mContext,
							R.color.gray));
				}

				// 为收藏的图标点击添加事件
				View.OnClickListener favoriteClick = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (AppContext.getInstance().isLogin()) {
							// 如果已经登录
							updateFavoriteState(itemHolder, moment);
						} else {
							ToastUtil.showToastShort(mContext, "先登录再收藏~");
							UIHelper.showLoginActivity(mContext);
						}
					}
				};
				vh.tvFavoriteState.setOnClickListener(favoriteClick);
				TypefaceUtils.setTypeface(vh.tvFavoriteState);
				if (moment.getIsFavorite() == 1) {
					// i为1，代表被收藏了
					vh.tvFavoriteState
							.setTextColor(ContextCompat.getColor(mContext,
									R.color.day_colorBlue));
				} else {
					vh.tvFavoriteState.setTextColor(ContextCompat.getColor(mContext,
							R.color.gray));
				}
			}
		} else if (holder instanceof FootViewHolder){
			FootViewHolder footViewHolder = (FootViewHolder) holder;

			// Only the three constants are handled; any other status matches no case, and the
			// footer keeps the text and progress visibility it last had.
			switch (load_more_status){
				case PULLUP_LOAD_MORE:
					footViewHolder.recycler_foot_pb.setVisibility(View.GONE);
					footViewHolder.foot_view_item_tv.setText("上拉加载更多...");
					break;
				case LOADING_MORE:
					footViewHolder.recycler_foot_pb.setVisibility(View.VISIBLE);
					footViewHolder.foot_view_item_tv.setText("正在加载更多数据...");
					break;
				case NO_MORE_DATA:
					footViewHolder.recycler_foot_pb.setVisibility(View.GONE);
					footViewHolder.foot_view_item_tv.setText("加载完成");
					break;
			}
		}
	}

	@Override
	public int getItemViewType(int position) {
		// 最后一个item设置为foot
		if (position + 1 == getItemCount()) {
			return TYPE_FOOTER;
		} else {
			return TYPE_ITEM;
		}
	}

	@Override
	public int getItemCount() {
		// The +1 is the footer row, which is always present, even when the list is empty.
		return mValues.size() + 1;
	}

	public void setOnItemClickListener(OnItemClickListener mOnItemClickLitener)
	{
		this.mOnItemClickListener = mOnItemClickLitener;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		// getItemViewType only returns TYPE_ITEM or TYPE_FOOTER, so one of the two branches always
		// assigns the holder.
		RecyclerView.ViewHolder holder = null;
		if(viewType == TYPE_ITEM){
			View view = mInflater.inflate(R.layout.moment_recycler_view_card_item,parent,false);
			holder = new ItemViewHolder(view);
		}else if(viewType == TYPE_FOOTER){
			View foot_view = mInflater.inflate(R.layout.recycler_load_more_layout,parent,false);
			holder = new FootViewHolder(foot_view);
		}

		return holder;
	}


	/**
	 * Finds each child view once when the holder is created, so binding does not search the layout
	 * again.
	 */
	class ItemViewHolder extends RecyclerView.ViewHolder  {
		public AvatarView face;
		public TextView author;
		public ImageView imageView;
		public TextView contentView;
		public TextView time;
		public TextView tvLikeState;
		public TextView viewcount;
		public TextView commentcount;
        public TextView likeCount;
		public TextView del;
		public TextView tvFavoriteState;
		public TextView favoriteCount;
		public TextView school;
		public LinearLayout moment_item_ll;
		public TextView tv_moment_location;

		public ItemViewHolder(View itemView) {
			super(itemView);
			author = (TextView) itemView.findViewById(R.id.tv_moment_user_name);
			face = (AvatarView) itemView.findViewById(R.id.moment_iv_avatar);
			imageView = (ImageView) itemView
					.findViewById(R.id.moment_item_imageview);
			contentView = (TextView) itemView.findViewById(R.id.moment_item_title);
			moment_item_ll = (LinearLayout)itemView.findViewById( R.id.moment_item_ll );
			del = (TextView) itemView.findViewById(R.id.tv_moment_del);
			time = (TextView) itemView.findViewById(R.id.tv_moment_time);
			tvLikeState = (TextView) itemView.findViewById(R.id.tv_like_state);
			tvFavoriteState = (TextView) itemView.findViewById(R.id.tv_favorite_state);
            likeCount = (TextView) itemView.findViewById(R.id.tv_like_count);
            viewcount = (TextView) itemView.findViewById(R.id.tv_view_count);
			favoriteCount = (TextView) itemView.findViewById(R.id.tv_favorite_count);
			commentcount = (TextView) itemView.findViewById(R.id.tv_comment_count);
			school = (TextView) itemView.findViewById(R.id.tv_user_school);
		}
	}

	public static interface OnItemClickListener {
		void onItemClick(View view, int position);
	}

	public class StaggerViewHolder extends RecyclerView.ViewHolder {
		public View mView;
		public View iconView;
		public TextView mContentView;

		public StaggerViewHolder(View itemView) {
			super(itemView);
			mView = itemView;

			iconView = itemView.findViewById(R.id.icon);
			mContentView = (TextView) itemView.findViewById(R.id.content);
		}
	}

	//点赞操作
	private void updateLikeState(ItemViewHolder vh, Moment moment) {
		if (moment.getIsLike() == 1) {
			// 已经赞过了
			moment.setIsLike(0);
			moment.setLikeCount(moment.getLikeCount()-1);
			// The isEmpty check avoids an IndexOutOfBoundsException when the like list is already
			// empty.
			if(!moment.getLikeUser().isEmpty()){
				moment.getLikeUser().remove(0);
			}

			ObteTroApi.pubUnLikeMoment(moment.getID(), moment.getAuthorid(), handler);
			vh.tvLikeState
					.setTextColor(ContextCompat.getColor(
							AppContext.getInstance(), R.color.gray));
		} else {
			// 没有赞过
			moment.setIsLike(1);
			vh.tvLikeState.setAnimation(KJAnimations.getScaleAnimation(1.5f, 300));
			moment.getLikeUser().add(0, AppContext.getInstance().getLoginUser());
			ObteTroApi.pubLikeMoment(moment.getID(), moment.getAuthorid(), handler);

			vh.tvLikeState
					.setTextColor(ContextCompat.getColor(
							AppContext.getInstance(), R.color.day_colorBlue));
			moment.setIsLike(1);
			moment.setLikeCount(moment.getLikeCount()+1);
		}
		// Rebinds every row so the new count and the isLike color are drawn from the updated
		// Moment; onBindViewHolder then sets the same color again.
		notifyDataSetChanged();
	}

	// 收藏操作
	private void updateFavoriteState(ItemViewHolder vh, Moment moment) {
		// Flips the favorite flag and changes only this holder's color; no count changes and
		// nothing is rebound.
		if (moment.getIsFavorite() == 1) {
			// 已经收藏过了，再点击表示取消操作
			moment.setIsFavorite(0);
			ObteTroApi.delMomentFavorite(AppContext.getInstance().getLoginUser().getId(), moment.getID(), handler);

			vh.tvFavoriteState.setTextColor(ContextCompat.getColor(AppContext.getInstance(), R.color.gray));
		} else {
			vh.tvFavoriteState.setAnimation(KJAnimations.getScaleAnimation(1.5f, 300));
			ObteTroApi.addMomentFavorite(AppContext.getInstance().getLoginUser().getId(), moment.getID(), handler);
			vh.tvFavoriteState.setTextColor(ContextCompat.getColor(AppContext.getInstance(), R.color.day_colorBlue));
			moment.setIsFavorite(1);
		}
	}

	/**
	 * 删除操作
	 */
	private void optionDel(Context context, final Moment moment,
						   final int position) {
		// Asks for confirmation, then sends the delete request. The row is removed only in the
		// success callback, and a failure shows a toast.
		DialogHelp.getConfirmDialog(context, "确定删除吗?",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialogInterface,
												int i) {
											ObteTroApi.deleteMoment(moment.getAuthorid(), moment.getId(), new AsyncHttpResponseHandler() {
												@Override
												public void onSuccess(int i, Header[] headers, byte[] bytes) {
													// Removes by object match, so the correct entry goes
													// even if other rows have moved since the dialog was
													// opened.
													mValues.remove(moment);
													notifyDataSetChanged();
												}

												@Override
												public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
													ToastUtil.showToastShort(mContext, "删除失败");
												}
											});
											// Runs straight after the request is queued, before
											// any response, so the list has not changed at this
											// point.
											notifyDataSetChanged();
										}
									}).show();
	}

	/**
	 * Hides the image view when there is no small-image URL. Otherwise it shows a placeholder
	 * while loading, scales the result, and makes a tap open the large image in the preview
	 * screen.
	 */
	private void showTweetImage(final ItemViewHolder vh, final String imgSmall,
								final String imgBig, final Context context) {
		if (imgSmall == null || TextUtils.isEmpty(imgSmall)) {
			vh.imageView.setVisibility(View.GONE);
			return;
		}
		kjb.display(vh.imageView, imgSmall, new BitmapCallBack() {
			@Override
			public void onPreLoad() {
				super.onPreLoad();
				vh.imageView.setImageResource(R.drawable.moments_empty_photo);
			}

			@Override
			public void onSuccess(Bitmap bitmap) {
				super.onSuccess(bitmap);
				if (bitmap != null) {
					// The scale factor is 300 / height with both values as ints; for example, a
					// height of 150 gives a factor of 2.
					bitmap = BitmapHelper.scaleWithXY(bitmap, 300
							/ bitmap.getHeight());
					vh.imageView.setImageBitmap(bitmap);
				}
			}
		});
		vh.imageView.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				ImagePreviewActivity.showImagePrivew(context, 0,
													 new String[] { imgBig });
			}
		});
		vh.imageView.setVisibility(View.VISIBLE);
	}

	/*
	 * 改变刷新状态
	 */
	public void changeMoreStatus(int status){
		load_more_status = status;
		notifyDataSetChanged();
	}

	/**
	 * Holds the footer's progress bar and text, which onBindViewHolder sets from load_more_status.
	 */
	public static class FootViewHolder extends RecyclerView.ViewHolder {

		private TextView  foot_view_item_tv;
		private ProgressBar recycler_foot_pb;

		public FootViewHolder(View view) {
			super(view);
			recycler_foot_pb = (ProgressBar)view.findViewById(R.id.recycler_foot_pb);
			foot_view_item_tv = (TextView)view.findViewById(R.id.foot_view_item_tv);
		}
	}
}
