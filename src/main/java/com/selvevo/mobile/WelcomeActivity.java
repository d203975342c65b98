/*
 * Runs a swipeable intro carousel on first launch and then hands off to RegisterActivity. init
 * asks PrefManager whether this is the first launch and skips straight to registration when it is
 * not. Otherwise the next, previous and skip buttons move through ViewPagerAdapter's NO_SLIDES
 * pages, and next on the last page or skip ends the intro.
 */
package com.selvevo.mobile;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.selvevo.mobile.adapter.ViewPagerAdapter;
import com.selvevo.mobile.fragments.signup.RegisterActivity;

public class WelcomeActivity extends AppCompatActivity implements View.OnClickListener {

    private ViewPagerAdapter viewPagerAdapter;
    private ViewPager vpWelcomeSlide;
    private ImageView btnNext, btnPrevious;
    private TextView btnSkip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        init();
    }

    void init()
    {
        btnNext = findViewById(R.id.btn_next);
        btnPrevious = findViewById(R.id.btn_previous);
        btnSkip = findViewById(R.id.btn_skip);

        btnNext.setOnClickListener(this);
        btnPrevious.setOnClickListener(this);
        btnSkip.setOnClickListener(this);

        vpWelcomeSlide = findViewById(R.id.vp_welcome_slide);
        viewPagerAdapter = new ViewPagerAdapter(this);

        vpWelcomeSlide.setBackgroundColor(Color.WHITE);
        vpWelcomeSlide.setAdapter(viewPagerAdapter);
        vpWelcomeSlide.addOnPageChangeListener(viewPagerPageChangeListener);

        AppController appController = (AppController)getApplication();
        // Returning users never see the slides.
        if(!appController.getPrefManager().isFirstTimeLaunch())
        {
            launchMainScreen();
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        int item = -1;

        switch (v.getId())
        {
            case R.id.btn_next:
                // The target is the current page plus one; e.g. with NO_SLIDES of 3, next on page
                // 2 gives 3, which is not below 3, so registration opens instead.
                item = getItem(1);
                if(item < ViewPagerAdapter.NO_SLIDES)
                    vpWelcomeSlide.setCurrentItem(item);
                else
                    launchMainScreen();

                break;
            case R.id.btn_previous:
                // Prevents moving to page -1 from the first slide.
                if(vpWelcomeSlide.getCurrentItem() != 0)
                    vpWelcomeSlide.setCurrentItem(getItem(-1));
                break;
            case R.id.btn_skip:
                launchMainScreen();
                break;
        }
    }

    void launchMainScreen()
    {
        Intent intent = new Intent(this, RegisterActivity.class);
        startActivity(intent);
        // Finishing here means back from registration does not return to the intro.
        finish();
    }

    private int getItem(int i)
    {
        return vpWelcomeSlide.getCurrentItem() + i;
    }

    ViewPager.OnPageChangeListener viewPagerPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            if(position == ViewPagerAdapter.NO_SLIDES - 1)
            {

            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {

        }
    };
}
