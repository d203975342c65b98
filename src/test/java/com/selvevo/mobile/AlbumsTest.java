package com.selvevo.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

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

    @Rule
    public final AppRun app = new AppRun();

    /**
     * Starts the app as Dana Miller, admin of Local 100: a first launch as the guest, then her id
     * in the prefs the app reads, and a later launch that fetches her token and her settings.
     */
    static MainActivity asAdmin(AppRun app) {
        UnionLinksTest.firstScreenLoaded(app).finish();
        PrefManager prefs = new PrefManager(RuntimeEnvironment.getApplication());
        prefs.save(PrefManager.KEY_ID, "64f1a2b3c4d5e6f708192a01");
        MainActivity main = UnionLinksTest.firstScreenLoaded(app);
        app.waitFor("the admin setting", () -> prefs.getBoolean("IS_ADMIN"));
        return main;
    }

    /** Opens the Summer Picnic album from the links screen. */
    static AlbumLinkActivity album(AppRun app, MainActivity main, int files) {
        main.findViewById(R.id.iv_channels).performClick();
        UnionLinksTest.rows(app, R.id.rv_union_links, 2).getChildAt(0).performClick();
        AlbumLinkActivity album = UnionLinksTest.opened(app, AlbumLinkActivity.class);
        RecyclerView grid = album.findViewById(R.id.rv_links);
        app.waitFor(files + " files", () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == files);
        return album;
    }

    /** A file as a file picker hands it over: a content URI of the app's file provider. */
    static Uri picked(String seedFile, String name) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getCacheDir(), "picked/" + name);
        file.getParentFile().mkdirs();
        Files.copy(Paths.get("stubs/backend/files", seedFile), file.toPath());
        return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
    }

    @Test
    public void adminUploadsAFileAndTheListShowsIt() throws Exception {
        AlbumLinkActivity album = album(app, asAdmin(app), 3);

        // On the first visit the admin is offered the upload choices at once.
        app.waitFor("the upload choices", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog choices = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(choices).clickOnItem(0);
        Intent picker = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, picker.getAction());
        shadowOf(album).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked("photo-picnic-2.png", "band.png")));

        UploadFileForm form = UnionLinksTest.opened(app, UploadFileForm.class);
        ((EditText) form.findViewById(R.id.et_short_description)).setText("The band");
        ((EditText) form.findViewById(R.id.et_long_description)).setText("The band plays at the picnic.");
        form.findViewById(R.id.btn_upload_file).performClick();
        assertTrue(form.isFinishing());
        shadowOf(album).receiveResult(form.getIntent(), shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());

        RecyclerView grid = album.findViewById(R.id.rv_links);
        app.waitFor("the new file", () -> grid.getAdapter().getItemCount() == 4);
        assertEquals("File uploaded successfully", ShadowToast.getTextOfLatestToast());
        // The list moves to the new file.
        app.waitFor("the new file in view", () -> ((GridLayoutManager) grid.getLayoutManager()).findLastCompletelyVisibleItemPosition() == 3);
    }
}
