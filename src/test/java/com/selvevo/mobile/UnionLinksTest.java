/*
 * Drives the union links screens with real taps. From the home screen's channels icon it checks
 * the banners sorted by index and the loose links, that each kind of link opens its own activity,
 * and pull to refresh. It also checks a private link-mode channel reached with an access code,
 * with its card, picture, feature link and unread count. The static helpers poll through
 * AppRun.waitFor instead of asserting at once, because loading and layout only finish as the app
 * steps. Each test starts with firstScreenLoaded, so the home feed is filled and its progress
 * dialog closed before the first tap.
 */
package com.selvevo.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selvevo.mobile.fragments.albumrender.v2.AlbumLinkActivity;
import com.selvevo.mobile.fragments.channels_group.ChannelsGroupFragment;
import com.selvevo.mobile.fragments.cpcategories.CpDetailActivity;
import com.selvevo.mobile.fragments.home.NewHomeFragment;
import com.selvevo.mobile.fragments.unionlinks.v2.UnionLinkActivity;
import com.selvevo.mobile.fragments.unionlinks.v2.UnionLinksV2Fragment;
import com.selvevo.mobile.model.ContentProvider;
import com.selvevo.mobile.model.UnionLinkLinks;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/**
 * The fixed w411dp-h731dp screen keeps the banner widths and row positions asserted below
 * repeatable.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp")
public class UnionLinksTest {

    @Rule
    public final AppRun app = new AppRun();

    /** The RecyclerView of the current links screen, once it shows count rows. */
    static RecyclerView rows(AppRun app, int id, int count) {
        // Both counts must match: the adapter can hold rows that are not yet laid out, and
        // getChildAt only reaches laid-out rows. The fragment is looked up again on each poll,
        // because the screen may still be switching.
        app.waitFor(count + " rows", () -> {
            View root = StartTest.firstScreen(app) instanceof UnionLinksV2Fragment ? StartTest.firstScreen(app).getView() : null;
            RecyclerView rv = root == null ? null : root.findViewById(id);
            return rv != null && rv.getAdapter().getItemCount() == count && rv.getChildCount() == count;
        });
        // Reads the list again from the current fragment; this is the list that met the condition
        // as long as nothing changed after the wait.
        return StartTest.firstScreen(app).getView().findViewById(id);
    }

    static <T extends Activity> T opened(AppRun app, Class<T> type) {
        // The class's simple name serves as the wait's description.
        app.waitFor(type.getSimpleName(), () -> type.isInstance(app.current()));
        return type.cast(app.current());
    }

    static String text(View row, int id) {
        // Expects the id to name a TextView inside the row; a missing view fails with a
        // NullPointerException.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Pulls the list down: the spinner shows and the layout calls its refresh listener (read from
     * the layout, as its end-of-animation callback does, since no frame is drawn here).
     */
    static void pull(SwipeRefreshLayout layout) throws ReflectiveOperationException {
        // getDeclaredField throws NoSuchFieldException if the layout has no such field, one of the
        // ReflectiveOperationException cases pull declares.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Setting refreshing first lets callers wait for isRefreshing to turn false again, which
        // shows the listener's work has ended the refresh.
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** Launches the app and waits, as a user does, until the first screen shows its messages. */
    static MainActivity firstScreenLoaded(AppRun app) {
        app.launch(null);
        // Children in rv_cp_list show that the feed's first load has been laid out, not only that
        // the home fragment is attached.
        app.waitFor("the first screen's messages", () -> StartTest.firstScreen(app) instanceof NewHomeFragment
                && ((RecyclerView) StartTest.firstScreen(app).getView().findViewById(R.id.rv_cp_list)).getChildCount() > 0);
        app.waitFor("the progress dialog to close", () -> {
            // Other kinds of dialog do not hold the wait; only a ProgressDialog that is still
            // showing does.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog instanceof ProgressDialog && dialog.isShowing()) {
                    return false;
                }
            }
            return true;
        });
        // The cast holds because the first wait only ends once firstScreen, which needs a
        // MainActivity, returned a NewHomeFragment.
        return (MainActivity) app.current();
    }

    @Test
    public void channelsIconShowsTheLinksSortedAndOpensEachKind() throws Exception {
        MainActivity main = firstScreenLoaded(app);
        main.findViewById(R.id.iv_channels).performClick();

        // The channels screen has two lists: category banners in rv_union_links (2 rows) and loose
        // links in rv_grid_category (1 row).
        RecyclerView categories = rows(app, R.id.rv_union_links, 2);
        RecyclerView links = rows(app, R.id.rv_grid_category, 1);
        // Sorted by index: "Events.Photos" (index 1) before "Resources" (index 2).
        assertEquals("Events", text(categories.getChildAt(0), R.id.tv_type));
        assertEquals("Photos", text(categories.getChildAt(0), R.id.tv_sub_type));
        assertEquals("Resources", text(categories.getChildAt(1), R.id.tv_type));
        // Two "large" banners share a row.
        assertEquals(categories.getChildAt(0).getTop(), categories.getChildAt(1).getTop());
        assertTrue(categories.getChildAt(0).getWidth() < categories.getWidth() / 2);
        assertEquals("Union hall website", text(links.getChildAt(0), R.id.tv_label));

        // Several links: the category screen, whose links open the web page.
        categories.getChildAt(1).performClick();
        // The second banner, Resources, has several links, so it opens UnionLinkActivity rather
        // than a page.
        UnionLinkActivity category = opened(app, UnionLinkActivity.class);
        RecyclerView categoryLinks = category.findViewById(R.id.rv_links);
        app.waitFor("the category's links", () -> categoryLinks.getChildCount() == 4);
        // The arrow of the second link row opens the page, and the checks below read the url and
        // auth flag from the intent extras.
        categoryLinks.getChildAt(1).findViewById(R.id.rl_right_arrow).performClick();
        WebViewActivity page = opened(app, WebViewActivity.class);
        assertEquals("https://forms.local100.example/grievance", page.getIntent().getStringExtra("url"));
        assertTrue(page.getIntent().getBooleanExtra("requiresUaAuth", false));
        // The shadow's last loaded url shows the activity actually loaded the url it was given.
        assertEquals("https://forms.local100.example/grievance",
                shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        page.onBackPressed();
        // Back from the page leaves the category screen in front; it is then finished so the
        // banners on main can be tapped again.
        app.waitFor("the page to close", () -> app.current() == category);
        category.finish();
        app.waitFor("the links screen", () -> app.current() == main);

        // One link that is an album: the album screen.
        categories.getChildAt(0).performClick();
        AlbumLinkActivity album = opened(app, AlbumLinkActivity.class);
        // The album activity receives the tapped link as the serializable link_list extra.
        assertEquals("66a0000000000000000000c1", ((UnionLinkLinks) album.getIntent().getSerializableExtra("link_list")).isAlbum());
        // The guest is no admin: no upload button, and a file's menu offers only share and report.
        assertFalse(album.findViewById(R.id.btn_menu).isShown());
        RecyclerView files = album.findViewById(R.id.rv_links);
        app.waitFor("the album's files", () -> files.getChildCount() == 3);
        // A long press opens a framework AlertDialog, not the appcompat one, whose list holds the
        // file menu's items.
        files.getChildAt(0).performLongClick();
        ListView menu = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(2, menu.getAdapter().getCount());
        assertEquals("Report Abuse", menu.getAdapter().getItem(1).toString());
        // Dismissed so the menu does not remain the latest dialog or stay over the next tap.
        ShadowDialog.getLatestDialog().dismiss();
        // A tap on a file opens it as a web page.
        files.getChildAt(0).performClick();
        // The file's url is built from the backend replacement's base url plus its files path.
        assertEquals(app.backend.baseUrl() + "files/photo-picnic-1.png", opened(app, WebViewActivity.class).getIntent().getStringExtra("url"));
        app.current().finish();
        // The web page and then the album are finished, returning to main before the loose link is
        // tapped.
        album.finish();
        app.waitFor("the links screen", () -> app.current() == main);

        // A link outside the categories: the web page.
        links.getChildAt(0).findViewById(R.id.rl_right_arrow).performClick();
        assertEquals("https://www.local100.example", opened(app, WebViewActivity.class).getIntent().getStringExtra("url"));
        app.current().finish();
        app.waitFor("the links screen", () -> app.current() == main);

        // Pull to refresh loads the links again, without doubling them.
        SwipeRefreshLayout swipe = StartTest.firstScreen(app).getView().findViewById(R.id.swipe_refresh);
        // pull calls the listener directly; the wait then covers the reload until the fragment
        // stops the spinner.
        pull(swipe);
        app.waitFor("the refresh to end", () -> !swipe.isRefreshing());
        // rows returns only when both counts equal the expected number, so a doubled list would
        // make it wait out rather than reach this check.
        assertEquals(2, rows(app, R.id.rv_union_links, 2).getAdapter().getItemCount());
        assertEquals(1, rows(app, R.id.rv_grid_category, 1).getAdapter().getItemCount());
    }

    /** The row of a list whose text view shows the text. */
    static View row(RecyclerView list, int textId, String text) {
        // Only rows that are laid out are searched; rows without the text view are skipped, and
        // null means no match.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(textId);
            // contentEquals compares with any CharSequence, so styled text held by the view
            // matches too.
            if (view != null && text.contentEquals(view.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void linkModeChannelShowsItsCardAndLinks() {
        MainActivity main = firstScreenLoaded(app);
        // Switch to the Retirees Club, a private channel in link mode.
        main.findViewById(R.id.btn_switch_provider).performClick();
        app.waitFor("the channel list", () -> StartTest.firstScreen(app) instanceof ChannelsGroupFragment
                && ((RecyclerView) StartTest.firstScreen(app).getView().findViewById(R.id.rv_channels)).getChildCount() > 0);
        RecyclerView channels = StartTest.firstScreen(app).getView().findViewById(R.id.rv_channels);
        // Tapping the Clubs group lists its channels in the same RecyclerView; their rows show the
        // name in tv_file_title.
        row(channels, R.id.tv_channel_name, "Clubs").performClick();
        app.waitFor("the club channels", () -> row(channels, R.id.tv_file_title, "Retirees Club") != null);
        row(channels, R.id.tv_file_title, "Retirees Club").findViewById(R.id.rl_image).performClick();
        // The image of a private channel's row asks for an access code in an appcompat
        // AlertDialog.
        app.waitFor("the access code dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog code = (AlertDialog) ShadowDialog.getLatestDialog();
        // The code field is the first child of the dialog's custom view container.
        EditText input = (EditText) ((ViewGroup) code.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        input.setText("2468");
        code.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // After the code is accepted, the link-mode channel shows one category banner.
        RecyclerView categories = rows(app, R.id.rv_union_links, 1);
        View root = StartTest.firstScreen(app).getView();
        app.waitFor("the channel card", () -> "Retirees Club".contentEquals(((TextView) root.findViewById(R.id.tv_cp_name)).getText()));
        // The description reaches the WebView in escaped form, so the check looks for the escaped
        // paragraph.
        assertTrue(shadowOf((WebView) root.findViewById(R.id.wv_description)).getLastLoadDataWithBaseURL().data
                .contains("&lt;p&gt;Club news and events.&lt;/p&gt;"));
        // The card: channel name, its own picture (no badge is set), the feature link.
        assertTrue(root.findViewById(R.id.card_cp_details).isShown());
        ImageView picture = root.findViewById(R.id.iv_cp_image);
        // The loaded picture is recognised by its bitmap being 64 pixels wide.
        app.waitFor("the channel picture", () -> picture.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 64);
        TextView featureLink = root.findViewById(R.id.tv_click_details);
        assertEquals("Luncheon sign-up", featureLink.getText().toString());
        featureLink.performClick();
        assertEquals("https://www.local100.example/retirees/luncheon", opened(app, WebViewActivity.class).getIntent().getStringExtra("url"));
        app.current().finish();
        app.waitFor("the links screen", () -> app.current() == main);
        // Tapping the channel picture opens CpDetailActivity with the channel as its
        // content_provider extra.
        picture.performClick();
        CpDetailActivity details = opened(app, CpDetailActivity.class);
        assertEquals("Retirees Club", ((ContentProvider) details.getIntent().getSerializableExtra("content_provider")).getClientName());
        details.finish();
        app.waitFor("the links screen", () -> app.current() == main);

        // A category with one link that is no album: the web page.
        categories.getChildAt(0).performClick();
        assertEquals("https://www.local100.example/retirees/menu", opened(app, WebViewActivity.class).getIntent().getStringExtra("url"));
        // The channel's one unread message shows on the bottom bar.
        TextView unread = main.findViewById(R.id.tv_total_message_count);
        // Waited for, because the unread count on main's bottom bar can change after the channel
        // switch.
        app.waitFor("the unread count", () -> unread.isShown() && "1".contentEquals(unread.getText()));
    }
}
