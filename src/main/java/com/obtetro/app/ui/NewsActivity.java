package com.obtetro.app.ui;

/**
 * 学校新闻列表（首页列表的“更多”），与NewsListActivity相同
 */
public class NewsActivity extends NewsListActivity {
}
