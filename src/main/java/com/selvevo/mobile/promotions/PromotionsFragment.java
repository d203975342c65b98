/*
 * Hosts two tabs, Awards and Discount, in a ViewPager whose pages an inner
 * FragmentStatePagerAdapter builds from the award and discount ids and notification flags in this
 * fragment's arguments. The tabs, their custom views and the adapter are set up in a Runnable
 * posted to the TabLayout, so this work runs after onCreateView has returned. The badge TextViews
 * of the custom tab views are kept in static fields, so the static setTotalNotifications, as
 * called by DiscountTabFragment, can show or hide a count on either tab.
 */
package com.selvevo.mobile.promotions;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.transition.TransitionInflater;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.selvevo.mobile.MainActivity;
import com.selvevo.mobile.R;
import com.selvevo.mobile.utility.CustomFragmentManager;
import com.selvevo.mobile.utility.DrawerListMenu;

public class PromotionsFragment extends Fragment implements  View.OnClickListener {
    public static final String TAG = PromotionsFragment.class.getName();
    private View view;
    private TextView tvToolbarTitle;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * The four argument values below are copied in onCreateView and passed to the tab fragments by
     * the pager adapter.
     */
    boolean DISCOUNT_FROM_NOTIFICATION;
    boolean AWARD_FROM_NOTIFICATION;
    String DISCOUNT_ID;
    String AWARD_ID;

    private LinearLayout llBackBtn;
    /**
     * Static, so setTotalNotifications can reach them without an instance; they stay null until
     * onCreateView has run, which the null checks there cover.
     */
    public static TextView tvAwardNotifications;
    public static TextView tvDiscountNotifications;
    private static LinearLayout llAwardsTab;
    private static LinearLayout llDiscountsTab;
    /**
     * Tab indexes: 0 is Awards and 1 is Discount, matching the pager positions and the cases of
     * setTotalNotifications.
     */
    private static final int AWARDS = 0;
    private static final int DISCOUNT = 1;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_promotions, container, false);

        Bundle args = getArguments();
        if(args != null) {
            // The ids are read with no default, so they stay null when absent; DiscountTabFragment
            // reads its id with an empty-string default.
            DISCOUNT_ID = args.getString("com.selvevo.mobile.DISCOUNT_ID");
            DISCOUNT_FROM_NOTIFICATION = args.getBoolean("com.selvevo.mobile.DISCOUNT_FROM_NOTIFICATION", false);
            AWARD_ID = args.getString("com.selvevo.mobile.AWARD_ID");
            AWARD_FROM_NOTIFICATION = args.getBoolean("com.selvevo.mobile.AWARD_FROM_NOTIFICATION", false);
        }


        llBackBtn = view.findViewById(R.id.ll_back_btn);
        llBackBtn.setOnClickListener(this);
        viewPager = view.findViewById(R.id.vp_promotions);
        tabLayout = view.findViewById(R.id.tabs_promotions);
        // Inflated with no parent; they are attached later as custom views of the two tabs.
        llAwardsTab = (LinearLayout) LayoutInflater.from(MainActivity.getInstance()).inflate(R.layout.custom_tab_awards, null);
        llDiscountsTab = (LinearLayout) LayoutInflater.from(MainActivity.getInstance()).inflate(R.layout.custom_tab_discount, null);

        tvAwardNotifications = llAwardsTab.findViewById(R.id.tv_total__award_notification);
        tvDiscountNotifications = llDiscountsTab.findViewById(R.id.tv_total_discount_notification);
        tvToolbarTitle = view.findViewById(R.id.tv_toolbar_title);
        // The toolbar keeps its layout text when DrawerListMenu.menuTitles is null.
        if(DrawerListMenu.menuTitles != null) {
            tvToolbarTitle.setText(DrawerListMenu.getTitleName(5));
        }
        // Both badges start hidden until setTotalNotifications receives a count above zero.
        tvAwardNotifications.setVisibility(View.GONE);
        tvDiscountNotifications.setVisibility(View.GONE);

        tabLayout.post(new Runnable(){
            @Override
            public void run() {

                tabLayout.addTab(tabLayout.newTab().setText("Awards"));
                tabLayout.addTab(tabLayout.newTab().setText("Discount"));
                tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

                // Two tabs have just been added, so the adapter reports two pages; tab positions 0
                // and 1 line up with the cases of getItem.
                final PromotionsPagerAdapter promotionsPagerAdapter = new PromotionsPagerAdapter(MainActivity.getInstance()._fragmentManager, tabLayout.getTabCount());
                viewPager.setAdapter(promotionsPagerAdapter);
                // This listener moves the selected tab with the pager, and the listener set below
                // moves the pager with the tab, keeping both in step.
                viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

                tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {

                        viewPager.setCurrentItem(tab.getPosition());
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {

                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {

                    }
                });
                // The first tab is selected before the custom views are set.
                tabLayout.getTabAt(0).select();

                // getTabAt(1) exists only because both addTab calls above have already run; the
                // custom views replace the plain tab text.
                tabLayout.getTabAt(0).setCustomView(llAwardsTab);
                tabLayout.getTabAt(1).setCustomView(llDiscountsTab);
            }
        });

        return view;
    }


    /**
     * Uses the inflated view's context, so it can only run once onCreateView has set view.
     */
    private void initTransition() {
        TransitionInflater inflater = TransitionInflater.from(view.getContext());
        setEnterTransition(inflater.inflateTransition(R.transition.slide_in_right));
        setExitTransition(inflater.inflateTransition(R.transition.slide_out_right));
    }


    private class PromotionsPagerAdapter extends FragmentStatePagerAdapter {
        int mNumOfTabs;

        /**
         * The fragmentManager argument is not used; the pages belong to this fragment's child
         * FragmentManager.
         */
        public PromotionsPagerAdapter(CustomFragmentManager fragmentManager, int NumOfTabs) {
            super(PromotionsFragment.this.getChildFragmentManager());
            this.mNumOfTabs = NumOfTabs;
        }

        @Override
        public Fragment getItem(int position) {

            // Position 0 builds the awards tab and every other position builds the discount tab.
            switch (position) {
                case 0:

                    return AwardTabFragment.newInstance(0, "Awards", AWARD_ID, AWARD_FROM_NOTIFICATION);
                default:

                    return DiscountTabFragment.newInstance(1, "Discount", DISCOUNT_ID, DISCOUNT_FROM_NOTIFICATION);
            }
        }

        @Override
        public int getCount() {
            return mNumOfTabs;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            // Positions other than 0 and 1 have no title and return null.
            switch (position) {
                case 0:
                    return "Awards";
                case 1:
                    return "Discount";
            }
            return null;
        }
    }

    /**
     * type 0 updates the Awards badge, 1 the Discount badge, and any other value is ignored. A
     * count above zero shows it, so (1, 4) displays "4"; zero or a negative count hides the badge
     * but still sets its text.
     */
    public static void setTotalNotifications(int type, int totalNotification) {
        switch (type) {
            case 0:
                if (tvAwardNotifications != null) {
                    if (totalNotification > 0) {
                        tvAwardNotifications.setVisibility(View.VISIBLE);
                        tvAwardNotifications.setText(String.valueOf(totalNotification));
                    } else {
                        tvAwardNotifications.setVisibility(View.GONE);
                        tvAwardNotifications.setText(String.valueOf(totalNotification));
                    }

                }
                break;
            case 1:
                if (tvDiscountNotifications != null) {
                    if (totalNotification > 0) {
                        tvDiscountNotifications.setVisibility(View.VISIBLE);
                        tvDiscountNotifications.setText(String.valueOf(totalNotification));
                    } else {
                        tvDiscountNotifications.setVisibility(View.GONE);
                        tvDiscountNotifications.setText(String.valueOf(totalNotification));
                    }

                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int viewID = v.getId();
        // The back button defers to MainActivity's own back handling.
        if (viewID == R.id.ll_back_btn) {
            MainActivity.getInstance().onBackPressed();
        }
    }
}
