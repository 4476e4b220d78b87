/*
 * Main tabbed screen opened from a shared electronic fence. It builds five fragments into a static
 * list, shows them in a pager linked to a TabLayout with custom tab views, and chooses the first
 * page from the pageIndex and isfence extras. Each creation starts GcmIntentService. Pressing back
 * twice within 2 s sends the user to the home screen.
 */
package com.zalderen.truewear.function;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zalderen.truewear.R;
import com.zalderen.truewear.api.ApiClient;
import com.zalderen.truewear.common.BaseActivity;
import com.zalderen.truewear.fragment.ElectronicFenceoJoinedFragment;
import com.zalderen.truewear.fragment.MainFragment;
import com.zalderen.truewear.fragment.MessageFragment;
import com.zalderen.truewear.fragment.PersonalFragment;
import com.zalderen.truewear.fragment.TourpalFragment;
import com.zalderen.truewear.function.adapter.FragmentTabAdapter;
import com.zalderen.truewear.function.googlegcm.GcmIntentService;
import com.zalderen.truewear.helper.ResourceUtils;
import com.zalderen.truewear.view.NoScrollViewPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 电子围栏分享那进去的
 *
 */
public class JoinFenceMainActivity extends BaseActivity {

    // 初始显示Tab
    private int startIndex = 0;
    private NoScrollViewPager viewPager;
    private TabLayout tabLayout;
    private FragmentTabAdapter pagerAdapter;
    private ApiClient request = null;
    private long lastBackPressTime = 0;
    private Gson gson;
    /**
     * Public and static, so it outlives this activity and other classes can reach it; setupTabs
     * clears and refills it.
     */
    public static List<Fragment> fragments = new ArrayList<Fragment>();
    private String[] tabTitles = ResourceUtils.getStringArray(R.array.tabTitles);
    /**
     * Five icons, in tab order. The loop indexes this array by tabTitles positions, so tabTitles
     * must not have more than five entries.
     */
    private int[] tabIcons = {R.drawable.selector_tab_friends, R.drawable.selector_tab_me, R.drawable.selector_tab_health, R.drawable.selector_tab_search,
            R.drawable.selector_tab_weixin};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.map_entry).setVisibility(View.VISIBLE); // onClick2's entry, hidden on MainActivity
        request = new ApiClient();
        gson = new Gson();
        // Defaults to 0, which leaves the page chosen in setupTabs.
        startIndex = getIntent().getIntExtra("isfence", 0);
        initViewPager();
        // 启动推送服务
        startService(new Intent(this, GcmIntentService.class));
    }

    private void initViewPager() {
        viewPager = (NoScrollViewPager) findViewById(R.id.viewPager);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        setupTabs();
        // Runs after setupTabs, so a nonzero isfence overrides pageIndex. For example, pageIndex 3
        // with isfence 1 opens page 1.
        if (startIndex != 0) {
            viewPager.setCurrentItem(startIndex);
        }
    }

    /**
     * 电子围栏
     *
     * @param v
     */
    public void onClick2(View v) {
        startActivity(new Intent(this, MapActivity.class));
    }

    /**
     * 将Fragment显示在TabLayout中
     */
    private void setupTabs() {

        // Order matters: tourpal, fence, main, message and personal map to indexes 0 to 4 used by
        // pageIndex. A new activity drops the fragments of an earlier one.
        fragments.clear();
        TourpalFragment tourpal = new TourpalFragment();
        fragments.add(tourpal);

        ElectronicFenceoJoinedFragment electronicFence = new ElectronicFenceoJoinedFragment();
        fragments.add(electronicFence);

        MainFragment mapView = new MainFragment();
        fragments.add(mapView);

        MessageFragment message = new MessageFragment();
        fragments.add(message);
        PersonalFragment personal = new PersonalFragment();
        fragments.add(personal);
        // Titles and fragments are paired by position, so both lists must keep the same order.
        pagerAdapter = new FragmentTabAdapter(getSupportFragmentManager(), fragments, Arrays.asList(tabTitles));
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // The indicator is hidden, so the selected tab is shown only through its custom view's
        // state.
        tabLayout.setSelectedTabIndicatorHeight(0);
        for (int i = 0; i < tabTitles.length; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(R.layout.item_tab);
                ((TextView) tab.getCustomView().findViewById(R.id.tv_name)).setText(tabTitles[i]);
                ((ImageView) tab.getCustomView().findViewById(R.id.iv_img)).setImageResource(tabIcons[i]);
            }
        }

        // Marks the first tab's custom view as selected by hand, so its selector drawable shows
        // the selected state from the start.
        tabLayout.getTabAt(0).getCustomView().setSelected(true);

        // -1 means the extra is absent. Values outside 0 to 4 fall through every case and leave
        // page 0.
        int index = getIntent().getIntExtra("pageIndex", -1);
        if (index != -1)
            switch (index) {
                case 0: // tourpals
                    viewPager.setCurrentItem(index);
                    break;
                case 1: // fence
                    viewPager.setCurrentItem(index);
                    break;
                case 2: // main
                    viewPager.setCurrentItem(index);
                    break;
                case 3: // message
                    viewPager.setCurrentItem(index);
                    break;
                case 4: // personal
                    viewPager.setCurrentItem(index);
                    break;
            }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // The first press, or any press more than 2000 ms after the last toast, only
                    // shows the toast.
                    if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                        Toast.makeText(getApplicationContext(), "再按一次退出", Toast.LENGTH_SHORT).show();
                        lastBackPressTime = System.currentTimeMillis();
                    } else {
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addCategory(Intent.CATEGORY_HOME);
                        // Opens the home screen without finishing, so this activity stays in its
                        // task.
                        startActivity(intent);
                    }
                    return true;
                }
        }
        return super.onKeyDown(keyCode, event);
    }
}
