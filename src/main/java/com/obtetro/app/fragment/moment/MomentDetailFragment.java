/*
 * Shows one moment, loaded by the id in the host activity's intent. requestDetail fetches it,
 * fillUI binds the author, text, pictures and likers, and then the first page of comments is
 * fetched into a plain LinearLayout. Later comment pages are appended through requestComments, and
 * a newly sent comment is inserted at the top without a reload. Every public action and
 * onClickSendButton returns at once while mMoment is null, that is, until a detail with status 1
 * has arrived. Like and favourite change the local state only after isSuccess accepts the server's
 * reply.
 */
package com.obtetro.app.fragment.moment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtetro.R;
import com.obtetro.app.AppContext;
import com.obtetro.app.adapter.MomentRedyclerViewAdapter;
import com.obtetro.app.api.remote.ObteTroApi;
import com.obtetro.app.base.BaseFragment;
import com.obtetro.app.bean.Moment;
import com.obtetro.app.bean.MomentComment;
import com.obtetro.app.bean.MomentDetail;
import com.obtetro.app.emoji.OnSendClickListener;
import com.obtetro.app.ui.AnsweringDetailActivity;
import com.obtetro.app.ui.ImagePreviewActivity;
import com.obtetro.app.ui.dialog.ShareDialog2;
import com.obtetro.app.ui.empty.EmptyLayout;
import com.obtetro.app.utils.ParseJson;
import com.obtetro.app.utils.StringUtils;
import com.obtetro.app.utils.TDevice;
import com.obtetro.app.utils.UIHelper;
import com.obtetro.app.view.AvatarView;
import com.obtetro.app.widget.ReportPopupWindow;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.util.List;

/**
 * One moment in AnsweringDetailActivity (display type 6): the text, its pictures (a tap opens
 * ImagePreviewActivity), the likers and the comments; the bottom bar likes, favours, shares,
 * reports and sends a comment.
 */
public class MomentDetailFragment extends BaseFragment implements OnSendClickListener {

    /**
     * A comment page of this size or larger shows the load-more link.
     */
    private static final int COMMENT_PAGE_SIZE = 20;

    /**
     * Stays null until a detail response with status 1 arrives, and every action method checks it.
     */
    protected long mMomentId;
    protected Moment mMoment;
    /**
     * Last comment page loaded successfully; the more link requests the page after it.
     */
    private int mCommentPage = 1;
    /**
     * Count shown in the title and passed on to the activity. It goes up by one locally when a
     * comment is sent.
     */
    private int mCommentCount;
    /**
     * Last reason picked in the report window. It is reset to null each time the window opens.
     */
    private String mReportReason;
    private ReportPopupWindow mReportWindow;

    private EmptyLayout mErrorLayout;
    private AvatarView mFace;
    private TextView mAuthorTv;
    private TextView mTimeTv;
    private TextView mSchoolTv;
    private TextView mLocationTv;
    private TextView mContentTv;
    private RecyclerView mImagesView;
    private TextView mLikeUsersTv;
    private TextView mCommentTitleTv;
    private LinearLayout mCommentsLayout;
    private TextView mCommentMoreTv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_moment_detail, container, false);
        initView(view);
        return view;
    }

    @Override
    public void initView(View view) {
        // Stays 0 when the intent carries no id.
        mMomentId = getActivity().getIntent().getLongExtra(UIHelper.BUNDLE_KEY_ID, 0);
        mErrorLayout = (EmptyLayout) view.findViewById(R.id.error_layout);
        mFace = (AvatarView) view.findViewById(R.id.iv_moment_detail_avatar);
        mAuthorTv = (TextView) view.findViewById(R.id.tv_moment_detail_author);
        mTimeTv = (TextView) view.findViewById(R.id.tv_moment_detail_time);
        mSchoolTv = (TextView) view.findViewById(R.id.tv_moment_detail_school);
        mLocationTv = (TextView) view.findViewById(R.id.tv_moment_detail_location);
        mContentTv = (TextView) view.findViewById(R.id.tv_moment_detail_content);
        mImagesView = (RecyclerView) view.findViewById(R.id.rv_moment_detail_imgs);
        // Shows the pictures in a three-column grid. Nested scrolling is off so the grid does not
        // scroll on its own.
        mImagesView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        mImagesView.setNestedScrollingEnabled(false);
        mLikeUsersTv = (TextView) view.findViewById(R.id.tv_moment_detail_like_users);
        mCommentTitleTv = (TextView) view.findViewById(R.id.tv_moment_detail_comment_title);
        mCommentsLayout = (LinearLayout) view.findViewById(R.id.ll_moment_detail_comments);
        mCommentMoreTv = (TextView) view.findViewById(R.id.tv_moment_detail_comment_more);
        // The fragment itself is the listener; onClick below reacts only to this view's id.
        mCommentMoreTv.setOnClickListener(this);
        mErrorLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestDetail();
            }
        });
        requestDetail();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_moment_detail_comment_more) {
            requestComments(mCommentPage + 1);
        }
    }

    private void requestDetail() {
        mErrorLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
        ObteTroApi.getMomentDetail(mMomentId, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
                // The reply is dropped once the fragment is no longer added to its activity.
                if (!isAdded()) {
                    return;
                }
                MomentDetail detail = ParseJson.getMomentDetail(new ByteArrayInputStream(responseBytes));
                // Any status other than 1 shows the server's description as the no-data text and
                // leaves mMoment null, so the action methods stay inactive.
                if (detail.getStatus() != 1) {
                    mErrorLayout.setNoDataContent(detail.getStatusDesc());
                    mErrorLayout.setErrorType(EmptyLayout.NODATA);
                    return;
                }
                mErrorLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
                mMoment = detail.getMoment();
                fillUI();
                // Comments are fetched only after the moment itself has loaded, starting from page
                // 1.
                requestComments(1);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable error) {
                mErrorLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
            }
        });
    }

    private void fillUI() {
        mFace.setUserInfo(mMoment.getAuthorid(), mMoment.getAuthor());
        mFace.setAvatarUrl(mMoment.getPortrait());
        mAuthorTv.setText(mMoment.getAuthor());
        mTimeTv.setText(StringUtils.friendly_time(mMoment.getPubDate()));
        mSchoolTv.setText(mMoment.getBelongingSchool());
        mLocationTv.setText(mMoment.getLocationName());
        mLocationTv.setVisibility(StringUtils.isEmpty(mMoment.getLocationName()) ? View.GONE : View.VISIBLE);
        mContentTv.setText(mMoment.getBody());
        final String[] images = mMoment.getImgArray();
        String[] thumbnails = mMoment.getMiniImgArray();
        // Without thumbnails the grid shows the full images instead. A tap always passes the full
        // image array and the tapped position to the preview.
        if (thumbnails == null || thumbnails.length == 0) {
            thumbnails = images;
        }
        // Visibility depends on the full images only; thumbnails alone do not show the grid.
        if (images != null && images.length > 0) {
            MomentRedyclerViewAdapter adapter = new MomentRedyclerViewAdapter(getActivity(), thumbnails);
            adapter.setOnItemClickLitener(new MomentRedyclerViewAdapter.OnItemClickLitener() {
                @Override
                public void onItemClick(View view, int position) {
                    ImagePreviewActivity.showImagePrivew(getActivity(), position, images);
                }
            });
            mImagesView.setAdapter(adapter);
            mImagesView.setVisibility(View.VISIBLE);
        } else {
            mImagesView.setVisibility(View.GONE);
        }
        mMoment.setLikeUsers(getActivity(), mLikeUsersTv, false);
        setCommentCount(mMoment.getCommentsCount());
    }

    private void setCommentCount(int count) {
        mCommentCount = count;
        // The count goes to both the local title and the host activity. The host must be an
        // AnsweringDetailActivity, or the cast below throws ClassCastException.
        mCommentTitleTv.setText(getString(R.string.moment_comment_title, count));
        ((AnsweringDetailActivity) getActivity()).setCommentCount(count);
    }

    private void requestComments(final int page) {
        ObteTroApi.getMomentCommentList(mMomentId, page, COMMENT_PAGE_SIZE, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
                // Comment rows are inflated straight into the layout rather than through a list
                // adapter, so each page adds views.
                List<MomentComment> list = ParseJson.getMomentCommentList(new ByteArrayInputStream(responseBytes))
                        .getMomentCommentlist();
                mCommentPage = page;
                if (page == 1) {
                    // Page 1 removes all earlier rows, including any just-sent comment inserted at
                    // the top.
                    mCommentsLayout.removeAllViews();
                }
                for (MomentComment comment : list) {
                    mCommentsLayout.addView(createCommentView(comment));
                }
                // For example, 20 comments show the link and 12 hide it. A last page of exactly 20
                // shows the link once more, and the next request returns fewer.
                mCommentMoreTv.setVisibility(list.size() >= COMMENT_PAGE_SIZE ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable error) {
                // mCommentPage is left as it was, so tapping the link retries the same page.
                AppContext.showToast("评论加载失败");
            }
        });
    }

    private View createCommentView(MomentComment comment) {
        View view = LayoutInflater.from(mCommentsLayout.getContext())
                .inflate(R.layout.list_cell_comment, mCommentsLayout, false);
        AvatarView face = (AvatarView) view.findViewById(R.id.iv_comment_avatar);
        face.setUserInfo(comment.getAuthorId(), comment.getAuthor());
        face.setAvatarUrl(comment.getPortrait());
        ((TextView) view.findViewById(R.id.tv_comment_name)).setText(comment.getAuthor());
        ((TextView) view.findViewById(R.id.tv_comment_time)).setText(StringUtils.friendly_time(comment.getPubDate()));
        ((TextView) view.findViewById(R.id.tv_comment_content)).setText(comment.getContent());
        // Comments here have no reply action, so its view is hidden.
        view.findViewById(R.id.tv_comment_reply).setVisibility(View.GONE);
        return view;
    }

    /**
     * A logged-out user is sent to the login screen; returns whether a user is logged in.
     */
    private boolean checkLogin() {
        if (!AppContext.getInstance().isLogin()) {
            UIHelper.showLoginActivity(getActivity());
            return false;
        }
        return true;
    }

    /**
     * Reads the JSON "status" field, where 1 counts as success. Any other value shows status_desc
     * (or a default text) as a toast, and bytes that fail to parse show a generic toast. Callers
     * act only on true.
     */
    private static boolean isSuccess(byte[] responseBytes) {
        try {
            JSONObject json = new JSONObject(new String(responseBytes));
            if (json.optInt("status") == 1) {
                return true;
            }
            AppContext.showToast(json.optString("status_desc", "操作失败"));
        } catch (Exception e) {
            AppContext.showToast("操作失败");
        }
        return false;
    }

    @Override
    public void onClickSendButton(Editable str) {
        if (mMoment == null || !checkLogin()) {
            return;
        }
        // Trimmed first, so whitespace-only input counts as empty.
        final String content = str.toString().trim();
        if (StringUtils.isEmpty(content)) {
            AppContext.showToast("请输入评论内容");
            return;
        }
        ObteTroApi.pubMomentComment(mMomentId, content, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
                // Parsing runs before the attached check. A null result means the reply held no
                // comment.
                MomentComment comment = ParseJson.getMomentComment(responseBytes);
                if (!isAdded()) {
                    return;
                }
                if (comment == null) {
                    AppContext.showToast("评论失败");
                    return;
                }
                AppContext.showToast("评论成功");
                // Index 0 puts the new comment above the loaded ones. The count is raised locally
                // instead of being fetched again.
                mCommentsLayout.addView(createCommentView(comment), 0);
                setCommentCount(mCommentCount + 1);
                AnsweringDetailActivity activity = (AnsweringDetailActivity) getActivity();
                // Clears and hides the activity's emoji input only after a successful send, so the
                // typed text survives a failure.
                activity.emojiFragment.getEditText().setText("");
                activity.emojiFragment.hideAllKeyBoard();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable error) {
                AppContext.showToast("评论失败");
            }
        });
    }

    @Override
    public void onClickFlagButton() {
    }

    public void likeOption() {
        if (mMoment == null || !checkLogin()) {
            return;
        }
        // Toggles from the current state: any value other than 1 means not yet liked, so this
        // request likes.
        final boolean like = mMoment.getIsLike() != 1;
        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
                if (!isSuccess(responseBytes)) {
                    return;
                }
                mMoment.setIsLike(like ? 1 : 0);
                mMoment.setLikeCount(mMoment.getLikeCount() + (like ? 1 : -1));
                if (like) {
                    // Liking puts the logged-in user at the front of the liker list. Unliking
                    // removes the first entry with the same user id and stops there.
                    mMoment.getLikeUser().add(0, AppContext.getInstance().getLoginUser());
                } else {
                    for (int i = 0; i < mMoment.getLikeUser().size(); i++) {
                        if (mMoment.getLikeUser().get(i).getId() == AppContext.getInstance().getLoginUser().getId()) {
                            mMoment.getLikeUser().remove(i);
                            break;
                        }
                    }
                }
                // Redraws the liker line from the updated list.
                mMoment.setLikeUsers(getActivity(), mLikeUsersTv, false);
                AppContext.showToast(like ? "点赞成功" : "已取消点赞");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable error) {
                AppContext.showToast("操作失败");
            }
        };
        // Both requests carry the author id as well as the moment id.
        if (like) {
            ObteTroApi.pubLikeMoment(mMomentId, mMoment.getAuthorid(), handler);
        } else {
            ObteTroApi.pubUnLikeMoment(mMomentId, mMoment.getAuthorid(), handler);
        }
    }

    public void favoriteOption() {
        if (mMoment == null || !checkLogin()) {
            return;
        }
        // Same toggle rule as for likes: 1 means already favourited.
        final boolean favorite = mMoment.getIsFavorite() != 1;
        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
                if (isSuccess(responseBytes)) {
                    mMoment.setIsFavorite(favorite ? 1 : 0);
                    AppContext.showToast(favorite ? "收藏成功" : "已取消收藏");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable error) {
                AppContext.showToast("操作失败");
            }
        };
        // checkLogin above has already sent logged-out users to the login screen before this id is
        // read.
        long userId = AppContext.getInstance().getLoginUser().getId();
        if (favorite) {
            ObteTroApi.addMomentFavorite(userId, mMomentId, handler);
        } else {
            ObteTroApi.delMomentFavorite(userId, mMomentId, handler);
        }
    }

    public void handleShare() {
        if (mMoment == null) {
            return;
        }
        // The shared text is the author name, a full-width colon and the body.
        final String text = mMoment.getAuthor() + "：" + mMoment.getBody();
        final ShareDialog2 dialog = new ShareDialog2(getActivity());
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setTitle(R.string.share_to);
        dialog.setOnPlatformClickListener(new ShareDialog2.OnSharePlatformClick() {
            @Override
            public void onPlatformClick(int id) {
                // The copy-link entry copies this text to the clipboard, and every other entry
                // opens the system share sheet. The dialog closes either way.
                if (id == R.id.ly_share_copy_link) {
                    TDevice.copyTextToBoard(text);
                } else {
                    TDevice.showSystemShareOption(getActivity(), getString(R.string.share_title), text);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public void onReportMenuClick() {
        if (mMoment == null || !checkLogin()) {
            return;
        }
        // Cleared on each open so a reason from an earlier window is not reused.
        mReportReason = null;
        mReportWindow = new ReportPopupWindow(getActivity(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any clicked view other than the confirm button is treated as a reason option and
                // its text is stored. Each such view must be a TextView for this cast.
                if (v.getId() != R.id.confirm_tv) {
                    mReportReason = ((TextView) v).getText().toString();
                    return;
                }
                if (StringUtils.isEmpty(mReportReason)) {
                    AppContext.showToast("请选择举报原因");
                    return;
                }
                // The window closes before the request is sent, so the result shows only as a
                // toast.
                mReportWindow.dismiss();
                ObteTroApi.reportMoment(mMomentId, mReportReason, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
                        if (isSuccess(responseBytes)) {
                            AppContext.showToast("举报成功");
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable error) {
                        AppContext.showToast("举报失败");
                    }
                });
            }
        });
        // Anchored to this fragment's root view at the bottom centre.
        mReportWindow.showAtLocation(getView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
}
