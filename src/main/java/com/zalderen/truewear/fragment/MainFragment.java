/*
 * Hosts a pager whose page count and page titles come from the titles array, and keeps a title bar
 * in step with it. The title text shows the current page's entry from that array. Only one of the
 * left and right title buttons is visible at a time: the left one switches to page 0 and the right
 * one to page 1. A page change can come from the pager's listener or from the button handler, and
 * both paths set the same title and button state.
 */
package com.zalderen.truewear.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zalderen.truewear.R;
import com.zalderen.truewear.ServerConfig;
import com.zalderen.truewear.common.BaseFragment;
import com.zalderen.truewear.helper.ResourceUtils;
import com.zalderen.truewear.view.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

public class MainFragment extends BaseFragment {

    @BindView(R.id.mViewpager) NoScrollViewPager mViewpager;
    @BindView(R.id.tvTitle) TextView tvTitle;
    @BindView(R.id.btnLeftTitle) Button btnLeftTitle;
    @BindView(R.id.btnRigthTitle) Button btnRigthTitle;

    /**
     * Filled when the fragment object is created; initViews loads the same array again from the
     * activity's resources once a view exists, and that copy is what the adapter and handlers read
     * from then on.
     */
    private String[] titles = ResourceUtils.getStringArray(R.array.health_heartrate_Titles);

    /**
     * Must run after initViews, because it puts the adapter and page listener on the pager view
     * and the adapter reads titles.
     */
    private void setupViewPager() {
        List<Fragment> fragmentsList = new ArrayList<Fragment>();
        fragmentsList.add(new HealthFragment());

        // The adapter's getCount() and getPageTitle() read titles, so titles must be loaded before this line runs.
        MainPagerAdapter adapter = new MainPagerAdapter(getChildFragmentManager());
        mViewpager.setAdapter(adapter);
        mViewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // position is always within titles, since the adapter's getCount returns
                // titles.length. Page 0 shows only the right button and any other page only the
                // left, the same state onClick sets for those pages.
                tvTitle.setText(titles[position]);
                if (position == 0) {
                    btnLeftTitle.setVisibility(View.GONE);
                    btnRigthTitle.setVisibility(View.VISIBLE);
                } else {
                    btnLeftTitle.setVisibility(View.VISIBLE);
                    btnRigthTitle.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_health_heart, container, false);
        // initViews runs before setupViewPager because it loads titles and prepares the title
        // views that the pager setup and its listener use.
        initViews(view);

        setupViewPager();
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        setHasOptionsMenu(true);
        // Clears any items already in the menu, so this screen shows none of them.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        titles = getActivity().getResources().getStringArray(R.array.health_heartrate_Titles);
        tvTitle.setText(titles[0]);

        // Only the blue flavor recolors the two title buttons; other flavors keep the colors from
        // the layout.
        if (ServerConfig.appVersion.equals(ServerConfig.blueFlavor)){
            btnLeftTitle.setTextColor(Color.parseColor("#8CDFED"));
            btnRigthTitle.setTextColor(Color.parseColor("#8CDFED"));
        }
    }

    @OnClick({R.id.btnLeftTitle, R.id.btnRigthTitle})
    public void onClick(View v) {
        // Each branch sets the same title and button state that onPageSelected sets for that page,
        // so the bar is correct even before the listener fires.
        switch (v.getId()) {
            case R.id.btnLeftTitle:
                mViewpager.setCurrentItem(0);
                tvTitle.setText(titles[0]);
                btnLeftTitle.setVisibility(View.GONE);
                btnRigthTitle.setVisibility(View.VISIBLE);
                break;
            case R.id.btnRigthTitle:
                mViewpager.setCurrentItem(1);
                tvTitle.setText(titles[1]);
                btnLeftTitle.setVisibility(View.VISIBLE);
                btnRigthTitle.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    public class MainPagerAdapter extends FragmentPagerAdapter {

        private HealthFragment cachedHealthFragment;

        public MainPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when its fragment manager holds no fragment for
            // the position yet, so createFragment builds a page only the first time it is needed
            // while the old one is kept.
            return createFragment(position);
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        public BaseFragment createFragment(int position) {
            BaseFragment fragment;
            // Position 0 gets a HealthFragment, which is also stored in cachedHealthFragment;
            // every other position gets a HeartRateFragment.
            if (position == 0) {
                cachedHealthFragment = new HealthFragment();
                fragment = cachedHealthFragment;
            } else {
                fragment = new HeartRateFragment();
            }
            return fragment;
        }
    }
}
