package com.selvevo.mobile.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.selvevo.mobile.R;

/**
 * One page of WizardActivity's pager. The page shows the welcome slide for its position: 0, 1
 * and 2 give welcome_slide_01, _02 and _03, and any later position repeats the last slide.
 */
public class WizardFragment extends Fragment {

    private static final String ARG_POSITION = "position";

    private static final int[] SLIDE_LAYOUT_RES = {R.layout.welcome_slide_01, R.layout.welcome_slide_02, R.layout.welcome_slide_03};

    public WizardFragment() {
        // Required empty public constructor
    }

    public static Fragment newInstance(int position) {
        WizardFragment fragment = new WizardFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int position = getArguments() != null ? getArguments().getInt(ARG_POSITION, 0) : 0;
        int index = Math.max(0, Math.min(position, SLIDE_LAYOUT_RES.length - 1));
        return inflater.inflate(SLIDE_LAYOUT_RES[index], container, false);
    }
}
