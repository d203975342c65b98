/*
 * Screen that lists member benefits and shows an HTML description above them. On view creation it
 * wires the views and adapter, asks MemberBenefitsPresenter for the data, and also runs
 * BackgroundHeaderPresenter so the toolbar title can be set from DrawerListMenu once that
 * presenter refreshes it. A successful response appends the benefits to the adapter's list and
 * renders the description in a WebView with an inline editor script; tapping a benefit opens
 * WebViewActivity with the benefit's link.
 */
package com.selvevo.mobile.fragments.memberbenefits;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.TransitionInflater;

import com.selvevo.mobile.MainActivity;
import com.selvevo.mobile.R;
import com.selvevo.mobile.WebViewActivity;
import com.selvevo.mobile.fragments.home.BackgroundHeaderPresenter;
import com.selvevo.mobile.model.FeatureLink;
import com.selvevo.mobile.model.MemberBenefit;
import com.selvevo.mobile.network.JSHandlerInterface;
import com.selvevo.mobile.utility.DrawerListMenu;

import java.util.ArrayList;
import java.util.List;

public class MemberBenefitsFragments extends Fragment implements MemberBenefitsAdapter.OnSelectMemberBenefitListener,
        View.OnClickListener, MemberBenefitsPresenter.OnMemberBenefitsResponseListener {

    public static final String TAG = "com.selvevo.mobile.fragments.memberbenefits.MemberBenefitsFragments";
    private View rootView;
    private MemberBenefitsAdapter adapter;
    private RecyclerView rvMemberBenefit;
    private List<MemberBenefit> listMb;
    private TextView tvToolbarTitle;
    private RelativeLayout rlProgressbar;
    private LinearLayout llMemberBenefits;
    private LinearLayout llBackBtn;
    private WebView wvDescription;

    /**
     * A public no-argument constructor is what the fragment framework uses to re-create the
     * fragment.
     */
    public MemberBenefitsFragments() {
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_member_benefits, container, false);
        // Depends on MainActivity's static instance being set while this fragment is shown.
        MainActivity.getInstance().disableDrawerHideToolbar();
        initTransition();

        return rootView;
    }

    private void initTransition() {
        TransitionInflater inflater = TransitionInflater.from(rootView.getContext());
        // Sets slide-in for entering and slide-out for leaving.
        setEnterTransition(inflater.inflateTransition(R.transition.slide_in_right));
        setExitTransition(inflater.inflateTransition(R.transition.slide_out_right));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initViews must run first: it creates the views and adapter that the presenter callbacks
        // use.
        initViews();
        callToolbarNamePresenter();
    }

    private void initViews() {
        listMb = new ArrayList<>();
        llMemberBenefits = rootView.findViewById(R.id.ll_member_benefits);
        wvDescription = rootView.findViewById(R.id.wv_description);
        llBackBtn = rootView.findViewById(R.id.ll_back_btn);
        rvMemberBenefit = rootView.findViewById(R.id.rv_member_benefits);
        rlProgressbar = rootView.findViewById(R.id.rl_progress_layout);
        tvToolbarTitle = rootView.findViewById(R.id.tv_toolbar_title);

        llBackBtn.setOnClickListener(this);

        // Uses the drawer entry at index 6 only when the static menu exists; otherwise the
        // layout's own title text stays.
        if (DrawerListMenu.menuTitles != null) {
            tvToolbarTitle.setText(DrawerListMenu.getTitleName(6));
        }

        // The adapter wraps listMb itself, so later additions to listMb show after
        // notifyDataSetChanged.
        adapter = new MemberBenefitsAdapter(rootView.getContext(), listMb, this);
        rvMemberBenefit.setLayoutManager(new LinearLayoutManager(rootView.getContext()));
        rvMemberBenefit.setAdapter(adapter);

        // Started last because the presenter can call onFailedResponse right away inside its
        // constructor when offline, which needs the progress layout and list views found above.
        callPresenter();
    }

    /**
     * Its only use here is to set the title again after BackgroundHeaderPresenter has rebuilt
     * DrawerListMenu; the other values it returns are ignored.
     */
    private void callToolbarNamePresenter() {
        new BackgroundHeaderPresenter(rootView.getContext(), new BackgroundHeaderPresenter.OnGetBackgroundImageListener() {
            @Override
            public void OnSuccessGetBackgroundImage(String bgImgUrl, String badgeImageUrl, String bgRgbCode,
                                                    FeatureLink featureLink, String appDisplay, String toolbarLogo) {
                // The callback arrives later on the main thread, so it does nothing once the
                // fragment is no longer added.
                if (isAdded()) {
                    if (DrawerListMenu.menuTitles != null) {
                        tvToolbarTitle.setText(DrawerListMenu.getTitleName(6));
                    }
                }
            }

            @Override
            public void onFailedGetBackgroundImage(String errorMsg, boolean isMaintenanceMode, boolean isSessionExpired) {
            }
        });
    }

    @Override
    public void onSelectMemberBenefit(MemberBenefit memberBenefit) {
        String link = memberBenefit.getLink();
        // Prepend a scheme to links that have none
        if (!link.contains("http")) {
            link = "http://" + link;
        }

        // Opens WebViewActivity with the link in the "url" extra.
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("url", link);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back_btn:
                MainActivity.getInstance().onBackPressed();
                break;
        }
    }

    private void callPresenter() {
        // The instance is not kept; its constructor starts the request and the callbacks come back
        // to this fragment.
        new MemberBenefitsPresenter(rootView.getContext(), this);
    }

    @Override
    public void onSuccessResponse(List<MemberBenefit> result, String description) {
        hideProgressBar();
        // Results are appended, not swapped in, so a second successful response would add the
        // items again.
        listMb.addAll(result);
        adapter.notifyDataSetChanged();
        initWebViewDesc(description);
    }

    @Override
    public void onFailedResponse(String errorMessage) {
        hideProgressBar();
        Toast.makeText(rootView.getContext(), errorMessage, Toast.LENGTH_LONG).show();
    }

    private void hideProgressBar() {
        rlProgressbar.setVisibility(View.GONE);
        llMemberBenefits.setVisibility(View.VISIBLE);
        rvMemberBenefit.setVisibility(View.VISIBLE);
    }

    private void showProgressBar() {
        rlProgressbar.setVisibility(View.VISIBLE);
        rvMemberBenefit.setVisibility(View.GONE);
    }

    private void initWebViewDesc(String description) {
        // JavaScript must be on for the editor script and the link handler in the page to run.
        wvDescription.getSettings().setJavaScriptEnabled(true);
        // The description is HTML-escaped into a textarea, and CKEditor's inline mode renders that
        // text as formatted content; String.valueOf turns a null description into "null". Clicks
        // on links in the editor call voboAndroid.openUrl with the link's href.
        String html = "<html><head><link href=\"file:///android_asset/contents.css\" rel=\"stylesheet\" " +
                "type=\"text/css\" /><script src=\"file:///android_asset/ckeditor.js\"></script></head><body>"
                + "<style>img{display: inline;height: auto;max-width: 100%;}" + "</style>"
                + "<textarea id=\"editor\">" + TextUtils.htmlEncode(String.valueOf(description)) + "</textarea>" +
                "<script type=\"text/javascript\">CKEDITOR.disableAutoInline = true;" +
                "CKEDITOR.inline('editor');CKEDITOR.on('instanceReady', function() {" +
                "            var links = document.getElementsByTagName('a');" +
                "            for (let i = 0; i < links.length; i++) {" +
                "              links[i].addEventListener('click', function(event) {" +
                "                voboAndroid.openUrl(this.getAttribute('href'));" +
                "              });" +
                "            }" +
                "          });</script></body></html>";
        // The asset base URL lets the page load contents.css and ckeditor.js from the app's
        // assets.
        wvDescription.loadDataWithBaseURL("file:///android_asset/", html, "text/html;charset=utf-8", "UTF-8", null);
        // The name "voboAndroid" must match the object the page's script calls for link clicks.
        wvDescription.addJavascriptInterface(new JSHandlerInterface(MainActivity.getInstance()), "voboAndroid");
    }
}
