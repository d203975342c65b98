/*
 * Robolectric tests drive the album screen end to end against the stub backend that AppRun starts
 * for each test. Helpers launch the app as an admin, open the first album from the links screen,
 * and build a content URI the way a file picker would hand it over. The two tests then upload a
 * file and use the long-press menu items on the album's files. Every wait goes through
 * app.waitFor, which advances the main looper and starts any activity the app launched, so the
 * helpers must be called in order on the same AppRun.
 */
package com.selvevo.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selvevo.mobile.fragments.albumrender.v2.AlbumLinkActivity;
import com.selvevo.mobile.fragments.albumrender.v2.UploadFileForm;
import com.selvevo.mobile.utility.PrefManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

/** Runs on a short screen, where an album of two rows of files does not fit. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h360dp")
public class AlbumsTest {

    /**
     * JUnit requires a public rule field; AppRun starts the backend and clears the database before
     * each test and stops the backend afterwards.
     */
    @Rule
    public final AppRun app = new AppRun();

    /**
     * Starts the app as Dana Miller, admin of Local 100: a first launch as the guest, then her id
     * in the prefs the app reads, and a later launch that fetches her token and her settings.
     */
    static MainActivity asAdmin(AppRun app) {
        // The first launch runs as the guest and is finished, so that the second launch is a
        // separate activity.
        UnionLinksTest.firstScreenLoaded(app).finish();
        PrefManager prefs = new PrefManager(RuntimeEnvironment.getApplication());
        // Saved between the two launches, so only the second launch sees this id.
        prefs.save(PrefManager.KEY_ID, "64f1a2b3c4d5e6f708192a01");
        MainActivity main = UnionLinksTest.firstScreenLoaded(app);
        // IS_ADMIN turning true shows that the settings fetch has finished, so callers get a
        // screen with admin rights in place.
        app.waitFor("the admin setting", () -> prefs.getBoolean("IS_ADMIN"));
        return main;
    }

    /** Opens the Summer Picnic album, three files, from the links screen. */
    static AlbumLinkActivity album(AppRun app, MainActivity main) {
        main.findViewById(R.id.iv_channels).performClick();
        UnionLinksTest.rows(app, R.id.rv_union_links, 2).getChildAt(0).performClick();
        AlbumLinkActivity album = UnionLinksTest.opened(app, AlbumLinkActivity.class);
        RecyclerView grid = album.findViewById(R.id.rv_links);
        // The adapter can still be null before the screen attaches it, so it is checked before its
        // count; three items means the album's files have arrived.
        app.waitFor("the album's files", () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 3);
        return album;
    }

    /** A file as a file picker hands it over: a content URI of the app's file provider. */
    static Uri picked(String seedFile, String name) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Robolectric gives each test fresh files, so the copy target does not exist yet;
        // otherwise Files.copy would throw FileAlreadyExistsException.
        File file = new File(context.getCacheDir(), "picked/" + name);
        file.getParentFile().mkdirs();
        Files.copy(Paths.get("stubs/backend/files", seedFile), file.toPath());
        // FileProvider throws IllegalArgumentException if no provider with this authority covers
        // the file's path.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
    }

    @Test
    public void adminUploadsAFileAndTheListShowsIt() throws Exception {
        AlbumLinkActivity album = album(app, asAdmin(app));

        // On the first visit the admin is offered the upload choices at once.
        app.waitFor("the upload choices", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog choices = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(choices).clickOnItem(0);
        // Only peeked, and step() starts only intents with a component or without an action, so
        // this chooser intent is never started by the run.
        Intent picker = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, picker.getAction());
        // Hands the picked URI back to the album as if the chooser had returned it, using the
        // chooser intent as the request.
        shadowOf(album).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked("photo-picnic-2.png", "band.png")));

        UploadFileForm form = UnionLinksTest.opened(app, UploadFileForm.class);
        ((EditText) form.findViewById(R.id.et_short_description)).setText("The band");
        ((EditText) form.findViewById(R.id.et_long_description)).setText("The band plays at the picnic.");
        form.findViewById(R.id.btn_upload_file).performClick();
        // The click must finish the form at once; its result is read on the next line.
        assertTrue(form.isFinishing());
        // Robolectric does not route results between activities, so the form's result code and
        // intent are passed to the album by hand.
        shadowOf(album).receiveResult(form.getIntent(), shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());

        RecyclerView grid = album.findViewById(R.id.rv_links);
        // Three seeded files plus the upload make four.
        app.waitFor("the new file", () -> grid.getAdapter().getItemCount() == 4);
        assertEquals("File uploaded successfully", ShadowToast.getTextOfLatestToast());
        // The list moves to the new file.
        app.waitFor("the new file in view", () -> ((GridLayoutManager) grid.getLayoutManager()).findLastCompletelyVisibleItemPosition() == 3);
        assertEquals("The band", menu(app, grid, 3, null));
    }

    /**
     * Long-presses the file at a position and picks an item of its menu (none: closes it); returns
     * the menu's title, the file's description.
     */
    static String menu(AppRun app, RecyclerView grid, int position, String item) {
        // A view holder exists only once its row is laid out, which can take steps of the looper.
        app.waitFor("the file at " + position, () -> grid.findViewHolderForAdapterPosition(position) != null);
        grid.findViewHolderForAdapterPosition(position).itemView.performLongClick();
        // The long press shows an android.app.AlertDialog whose title is the file's description.
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = menu.getListView();
        if (item == null) {
            menu.dismiss();
            // With no item to pick, the menu is dismissed and only its title is read.
            return String.valueOf(shadowOf(menu).getTitle());
        }
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (item.equals(items.getAdapter().getItem(i).toString())) {
                shadowOf(menu).clickOnItem(i);
                return String.valueOf(shadowOf(menu).getTitle());
            }
        }
        // Reached when no entry's text equals the item, so a renamed menu entry fails here.
        throw new AssertionError("no menu item " + item);
    }

    static void toast(AppRun app, String text) {
        app.waitFor("the message " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void longPressMenuActsOnTheFile() throws Exception {
        AlbumLinkActivity album = album(app, asAdmin(app));
        app.waitFor("the upload choices", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // The upload choices appear on each admin visit here and are dismissed so the long-press
        // menu becomes the latest dialog.
        ShadowDialog.getLatestDialog().dismiss();
        RecyclerView grid = album.findViewById(R.id.rv_links);
        String pdf = app.backend.baseUrl() + "files/contract.pdf";

        assertEquals("Programme", menu(app, grid, 2, "Share To"));
        // Taking the intent out of the queue stops a later step() from seeing it; the share is a
        // chooser whose EXTRA_INTENT carries the file URL as EXTRA_TEXT.
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(pdf, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        menu(app, grid, 2, "Download");
        DownloadManager downloads = (DownloadManager) album.getSystemService(Context.DOWNLOAD_SERVICE);
        // Exactly one request means the Download item enqueued one download, for the same URL the
        // share sent.
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals(Uri.parse(pdf), shadowOf(shadowOf(downloads).getRequest(0)).getUri());
        menu(app, grid, 2, "Report Abuse");
        toast(app, "File Reported!");

        // "Send To" opens the page the server names for a video message of the file.
        menu(app, grid, 0, "Send To");
        WebViewActivity page = UnionLinksTest.opened(app, WebViewActivity.class);
        assertTrue(page.getIntent().getStringExtra("url").startsWith(app.backend.baseUrl() + "auto-login/"));
        page.finish();
        // Finishing the page returns the album to the top, which must happen before the next long
        // press.
        app.waitFor("the album", () -> app.current() == album);

        // Moved down, the first file is second; then it is turned and copied to another album.
        menu(app, grid, 0, "Move Down");
        toast(app, "File moved down successfully.");
        // Each check in this condition long-presses and dismisses a menu; "Games" first means the
        // former second file has moved up.
        app.waitFor("the new order", () -> "Games".equals(menu(app, grid, 0, null)));
        // The former first file now sits at position 1 and is the one rotated and copied.
        assertEquals("Opening speech", menu(app, grid, 1, "Rotate 90°"));
        toast(app, "File rotated successfully.");
        assertEquals("Opening speech", menu(app, grid, 1, "Add to another Album"));
        // This chooser is an androidx AlertDialog, unlike the android.app menus above.
        app.waitFor("the album choice", () -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        Dialog choice = ShadowDialog.getLatestDialog();
        RecyclerView albums = choice.findViewById(R.id.rv_albums);
        // The list offers only the other albums, here a single one.
        app.waitFor("the other album", () -> albums.getChildCount() == 1);
        assertEquals("Luncheon photos", UnionLinksTest.text(albums.getChildAt(0), R.id.tv_album_title));
        albums.getChildAt(0).performClick();
        choice.findViewById(R.id.btn_ok).performClick();
        // The copy reports through a progress dialog, which is dismissed once its text shows
        // completion.
        app.waitFor("the copy", () -> "All files uploaded successfully!".equals(
                UnionLinksTest.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_progress_text)));
        ShadowDialog.getLatestDialog().dismiss();

        menu(app, grid, 2, "Delete");
        toast(app, "File deleted successfully.");
        // Copying added nothing here, so deleting one of three files leaves two.
        app.waitFor("two files", () -> grid.getAdapter().getItemCount() == 2);
    }
}
