/*
 * Reuses NewsListActivity's paging, parsing and error handling and changes only the title, the
 * adapter and the request, which asks for the logged-in user's favourite news.
 */
package com.obtetro.app.ui;

import com.obtetro.R;
import com.obtetro.app.AppContext;
import com.obtetro.app.adapter.NewsFavoriteAdapter;
import com.obtetro.app.api.remote.ObteTroApi;
import com.obtetro.app.base.ListBaseAdapter;
import com.obtetro.app.bean.Article;

/**
 * 新闻收藏：登录用户收藏的新闻，长按删除一条
 */
public class NewsFavoriteActivity extends NewsListActivity {

    @Override
    protected int getActionBarTitle() {
        return R.string.news_favorite_title;
    }

    @Override
    protected ListBaseAdapter<Article> createAdapter() {
        return new NewsFavoriteAdapter(this);
    }

    @Override
    protected void sendRequest(int page) {
        // Passing the inherited mHandler keeps the page rollback and the no-more state working.
        ObteTroApi.getNewsFavoriteList(AppContext.getInstance().getLoginUser().getId(), page, PAGE_SIZE, mHandler);
    }
}
