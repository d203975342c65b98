/*
 * Robolectric test of the member benefits screen opened from the gear icon. It checks the two
 * benefit rows and the escaped description, then taps each row's arrow and checks which address
 * WebViewActivity receives. It uses UnionLinksTest's helpers for the loaded first screen, a row's
 * text and the newly opened activity.
 */
package com.selvevo.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.selvevo.mobile.fragments.memberbenefits.MemberBenefitsFragments;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Fixes the screen at 411 by 731 dp, so the layout, and with it which views are shown, is the same
 * on every run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp")
public class MemberBenefitsTest {

    @Rule
    public final AppRun app = new AppRun();

    @Test
    public void gearShowsTheBenefitsAndATapOpensItsPage() {
        MainActivity main = UnionLinksTest.firstScreenLoaded(app);
        View gear = main.findViewById(R.id.iv_gear);
        app.waitFor("the benefits icon", gear::isShown);
        gear.performClick();

        app.waitFor("the benefits", () -> StartTest.firstScreen(app) instanceof MemberBenefitsFragments
                && ((RecyclerView) StartTest.firstScreen(app).getView().findViewById(R.id.rv_member_benefits)).getChildCount() == 2);
        View root = StartTest.firstScreen(app).getView();
        RecyclerView benefits = root.findViewById(R.id.rv_member_benefits);
        assertEquals("Dental plan", UnionLinksTest.text(benefits.getChildAt(0), R.id.tv_label));
        assertEquals("Low-rate loans", UnionLinksTest.text(benefits.getChildAt(1), R.id.tv_file_type));
        // The description arrives HTML-escaped, so the WebView's data holds &lt;p&gt; entities
        // instead of a paragraph tag.
        assertTrue(shadowOf((WebView) root.findViewById(R.id.wv_description)).getLastLoadDataWithBaseURL().data
                .contains("&lt;p&gt;Benefits for members in good standing.&lt;/p&gt;"));

        // A link without a scheme opens over http.
        benefits.getChildAt(1).findViewById(R.id.rl_right_arrow).performClick();
        WebViewActivity page = UnionLinksTest.opened(app, WebViewActivity.class);
        assertEquals("http://www.credit-union.example",
                shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        page.findViewById(R.id.ll_back_btn).performClick();
        // Back returns to the same MainActivity, so the benefits list found earlier can be used
        // again.
        app.waitFor("the benefits again", () -> app.current() == main);

        // A link with its scheme opens as it is.
        benefits.getChildAt(0).findViewById(R.id.rl_right_arrow).performClick();
        // The first benefit's link already has a scheme, so the url extra is the backend address
        // unchanged.
        assertEquals(app.backend.baseUrl() + "files/contract.pdf",
                UnionLinksTest.opened(app, WebViewActivity.class).getIntent().getStringExtra("url"));
    }
}
