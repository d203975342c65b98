package com.selvevo.mobile.utility;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.HashMap;

/**
 * Uses the class name as both the map key and the transaction tag, and remembers which one is
 * current. All commits allow state loss, so a change committed after state is saved can be lost on
 * restore.
 */
public class CustomFragmentManager {
    final String TAG = "CustomFragmentManager";
    private final int container;

    private final FragmentManager fragmentManager;
    private final HashMap<String,Fragment> fragments = new HashMap<>();
    private String current;
    private Activity activity;

    public CustomFragmentManager(Activity activity, FragmentManager fragmentManager, int container) {
        this.activity = activity;
        this.fragmentManager = fragmentManager;
        this.container = container;
    }

    /**
     * When addToBackstack is false, the current fragment is removed even if it is the one
     * requested. Nothing here adds to the back stack.
     */
    public void switchTo(Class<? extends Fragment> passed, Bundle intent, boolean addToBackstack) {
        // transform to name
        String name = passed.getName();
        // remove the shown fragment if it is another one or if it is not to be kept
        if (current != null && (!current.equals(name) || !addToBackstack)){
            // Failures while removing, such as a missing map entry, are swallowed.
            try {
                fragmentManager.beginTransaction()
                        .remove(fragments.get(current))
                        .commitAllowingStateLoss();
            }catch (Exception ignored) {}
        }

        // if fragment got to be created
        if (fragmentManager.findFragmentByTag(name) == null || fragments.get(name) == null){
            // new instance
            Fragment fragment;
            // Instantiated by class name through the fragment factory, so the class needs a public
            // no-argument constructor.
            fragment = fragmentManager.getFragmentFactory().instantiate(passed.getClassLoader(), name);

            // if default arguments exist -> attach
            if(intent != null)
                fragment.setArguments(intent);

            fragments.put(name, fragment);

            // attachment to the fragment manager with container
            fragmentManager.beginTransaction()
                    .add(container, fragment, name)
                    .commitAllowingStateLoss();
        }
        else {
            // if arguments exist -> replace
            if(intent != null)
                fragments.get(name).setArguments(intent);

            // attach already existing fragment
            fragmentManager.beginTransaction()
                    .replace(container, fragments.get(name))
                    .commitAllowingStateLoss();
        }
        // current changes at once, although the commits above run later.
        current = name;
    }

    /**
     * Also creates a new instance when the map has no entry for a tagged fragment, so replace()
     * never gets null.
     */
    public void switchTo(Class<? extends Fragment> passed, Bundle intent) {
        // transform to name
        String name = passed.getName();
        // remove the shown fragment if it is another one
        if (current != null && !current.equals(name)){
            try {
                fragmentManager.beginTransaction()
                        .remove(fragments.get(current))
                        .commitAllowingStateLoss();
            } catch (Exception ignored) {}

        }

        // if fragment got to be created
        if (fragmentManager.findFragmentByTag(name) == null || fragments.get(name) == null){
            // new instance
            Fragment fragment;
            fragment = fragmentManager.getFragmentFactory().instantiate(passed.getClassLoader(), name);

            // if default arguments exist -> attach
            if(intent != null)
                fragment.setArguments(intent);

            fragments.put(name, fragment);

            // attachment to the fragment manager with container
                fragmentManager.beginTransaction()
                        .add(container, fragment, name)
                        .commitAllowingStateLoss();
        } else {
            // if arguments exist -> replace
            if(intent != null)
                fragments.get(name).setArguments(intent);

            // attach already existing fragment
                fragmentManager.beginTransaction()
                        .replace(container, fragments.get(name))
                        .commitAllowingStateLoss();
        }
        current = name;
    }

    public Fragment getFragment(Class<? extends Fragment> passed) {
        return fragments.get(passed.getName());
    }

    public String getCurrentFragment() {
        return current;
    }

    public FragmentManager getFragmentManager() {
        return fragmentManager;
    }
}
