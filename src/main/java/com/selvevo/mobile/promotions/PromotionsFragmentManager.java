/*
 * Keeps one fragment per class in a single container of an AppCompatActivity, switching by hiding
 * the current fragment and adding or showing the target rather than replacing it. Fragments are
 * tagged with their class name; the map fragments and the field current record what has been
 * shown, and switchTo is the only method that changes them.
 */
package com.selvevo.mobile.promotions;

import android.app.Activity;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.selvevo.mobile.R;

import java.util.HashMap;

public class PromotionsFragmentManager {

    private final HashMap<String, Fragment> fragments = new HashMap<>();
    private final FragmentManager fragmentManager;
    private final int container;
    private String current;
    private Activity activity;

    /**
     * The activity must be an AppCompatActivity, or the cast below throws ClassCastException.
     */
    public PromotionsFragmentManager(final Activity activity, final int container) {

        this.activity = activity;
        this.fragmentManager =
            ((AppCompatActivity) this.activity).getSupportFragmentManager();
        this.container = container;
    }

    /**
     * A class not yet in the FragmentManager is instantiated by name, given data as arguments and
     * added with slide animations. One already present is put back in the map, gets data if
     * non-null, and is shown.
     */
    public void switchTo(final Class<? extends Fragment> fragmentClass,
                         Bundle data) {
        String tag = fragmentClass.getName();

        // Switching to another class first hides the current fragment in the container. Its
        // map entry is kept.
        if (this.current != null && this.current != tag) {
            fragmentManager.beginTransaction()
                           .hide(fragments.get(this.current))
                           .commit();
        }

        // The lookup goes to the FragmentManager, not the map, so a fragment that the manager
        // already holds under this tag is reused.
        if (this.fragmentManager.findFragmentByTag(tag) == null) {
            Fragment fragment =
                Fragment.instantiate(activity, tag);

            if (data != null) {
                fragment.setArguments(data);
            }

            fragments.put(tag, fragment);
            FragmentTransaction fragmentTransaction = this.fragmentManager.beginTransaction();

            fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
                R.anim.slide_in_left, R.anim.slide_out_right);

            fragmentTransaction.add(container, fragment, tag)
                               .commit();
        } else {
            // The map entry is refreshed from the FragmentManager each time the fragment is
            // reused.
            fragments.put(tag, this.fragmentManager.findFragmentByTag(tag));
            if(data != null){
                fragments.get(tag)
                         .setArguments(data);
            }

            fragmentManager.beginTransaction()
                           .show(fragments.get(tag))
                           .commit();
            // A second transaction shows the same fragment with the slide animations set.
            FragmentTransaction fragmentTransaction = this.fragmentManager.beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
                R.anim.slide_in_left, R.anim.slide_out_right);

            fragmentTransaction.show(fragments.get(tag))
                               .commit();
        }

        // Recorded last, so the next call hides this fragment when switching away.
        this.current = tag;
    }

    /**
     * Returns null for a class that switchTo has not handled yet.
     */
    public Fragment getFragment(final Class<? extends Fragment> fragmentClass) {
        return fragments.get(fragmentClass.getName());
    }

    /**
     * The class-name tag of the last fragment switched to, or null before the first switchTo.
     */
    public String getCurrentFragment() {
        return this.current;
    }

    public FragmentManager getFragmentManager(){
        return this.fragmentManager;
    }


}
