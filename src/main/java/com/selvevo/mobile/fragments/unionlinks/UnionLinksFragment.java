/*
 * Screen for union links that runs inside MainActivity, which it reaches through its static
 * getInstance accessor. onCreateView inflates fragment_union_links and asks MainActivity to
 * disable the drawer and hide its toolbar. onViewCreated then binds the views and sets the toolbar
 * title and the back button, which hands back navigation to MainActivity. Helper methods switch
 * between the progress layout and the content, render an HTML description in a WebView through an
 * inline CKEditor with a JavaScript bridge, and open a URL found in a piece of text in an external
 * viewer.
 */
package com.selvevo.mobile.fragments.unionlinks;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selvevo.mobile.MainActivity;
import com.selvevo.mobile.R;
import com.selvevo.mobile.model.UnionLinks;
import com.selvevo.mobile.network.JSHandlerInterface;
import com.selvevo.mobile.utility.DrawerListMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UnionLinksFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = UnionLinksFragment.class.getCanonicalName();
    private View v;
    private TextView tvToolbarTitle;
    private RecyclerView rvUnionLinks;
    private List<UnionLinks> unionLinks;
    private UnionLinksAdapter adapter;
    private LinearLayout llBack;
    private WebView wvDescription;
    private LinearLayout llUnionLinks;
    private RelativeLayout rlProgressBar;

    public UnionLinksFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is stored in v because initView looks up its views through v, not through the
        // view argument; the fragment lifecycle runs onCreateView before onViewCreated, so v is
        // set by then.
        v = inflater.inflate(R.layout.fragment_union_links, container, false);
        // The fragment's layout has its own toolbar title and back button, which stand in for
        // MainActivity's toolbar and drawer.
        MainActivity.getInstance().disableDrawerHideToolbar();
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run first so the view fields are bound before any later step uses them.
        initView();
        callPresenter();
    }

    private void initView() {
        unionLinks = new ArrayList<>();
        tvToolbarTitle = v.findViewById(R.id.tv_toolbar_title);
        rvUnionLinks = v.findViewById(R.id.rv_union_links);
        llBack = v.findViewById(R.id.ll_back_btn);
        wvDescription = v.findViewById(R.id.wv_description);
        rlProgressBar = v.findViewById(R.id.rl_progress_layout);
        llUnionLinks = v.findViewById(R.id.ll_union_links);
        // The title comes from entry 4 of the drawer menu, and only once menu titles are loaded;
        // otherwise the title keeps its text from the layout.
        if(DrawerListMenu.menuTitles!=null) {
            tvToolbarTitle.setText(DrawerListMenu.getTitleName(4));
        }
        llBack.setOnClickListener(this);

        rvUnionLinks.setLayoutManager(new LinearLayoutManager(v.getContext()));
        rvUnionLinks.setAdapter(adapter);

    }

    @Override
    public void onClick(View view) {
        // Only the back button registers this listener, so it is the only ID handled.
        switch (view.getId()){
            case R.id.ll_back_btn:
                MainActivity.getInstance().onBackPressed();
                break;
        }
    }

    private void callPresenter() {

    }

    /**
     * Shows the content and hides the progress layout; showProgressBar below does the reverse, so
     * exactly one of the two is visible.
     */
    private void hideProgressBar() {
        rlProgressBar.setVisibility(View.GONE);
        llUnionLinks.setVisibility(View.VISIBLE);
    }

    private void showProgressBar() {
        rlProgressBar.setVisibility(View.VISIBLE);
        llUnionLinks.setVisibility(View.GONE);
    }

    /**
     * The description is HTML-encoded into a textarea, so CKEditor reads it as editor content and
     * not as page markup; String.valueOf turns a null description into the text "null".
     */
    private void initWebViewDesc(String description) {
        WebSettings webSettings = wvDescription.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Once the CKEditor instance is ready, the script adds a click listener to each anchor
        // that passes its href to voboAndroid.openUrl, so links go through the app's JS handler.
        String html = "<html><head><link href=\"file:///android_asset/contents.css\" rel=\"stylesheet\" type=\"text/css\" />" +
                "<script src=\"file:///android_asset/ckeditor.js\"></script></head><body><style>img{display: inline;height: auto;max-width: 100%;}</style>" +
                "<textarea id=\"editor\">" + TextUtils.htmlEncode(String.valueOf(description)) + "</textarea>" +
                "<script type=\"text/javascript\">" +
                "CKEDITOR.disableAutoInline = true;" +
                "CKEDITOR.inline('editor');" +
                "CKEDITOR.on('instanceReady', function() {" +
                "            var links = document.getElementsByTagName('a');" +
                "            for (let i = 0; i < links.length; i++) {" +
                "              links[i].addEventListener('click', function(event) {" +
                "                voboAndroid.openUrl(this.getAttribute('href'));" +
                "              });" +
                "            }" +
                "          });" +
                "</script></body></html>";
        // The asset base URL lets the contents.css and ckeditor.js references resolve from the
        // app's assets.
        wvDescription.loadDataWithBaseURL("file:///android_asset/", html, "text/html;charset=utf-8", "UTF-8", null);
        // The bridge name "voboAndroid" must match the object the page script calls.
        wvDescription.addJavascriptInterface(new JSHandlerInterface(MainActivity.getInstance()), "voboAndroid");

    }

    private void redirectToBrowser(String url){
        Pattern p = Pattern.compile("\\(?\\b(https?://|www[.]|ftp://)[-A-Za-z0-9+&@#/%?=~_()|!:,.;]*[-A-Za-z0-9+&@#/%=~_()|]");
        Matcher m = p.matcher(url);
        String urlStr = "";
        while (m.find()) {
            urlStr = m.group();

            if (urlStr.startsWith("(") && urlStr.endsWith(")"))
            {
                urlStr = urlStr.substring(1, urlStr.length() - 1);
            }
            if(!urlStr.contains("http")){
                urlStr = "http://"+urlStr;
            }
        }


        // ACTION_VIEW hands the URI to whichever installed app handles it.
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(urlStr));
        startActivity(i);
    }

}
