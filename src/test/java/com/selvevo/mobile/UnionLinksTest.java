package com.selvevo.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selvevo.mobile.fragments.albumrender.v2.AlbumLinkActivity;
import com.selvevo.mobile.fragments.unionlinks.v2.UnionLinkActivity;
import com.selvevo.mobile.fragments.unionlinks.v2.UnionLinksV2Fragment;
import com.selvevo.mobile.model.UnionLinkLinks;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp")
public class UnionLinksTest {

    @Rule
    public final AppRun app = new AppRun();

    /** The RecyclerView of the current links screen, once it shows count rows. */
    static RecyclerView rows(AppRun app, int id, int count) {
        app.waitFor(count + " rows", () -> {
            View root = StartTest.firstScreen(app) instanceof UnionLinksV2Fragment ? StartTest.firstScreen(app).getView() : null;
            RecyclerView rv = root == null ? null : root.findViewById(id);
            return rv != null && rv.getAdapter().getItemCount() == count && rv.getChildCount() == count;
        });
        return StartTest.firstScreen(app).getView().findViewById(id);
    }

    static <T extends Activity> T opened(AppRun app, Class<T> type) {
        app.waitFor(type.getSimpleName(), () -> type.isInstance(app.current()));
        return type.cast(app.current());
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Pulls the list down: the spinner shows and the layout calls its refresh listener (read from
     * the layout, as its end-of-animation callback does, since no frame is drawn here).
     */
    static void pull(SwipeRefreshLayout layout) throws ReflectiveOperationException {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** Launches the app and waits, as a user does, until the first screen has loaded. */
    static MainActivity firstScreenLoaded(AppRun app) {
        app.launch(null);
        app.waitFor("the first screen", () -> StartTest.firstScreen(app) != null);
        app.waitFor("the first screen to load", () -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog instanceof ProgressDialog && dialog.isShowing()) {
                    return false;
                }
            }
            return true;
        });
        return (MainActivity) app.current();
    }

    @Test
    public void channelsIconShowsTheLinksSortedAndOpensEachKind() throws Exception {
        MainActivity main = firstScreenLoaded(app);
        main.findViewById(R.id.iv_channels).performClick();

        RecyclerView categories = rows(app, R.id.rv_union_links, 2);
        RecyclerView links = rows(app, R.id.rv_grid_category, 1);
        // Sorted by index: "Events.Photos" (index 1) before "Resources" (index 2).
        assertEquals("Events", text(categories.getChildAt(0), R.id.tv_type));
        assertEquals("Photos", text(categories.getChildAt(0), R.id.tv_sub_type));
        assertEquals("Resources", text(categories.getChildAt(1), R.id.tv_type));
        assertEquals("Union hall website", text(links.getChildAt(0), R.id.tv_label));

        // Several links: the category screen, whose links open the web page.
        categories.getChildAt(1).performClick();
        UnionLinkActivity category = opened(app, UnionLinkActivity.class);
        RecyclerView categoryLinks = category.findViewById(R.id.rv_links);
        category.getWindow().getDecorView().measure(0, 0);
        app.waitFor("the category's links", () -> categoryLinks.getChildCount() == 4);
        categoryLinks.getChildAt(1).findViewById(R.id.rl_right_arrow).performClick();
        WebViewActivity page = opened(app, WebViewActivity.class);
        assertEquals("https://forms.local100.example/grievance", page.getIntent().getStringExtra("url"));
        assertTrue(page.getIntent().getBooleanExtra("requiresUaAuth", false));
        assertEquals("https://forms.local100.example/grievance",
                shadowOf((android.webkit.WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        page.onBackPressed();
        app.waitFor("the page to close", () -> app.current() == category);
        category.finish();
        app.waitFor("the links screen", () -> app.current() == main);

        // One link that is an album: the album screen.
        categories.getChildAt(0).performClick();
        AlbumLinkActivity album = opened(app, AlbumLinkActivity.class);
        assertEquals("66a0000000000000000000c1", ((UnionLinkLinks) album.getIntent().getSerializableExtra("link_list")).isAlbum());
        album.finish();
        app.waitFor("the links screen", () -> app.current() == main);

        // A link outside the categories: the web page.
        links.getChildAt(0).findViewById(R.id.rl_right_arrow).performClick();
        assertEquals("https://www.local100.example", opened(app, WebViewActivity.class).getIntent().getStringExtra("url"));
        app.current().finish();
        app.waitFor("the links screen", () -> app.current() == main);

        // Pull to refresh loads the links again, without doubling them.
        SwipeRefreshLayout swipe = StartTest.firstScreen(app).getView().findViewById(R.id.swipe_refresh);
        pull(swipe);
        app.waitFor("the refresh to end", () -> !swipe.isRefreshing());
        assertEquals(2, rows(app, R.id.rv_union_links, 2).getAdapter().getItemCount());
        assertEquals(1, rows(app, R.id.rv_grid_category, 1).getAdapter().getItemCount());
    }
}
