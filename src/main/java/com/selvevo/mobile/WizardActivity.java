/*
 * Runs a three-page intro wizard in a ViewPager, with a row of dots showing the current page and
 * two text buttons. WizardPagerAdapter supplies one WizardFragment per page. setNavigator rebuilds
 * the dots from the pager's current item after creation, after each swipe settles and after each
 * Next tap. Next moves one page forward until the last page, then opens MainActivity and finishes;
 * the button held in previousButton skips straight to MainActivity from any page. The views must
 * be found and the adapter attached before setNavigator first runs, since it reads both.
 */
package com.selvevo.mobile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.selvevo.mobile.fragments.WizardFragment;

public class WizardActivity extends AppCompatActivity {
    private ViewPager pager;
    private WizardPagerAdapter wizardPagerAdapter;
    private TextView navigator;

    private TextView previousButton, nextButton;
    /**
     * Start page handed to the pager in onCreate; the accessor pair below reads and writes it
     * without moving the pager.
     */
    private int currentItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wizard);

        currentItem =   0;
        pager                   =   (ViewPager) findViewById(R.id.activity_wizard_universal_pager);
        previousButton          =   (TextView) findViewById(R.id.activity_wizard_universal_previous);
        nextButton              =   (TextView) findViewById(R.id.activity_wizard_universal_next);
        navigator               =   (TextView) findViewById(R.id.activity_wizard_universal_possition);

        wizardPagerAdapter = new WizardPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(wizardPagerAdapter);
        pager.setCurrentItem( currentItem );

        // Draws the dots once before any page change, so the first page shows as selected on
        // launch.
        setNavigator();

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
            }
            @Override
            public void onPageScrollStateChanged(int state) {
                // Scroll state changes when a drag starts and again when the page settles, so the
                // dots follow swipes as well as button taps.
                setNavigator();
            }
        });

        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(WizardActivity.this, "Skip", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(WizardActivity.this, MainActivity.class );
                startActivity( intent );
                // Finishing removes the wizard from the back stack, so Back from MainActivity
                // doesn't return here.
                finish();
            }
        });

        nextButton.setOnClickListener(view -> {
            // With 3 pages the last index is 2: from 0 or 1 the pager advances one page, and from
            // 2 the wizard ends.
            if( pager.getCurrentItem() != pager.getAdapter().getCount() -1 ){
                pager.setCurrentItem( pager.getCurrentItem() +1 );
            } else {
                Toast.makeText(this, "Finish", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(this, MainActivity.class );
                startActivity( intent );
                finish();
            }

            setNavigator();
        });
    }

    public void setNavigator(){
        String navigatorText = "";
        // Adds one full or empty dot per page, each followed by two spaces; on page 1 of 3 the
        // text reads empty, full, empty.
        for( int i = 0; i < wizardPagerAdapter.getCount(); i++ ){
            if( i == pager.getCurrentItem() ){
                navigatorText += getString(R.string.material_icon_point_full) +"  ";
            } else {
                navigatorText += getString(R.string.material_icon_point_empty) +"  ";
            }
        }

        navigator.setText( navigatorText );
    }

    /**
     * Set the current Pager position.
     */
    public void setCurrentSlidePosition( int position ){
        this.currentItem = position;
    }

    /**
     * @return ViewPager current position.
     */
    public int getCurrentSlidePosition(){
        return currentItem;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Adapter class to generate the pager; fragments etc..
     */
    public class WizardPagerAdapter extends FragmentPagerAdapter {

        public WizardPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Generate and return a new fragment.
         * @param position position of the pager.
         */
        @Override
        public Fragment getItem(int position) {
            // Every branch builds the fragment from its own index, 0 to 2; FragmentPagerAdapter
            // calls this only when it holds no fragment for that position.
            if( position == 0 ){
                return WizardFragment.newInstance(position);
            } else if( position == 1 ){
                return WizardFragment.newInstance(position);
            } else {
                return WizardFragment.newInstance(position);
            }
        }

        /**
         * @return number of pager fragments.
         */
        @Override
        public int getCount() {
            // Fixes the page count that both setNavigator and the Next button's last-page check
            // read.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }
    }
}
