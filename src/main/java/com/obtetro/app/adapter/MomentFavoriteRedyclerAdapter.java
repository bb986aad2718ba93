/*
 * Binds a list of Moment records to card rows in a RecyclerView, followed by one extra footer row
 * that shows the load-more state. The caller fills or extends the shared mValues list, and
 * getItemCount and getItemViewType reserve the last position for the footer. onBindViewHolder
 * fills each card and wires its taps. Like and favorite taps change the Moment in place and
 * recolor the view at once, then call ObteTroApi. Deleting a favorite goes through a confirmation
 * dialog and drops the row only after the server replies with success; changeMoreStatus sets the
 * footer text and rebinds.
 */
package com.obtetro.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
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
import com.obtetro.app.ui.ImagePreviewActivity;
import com.obtetro.app.utils.DialogHelp;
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

public class MomentFavoriteRedyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;
    /**
     * One image loader shared by every row, used both for the card image in onBindViewHolder and
     * by showTweetImage.
     */
    private final KJBitmap kjb = new KJBitmap();
    /**
     * Holds the rows shown. It is the same list object as the one given to the constructor or to
     * setData, so clear and addDatas also change the caller's list.
     */
    private List<Moment> mValues = new ArrayList<>();
    private LayoutInflater mInflater;
    private boolean mIsStagger;
    private Context mContext;

    /**
     * The footer states accepted by changeMoreStatus and read in onBindViewHolder; any other value
     * leaves the footer text as it was.
     */
    public static final int PULLUP_LOAD_MORE = 0;
    public static final int LOADING_MORE = 1;
    public static final int NO_MORE_DATA = 2;
    //上拉加载更多状态-默认为0
    private int load_more_status = PULLUP_LOAD_MORE;
    /**
     * Shared response handler for the like, unlike and favorite calls. Both callbacks are empty,
     * so server replies never change the local like or favorite state that was already applied.
     */
    private final AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int i, Header[] headers, byte[] bytes) {

        }

        @Override
        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

        }
    };

    public MomentFavoriteRedyclerAdapter(Context context) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Keeps a reference to items rather than copying it, so later changes the caller makes to that
     * list show up after the next notify.
     */
    public MomentFavoriteRedyclerAdapter(Context context, List<Moment> items) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        mValues = items;
    }

    public void switchMode(boolean isStagger) {
        mIsStagger = isStagger;
    }

    /**
     * Swaps a null list for an empty one, so callers can always add to the result without a null
     * check.
     */
    public List<Moment> getData() {
        if (mValues == null)
            mValues = new ArrayList<>();
        return mValues;
    }

    /**
     * Replaces the list without calling notify, so the RecyclerView only redraws after a later
     * notify call, for example from changeMoreStatus. Passing null leaves getItemCount unable to
     * read a size.
     */
    public void setData(List<Moment> datas) {
        this.mValues = datas;
    }

    /**
     * Appends to the current list without notifying, so the caller must trigger a refresh. It
     * needs a non-null mValues.
     */
    public void addDatas(List<Moment> datas) {
        this.mValues.addAll(datas);
    }

    /**
     * Clears the list in place, which also empties a list the caller passed in, and then rebinds
     * so only the footer remains.
     */
    public void clear() {
        mValues.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ItemViewHolder) {
            // With an empty list the only row is the footer, so this guard skips card binding
            // whenever no data is present.
            if (mValues != null && mValues.size() > 0) {
                final ItemViewHolder vh = (ItemViewHolder) holder;
                final Moment moment = mValues.get(position);
                // Visibility is set in both branches because holders are recycled. Without the
                // else branch, a card reused from a moment with no text would keep the old text
                // hidden or stale.
                if (StringUtils.isEmpty(moment.getMsg())) {
                    vh.contentView.setVisibility(View.GONE);
                } else {
                    vh.contentView.setVisibility(View.VISIBLE);
                    vh.contentView.setText(moment.getMsg());
                }
                // Loads the moment's small image into the card. When the bitmap arrives, the view
                // is resized to the full screen width and a height capped at 300dp.
                kjb.display(vh.imageView, moment.getImgSmall(), R.drawable.load_img_error, 0, 0, new BitmapCallBack() {
                    @Override
                    public void onPreLoad() {
                        super.onPreLoad();
                    }

                    @Override
                    public void onSuccess(Bitmap bitmap) {
                        super.onSuccess(bitmap);

                        if (bitmap != null) {
                            // 手机实际宽
                            int screenWidth = TDevice.getRealScreenSize((Activity) mContext)[0];
                            // 图片最大高度
                            int maxHeight = TDevice.dp2px(mContext, 300);

                            BitmapDrawable bd = new BitmapDrawable(mContext.getResources(), bitmap);
                            // 重新计算图片的高度
                            int height = (int) ((float) screenWidth / bd.getMinimumWidth() * bd.getMinimumHeight());
                            if (height > maxHeight) { // 做一个图片高度限制
                                height = maxHeight;
                            }
                            android.view.ViewGroup.LayoutParams lp = vh.imageView.getLayoutParams();
                            lp.width = screenWidth;
                            lp.height = height;
                            vh.imageView.setLayoutParams(lp);

                            vh.imageView.setMaxWidth(screenWidth);
                            vh.imageView.setMaxHeight(maxHeight);
                            // CENTER_CROP fills the clamped box and crops the overflow, instead of
                            // letting a tall image shrink inside it.
                            vh.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            vh.imageView.setImageBitmap(bitmap);
                        }

                    }

                });
                vh.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (moment != null) {
                            UIHelper.showMomentFovariteDetail(mContext, moment, moment.getId());
                        }
                    }
                });
                // Long press goes to the same confirm-and-delete path as the delete button. It
                // returns true to consume the press only when a moment is bound.
                vh.imageView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (moment != null) {
                            optionDel(mContext, moment, position);
                            return true;
                        }
                        return false;
                    }
                });
                // The delete button appears only when the moment's author id matches the logged-in
                // user's id. The else branch hides it again on recycled holders.
                if (moment.getAuthorid() == AppContext.getInstance().getLoginUser().getId()) {
                    vh.del.setVisibility(View.VISIBLE);
                    vh.del.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            optionDel(mContext, moment, position);
                        }
                    });
                } else {
                    vh.del.setVisibility(View.GONE);
                }
                vh.face.setUserInfo(moment.getAuthorid(), moment.getAuthor());
                vh.face.setAvatarUrl(moment.getPortrait());
                vh.author.setText(moment.getAuthor());
                vh.time.setText(StringUtils.friendly_time(moment.getPubDate()));


                int viewCount = moment.getViewCount();
                // Counts above 99 are shown as "99+": 150 shows "99+", 99 shows "99". The same
                // rule applies to comments and likes below.
                if (viewCount > 99)
                    vh.viewcount.setText("99+");
                else
                    vh.viewcount.setText("" + moment.getViewCount());

                if (moment.getCommentsCount() > 99)
                    vh.commentcount.setText("99+");
                else
                    vh.commentcount.setText("" + moment.getCommentsCount());
                if (moment.getLikeCount() > 99)
                    vh.likeCount.setText("99+");
                else
                    vh.likeCount.setText("" + moment.getLikeCount());

                // Liking needs a login. Without one, the user gets a toast and is sent to the
                // login screen, and the moment stays unchanged.
                View.OnClickListener likeClick = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (AppContext.getInstance().isLogin()) {
                            updateLikeState(vh, moment);
                        } else {
                            ToastUtil.showToastShort(mContext, "先登录再赞~");
                            UIHelper.showLoginActivity(mContext);
                        }
                    }
                };
                // The like control is shown only when the moment has a like-user list.
                // updateLikeState adds to and removes from that list, so it must not be null when
                // tapped.
                if (moment.getLikeUser() == null) {
                    vh.tvLikeState.setVisibility(View.GONE);
                } else {
                    vh.tvLikeState.setVisibility(View.VISIBLE);
                }
                vh.tvLikeState.setOnClickListener(likeClick);
                moment.setLikeUsers(mContext, vh.likeUsers, true);
                TypefaceUtils.setTypeface(vh.tvLikeState);
                // An isLike value of exactly 1 means liked and gets the primary color; any other
                // value is drawn gray. updateLikeState uses the same test.
                if (moment.getIsLike() == 1) {
                    vh.tvLikeState.setTextColor(AppContext.getInstance().getResources().getColor(R.color.day_colorPrimary));
                } else {
                    vh.tvLikeState.setTextColor(AppContext.getInstance().getResources().getColor(R.color.gray));
                }

                View.OnClickListener favoriteClick = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (AppContext.getInstance().isLogin()) {
                            updateFavoriteState(vh, moment);
                        } else {
                            ToastUtil.showToastShort(mContext, "先登录再收藏~");
                            UIHelper.showLoginActivity(mContext);
                        }
                    }
                };
                vh.tvFavoriteState.setOnClickListener(favoriteClick);
                TypefaceUtils.setTypeface(vh.tvFavoriteState);
                // The favorite color follows the same rule: isFavorite == 1 uses the primary
                // color, and anything else is gray.
                if (moment.getIsFavorite() == 1) {
                    vh.tvFavoriteState.setTextColor(AppContext.getInstance().getResources().getColor(R.color.day_colorPrimary));
                } else {
                    vh.tvFavoriteState.setTextColor(AppContext.getInstance().getResources().getColor(R.color.gray));
                }


            }
        } else if (holder instanceof FootViewHolder) {
            FootViewHolder footViewHolder = (FootViewHolder) holder;
            // Footer text and spinner follow load_more_status. Only LOADING_MORE shows the
            // progress bar.
            switch (load_more_status) {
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
                default:
                    break;
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // 最后一个item设置为footerView
        return position + 1 == getItemCount() ? TYPE_FOOTER : TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // The +1 is the footer row, which is always present, even when the list is empty.
        return mValues.size() + 1;
    }

    private OnItemClickLitener mOnItemClickLitener;

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Only the two types from getItemViewType reach here; any other value would return a null
        // holder.
        if (viewType == TYPE_ITEM) {
            View view = mInflater.inflate(R.layout.moment_recycler_view_card_item, parent, false);
            holder = new ItemViewHolder(view);
        } else if (viewType == TYPE_FOOTER) {
            View foot_view = mInflater.inflate(R.layout.recycler_load_more_layout, parent, false);
            holder = new FootViewHolder(foot_view);
        }
        return holder;
    }

    public class StaggerViewHolder extends RecyclerView.ViewHolder {

        public View mView;
        public View iconView;
        public TextView mContentView;

        public StaggerViewHolder(View view) {
            super(view);
            mView = view;
            iconView = view.findViewById(R.id.icon);
            mContentView = (TextView) view.findViewById(R.id.content);
        }
    }

    public static class FootViewHolder extends RecyclerView.ViewHolder {

        private ProgressBar recycler_foot_pb;
        private TextView foot_view_item_tv;

        public FootViewHolder(View itemView) {
            super(itemView);
            recycler_foot_pb = (ProgressBar) itemView.findViewById(R.id.recycler_foot_pb);
            foot_view_item_tv = (TextView) itemView.findViewById(R.id.foot_view_item_tv);
        }
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_moment_location;
        public AvatarView face;
        public TextView author;
        public TextView time;
        public TextView del;

        public ImageView imageView;
        public TextView contentView;
        public LinearLayout moment_item_ll;

        public TextView likeUsers;
        public TextView tvLikeState;
        public TextView tvFavoriteState;
        public TextView likeCount;
        public TextView viewcount;
        public TextView favoriteCount;
        public TextView commentcount;

        public ItemViewHolder(View itemView) {
            super(itemView);

            author = (TextView) itemView.findViewById(R.id.tv_moment_user_name);

            face = (AvatarView) itemView.findViewById(R.id.moment_iv_avatar);

            imageView = (ImageView) itemView.findViewById(R.id.moment_item_imageview);
            contentView = (TextView) itemView.findViewById(R.id.moment_item_title);
            moment_item_ll = (LinearLayout) itemView.findViewById(R.id.moment_item_ll);
            del = (TextView) itemView.findViewById(R.id.tv_moment_del);

            time = (TextView) itemView.findViewById(R.id.tv_moment_time);

            tvLikeState = (TextView) itemView.findViewById(R.id.tv_like_state);
            tvFavoriteState = (TextView) itemView.findViewById(R.id.tv_favorite_state);

            likeCount = (TextView) itemView.findViewById(R.id.tv_like_count);
            viewcount = (TextView) itemView.findViewById(R.id.tv_view_count);
            favoriteCount = (TextView) itemView.findViewById(R.id.tv_favorite_count);
            commentcount = (TextView) itemView.findViewById(R.id.tv_comment_count);
            likeUsers = (TextView) itemView.findViewById(R.id.tv_like_users);
        }

    }

    /**
     * Toggles the like locally first, then sends the matching request. Liking inserts the
     * logged-in user at index 0 and unliking removes index 0, so the two branches pair up.
     * Example: count 5 and not liked; a tap makes it 6 with the user in front, and a second tap
     * returns it to 5 and removes that front entry.
     */
    private void updateLikeState(ItemViewHolder vh, Moment m) {
        if (m.getIsLike() == 1) {
            m.setIsLike(0);
            m.setLikeCount(m.getLikeCount() - 1);
            // The isEmpty check keeps remove(0) from throwing when the list has no entries left.
            if (!m.getLikeUser().isEmpty()) {
                m.getLikeUser().remove(0);
            }

            ObteTroApi.pubUnLikeMoment(m.getID(), m.getAuthorid(), handler);
            vh.tvLikeState.setTextColor(AppContext.getInstance().getResources().getColor(R.color.gray));

        } else {
            m.setIsLike(1);
            vh.tvLikeState.setAnimation(KJAnimations.getScaleAnimation(1.5f, 300));
            m.getLikeUser().add(0, AppContext.getInstance().getLoginUser());
            ObteTroApi.pubLikeMoment(m.getID(), m.getAuthorid(), handler);
            vh.tvLikeState.setTextColor(AppContext.getInstance().getResources().getColor(R.color.day_colorPrimary));
            m.setIsLike(1);
            m.setLikeCount(m.getLikeCount() + 1);
        }
        // Redraws the like-user text from the updated list. The count TextView is not touched
        // here, so it shows the new count only after the row is bound again.
        m.setLikeUsers(mContext, vh.likeUsers, true);
    }

    /**
     * Toggles the favorite flag and color right away and sends either a delete or an add request
     * for the logged-in user. The favorite count text is left unchanged.
     */
    private void updateFavoriteState(ItemViewHolder vh, Moment m) {
        if (m.getIsFavorite() == 1) {
            m.setIsFavorite(0);
            ObteTroApi.delMomentFavorite(AppContext.getInstance().getLoginUser().getId(), m.getID(), handler);
            vh.tvFavoriteState.setTextColor(AppContext.getInstance().getResources().getColor(R.color.gray));
        } else {
            vh.tvFavoriteState.setAnimation(KJAnimations.getScaleAnimation(1.5f, 300));
            ObteTroApi.addMomentFavorite(AppContext.getInstance().getLoginUser().getId(), m.getID(), handler);
            vh.tvFavoriteState.setTextColor(AppContext.getInstance().getResources().getColor(R.color.day_colorPrimary));
            m.setIsFavorite(1);
        }

    }

    /**
     * Asks for confirmation before removing the favorite on the server. On success the row is
     * removed from mValues.
     */
    private void optionDel(Context context, final Moment moment, final int position) {
        DialogHelp
                .getConfirmDialog(context, "确定删除收藏吗?",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Uses the logged-in user's id together with the moment id. On
                                // failure nothing changes, and the row stays in the list.
                                ObteTroApi.delMomentFavorite(AppContext.getInstance().getLoginUser().getId(), moment.getId(), new AsyncHttpResponseHandler() {
                                    @Override
                                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                                        // Removes by object rather than by the position captured
                                        // at bind time, so a shifted position after earlier
                                        // removals does not delete the wrong row. The full notify
                                        // also rebinds the footer.
                                        mValues.remove(moment);
                                        notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

                                    }
                                });
                            }
                        }).show();
    }

    /**
     * Shows the small image with a placeholder while it loads. Tapping opens the preview at index
     * 0 with the large image URL. The image view is hidden when no small URL is given.
     */
    private void showTweetImage(final ItemViewHolder vh, final String imgSmall,
                                final String imgBig, final Context context) {
        if (imgSmall != null && !TextUtils.isEmpty(imgSmall)) {
            kjb.display(vh.imageView, imgSmall, new BitmapCallBack() {

                @Override
                public void onPreLoad() {
                    super.onPreLoad();
                    vh.imageView
                            .setImageResource(R.drawable.moments_empty_photo);
                }

                @Override
                public void onSuccess(Bitmap bitmap) {
                    super.onSuccess(bitmap);
                    if (bitmap != null) {
                        Bitmap image = BitmapHelper.scaleWithXY(bitmap, 300
                                / bitmap.getHeight());
                        vh.imageView.setImageBitmap(image);
                    }
                }
            });
            vh.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImagePreviewActivity.showImagePrivew(context, 0,
                            new String[]{imgBig});
                }
            });
            vh.imageView.setVisibility(View.VISIBLE);
        } else {
            vh.imageView.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the footer state to one of the three constants and rebinds every row so the footer
     * shows the new text.
     */
    public void changeMoreStatus(int status) {
        load_more_status = status;
        notifyDataSetChanged();
    }
}
