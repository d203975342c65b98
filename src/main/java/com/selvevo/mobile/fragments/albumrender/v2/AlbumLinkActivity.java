/*
 * Shows the files of one album in a two-column grid, lets admins upload new media into that album,
 * and lets users copy an existing file into other albums. onCreate reads the album entry from the
 * intent and asks AlbumLinksPresenter for the album's contents. The result fills the grid and
 * becomes the albumLink field, which the context-menu code reads. The currentFile index is shared
 * state: scrolling, long-presses and finished uploads write it, and the context menu and list
 * refresh read it. Copying to other albums runs on a worker thread that downloads the file into
 * the cache directory once, uploads it to each chosen album with blocking Retrofit calls, and
 * posts progress back to the UI thread.
 */
package com.selvevo.mobile.fragments.albumrender.v2;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selvevo.mobile.AppController;
import com.selvevo.mobile.R;
import com.selvevo.mobile.WebViewActivity;
import com.selvevo.mobile.fragments.albumrender.v2.adapter.AlbumLinksAdapter;
import com.selvevo.mobile.fragments.albumrender.v2.adapter.AlbumSelectionAdapter;
import com.selvevo.mobile.fragments.albumrender.v2.presenter.AlbumLinksPresenter;
import com.selvevo.mobile.fragments.albumrender.v2.presenter.UploadFilePresenter;
import com.selvevo.mobile.fragments.albumrender.v2.presenter.UploadFileResponse;
import com.selvevo.mobile.fragments.unionlinks.v2.presenter.UnionLinksV2Presenter;
import com.selvevo.mobile.model.AlbumLink;
import com.selvevo.mobile.model.UnionLinkLinks;
import com.selvevo.mobile.model.UnionLinks;
import com.selvevo.mobile.model.UploadedFile;
import com.selvevo.mobile.network.RetrofitRequest;
import com.selvevo.mobile.utility.Commons;
import com.selvevo.mobile.utility.MediaUploader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;

public class AlbumLinkActivity extends AppCompatActivity implements MediaUploader.MediaUploadListener {
    private static final String TAG = "AlbumLinkActivity";
    private RecyclerView rvLink;
    /**
     * Set together with progressBar, progressText and closeButton by showProgressDialog. The
     * update, complete and dismiss helpers check this dialog before touching those views.
     */
    private AlertDialog progressDialog;
    private ProgressBar progressBar;
    private TextView progressText;
    private AlbumLinksAdapter adapter;
    /**
     * Album entry passed in the intent under "link_list". Its isAlbum() value is the album id used
     * both for loading the grid and as the target of admin uploads.
     */
    private UnionLinkLinks link;
    private LinearLayout backButton;
    private TextView tvTitle;
    private Button menuButton;
    private Button closeButton;
    private MediaUploader mediaUploader;
    /**
     * Media chosen in the picker. It is written to the saved-instance bundle so the upload form's
     * result can still be sent if the activity is recreated while the form is open.
     */
    private Uri mediaUri;
    /**
     * Must be registered in onCreate, because the activity-result API requires registration before
     * the activity reaches the started state.
     */
    private ActivityResultLauncher<Intent> uploadFileFormLauncher;
    private UploadFilePresenter uploadFilePresenter;
    /**
     * Index into albumLink's uploaded files, or -1 until a scroll, long-press or upload sets it.
     * The context-menu code treats any value outside the list as "no file selected".
     */
    private int currentFile = -1;

    private AlbumContextMenuUtils albumContextMenuUtils;
    /**
     * Last album returned by the presenter. It stays null until the first successful load.
     */
    private AlbumLink albumLink;
    private UnionLinksV2Presenter unionLinksPresenter;
    /**
     * Albums offered as copy targets. It is rebuilt from scratch on each successful union-links
     * fetch.
     */
    private List<UnionLinkLinks> allAlbums;

    /**
     * Hands the URL to WebViewActivity under the "url" extra. The grid uses this when a tile is
     * tapped.
     */
    private void openWebView(String url) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_link);
        // Restores the picked media URI before anything else, so a form result that arrives after
        // recreation finds it.
        if (savedInstanceState != null) {
            mediaUri = savedInstanceState.getParcelable("mediaUri");
        }

        tvTitle = findViewById(R.id.tv_toolbar_title);
        backButton = findViewById(R.id.ll_back_btn);
        rvLink = findViewById(R.id.rv_links);
        menuButton = findViewById(R.id.btn_menu);

        // Initialize MediaUploader and UploadFilePresenter
        mediaUploader = new MediaUploader(this, this);
        uploadFilePresenter = new UploadFilePresenter(this);

        Commons.changeStatusBarColor(this, ContextCompat.getColor(this, R.color.colorPrimary));
        this.link = (UnionLinkLinks) getIntent().getSerializableExtra("link_list");
        // Without an album entry or album id there is nothing to load, so the activity closes at
        // once. The return skips all remaining view and launcher setup.
        if (link == null || link.isAlbum() == null) {
            Toast.makeText(this, "Error Fetching Album", Toast.LENGTH_LONG).show();
            AlbumLinkActivity.this.finish();
            return;
        }

        // Starts loading the album. On success the callback fills the grid and may open the upload
        // picker for admins.
        callAlbumLinkPresenter(link.isAlbum());

        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(link.getTitle());
        backButton.setOnClickListener(view -> AlbumLinkActivity.this.finish());

        // The result handler uploads only when the form returns RESULT_OK with data. The file
        // itself comes from the mediaUri field, not from the result, so it uses the URI stored in
        // onMediaSelected or restored from saved state.
        uploadFileFormLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == RESULT_OK) {
                        Intent data = result.getData();
                        if (data != null) {
                            String shortDescription = data.getStringExtra("shortDescription");
                            String longDescription = data.getStringExtra("longDescription");
                            sendFileToApi(mediaUri, shortDescription, longDescription);
                        }
                    }
                }
        );
        // Only admins see the upload button. Its visibility is also checked by
        // callAlbumLinkPresenter before it opens the first-visit upload prompt.
        if (!AppController.getInstance().getPrefManager().getBoolean("IS_ADMIN")) {
            menuButton.setVisibility(View.GONE);
        } else {
            menuButton.setVisibility(View.VISIBLE);
        }
        menuButton.setOnClickListener(view -> AlbumLinkActivity.this.clickUpload());
    }

    /**
     * Exposes the selected index to same-package code. It returns -1 when nothing has been
     * selected yet.
     */
    int getCurrentFile() {
        return currentFile;
    }

    /**
     * Lets same-package code choose which file the context menu acts on. No bounds check is done
     * here; the menu code checks the range itself.
     */
    void setCurrentFile(int currentFile) {
        this.currentFile = currentFile;
    }

    /**
     * Builds the menu for the file at currentFile, with the item choice delegated to
     * AlbumContextMenuUtils.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        // The index can be out of range right after an upload. For example, with 5 files loaded a
        // successful upload sets currentFile to 5 before the refreshed list arrives, so the menu
        // is left empty.
        if (currentFile < 0 || currentFile >= albumLink.getUploadedFiles().size()) {
            return;
        }

        UploadedFile file = albumLink.getUploadedFiles().get(currentFile);
        boolean isAdmin = AppController.getInstance().getPrefManager().getBoolean("IS_ADMIN");

        // The helper is created lazily and then reused. Otherwise its album reference is refreshed
        // so menu actions work on the latest list.
        if (albumContextMenuUtils == null) {
            albumContextMenuUtils = new AlbumContextMenuUtils(this, albumLink);
        } else {
            albumContextMenuUtils.setAlbumLink(albumLink);
        }

        // The admin flag is read fresh from preferences each time the menu opens, rather than
        // taken from the button's visibility.
        albumContextMenuUtils.createContextMenu(menu, file, isAdmin);
    }

    /**
     * Applies the same bounds check as when the menu was built, and also checks albumLink for
     * null. Items the helper does not handle, or calls with no valid file, fall through to the
     * default handling.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (albumLink != null && currentFile >= 0 && currentFile < albumLink.getUploadedFiles().size()) {
            UploadedFile file = albumLink.getUploadedFiles().get(currentFile);

            // Initialize utils if needed
            if (albumContextMenuUtils == null) {
                albumContextMenuUtils = new AlbumContextMenuUtils(this, albumLink);
            }

            // First try our custom handler
            if (albumContextMenuUtils.handleContextMenuItemSelected(item, file)) {
                return true;
            }
        }
        return super.onContextItemSelected(item);
    }

    /**
     * The picked media comes back through onMediaSelected, and picker failures come back through
     * onUploadError.
     */
    private void clickUpload() {
        mediaUploader.showUploadOptions();
    }

    @Override
    public void onMediaSelected(Uri uri) {
        mediaUri = uri;
        Intent intent = new Intent(this, UploadFileForm.class);
        intent.putExtra("mediaUri", uri.toString());
        uploadFileFormLauncher.launch(intent);
    }

    @Override
    public void onUploadError(String error) {
        // Shows picker errors as a short toast. No state is changed.
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("mediaUri", mediaUri);
    }

    /**
     * Uploads go through UploadFilePresenter, and the callback runs the refresh. On success,
     * currentFile is set to the old file count. For example, with 5 files it becomes 5, and after
     * the reload setupAdapter scrolls to position 5. If albumLink has not loaded yet, currentFile
     * is left unchanged.
     */
    private void sendFileToApi(Uri uri, String shortDescription, String longDescription) {
        // The album id comes from the intent, so albumLink does not need to be loaded yet.
        uploadFilePresenter.callUpdateUploadFilePresenter(link.isAlbum(), uri, shortDescription, longDescription, new UploadFilePresenter.OnUploadFileListener() {
            @Override
            public void onSuccess() {
                Toast.makeText(AlbumLinkActivity.this, "File uploaded successfully", Toast.LENGTH_SHORT).show();
                if (AlbumLinkActivity.this.albumLink != null) {
                    AlbumLinkActivity.this.currentFile = AlbumLinkActivity.this.albumLink.getUploadedFiles().size();
                }
                AlbumLinkActivity.this.callAlbumLinkPresenter(link.isAlbum()); // Refresh the album links
            }

            @Override
            public void onFailed(String message) {
                Toast.makeText(AlbumLinkActivity.this, "Upload failed: " + message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The first call creates the two-column grid, the adapter and its listeners. Later calls only
     * swap the data and scroll. Keeping listener setup in the first branch stops extra scroll
     * listeners from stacking up on every refresh.
     */
    private void setupAdapter(List<UploadedFile> uploadedFiles) {
        if (adapter == null) {
            final GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
            rvLink.setLayoutManager(gridLayoutManager);
            adapter = new AlbumLinksAdapter(uploadedFiles, new AlbumLinksAdapter.LinksGridAdapterListener() {
                @Override
                public void onSelectLink(UploadedFile uploadedFile) {
                    // A tap opens the file's URL in the in-app web view.
                    openWebView(uploadedFile.getUrl());
                }

                @Override
                public void onItemLongClick(int position) {
                    // The position is recorded before the menu opens because onCreateContextMenu
                    // reads currentFile to pick the file.
                    currentFile = position;
                    RecyclerView.ViewHolder viewHolder = rvLink.findViewHolderForAdapterPosition(position);
                    // findViewHolderForAdapterPosition returns null when the item is not laid out,
                    // and in that case no menu is shown.
                    if (viewHolder != null) {
                        View itemView = viewHolder.itemView;

                        // Register and open context menu
                        AlbumLinkActivity.this.registerForContextMenu(itemView);
                        AlbumLinkActivity.this.openContextMenu(itemView);
                        AlbumLinkActivity.this.unregisterForContextMenu(itemView);
                    }
                }
            });
            rvLink.setAdapter(adapter);

            // Add scroll listener to track current position
            rvLink.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Any scroll overwrites the index set by a long-press or upload with the first
                    // completely visible item. When no item is completely visible, NO_POSITION
                    // comes back and the old index is kept.
                    int firstVisiblePosition = gridLayoutManager.findFirstCompletelyVisibleItemPosition();
                    if (firstVisiblePosition != RecyclerView.NO_POSITION) {
                        currentFile = firstVisiblePosition;
                    }
                }
            });
        } else {
            // The layout manager and listeners from the first call stay in place. Only the
            // adapter's data is replaced.
            adapter.updateData(uploadedFiles);
            // Restores the position last recorded by the scroll listener or a long-press after the
            // list data is replaced; after an upload, the new file's position.
            rvLink.scrollToPosition(currentFile);
        }

    }

    /**
     * A new presenter is created for every load, including the reload after each upload. Failures
     * leave the grid showing its previous data.
     */
    public void callAlbumLinkPresenter(String albumId) {
        AlbumLinksPresenter albumLinksPresenter = new AlbumLinksPresenter(AlbumLinkActivity.this);
        albumLinksPresenter.callAlbumLinksPresenter(albumId, new AlbumLinksPresenter.OnGetAlbumLinksListener() {
            @Override
            public void onSuccessAlbumLinks(AlbumLink albumLink) {
                // The grid is refreshed before the field is replaced, so code run inside
                // setupAdapter still sees the previous album in albumLink.
                setupAdapter(albumLink.getUploadedFiles());
                AlbumLinkActivity.this.albumLink = albumLink;

                // Update the albumLink in the context menu handler
                if (albumContextMenuUtils != null) {
                    // The helper may already exist from an earlier menu and would otherwise keep
                    // acting on the old file list.
                    albumContextMenuUtils.setAlbumLink(albumLink);
                }

                // Show upload dialog if admin and first visit
                if (AppController.getInstance().getPrefManager().getBoolean("IS_ADMIN") &&
                        menuButton.getVisibility() == View.VISIBLE) {
                    // The extra defaults to true, so a launch without it opens the picker once.
                    // Writing false into the activity's own intent stops later reloads, such as
                    // the one after each upload, from opening the picker again.
                    boolean isFirstVisit = getIntent().getBooleanExtra("is_first_visit", true);
                    if (isFirstVisit) {
                        clickUpload();
                    }
                    // Set flag to false so the upload dialog isn't shown again
                    getIntent().putExtra("is_first_visit", false);
                }
            }

            @Override
            public void onFailedAlbumLinks(String message) {
                // The message from the presenter is shown as is, and albumLink keeps its previous
                // value.
                Toast.makeText(AlbumLinkActivity.this, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Keeps the context-menu helper's album reference in step with the field, so later menu
     * actions see the same list.
     */
    public void setAlbumLink(AlbumLink link) {
        this.albumLink = link;
        if (albumContextMenuUtils != null) {
            albumContextMenuUtils.setAlbumLink(link);
        }
    }

    /**
     * Fetches union links, keeps every album other than the one on screen, and opens a
     * multi-select dialog. If no other album is found it shows a toast and opens no dialog.
     */
    public void showAlbumSelectionDialog(UploadedFile selectedFile) {
        if (selectedFile == null) {
            Toast.makeText(this, "Invalid file selected", Toast.LENGTH_SHORT).show();
            return;
        }

        // Captured at call time, so the filter below compares against the album that was on screen
        // when the action was chosen, even if a reload replaces the field before the callback
        // runs.
        AlbumLink currentAlbum = albumLink;

        AppController.getInstance().getPrefManager().getString("temp_id");

        // Initialize the presenter
        unionLinksPresenter = new UnionLinksV2Presenter(this);

        // Call API to get union links
        unionLinksPresenter.callUnionLinksPresenter(new UnionLinksV2Presenter.OnGetUnionLinksListener() {
            @Override
            public void onSuccessGetUnionLinks(String id, List<UnionLinks> unionLinks) {
                // Filter albums from union links
                allAlbums = new ArrayList<>();

                // First, check for direct albums
                for (UnionLinks link : unionLinks) {
                    // Top-level entries with a non-empty album id are copied into UnionLinkLinks
                    // with title, description, link, image and album id, which is the type the
                    // selection adapter takes.
                    if (link.getAlbum() != null && !link.getAlbum().isEmpty()) {
                        // Convert UnionLinks to UnionLinkLinks format for the adapter
                        UnionLinkLinks albumLink = new UnionLinkLinks();
                        albumLink.setTitle(link.getTitle());
                        albumLink.setDescription(link.getDescription());
                        albumLink.setLink(link.getLink());
                        albumLink.setImage(link.getImage());
                        albumLink.setAlbum(link.getAlbum());

                        // Skip the current album
                        if (!link.getAlbum().equals(currentAlbum.get_id())) {
                            allAlbums.add(albumLink);
                        }
                    }

                    // Also check for albums in the Links array
                    if (link.getLinks() != null) {
                        for (UnionLinkLinks linkItem : link.getLinks()) {
                            // Get the album ID from the isAlbum field (may be filled from the URL below)
                            String albumId = linkItem.isAlbum();

                            // Check if this link is an album
                            boolean isAlbum = (albumId != null && !albumId.isEmpty()) ||
                                    (linkItem.getLinkType() != null && linkItem.getLinkType().equals("album"));

                            // Also check if the link URL contains /album/
                            if (linkItem.getLink() != null && linkItem.getLink().contains("/album/")) {
                                isAlbum = true;

                                // Extract album ID from the link URL if needed
                                if (albumId == null || albumId.isEmpty()) {
                                    // Example: a link ending in "/album/abc123/view" splits into a
                                    // prefix and "abc123/view", and the first segment "abc123"
                                    // becomes the id. If "/album/" appears more than once, only
                                    // the text after the first match is used.
                                    String[] parts = linkItem.getLink().split("/album/");
                                    if (parts.length > 1) {
                                        albumId = parts[1].split("/")[0];
                                        // The derived id is written back to the item so the entry
                                        // added below carries it.
                                        linkItem.setAlbum(albumId);
                                    }
                                }
                            }

                            if (isAlbum) {
                                // Skip the current album
                                if (albumId != null && !albumId.equals(currentAlbum.get_id())) {
                                    allAlbums.add(linkItem);
                                } else if (albumId == null && linkItem.getTitle() != null &&
                                        !linkItem.getTitle().equals(currentAlbum.getTitle())) {
                                    // If we don't have an ID but have a title that's different from current album
                                    allAlbums.add(linkItem);
                                }
                            }
                        }
                    }
                }

                // An empty result means no dialog at all, only the toast.
                if (allAlbums.isEmpty()) {
                    Toast.makeText(AlbumLinkActivity.this, "No other albums available", Toast.LENGTH_SHORT).show();
                } else {
                    showAlbumSelectionDialogWithData(selectedFile, allAlbums);
                }
            }

            @Override
            public void onFailedGetUnionLinks(String message) {
                Toast.makeText(AlbumLinkActivity.this, "Failed to get albums: " + message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Lays out the candidate albums in a vertical list. OK closes the dialog first, then reads the
     * ticked ids from the adapter. Cancel, or a tap outside, closes the dialog without doing any
     * work.
     */
    private void showAlbumSelectionDialogWithData(UploadedFile selectedFile, List<UnionLinkLinks> albums) {
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_album_selection, null);
        RecyclerView rvAlbums = dialogView.findViewById(R.id.rv_albums);
        Button btnCancel = dialogView.findViewById(R.id.btn_cancel);
        Button btnOk = dialogView.findViewById(R.id.btn_ok);

        // Set up RecyclerView
        rvAlbums.setLayoutManager(new LinearLayoutManager(this));
        AlbumSelectionAdapter adapter = new AlbumSelectionAdapter(this, albums);
        rvAlbums.setAdapter(adapter);

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(dialogView)
                .setCancelable(true)
                .create();

        // Set button listeners
        btnCancel.setOnClickListener(v -> dialog.dismiss());
        btnOk.setOnClickListener(v -> {
            dialog.dismiss();
            // An empty selection only shows a toast, so addFileToSelectedAlbums is never called
            // with an empty id list.
            List<String> selectedAlbumIds = adapter.getSelectedAlbumIds();
            if (selectedAlbumIds.isEmpty()) {
                Toast.makeText(AlbumLinkActivity.this, "No albums selected", Toast.LENGTH_SHORT).show();
            } else {
                addFileToSelectedAlbums(selectedFile, selectedAlbumIds);
            }
        });

        dialog.show();
    }

    /**
     * The progress dialog is shown on the UI thread before the worker starts, so every progress
     * update has a dialog to write to. The worker downloads the file once, uploads it to each
     * album in order, then deletes the temporary copy.
     */
    private void addFileToSelectedAlbums(UploadedFile file, List<String> albumIds) {
        // Show progress dialog
        showProgressDialog(albumIds.size());

        // Launch a background thread to download and upload the file
        new Thread(() -> {
            try {
                // Download the file from the source URL
                String fileUrl = file.getUrl();
                File cacheDir = this.getCacheDir();
                // The cache file name is the file id, an underscore, and the current time in
                // milliseconds, so repeated copies of the same file do not reuse one name.
                String fileName = file.get_id() + "_" + System.currentTimeMillis(); // Use object ID and timestamp to ensure uniqueness
                File localFile = new File(cacheDir, fileName);

                // Download file using HttpURLConnection to get the file and content type
                URL url = new URL(fileUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                // The connection is opened before the headers are read. The content type may be
                // null, and uploadFileToAlbumDirect handles that case separately.
                connection.connect();

                // Get the file content type
                String contentType = connection.getContentType();

                // Try to get the original filename from Content-Disposition header or URL
                String originalFilename = null;
                // Example: for attachment; filename="report.pdf"; size=10, the name starts 9
                // characters after "filename=" and ends at the next semicolon. Trimming gives
                // "report.pdf" in quotes, and stripping the quotes gives report.pdf. With no
                // semicolon after it, the name runs to the end of the header.
                String contentDisposition = connection.getHeaderField("Content-Disposition");
                if (contentDisposition != null && contentDisposition.contains("filename=")) {
                    int start = contentDisposition.indexOf("filename=") + 9;
                    int end = contentDisposition.indexOf(";", start);
                    if (end == -1) {
                        end = contentDisposition.length();
                    }
                    originalFilename = contentDisposition.substring(start, end).trim();
                    // Remove quotes if present
                    if (originalFilename.startsWith("\"") && originalFilename.endsWith("\"")) {
                        originalFilename = originalFilename.substring(1, originalFilename.length() - 1);
                    }
                }

                // If filename is still null, extract from URL
                if (originalFilename == null || originalFilename.isEmpty()) {
                    // Example: the path "/media/my%20photo.jpg" gives my%20photo.jpg, which
                    // decodes to "my photo.jpg". A path ending in '/' gives no name. If decoding
                    // fails, the undecoded name is kept.
                    String path = url.getPath();
                    int lastSlash = path.lastIndexOf('/');
                    if (lastSlash != -1 && lastSlash < path.length() - 1) {
                        originalFilename = path.substring(lastSlash + 1);

                        // Remove any query parameters
                        int queryStart = originalFilename.indexOf('?');
                        if (queryStart != -1) {
                            originalFilename = originalFilename.substring(0, queryStart);
                        }

                        // Decode URL-encoded filename
                        try {
                            originalFilename = URLDecoder.decode(originalFilename, "UTF-8");
                        } catch (Exception e) {
                            Log.w(TAG, "Error decoding URL filename: " + e.getMessage());
                        }
                    }
                }

                // If we still don't have a filename, derive it from the UploadedFile's URL
                if (originalFilename == null || originalFilename.isEmpty()) {
                    // This uses the full URL string rather than the parsed path, so any query
                    // string is still present here and the '?' cut matters. If decoding fails, the
                    // raw segment is used.
                    String uploadedFileUrl = file.getUrl();
                    if (uploadedFileUrl != null) {
                        int lastSlash = uploadedFileUrl.lastIndexOf('/');
                        if (lastSlash != -1 && lastSlash < uploadedFileUrl.length() - 1) {
                            String potentialFilename = uploadedFileUrl.substring(lastSlash + 1);

                            // Remove any query parameters
                            int queryStart = potentialFilename.indexOf('?');
                            if (queryStart != -1) {
                                potentialFilename = potentialFilename.substring(0, queryStart);
                            }

                            // Decode URL-encoded filename
                            try {
                                originalFilename = URLDecoder.decode(potentialFilename, "UTF-8");
                            } catch (Exception e) {
                                Log.w(TAG, "Error decoding filename from uploaded file URL: " + e.getMessage());
                                originalFilename = potentialFilename;
                            }
                        }
                    }
                }

                // Copies the body in 4096-byte chunks. On success both streams are closed and set
                // to null so the finally block does not close them again. On an IOException the
                // partial file is deleted and the error is rethrown to the outer catch. The
                // connection is disconnected in every case.
                FileOutputStream output = new FileOutputStream(localFile);
                InputStream input = null;
                try {
                    input = connection.getInputStream();
                    byte[] buffer = new byte[4096];
                    int bytesRead;

                    while ((bytesRead = input.read(buffer)) != -1) {
                        output.write(buffer, 0, bytesRead);
                    }
                    output.flush();
                    // Close output stream explicitly
                    output.close();
                    output = null;
                    input.close();
                    input = null;
                } catch (IOException e) {
                    localFile.delete();
                    throw e;
                } finally {
                    connection.disconnect();
                    if (output != null) {
                        try {
                            output.close();
                        } catch (IOException e) {
                            Log.e(TAG, "Error closing output stream", e);
                        }
                    }
                    if (input != null) {
                        try {
                            input.close();
                        } catch (IOException e) {
                            Log.e(TAG, "Error closing input stream", e);
                        }
                    }
                }

                // Verify the file exists and has content
                if (localFile.length() <= 0) {
                    Log.e(TAG, "Downloaded file has zero size, cannot proceed with upload");
                    localFile.delete();
                    runOnUiThread(() -> {
                        completeProgressDialog("Download failed: File has zero size");
                    });
                    return;
                }

                // Upload the file to each selected album
                int successCount = 0;
                int failCount = 0;

                for (int i = 0; i < albumIds.size(); i++) {
                    String albumId = albumIds.get(i);

                    // The file's description becomes the short description. The long description
                    // is empty, so uploadFileToAlbumDirect sends no long-description part.
                    boolean success = uploadFileToAlbumDirect(localFile, albumId, file.getDescription(), "", contentType, originalFilename, file);

                    if (success) {
                        successCount++;
                    } else {
                        failCount++;
                    }

                    // Update progress
                    int progress = (int) ((i + 1) / (float) albumIds.size() * 100);
                    // The lambda below needs effectively final copies of the running counts.
                    final int finalSuccessCount = successCount;
                    final int finalFailCount = failCount;

                    runOnUiThread(() -> {
                        updateProgressDialog(progress, finalSuccessCount, finalFailCount, albumIds.size());
                    });
                }

                // Clean up the temporary file
                localFile.delete();

                // Show completion message
                final int finalSuccessCount = successCount;
                final int finalFailCount = failCount;

                // No failures gives the "all uploaded" message, and no successes gives the "try
                // again" message. Anything else reports both counts, for example "2 files
                // uploaded, 1 failed."
                runOnUiThread(() -> {
                    if (finalFailCount == 0) {
                        completeProgressDialog("All files uploaded successfully!");
                    } else if (finalSuccessCount == 0) {
                        completeProgressDialog("Failed to upload files. Please try again.");
                    } else {
                        completeProgressDialog(finalSuccessCount + " files uploaded, " + finalFailCount + " failed.");
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
                runOnUiThread(() -> {
                    Toast.makeText(this, "Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    dismissProgressDialog();
                });
            }
        }).start();
    }

    /**
     * Returns true only when the HTTP call succeeds, a body is present and the body's success flag
     * is set. Every exception is caught and turned into false, so one album's failure does not
     * stop the others. call.execute blocks, so this must run off the main thread, as
     * addFileToSelectedAlbums does.
     */
    private boolean uploadFileToAlbumDirect(File file, String albumId, String shortDescription, String longDescription, String contentType, String originalFilename, UploadedFile uploadedFile) {
        try {
            // Check if file exists and is readable
            if (!file.exists()) {
                Log.e(TAG, "File does not exist: " + file.getAbsolutePath());
                return false;
            }

            if (!file.canRead()) {
                Log.e(TAG, "File is not readable: " + file.getAbsolutePath());
                return false;
            }

            // Check file size
            long fileSize = file.length();
            if (fileSize <= 0) {
                Log.e(TAG, "File size is zero or negative: " + fileSize);
                return false;
            }

            // Use the original filename if provided, or generate one based on content type
            String filename;
            String mimeType;

            // A server content type wins as the part's MIME type. The name is the original one or
            // a generated one; for example, "image/jpeg" with no name gives "image_<millis>.jpg".
            if (contentType != null && !contentType.isEmpty()) {
                // Use the content type from the server
                mimeType = contentType;
                filename = (originalFilename != null && !originalFilename.isEmpty())
                        ? originalFilename
                        : generateFilenameFromContentType(contentType);
            } else {
                // If we have a UploadedFile object, use its type for better filename and mime type
                if (uploadedFile != null) {
                    // Without a content type, the UploadedFile's type decides: image, video and
                    // pdf map to fixed MIME types and extensions, and anything else is treated as
                    // binary.
                    String fileType = uploadedFile.getType();
                    uploadedFile.getUrl();

                    // Try to use the original filename first
                    if (originalFilename != null && !originalFilename.isEmpty()) {
                        filename = originalFilename;

                        // Determine MIME type based on file extension rather than content type header
                        String extension = getExtensionFromFilename(filename);
                        if (extension != null && !extension.isEmpty()) {
                            mimeType = getMimeTypeFromExtension(extension);
                            // If we couldn't determine a specific MIME type, fall back to generic type based on fileType
                            if (mimeType == null || mimeType.equals("application/octet-stream")) {
                                switch (fileType.toLowerCase()) {
                                    case "image":
                                        mimeType = "image/jpeg";
                                        break;
                                    case "video":
                                        mimeType = "video/mp4";
                                        break;
                                    case "pdf":
                                        mimeType = "application/pdf";
                                        break;
                                    default:
                                        mimeType = "application/octet-stream";
                                }
                            }
                        } else {
                            // No extension found, use fileType to determine MIME type
                            switch (fileType.toLowerCase()) {
                                case "image":
                                    mimeType = "image/jpeg";
                                    break;
                                case "video":
                                    mimeType = "video/mp4";
                                    break;
                                case "pdf":
                                    mimeType = "application/pdf";
                                    break;
                                default:
                                    mimeType = "application/octet-stream";
                            }
                        }
                    } else {
                        // No original filename available, create one based on file type
                        switch (fileType.toLowerCase()) {
                            case "image":
                                filename = "image_" + System.currentTimeMillis() + ".jpg";
                                mimeType = "image/jpeg";
                                break;
                            case "video":
                                filename = "video_" + System.currentTimeMillis() + ".mp4";
                                mimeType = "video/mp4";
                                break;
                            case "pdf":
                                filename = "document_" + System.currentTimeMillis() + ".pdf";
                                mimeType = "application/pdf";
                                break;
                            default:
                                filename = "file_" + System.currentTimeMillis() + ".bin";
                                mimeType = "application/octet-stream";
                                break;
                        }
                    }
                } else {
                    // Final fallback - use generic binary file type
                    filename = "file_" + System.currentTimeMillis() + ".bin";
                    mimeType = "application/octet-stream";
                }
            }

            // Create request body for file
            RequestBody requestFile = RequestBody.create(MediaType.parse(mimeType), file);
            MultipartBody.Part body = MultipartBody.Part.createFormData("file", filename, requestFile);

            // Create request body for album ID
            RequestBody albumIdPart = RequestBody.create(MediaType.parse("multipart/form-data"), albumId);

            // Create request body for description fields (if provided)
            RequestBody shortDescPart = null;
            RequestBody longDescPart = null;

            // Empty or null descriptions leave their part null, and that null is passed to the API
            // call.
            if (shortDescription != null && shortDescription.length() > 0) {
                shortDescPart = RequestBody.create(MediaType.parse("multipart/form-data"), shortDescription);
            }

            if (longDescription != null && longDescription.length() > 0) {
                longDescPart = RequestBody.create(MediaType.parse("multipart/form-data"), longDescription);
            }

            // Make API call
            Call<UploadFileResponse> call = RetrofitRequest.getInstance().getApi().uploadFile(
                    body, albumIdPart, shortDescPart, longDescPart);

            // Execute the call synchronously
            Response<UploadFileResponse> response = call.execute();
            if (!response.isSuccessful()) {
                Log.e(TAG, "Upload failed with code " + response.code());
                if (response.errorBody() != null) {
                    Log.e(TAG, "Error body: " + response.errorBody().string());
                }
            } else if (response.body() == null) {
                Log.e(TAG, "Response body is null");
            } else if (!response.body().getSuccess()) {
                Log.e(TAG, "API returned success=false, message: " + response.body().getMessage());
            } else {
                Log.d(TAG, "Upload successful: " + response.body().getMessage());
            }
            return response.isSuccessful() && response.body() != null && response.body().getSuccess();
        } catch (Exception e) {
            Log.e(TAG, "Exception during upload", e);
            return false;
        }
    }

    /**
     * Builds a name of the form "<kind>_<millis>.<extension>". Examples: "video/quicktime" gives a
     * .mov name, "video/mpeg" gives .mp4, "image/jpeg" gives .jpg and "image/png" gives .png.
     * "application/vnd.ms-excel" matches "excel" and gives .xls, and "text/plain" falls to
     * "file_<millis>.bin".
     */
    private String generateFilenameFromContentType(String contentType) {
        String extension;
        String type;

        if (contentType.startsWith("video/")) {
            type = "video";
            // For video and image types the subtype is used as the extension unless one of the
            // special cases below renames it.
            extension = contentType.substring(contentType.indexOf("/") + 1);

            // Handle special cases
            if (extension.equals("quicktime")) {
                extension = "mov";
            } else if (extension.equals("x-msvideo")) {
                extension = "avi";
            } else if (extension.contains("mpeg") || extension.contains("mp4")) {
                extension = "mp4";
            }
        } else if (contentType.startsWith("image/")) {
            type = "image";
            extension = contentType.substring(contentType.indexOf("/") + 1);

            // Handle special cases
            if (extension.equals("jpeg")) {
                extension = "jpg";
            }
        } else if (contentType.equals("application/pdf")) {
            type = "document";
            extension = "pdf";
        } else if (contentType.startsWith("application/")) {
            type = "file";

            // Try to extract a reasonable extension
            if (contentType.contains("msword")) {
                extension = "doc";
            } else if (contentType.contains("excel")) {
                extension = "xls";
            } else if (contentType.contains("powerpoint")) {
                extension = "ppt";
            } else if (contentType.contains("zip")) {
                extension = "zip";
            } else if (contentType.contains("json")) {
                extension = "json";
            } else if (contentType.contains("xml")) {
                extension = "xml";
            } else {
                extension = "bin";
            }
        } else {
            type = "file";
            extension = "bin";
        }

        return type + "_" + System.currentTimeMillis() + "." + extension;
    }

    /**
     * Extract file extension from a filename
     *
     * @param filename The filename to extract extension from
     * @return The file extension without the dot (e.g. "jpg" from "image.jpg"), or empty string if no extension
     */
    private String getExtensionFromFilename(String filename) {
        if (filename == null || filename.isEmpty()) {
            return "";
        }

        int lastDotIndex = filename.lastIndexOf('.');
        // A name with no dot, or ending in a dot, has no extension. Examples: "archive.tar.gz"
        // gives "gz", and ".hidden" gives "hidden", because a dot at index 0 still counts.
        if (lastDotIndex < 0 || lastDotIndex >= filename.length() - 1) {
            return "";
        }

        return filename.substring(lastDotIndex + 1).toLowerCase();
    }

    /**
     * Get MIME type from file extension
     *
     * @param extension The file extension without the dot (e.g. "jpg")
     * @return The appropriate MIME type for the extension
     */
    private String getMimeTypeFromExtension(String extension) {
        if (extension == null || extension.isEmpty()) {
            return "application/octet-stream";
        }

        // Matching is case-insensitive. Any extension not listed returns
        // "application/octet-stream", which uploadFileToAlbumDirect treats as unknown and replaces
        // with a guess from the file type. The "docx", "xlsx" and "pptx" extensions share the MIME
        // types of their older formats.
        switch (extension.toLowerCase()) {
            // Images
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "png":
                return "image/png";
            case "gif":
                return "image/gif";
            case "bmp":
                return "image/bmp";
            case "webp":
                return "image/webp";

            // Videos
            case "mp4":
                return "video/mp4";
            case "avi":
                return "video/x-msvideo";
            case "mov":
                return "video/quicktime";
            case "wmv":
                return "video/x-ms-wmv";
            case "flv":
                return "video/x-flv";
            case "webm":
                return "video/webm";

            // Documents
            case "pdf":
                return "application/pdf";
            case "doc":
            case "docx":
                return "application/msword";
            case "xls":
            case "xlsx":
                return "application/vnd.ms-excel";
            case "ppt":
            case "pptx":
                return "application/vnd.ms-powerpoint";
            case "txt":
                return "text/plain";

            default:
                return "application/octet-stream";
        }
    }

    /**
     * The dialog cannot be cancelled with back or an outside tap, so it stays open until the close
     * button is pressed or the error path dismisses it. Each call replaces the dialog and its
     * child-view fields.
     */
    private void showProgressDialog(int albumCount) {
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_upload_progress, null);
        TextView title = dialogView.findViewById(R.id.tv_progress_title);
        progressBar = dialogView.findViewById(R.id.progress_bar);
        progressText = dialogView.findViewById(R.id.tv_progress_text);
        closeButton = dialogView.findViewById(R.id.btn_close);

        // Example: a count of 1 gives "album" and a count of 3 gives "albums".
        title.setText("Uploading file to " + albumCount + " album" + (albumCount > 1 ? "s" : ""));
        progressBar.setProgress(0);
        progressText.setText("Progress: 0%");

        progressDialog = new AlertDialog.Builder(this)
                .setView(dialogView)
                .setCancelable(false)
                .create();

        closeButton.setOnClickListener(v -> progressDialog.dismiss());

        progressDialog.show();
    }

    /**
     * Writes only while the dialog is showing. Example text: "Progress: 66% (2 succeeded, 0
     * failed)".
     */
    private void updateProgressDialog(int progress, int successCount, int failCount, int total) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressBar.setProgress(progress);
            progressText.setText("Progress: " + progress + "% (" + successCount + " succeeded, " + failCount + " failed)");
        }
    }

    /**
     * Leaves the dialog open with a full bar and the summary text, and makes the close button
     * visible so the user can close it.
     */
    private void completeProgressDialog(String message) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressBar.setProgress(100);
            progressText.setText(message);
            closeButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Used on the error path, where the dialog is closed outright instead of showing a summary.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Returns the URL of the file at currentFile, or null when the album, its list or the file is
     * missing, or when the index is out of range.
     */
    private String getUrl() {
        if (albumLink == null || albumLink.getUploadedFiles() == null || currentFile < 0 || currentFile >= albumLink.getUploadedFiles().size()) {
            return null;
        }
        UploadedFile file = albumLink.getUploadedFiles().get(currentFile);
        return file != null ? file.getUrl() : null;
    }
}
