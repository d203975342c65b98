/*
 * Builds the long-press context menu for an album file and carries out the chosen action for
 * AlbumLinkActivity. createContextMenu picks its items by whether the user owns the album, and
 * handleContextMenuItemSelected maps the same menu ids to private actions. Server actions each go
 * through their own presenter. Delete, rotate and move reload the album through
 * activity.callAlbumLinkPresenter on success, using the albumLink held here, which setAlbumLink
 * can replace. Sharing and downloading hand the file URL to system services, and adding to another
 * album is left to the activity's dialog.
 */
package com.selvevo.mobile.fragments.albumrender.v2;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.selvevo.mobile.R;
import com.selvevo.mobile.WebViewActivity;
import com.selvevo.mobile.fragments.albumrender.v2.presenter.DeleteFilePresenter;
import com.selvevo.mobile.fragments.albumrender.v2.presenter.ReportAbusePresenter;
import com.selvevo.mobile.fragments.albumrender.v2.presenter.RotateImagePresenter;
import com.selvevo.mobile.fragments.albumrender.v2.presenter.UpdateOrderPresenter;
import com.selvevo.mobile.fragments.albumrender.v2.presenter.VideoMessageLinkPresenter;
import com.selvevo.mobile.model.AlbumLink;
import com.selvevo.mobile.model.UploadedFile;
import com.selvevo.mobile.utility.BasicUtils;

public class AlbumContextMenuUtils {
    private static final String TAG = "AlbumContextMenuUtils";
    /**
     * Serves as the Context for toasts, intents and system services, as the owner passed to every
     * presenter, and as the target for album reloads.
     */
    private AlbumLinkActivity activity;
    /**
     * Supplies the album id for delete, rotate, move and reload; while it is null those actions
     * return without doing anything.
     */
    private AlbumLink albumLink;

    public AlbumContextMenuUtils(AlbumLinkActivity activity, AlbumLink albumLink) {
        this.activity = activity;
        this.albumLink = albumLink;
    }

    public void setAlbumLink(AlbumLink albumLink) {
        this.albumLink = albumLink;
    }

    /**
     * Non-owners get only Share To and Report Abuse. Owners get the full list, with Rotate added
     * only when getType() is "image"; getType must be non-null because equals is called on it.
     * Rotate carries order 2, the same as Delete.
     */
    public void createContextMenu(ContextMenu menu, UploadedFile file, boolean isAlbumOwner) {
        if (!isAlbumOwner) {
            menu.setHeaderTitle(file.getDescription());

            menu.add(0, R.id.menu_share_to, 0, "Share To");
            menu.add(0, R.id.menu_report_abuse, 1, "Report Abuse");

        } else {

            menu.setHeaderTitle(file.getDescription());

            menu.add(0, R.id.menu_share_to, 0, "Share To");
            menu.add(0, R.id.menu_download, 1, "Download");
            menu.add(0, R.id.menu_delete, 2, "Delete");

            if (file.getType().equals("image")) {
                menu.add(0, R.id.menu_rotate, 2, "Rotate 90°");
            }

            menu.add(0, R.id.menu_move_up, 3, "Move Up");
            menu.add(0, R.id.menu_move_down, 4, "Move Down");
            menu.add(0, R.id.menu_add_to_album, 5, "Add to another Album");
            menu.add(0, R.id.menu_send_to, 6, "Send To");
            menu.add(0, R.id.menu_report_abuse, 7, "Report Abuse");
        }
    }

    /**
     * Returns true for every id it handles, so the menu stops dispatching, and false for any other
     * id so the caller can handle it. Ids not added for non-owners never reach their cases.
     */
    public boolean handleContextMenuItemSelected(MenuItem item, UploadedFile file) {
        switch (item.getItemId()) {
            case R.id.menu_share_to:
                shareFileUrl(file.getUrl());
                return true;
            case R.id.menu_download:
                downloadFile(file);
                return true;
            case R.id.menu_delete:
                deleteFile(file);
                return true;
            case R.id.menu_rotate:
                rotateImageFile(file);
                return true;
            case R.id.menu_move_up:
                moveFile(file, "up");
                return true;
            case R.id.menu_move_down:
                moveFile(file, "down");
                return true;
            case R.id.menu_report_abuse:
                reportAbuse(file);
                return true;
            case R.id.menu_add_to_album:
                addToAnotherAlbum(file);
                return true;
            case R.id.menu_send_to:
                sendTo(file);
                return true;
            default:
                return false;
        }
    }

    /**
     * A null or empty URL shows a toast instead of opening the share chooser.
     */
    private void shareFileUrl(String fileUrl) {
        if (fileUrl != null && !fileUrl.isEmpty()) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, fileUrl);
            activity.startActivity(Intent.createChooser(sendIntent, "Share File URL via"));
        } else {
            Toast.makeText(activity, "Invalid URL to share.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Saves to the public Downloads folder under the sanitized description plus the URL's
     * extension. A description of "Trip/Day 1" and a URL ending in ".jpg" give "Trip_Day 1.jpg",
     * with the MIME type looked up from "jpg".
     */
    private void downloadFile(UploadedFile file) {
        if (file == null || file.getUrl() == null) {
            Toast.makeText(activity, "Invalid file URL.", Toast.LENGTH_SHORT).show();
            return;
        }

        String extension = MimeTypeMap.getFileExtensionFromUrl(file.getUrl());
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        String type = mime.getMimeTypeFromExtension(extension);

        Toast.makeText(activity, "File downloading...", Toast.LENGTH_LONG).show();

        Uri uri = Uri.parse(file.getUrl());
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, toFileName(file.getDescription()) + "." + extension);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.allowScanningByMediaScanner();
        request.setMimeType(type);
        request.setVisibleInDownloadsUi(true);
        // The download may run over mobile data or Wi-Fi.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);

        DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // getSystemService can return null; in that case no request is queued and a toast explains
        // why.
        if (downloadManager != null) {
            downloadManager.enqueue(request);
        }
        else {
            Toast.makeText(activity, "Download manager not available.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * String.valueOf turns a null description into "null" instead of throwing. Both slash kinds
     * become underscores so the name cannot add folder levels, e.g. "a/b\c" gives "a_b_c".
     */
    private static String toFileName(String description) {
        return String.valueOf(description).replace('/', '_').replace('\\', '_');
    }

    private void deleteFile(UploadedFile file) {
        if (albumLink == null || file == null) {
            return;
        }

        // On success the whole album is reloaded, so the list reflects the server after the
        // delete.
        DeleteFilePresenter presenter = new DeleteFilePresenter(activity);
        presenter.callDeleteFilePresenter(albumLink.get_id(), file.get_id(), new DeleteFilePresenter.OnDeleteFileListener() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "File deleted successfully.");
                Toast.makeText(activity, "File deleted successfully.", Toast.LENGTH_SHORT).show();
                activity.callAlbumLinkPresenter(albumLink.get_id());
            }

            @Override
            public void onFailed(String error) {
                Log.d(TAG, "Delete failed: " + error);
                Toast.makeText(activity, "Delete failed: " + error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void rotateImageFile(UploadedFile file) {
        if (albumLink == null || file == null) {
            return;
        }

        // Repeats the image check from createContextMenu so a direct call with a non-image file
        // stops here.
        if (!file.getType().equals("image")) {
            Log.d(TAG, "invalid file for rotateImageFile()");
            return;
        }

        RotateImagePresenter presenter = new RotateImagePresenter(activity);
        presenter.callUpdateRotationPresenter(albumLink.get_id(), file.get_id(), new RotateImagePresenter.OnUpdateRotationListener() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "Image rotated successfully.");
                Toast.makeText(activity, "File rotated successfully.", Toast.LENGTH_SHORT).show();
                activity.callAlbumLinkPresenter(albumLink.get_id());
            }

            @Override
            public void onFailed(String error) {
                Log.d(TAG, "rotate failed: " + error);
                Toast.makeText(activity, "Rotate failed: " + error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void moveFile(UploadedFile file, final String direction) {
        if (albumLink == null || file == null) {
            return;
        }

        UpdateOrderPresenter presenter = new UpdateOrderPresenter(activity);
        // direction is "up" or "down", passed unchanged to the presenter and used in the log and
        // toast text.
        presenter.callUpdateOrderPresenter(albumLink.get_id(), file.get_id(), direction, new UpdateOrderPresenter.OnUpdateOrderListener() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "File moved " + direction + " successfully.");
                Toast.makeText(activity, "File moved " + direction + " successfully.", Toast.LENGTH_SHORT).show();
                activity.callAlbumLinkPresenter(albumLink.get_id());
            }

            @Override
            public void onFailed(String error) {
                Log.d(TAG, "Move " + direction + " failed: " + error);
                Toast.makeText(activity, "Move " + direction + " failed: " + error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void reportAbuse(UploadedFile file) {
        if (file == null) {
            return;
        }

        // Reporting needs only the file id, so unlike the other server actions it works while
        // albumLink is null.
        String fileId = file.get_id();
        ReportAbusePresenter presenter = new ReportAbusePresenter(activity);
        presenter.callReportAbusePresenter(fileId, new ReportAbusePresenter.OnReportAbuseListener() {
            @Override
            public void onSuccess() {
                Toast.makeText(activity, "File Reported!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailed(String errMsg) {
                Toast.makeText(activity, errMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void addToAnotherAlbum(UploadedFile file) {
        // Album choice and copying are left entirely to the activity's dialog.
        activity.showAlbumSelectionDialog(file);
    }

    private void sendTo(UploadedFile file) {
        // sendTo checks the network itself before calling its presenter; no other action in this
        // class makes that check.
        if (!BasicUtils.isNetworkAvailable(activity)) {
            Toast.makeText(activity, activity.getString(R.string.no_intenet_connection), Toast.LENGTH_SHORT).show();
            return;
        }

        VideoMessageLinkPresenter presenter = new VideoMessageLinkPresenter(activity);
        // The file type is lowercased before it is sent. The presenter returns a URL, which opens
        // in WebViewActivity under the "url" extra.
        presenter.callVideoMessageLinkPresenter(file.getUrl(), file.getType().toLowerCase(), new VideoMessageLinkPresenter.OnVideoMessageLinkListener() {
            @Override
            public void onSuccess(String url) {
                Intent intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("url", url);
                activity.startActivity(intent);
            }

            @Override
            public void onFailed(String errMsg) {
                Toast.makeText(activity, errMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
