/*
 * Shows questions as cards in a RecyclerView, with one extra footer row at the end that reflects
 * the load-more state. Callers supply rows through setData and addDatas, and set the footer state
 * through changeMoreStatus; each of these redraws the whole list. Tapping a card opens the
 * question's detail screen, and the display type chosen at construction decides which one.
 */
package com.obtetro.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obtetro.R;
import com.obtetro.app.bean.Tweet;
import com.obtetro.app.ui.AnsweringDetailActivity;
import com.obtetro.app.utils.StringUtils;
import com.obtetro.app.utils.UIHelper;
import com.obtetro.app.view.AvatarView;

import java.util.ArrayList;
import java.util.List;

/**
 * Questions, one card each, and the load-more footer as the last row. A tap opens the question
 * in AnsweringDetailActivity with the display type given to the adapter.
 */
public class QAListRedyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The three footer states accepted by changeMoreStatus.
     */
    public static final int PULLUP_LOAD_MORE = 0;
    public static final int LOADING_MORE = 1;
    public static final int NO_MORE_DATA = 2;
    /**
     * The view types: every position is a card except the last, which is the footer.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Starts empty. setData replaces the reference, so after that call addDatas and clear change
     * the caller's own list.
     */
    private List<Tweet> mValues = new ArrayList<Tweet>();
    private int load_more_status = PULLUP_LOAD_MORE;
    private int mDisplayType;

    public QAListRedyclerAdapter(Context context) {
        this(context, AnsweringDetailActivity.DISPLAY_QA);
    }

    public QAListRedyclerAdapter(Context context, int displayType) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.mDisplayType = displayType;
    }

    public List<Tweet> getData() {
        return mValues;
    }

    public void setData(List<Tweet> datas) {
        this.mValues = datas;
        notifyDataSetChanged();
    }

    public void addDatas(List<Tweet> datas) {
        this.mValues.addAll(datas);
        notifyDataSetChanged();
    }

    public void clear() {
        this.mValues.clear();
        notifyDataSetChanged();
    }

    public void changeMoreStatus(int status) {
        load_more_status = status;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is always the footer. With 3 questions the count is 4, and position 3
        // is the footer. With an empty list, position 0 is the footer.
        return position + 1 == getItemCount() ? TYPE_FOOTER : TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // One more than the data size, to make room for the footer.
        return mValues.size() + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            return new FootViewHolder(mInflater.inflate(R.layout.recycler_load_more_layout, parent, false));
        }
        return new ItemViewHolder(mInflater.inflate(R.layout.qa_recycler_view_card_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FootViewHolder) {
            FootViewHolder foot = (FootViewHolder) holder;
            // Any status other than LOADING_MORE and NO_MORE_DATA shows the pull-up prompt.
            switch (load_more_status) {
                case LOADING_MORE:
                    foot.recycler_foot_pb.setVisibility(View.VISIBLE);
                    foot.foot_view_item_tv.setText("正在加载更多数据...");
                    break;
                case NO_MORE_DATA:
                    foot.recycler_foot_pb.setVisibility(View.GONE);
                    foot.foot_view_item_tv.setText("加载完成");
                    break;
                default:
                    foot.recycler_foot_pb.setVisibility(View.GONE);
                    foot.foot_view_item_tv.setText("上拉加载更多...");
                    break;
            }
            return;
        }
        ItemViewHolder vh = (ItemViewHolder) holder;
        // Safe to index here: the footer returned above, so position is below mValues.size().
        final Tweet tweet = mValues.get(position);
        vh.face.setUserInfo(tweet.getAuthorid(), tweet.getAuthor());
        vh.face.setAvatarUrl(tweet.getPortrait());
        vh.author.setText(tweet.getAuthor());
        vh.time.setText(StringUtils.friendly_time(tweet.getPubDate()));
        vh.title.setText(tweet.getTitle());
        // An empty title or body is hidden, so the card leaves no blank line.
        vh.title.setVisibility(StringUtils.isEmpty(tweet.getTitle()) ? View.GONE : View.VISIBLE);
        vh.body.setText(tweet.getBody());
        vh.body.setVisibility(StringUtils.isEmpty(tweet.getBody()) ? View.GONE : View.VISIBLE);
        // The comment count is text; null shows as "0".
        vh.answerCount.setText(tweet.getCommentCount() == null ? "0" : tweet.getCommentCount());
        vh.viewCount.setText(String.valueOf(tweet.getViewCount()));
        vh.likeCount.setText(String.valueOf(tweet.getLikeCount()));
        // The listener is set again on every bind, so a recycled card opens the tweet now bound to
        // it.
        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDetail(tweet);
            }
        });
    }

    private void showDetail(Tweet tweet) {
        // Search and favorite types open their own detail screens; every other value opens the
        // plain question detail.
        switch (mDisplayType) {
            case AnsweringDetailActivity.DISPLAY_SEARCHQA:
                UIHelper.showQADetailFfomSearch(mContext, tweet.getId());
                break;
            case AnsweringDetailActivity.DISPLAY_QA_FAVORITE:
                UIHelper.showQAFavoriteDetail(mContext, tweet.getId());
                break;
            default:
                UIHelper.showQADetail(mContext, tweet.getId());
                break;
        }
    }

    /**
     * Looks up each view once when the holder is created, so binding only sets values.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder {
        AvatarView face;
        TextView author;
        TextView time;
        TextView title;
        TextView body;
        TextView answerCount;
        TextView viewCount;
        TextView likeCount;

        ItemViewHolder(View itemView) {
            super(itemView);
            face = (AvatarView) itemView.findViewById(R.id.qa_iv_avatar);
            author = (TextView) itemView.findViewById(R.id.tv_qa_user_name);
            time = (TextView) itemView.findViewById(R.id.tv_qa_time);
            title = (TextView) itemView.findViewById(R.id.tv_qa_title);
            body = (TextView) itemView.findViewById(R.id.tv_qa_body);
            answerCount = (TextView) itemView.findViewById(R.id.tv_qa_answer_count);
            viewCount = (TextView) itemView.findViewById(R.id.tv_qa_view_count);
            likeCount = (TextView) itemView.findViewById(R.id.tv_qa_like_count);
        }
    }

    static class FootViewHolder extends RecyclerView.ViewHolder {
        TextView foot_view_item_tv;
        ProgressBar recycler_foot_pb;

        FootViewHolder(View view) {
            super(view);
            recycler_foot_pb = (ProgressBar) view.findViewById(R.id.recycler_foot_pb);
            foot_view_item_tv = (TextView) view.findViewById(R.id.foot_view_item_tv);
        }
    }
}
