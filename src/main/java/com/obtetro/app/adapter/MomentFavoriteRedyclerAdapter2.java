/*
 * Backs a RecyclerView list of favorited moments with one header row, one row per moment and one
 * footer row that shows the load-more state. The activity feeds data in through setData or
 * addDatas and moves the footer between states with changeMoreStatus, and each call to
 * onBindViewHolder reads that shared status. Bound item rows fill in text, counts and an image
 * sized to screen width. Their click handlers open the detail screen, confirm and delete the
 * favorite, or switch the like and favorite state. Like and favorite changes update the Moment
 * object at once and then call ObteTroApi with a handler whose callbacks are empty.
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

/**
 * The adapter position is the list index plus one, because position 0 is always the header and the
 * last position is always the footer.
 */
public class MomentFavoriteRedyclerAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Footer states passed to changeMoreStatus. onBindViewHolder turns each one into a spinner
     * visibility and a footer text.
     */
    public static final int LOADING_MORE=1;
    public static final int NO_MORE_DATA=2;
    public static final int PULLUP_LOAD_MORE=0;

    /**
     * Callback type for item clicks. The adapter stores a listener in mOnItemClickLitener, but
     * onBindViewHolder does not call it.
     */
    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }

    /**
     * Backing list for the moment rows. setData and addDatas change it without notifying the
     * RecyclerView, so the caller has to trigger a refresh.
     */
    private List<Moment> mValues = new ArrayList<Moment>();
    /**
     * The view types match the values getItemViewType returns: header at position 0, footer at the
     * last position, items in between.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 2;
    private LayoutInflater mInflater;
    private Context mContext;
    private boolean mIsStagger;
    private OnItemClickLitener mOnItemClickLitener;
    /**
     * One image loader shared by all rows. Both onBindViewHolder and showTweetImage display images
     * through it.
     */
    private final KJBitmap kjb = new KJBitmap();
    /**
     * Starts as PULLUP_LOAD_MORE. It changes only through changeMoreStatus.
     */
    private int load_more_status=PULLUP_LOAD_MORE;

    /**
     * Shared by the like and favorite requests. Its callbacks are empty, so the local state set
     * before each request stays whatever the server replies.
     */
    private final AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int i, Header[] headers, byte[] bytes) {

        }

        @Override
        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

        }
    };

    public MomentFavoriteRedyclerAdapter2(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * The list passed in becomes the backing list as is. With a null context no inflater is
     * created.
     */
    public MomentFavoriteRedyclerAdapter2(Context context, List<Moment> items) {
        mValues = items;
        mContext = context;
        if (context != null) {
            mInflater = LayoutInflater.from(context);
        }
    }

    public void switchMode(boolean isStagger) {
        this.mIsStagger = isStagger;
    }

    /**
     * Replaces a null backing list with a new empty one before returning it, so callers always get
     * a list they can use.
     */
    public List<Moment> getData() {
        if (mValues == null)
            mValues = new ArrayList<>();
        return mValues;
    }
    public void setData(List<Moment> datas) {
        mValues = datas;
    }
    /**
     * Appends to the current list without a notify call. The new rows appear only after the caller
     * refreshes the adapter.
     */
    public void addDatas(List<Moment> datas) {mValues.addAll(datas);}
    /**
     * Empties the list and refreshes at once. Afterwards getItemCount is 2, just the header and
     * the footer.
     */
    public void clear() {
        mValues.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Filters out the header and footer rows by position and view type. Only the footer is
        // given text; the header keeps its inflated layout unchanged.
        if (position==0 || position == mValues.size()+1 || holder.getItemViewType() != TYPE_ITEM) {
            if (holder instanceof FootViewHolder) {
                final FootViewHolder footViewHolder= (FootViewHolder) holder;
                // Maps load_more_status to the footer look. Only LOADING_MORE shows the progress
                // bar, and a value outside the three constants leaves the footer as it was.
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
            return;
        }
        // With an empty list there are only a header and a footer, so this guard keeps the item
        // binding from running.
        if (mValues != null && mValues.size() > 0) {
            final ItemViewHolder vh = (ItemViewHolder) holder;
            // position 0 is the header, so items are shifted by one
            final Moment moment = mValues.get(position - 1);

            if (StringUtils.isEmpty(moment.getMsg())) {
                vh.contentView.setVisibility(View.GONE);
            } else {
                vh.contentView.setVisibility(View.VISIBLE);
                vh.contentView.setText(moment.getMsg());
            }

            // onPreLoad puts a placeholder into the recycled ImageView first, so an old row's
            // picture does not show while the new one loads.
            kjb.display(vh.imageView, moment.getImgSmall(), new BitmapCallBack(){
                @Override
                public void onPreLoad() {
                    super.onPreLoad();
                    vh.imageView.setImageResource(R.drawable.moments_empty_photo);
                }

                @Override
                public void onSuccess(Bitmap bitmap) {
                    super.onSuccess(bitmap);
                    if (bitmap != null) {
                        // Casts the context to Activity to get the real screen size. Image loading
                        // here therefore needs the adapter to be built with an Activity context.
                        int screenWidth = TDevice.getRealScreenSize((Activity)mContext)[0];
                        int scaleHeight = TDevice.dp2px(mContext, 300);
                        BitmapDrawable bd = new BitmapDrawable(mContext.getResources(), bitmap);
                        int img_width = bd.getMinimumWidth();
                        int img_height = bd.getMinimumHeight();
                        // Scales the height by the ratio of screen width to image width. For
                        // example, a 540×720 bitmap on a 1080-wide screen gives 1080 / 540 × 720 =
                        // 1440, and a 1080×540 bitmap gives 540.
                        int height = (int) ((float)screenWidth / img_width * img_height);

                        // Caps the height at 300dp converted to pixels. If dp2px gives 900, the
                        // 1440 from the example becomes 900 and CENTER_CROP trims the overflow.
                        if (height > scaleHeight) {
                            height = scaleHeight;
                        }
                        ViewGroup.LayoutParams lp = vh.imageView.getLayoutParams();
                        lp.width = screenWidth;
                        lp.height = height;
                        vh.imageView.setLayoutParams(lp);
                        vh.imageView.setMaxWidth(screenWidth);
                        vh.imageView.setMaxHeight(scaleHeight);
                        vh.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        vh.imageView.setImageBitmap(bitmap);
                    }
                }
            });
            // Tapping the image opens the moment's favorite detail. A long press on the same image
            // goes to the same delete confirmation as the delete button.
            vh.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (moment != null) {
                        UIHelper.showMomentFovariteDetail(mContext, moment, moment.getId());
                    }
                }
            });

            vh.imageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (moment != null) {
                        // The row is removed from the list after the server confirms the delete.
                        optionDel(mContext, moment, position);
                        return true;
                    }
                    return false;
                }
            });

            // The delete control is shown only when the moment's author id equals the logged-in
            // user's id. For any other author it is hidden, and its old listener is left unused.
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

            // Counts above 99 are shown as "99+". For example, 150 shows as "99+", and 99 or 0
            // show as the number.
            if (moment.getViewCount() > 99) {
                vh.viewcount.setText("99+");
            }
            else {
                vh.viewcount.setText("" + moment.getViewCount());
            }

            if (moment.getCommentsCount() > 99) {
                vh.commentcount.setText("99+");
            }
            else {
                vh.commentcount.setText("" + moment.getCommentsCount());
            }

            if (moment.getLikeCount() > 99) {
                vh.likeCount.setText("99+");
            }
            else {
                vh.likeCount.setText("" + moment.getLikeCount());
            }

            // Logged-out users get a toast and the login screen instead of a like change. The same
            // check guards the favorite click below.
            View.OnClickListener likeClick = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (AppContext.getInstance().isLogin()) {
                        updateLikeState(vh, moment);
                    }
                    else {
                        ToastUtil.showToastShort(mContext, "先登录再赞~");
                        UIHelper.showLoginActivity(mContext);
                    }
                }
            };
            // The like control is hidden only when there is no like-user list.
            if (moment.getLikeUser() == null) {
                vh.tvLikeState.setVisibility(View.GONE);
            } else {
                vh.tvLikeState.setVisibility(View.VISIBLE);
            }
            vh.tvLikeState.setOnClickListener(likeClick);
            moment.setLikeUsers(mContext, vh.likeUsers, true);

            TypefaceUtils.setTypeface(vh.tvLikeState);

            // The like control's color comes from getIsLike: only 1 gives the primary color, and
            // any other value gives gray. updateLikeState keeps this color in step after a click.
            if(moment.getIsLike() == 1){
                vh.tvLikeState.setTextColor(AppContext.getInstance().getResources().getColor(R.color.day_colorPrimary));
            }else {
                vh.tvLikeState.setTextColor(AppContext.getInstance().getResources().getColor(R.color.gray));
            }

            // Favorite works like like: the login check runs first, then updateFavoriteState
            // switches the local flag and sends the request.
            View.OnClickListener favoriteClick = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (AppContext.getInstance().isLogin()) {
                        updateFavoriteState(vh, moment);
                    }
                    else {
                        ToastUtil.showToastShort(mContext, "先登录再收藏~");
                        UIHelper.showLoginActivity(mContext);
                    }
                }
            };
            vh.tvFavoriteState.setOnClickListener(favoriteClick);

            TypefaceUtils.setTypeface(vh.tvFavoriteState);

            // Only an isFavorite of 1 gives the primary color. Every other value shows gray.
            if(moment.getIsFavorite() == 1){
                vh.tvFavoriteState.setTextColor(AppContext.getInstance().getResources().getColor(R.color.day_colorPrimary));
            }else {
                vh.tvFavoriteState.setTextColor(AppContext.getInstance().getResources().getColor(R.color.gray));
            }

        }

    }

    @Override
    public int getItemViewType(int position) {
        // The footer check runs first, so with an empty list position 1 is the footer and position
        // 0 the header. With 3 moments the count is 5: position 0 is the header, 1 to 3 are items,
        // and 4 is the footer.
        return position + 1 == getItemCount() ? TYPE_FOOTER : position == 0? TYPE_HEADER:TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // Two extra slots, one for the header and one for the footer, so the count is 2 even for
        // an empty list.
        return mValues.size() + 2;
    }


    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }
    /**
     * The header reuses the footer's load-more layout. A view type other than these three leaves
     * holder null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == TYPE_ITEM) {
            View view = mInflater.inflate(R.layout.moment_recycler_view_card_item, parent, false);
            holder = new ItemViewHolder(view);
        } else if (viewType == TYPE_FOOTER) {
            View foot_view= mInflater.inflate(R.layout.recycler_load_more_layout, parent, false);
            holder =new FootViewHolder(foot_view);
        }else if(viewType==TYPE_HEADER) {
            View header_view= mInflater.inflate(R.layout.recycler_load_more_layout, parent, false);
            holder=new HeaderViewHolder(header_view);
        }

        return holder;
    }


    /**
     * Holds the same two views as FootViewHolder. onBindViewHolder does not set them for the
     * header.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        private ProgressBar recycler_foot_pb;
        private TextView foot_view_item_tv;
        public HeaderViewHolder(View view){
            super(view);
            recycler_foot_pb= (ProgressBar) view.findViewById(R.id.recycler_foot_pb);
            foot_view_item_tv= (TextView) view.findViewById(R.id.foot_view_item_tv);
        }
    }

    public static class FootViewHolder extends RecyclerView.ViewHolder {
        private ProgressBar recycler_foot_pb;
        private TextView foot_view_item_tv;
        public FootViewHolder(View view){
            super(view);
            recycler_foot_pb= (ProgressBar) view.findViewById(R.id.recycler_foot_pb);
            foot_view_item_tv= (TextView) view.findViewById(R.id.foot_view_item_tv);
        }
    }

    /**
     * Caches every view of the card layout looked up by id, so binding does no findViewById calls.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout moment_item_ll;
        public TextView author;
        public AvatarView face;
        public ImageView imageView;
        public TextView contentView;
        public TextView del;
        public TextView time;
        public TextView tvLikeState;
        public TextView tvFavoriteState;
        public TextView likeCount;
        public TextView viewcount;
        public TextView favoriteCount;
        public TextView commentcount;
        public TextView likeUsers;

        public ItemViewHolder(View itemView) {
            super(itemView);
            author = (TextView) itemView.findViewById(R.id.tv_moment_user_name);
            face = (AvatarView) itemView.findViewById(R.id.moment_iv_avatar);
            imageView = (ImageView) itemView.findViewById(R.id.moment_item_imageview);
            contentView = (TextView) itemView.findViewById(R.id.moment_item_title);
            moment_item_ll= (LinearLayout) itemView.findViewById(R.id.moment_item_ll);
            del = (TextView)itemView.findViewById(R.id.tv_moment_del);
            time = (TextView)itemView.findViewById(R.id.tv_moment_time);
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
     * Holds an icon and a content view. onCreateViewHolder never creates this holder type.
     */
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


    /**
     * 赞
     *
     */
    private void updateLikeState(final ItemViewHolder vh, final Moment moment) {
        // Unliking takes one from the count and removes the first like user. This mirrors the
        // other branch, which inserts the logged-in user at index 0.
        if(moment.getIsLike() == 1){
            moment.setIsLike(0);
            moment.setLikeCount(moment.getLikeCount() -1);
            // The isEmpty check keeps remove(0) from throwing when the like-user list is already
            // empty.
            if(!moment.getLikeUser().isEmpty())
                moment.getLikeUser().remove(0);

            ObteTroApi.pubUnLikeMoment(moment.getID(), moment.getAuthorid(), handler);
            vh.tvLikeState.setTextColor(AppContext.getInstance().getResources().getColor(R.color.gray));
        }else{
            // Liking sets the flag, plays a 1.5× scale animation over 300 ms, puts the logged-in
            // user first in the like list and adds one to the count. All of this happens before
            // the request result is known.
            moment.setIsLike(1);
            vh.tvLikeState.setAnimation(KJAnimations.getScaleAnimation(1.5f, 300L));
            moment.getLikeUser().add(0, AppContext.getInstance().getLoginUser());

            ObteTroApi.pubLikeMoment(moment.getID(), moment.getAuthorid(), handler);
            vh.tvLikeState.setTextColor(AppContext.getInstance().getResources().getColor(R.color.day_colorPrimary));
            moment.setIsLike(1);
            moment.setLikeCount(moment.getLikeCount() + 1);
        }

        // Redraws the like-user text from the updated list in both branches.
        moment.setLikeUsers(mContext, vh.likeUsers, true);
    }

    /**
     * 收藏
     *
     */

    private void updateFavoriteState(final ItemViewHolder vh, final Moment moment) {

        // Switches the favorite flag and color locally, then sends the add or delete favorite
        // request with the logged-in user's id and the moment id. No favorite count is updated
        // here.
        if(moment.getIsFavorite() == 1){
            moment.setIsFavorite(0);
            ObteTroApi.delMomentFavorite(AppContext.getInstance().getLoginUser().getId(), moment.getID(), handler);

            vh.tvFavoriteState.setTextColor(AppContext.getInstance().getResources().getColor(R.color.gray));
        }else{
            vh.tvFavoriteState.setAnimation(KJAnimations.getScaleAnimation(1.5f, 300L));

            ObteTroApi.addMomentFavorite(AppContext.getInstance().getLoginUser().getId(), moment.getID(), handler);

            vh.tvFavoriteState.setTextColor(AppContext.getInstance().getResources().getColor(R.color.day_colorPrimary));
            moment.setIsFavorite(1);
        }

    }


    /**
     * 删除
     */
    private void optionDel(Context context, final Moment moment,
                           final int position) {
        // Nothing happens until the user confirms in the dialog. Only then is the delete request
        // sent.
        DialogHelp
                .getConfirmDialog(context, "确定删除收藏吗?",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ObteTroApi.delMomentFavorite(AppContext.getInstance().getLoginUser().getId(), moment.getId(), new AsyncHttpResponseHandler() {
                                    @Override
                                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                                        // Removes the row by object, not by the captured position,
                                        // so it still finds the right item if the list has
                                        // shifted. The whole list is then refreshed.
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
     * Hides the image view for a null or empty thumbnail URL. Otherwise it loads the thumbnail and
     * makes a tap preview the original URL.
     */
    private void showTweetImage(final ItemViewHolder vh, String thumbnailUrl,
                                final String originalUrl, final Context cxt) {

        if (thumbnailUrl == null || TextUtils.isEmpty(thumbnailUrl)) {
            vh.imageView.setVisibility(View.GONE);
            return;
        }

        kjb.display(vh.imageView, thumbnailUrl, new BitmapCallBack(){
            @Override
            public void onPreLoad() {
                super.onPreLoad();
                vh.imageView.setImageResource(R.drawable.moments_empty_photo);
            }

            @Override
            public void onSuccess(Bitmap bitmap) {
                super.onSuccess(bitmap);
                if (bitmap != null) {
                    Bitmap bitmap2 = BitmapHelper.scaleWithXY(bitmap, 300
                            / bitmap.getHeight());
                    vh.imageView.setImageBitmap(bitmap2);
                }
            }
        });
        // Index 0 picks the only URL in the one-element array passed to the preview.
        final int cur_position = 0;
        vh.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImagePreviewActivity.showImagePrivew(cxt, cur_position,
                        new String[]{originalUrl});
            }
        });
        // The view is made visible at the end, undoing a GONE set for an earlier row that used
        // this recycled holder.
        vh.imageView.setVisibility(View.VISIBLE);
    }

    /**
     * @param status 加载状态
     */
    public void changeMoreStatus(int status){
        // The footer row reads this status when it is bound, so the whole list is refreshed to
        // redraw it.
        load_more_status=status;
        notifyDataSetChanged();
    }

}
