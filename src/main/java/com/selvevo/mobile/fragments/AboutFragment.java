/*
 * Shows an about page inside an embedded WebView with a back button, sliding in and out from the
 * right; onCreateView inflates the layout, sets the transitions, hides the drawer and toolbar
 * through MainActivity, then wires the views in init.
 */
package com.selvevo.mobile.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.transition.TransitionInflater;

import com.selvevo.mobile.MainActivity;
import com.selvevo.mobile.R;
import com.selvevo.mobile.utility.BasicUtils;

public class AboutFragment extends Fragment {
    public final static String TAG = "com.selvevo.mobile.fragments.AboutFragment";

    private LinearLayout llBackBtn;
    private WebView wvAbout;

    private View view;

    public AboutFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Casts the host to AppCompatActivity, so this fragment only works when hosted by one.
        BasicUtils.showActionBar(((AppCompatActivity) getActivity()).getSupportActionBar());
        view = inflater.inflate(R.layout.fragment_about, container, false);

        // Must follow the inflate above, because initTransition reads its context from the view
        // field.
        initTransition();
        MainActivity.getInstance().disableDrawerHideToolbar();
        init(view);
        return view;
    }

    private void initTransition() {
        TransitionInflater inflater = TransitionInflater.from(view.getContext());
        setEnterTransition(inflater.inflateTransition(R.transition.slide_in_right));
        setExitTransition(inflater.inflateTransition(R.transition.slide_out_right));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    void init(View view) {
        llBackBtn = (LinearLayout) view.findViewById(R.id.ll_back_btn);
        wvAbout = (WebView)view.findViewById(R.id.wv_about_vobo);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        wvAbout.setWebViewClient(new WebViewClient());
        wvAbout.getSettings().setJavaScriptEnabled(true);
        wvAbout.loadUrl("https://www.company.example/about/");

        llBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delegates to the activity's back handling, the same path as the system back key.
                MainActivity.getInstance().onBackPressed();
            }
        });
    }
}
