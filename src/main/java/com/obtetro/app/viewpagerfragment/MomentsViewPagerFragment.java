/*
 * Builds the moments screen as a three-tab pager of MomentRecyclerViewFragment pages that differ
 * only in the catalog integer in their arguments. onResume relabels the shared header and hides
 * search. It also turns the back entry into a link to the topic page and sends the menu button to
 * publishing or to login, depending on the current user. onTabReselect passes a tab reselect on to
 * the visible page when that page implements OnTabReselectListener.
 */
package com.obtetro.app.viewpagerfragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.obtetro.R;
import com.obtetro.app.AppContext;
import com.obtetro.app.adapter.ViewPageFragmentAdapter;
import com.obtetro.app.base.BaseViewPagerFragment;
import com.obtetro.app.fragment.moment.MomentRecyclerViewFragment;
import com.obtetro.app.interfaces.OnTabReselectListener;
import com.obtetro.app.utils.UIHelper;

public class MomentsViewPagerFragment extends BaseViewPagerFragment implements OnTabReselectListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Hosted by MainTabActivity (moments tab) and by MomentsActivity.
		outAty = getActivity();
	}

	@Override
	public void initView(View view) {
	}

	String curFragmentTag;
	@Override
	protected void onSetupTabAdapter(ViewPageFragmentAdapter adapter) {

		String[] titleArr = getResources().getStringArray(
				R.array.moments_viewpage_arrays);

		MomentRecyclerViewFragment momentRecyclerViewFragment=new MomentRecyclerViewFragment();


		// Pages get indices in the order they are added: 0 is new with catalog 0, 1 is hot with
		// -1, and 2 is mine with 1.
		adapter.addTab(titleArr[0], "new_discovery",MomentRecyclerViewFragment.class,
				getBundle(0));
		adapter.addTab(titleArr[1], "hot_discovery",MomentRecyclerViewFragment.class,
				getBundle(-1));
		adapter.addTab(titleArr[2], "my_discovery",MomentRecyclerViewFragment.class,
				getBundle(1));
		curFragmentTag = momentRecyclerViewFragment.getTag();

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
		mTitle.setText("看见");
		view_pager_search_menu_tv.setVisibility(View.GONE);
		view_pager_menu_back.setVisibility(View.VISIBLE);
		// The back entry is shown here, but it opens the topic page rather than navigating back.
		view_pager_menu_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				UIHelper.showMomentTopicActivity(outAty);
			}
		});

		mMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Publishing needs a user type above 0 and a logged-in state. Any other case, for
				// example user type 0, opens login instead.
				if(AppContext.getInstance().getLoginUser().getUserType() > 0 && AppContext.getInstance().isLogin())
					UIHelper.showMomentPubActivity(outAty);
				else
					UIHelper.showLoginActivity(outAty);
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
			// A page that has not been created yet has no fragment under that tag, so nothing is
			// forwarded.
			if (currentFragment != null) {
				if (currentFragment instanceof OnTabReselectListener) {
					OnTabReselectListener listener = (OnTabReselectListener) currentFragment;
					listener.onTabReselect();
				}
			}
		} catch (NullPointerException e) {

		}
	}
	


}
