/*
 * Builds the questions screen as a three-tab pager in which every tab is a QARecyclerViewFragment,
 * told apart only by the catalog integer in its argument bundle. onResume runs each time the
 * fragment returns to the foreground. It relabels the header views inherited from the base pager
 * fragment, shows the search entry, hides the back entry and points the menu button at the publish
 * page. onTabReselect forwards a reselect to whichever child page is showing, if that page handles
 * reselects.
 */
package com.obtetro.app.viewpagerfragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.obtetro.R;
import com.obtetro.app.adapter.ViewPageFragmentAdapter;
import com.obtetro.app.base.BaseViewPagerFragment;
import com.obtetro.app.bean.SimpleBackPage;
import com.obtetro.app.fragment.answering.QARecyclerViewFragment;
import com.obtetro.app.interfaces.OnTabReselectListener;
import com.obtetro.app.utils.UIHelper;

public class AnsweringViewPagerFragment extends BaseViewPagerFragment implements OnTabReselectListener, View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Hosted by MainTabActivity (questions tab) and by AnsweringActivity.
		outAty = getActivity();
	}

	@Override
	public void initView(View view) {

	}

	@Override
	protected void onSetupTabAdapter(ViewPageFragmentAdapter adapter) {
		String[] titleArr = getResources().getStringArray(
				R.array.answering_viewpage_arrays);

		// Tab order fixes the page indices: 0 is new, 1 is hot and 2 is mine, passing catalogs 0,
		// -1 and 1. The title array must hold at least three entries.
		adapter.addTab(titleArr[0], "new_questions", QARecyclerViewFragment.class,
				getBundle(0));
		adapter.addTab(titleArr[1], "hot_questions", QARecyclerViewFragment.class,
				getBundle(-1));
		adapter.addTab(titleArr[2], "my_questions", QARecyclerViewFragment.class,
				getBundle(1));

	}

	private Bundle getBundle(int catalog) {
		Bundle bundle = new Bundle();
		bundle.putInt("BUNDLE_KEY_CATALOG", catalog);
		return bundle;
	}

	@Override
	public void initData() {

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onResume() {
		super.onResume();
		mTitle.setText("问答");
		view_pager_search_menu_tv.setVisibility(View.VISIBLE);
		// Listeners are reassigned on each resume, and setOnClickListener replaces any earlier
		// listener on the same view.
		view_pager_search_menu_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				UIHelper.showAnswerSearchActivity(outAty);
			}
		});
		view_pager_menu_back.setVisibility(View.GONE);
		mMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onClickAnsweringPub(view.getId());
			}
		});
	}

	@Override
	public void onTabReselect() {
		try {
			int currentIndex = mViewPager.getCurrentItem();
			// The pager's fragment adapter tags each page with the pager id and the page index.
			Fragment currentFragment = getChildFragmentManager()
					.findFragmentByTag("android:switcher:" + mViewPager.getId() + ":" + currentIndex);
			if (currentFragment != null) {
				if (currentFragment instanceof OnTabReselectListener) {
					OnTabReselectListener listener = (OnTabReselectListener) currentFragment;
					listener.onTabReselect();
				}
			}
		} catch (NullPointerException e) {

		}
	}
	
	private void onClickAnsweringPub(int viewId) {
		Bundle bundle = new Bundle();
		// The bundle carries action_type -1 to the ANSWER_PUB page that UIHelper opens.
		bundle.putInt("action_type", -1);
		UIHelper.showAnswerActivity(outAty, SimpleBackPage.ANSWER_PUB, bundle);
	}

}
