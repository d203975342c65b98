/*
 * Offers a four-choice dialog for attaching media: pick a file, take a photo, record a video or
 * record audio. Each outcome reaches a MediaUploadListener as either a content Uri or an error
 * message. The constructor registers four activity-result launchers on the host activity, so an
 * instance has to be built while that activity can still register for results. Photo, video and
 * audio first check CAMERA and RECORD_AUDIO; if either is missing, the chosen action is saved in
 * pendingAction and replayed from the permission callback once every requested permission comes
 * back granted. Audio is recorded in-process with MediaRecorder into an app-specific file, photos
 * go to a MediaStore entry created up front, and video is left to the external capture app.
 */
package com.selvevo.mobile.utility;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.selvevo.mobile.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MediaUploader {

    private static final String TAG = "MediaUploader";
    /**
     * True only between a successful MediaRecorder.start() and the stop or release that follows
     * it; the dialog button branches on it, and the cancel handler uses it to decide whether
     * stop() must be called before release.
     */
    private boolean isRecording = false;
    /**
     * Static, so it holds the authority built by the most recently constructed instance; the
     * constructor replaces the placeholder with the package name plus ".provider", and
     * stopRecording passes it to FileProvider.getUriForFile.
     */
    private static String FILE_PROVIDER_AUTHORITY = "unset";

    private final ComponentActivity activity;
    /**
     * Set by dispatchTakePictureIntent before the camera launches, then read in the TakePicture
     * callback to either report the entry or delete it; it is not cleared afterwards.
     */
    private Uri mediaUri;
    private final MediaUploadListener listener;

    private ActivityResultLauncher<String[]> requestPermissionLauncher;
    private ActivityResultLauncher<Intent> selectFileLauncher;
    private ActivityResultLauncher<Uri> takePhotoLauncher;
    private ActivityResultLauncher<Intent> recordVideoLauncher;

    /**
     * Non-null only while a recording session is being set up or is running; every stop, cancel
     * and failure path releases it and sets it back to null so a later session starts with a fresh
     * recorder.
     */
    private MediaRecorder mediaRecorder;
    /**
     * Kept after the recorder is released so stopRecording can turn it into a content Uri; each
     * startRecording replaces it with a newly named file.
     */
    private File audioFile; // Store the audio file for recording
    /**
     * Remembers which action asked for permissions so the result callback can resume it; NONE, the
     * starting value, makes a grant do nothing.
     */
    private enum PendingAction {
        NONE,
        TAKE_PHOTO,
        RECORD_VIDEO,
        RECORD_AUDIO
    }

    private PendingAction pendingAction = PendingAction.NONE;

    // Callback interface to notify UI about media selection
    public interface MediaUploadListener {
        void onMediaSelected(Uri mediaUri);
        void onUploadError(String errorMessage);
    }

    public MediaUploader(ComponentActivity activity, MediaUploadListener listener) {
        this.activity = activity;
        this.listener = listener;
        FILE_PROVIDER_AUTHORITY=activity.getPackageName()+".provider";
        initializeActivityResultLaunchers();
    }

    /**
     * Registers the four result handlers; the file, photo and video handlers each end in exactly
     * one listener call, either onMediaSelected or onUploadError.
     */
    private void initializeActivityResultLaunchers() {
        // Register the permission request launcher
        requestPermissionLauncher = activity.registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                permissions -> {
                    // getOrDefault covers permissions missing from the result map, and
                    // Boolean.TRUE.equals keeps a null value from throwing while unboxing.
                    boolean cameraGranted = Boolean.TRUE.equals(permissions.getOrDefault(Manifest.permission.CAMERA, false));
                    boolean audioGranted = Boolean.TRUE.equals(permissions.getOrDefault(Manifest.permission.RECORD_AUDIO, false));
                    // Below API 29 WRITE_EXTERNAL_STORAGE is part of the request and must be
                    // granted too; from API 29 on it is not requested, so it counts as granted.
                    boolean storageGranted = true;

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        storageGranted = permissions.getOrDefault(Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
                    }

                    // All three must be granted whatever the action, so denying only the
                    // microphone, for example, also blocks TAKE_PHOTO.
                    if (cameraGranted && audioGranted && storageGranted) {
                        // Execute the pending action
                        switch (pendingAction) {
                            case TAKE_PHOTO:
                                dispatchTakePictureIntent();
                                break;
                            case RECORD_VIDEO:
                                dispatchRecordVideoIntent();
                                break;
                            case RECORD_AUDIO:
                                showAudioRecorderDialog();
                                break;
                            default:
                                break;
                        }
                    } else {
                        listener.onUploadError("Camera, audio recording, and storage permissions are required to perform this action.");
                    }
                }
        );

        // Initialize the file selection launcher
        selectFileLauncher = activity.registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // RESULT_OK without a returned Intent is handled like a cancel.
                    if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                        Uri selectedFileUri = result.getData().getData();
                        if (selectedFileUri != null) {
                            listener.onMediaSelected(selectedFileUri);
                        } else {
                            listener.onUploadError("Failed to retrieve the selected file.");
                        }
                    } else {
                        listener.onUploadError("File selection was cancelled.");
                    }
                }
        );

        // Initialize the photo capture launcher
        takePhotoLauncher = activity.registerForActivityResult(
                new ActivityResultContracts.TakePicture(),
                success -> {
                    // TakePicture writes into the MediaStore entry created beforehand, so on
                    // success that same Uri is passed on; on failure the still-empty entry is
                    // deleted so no blank image row is left behind.
                    if (success && mediaUri != null) {
                        listener.onMediaSelected(mediaUri);
                    } else if (!success) {
                        if (mediaUri != null) {
                            activity.getContentResolver().delete(mediaUri, null, null);
                        }
                        listener.onUploadError("Photo capture failed.");
                    } else {
                        listener.onUploadError("Photo capture succeeded but Uri is null.");
                    }
                }
        );

        // Initialize the video recording launcher
        recordVideoLauncher = activity.registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // The video Uri comes from the returned Intent's data, because the capture
                    // Intent sent below names no output location.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Uri videoUri = (result.getData() != null) ? result.getData().getData() : null;
                        if (videoUri != null) {
                            listener.onMediaSelected(videoUri);
                        } else {
                            listener.onUploadError("Failed to retrieve recorded video.");
                        }
                    } else {
                        listener.onUploadError("Video recording cancelled.");
                    }
                }
        );
    }

    /**
     * Displays a list of upload options to the user.
     */
    public void showUploadOptions() {
        // Each label's array index is the "which" value tested in the click handler, so reordering
        // these strings means changing those branches too.
        String[] options = {
                "Select from Files",
                "Take Photo",
                "Record Video",
                "Record Audio"
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Choose an action");
        builder.setItems(options, (dialog, which) -> {
            if (which == 0) {
                // Select from Files
                selectFromGallery();
            } else if (which == 1) {
                // Take Photo
                takePhoto(); // Permissions are handled internally in takePhoto() method
            } else if (which == 2) {
                // Record Video
                recordVideo(); // Permissions are handled internally in recordVideo() method
            } else if (which == 3) {
                // Record Audio
                recordAudio(); // Permissions are handled internally in recordAudio() method
            }
        });
        builder.show();
    }

    /**
     * Launches an intent to select a file from storage.
     */
    private void selectFromGallery() {
        // Intent to select any file type
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // The wildcard type together with EXTRA_MIME_TYPES lets the picker offer any of the listed
        // kinds at once.
        intent.setType("*/*");

        // Specify supported MIME types
        String[] extraMimeTypes = {
                "image/*",
                "video/*",
                "audio/*",
                "application/pdf",
                "text/html"
        };
        intent.putExtra(Intent.EXTRA_MIME_TYPES, extraMimeTypes);

        // Create a chooser to allow the user to pick an app
        Intent chooser = Intent.createChooser(intent, "Select File");
        // Wrapping the request in a chooser makes the app picker appear every time rather than
        // going straight to a remembered default.
        selectFileLauncher.launch(chooser);
    }
    /**
     * Launches an intent to take a photo using the device's camera.
     */
    private void takePhoto() {
        // Photo capture needs RECORD_AUDIO as well, because all three capture actions share this
        // one check.
        if (hasCameraAndAudioPermission()) {
            dispatchTakePictureIntent();
        } else {
            pendingAction = PendingAction.TAKE_PHOTO;
            requestCameraAndAudioPermission();
        }
    }

    /**
     * Launches an intent to record a video using the device's camera.
     */
    private void recordVideo() {
        if (hasCameraAndAudioPermission()) {
            dispatchRecordVideoIntent();
        } else {
            pendingAction = PendingAction.RECORD_VIDEO;
            requestCameraAndAudioPermission();
        }
    }
    private void recordAudio() {
        if (hasCameraAndAudioPermission()) { // Reuse existing method to check permissions
            showAudioRecorderDialog();
        } else {
            pendingAction = PendingAction.RECORD_AUDIO;
            requestCameraAndAudioPermission();
        }
    }
    /**
     * Checks if the camera and microphone permissions are granted.
     *
     * @return True if permissions are granted, false otherwise.
     */
    private boolean hasCameraAndAudioPermission() {
        // Only camera and microphone are checked here; storage is not part of this test on any
        // release.
        boolean cameraGranted = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        boolean audioGranted = ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
        Log.d("MediaUploader", "Camera permission granted: " + cameraGranted);

        Log.d("MediaUploader", "Record audio permission granted: " + audioGranted);

        return cameraGranted && audioGranted;
    }

    /**
     * Requests the CAMERA and RECORD_AUDIO permissions.
     */
    private void requestCameraAndAudioPermission() {
        Log.d("MediaUploader","requestCameraAndAudioPermission");
        // These flags are true after an earlier denial that was not permanent, so on a first
        // request both are false and the system prompt is used.
        boolean shouldShowCameraRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA);
        boolean shouldShowAudioRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.RECORD_AUDIO);

        String[] permissions;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // For Android 10 (API 29) and above, scoped storage is enforced
            permissions = new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO
            };
        } else {
            permissions = new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
        }

        // When either flag is set, the system prompt is not shown again; a dialog offers this
        // app's page in Settings instead, and choosing Cancel sends an error to the listener.
        if (shouldShowCameraRationale || shouldShowAudioRationale) {
            if (!hasCameraAndAudioPermission()) {
                // Point the user to the app settings instead of requesting again
                new AlertDialog.Builder(activity)
                        .setTitle("Permissions Required")
                        .setMessage("Please enable camera and audio recording permissions in the app settings.")
                        .setPositiveButton("Open Settings", (dialog, which) -> {
                            // ACTION_APPLICATION_DETAILS_SETTINGS with a "package:" Uri opens this
                            // app's own info and permission screen.
                            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(android.net.Uri.fromParts("package", activity.getPackageName(), null));
                            activity.startActivity(intent);
                        })
                        .setNegativeButton("Cancel", (dialog, which) -> {
                            listener.onUploadError("Permissions are required to perform this action.");
                        })
                        .create()
                        .show();
            }
        } else {
            // Directly request permissions
            requestPermissionLauncher.launch(permissions);
        }
    }

    /**
     * Creates an image file and launches the camera intent to capture a photo.
     */
    private void dispatchTakePictureIntent() {
        try {
            // The MediaStore row is created before the camera starts because TakePicture needs a
            // writable Uri to save into; the Uri is kept in mediaUri for the result callback.
            mediaUri = createImageUri();
            if (mediaUri != null) {
                takePhotoLauncher.launch(mediaUri);
            } else {
                listener.onUploadError("Could not create image file. Please try again.");
            }
        } catch (Exception ex) {
            Log.e(TAG, "Error creating image file", ex);
            listener.onUploadError("An error occurred while creating the image file.");
        }
    }

    /**
     * Launches an intent to record a video.
     */
    private void dispatchRecordVideoIntent() {
        // No EXTRA_OUTPUT is set, so the capture app chooses where the video is stored and returns
        // its Uri.
        Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        recordVideoLauncher.launch(takeVideoIntent);
    }

    /**
     * Shows a dialog whose single button toggles recording: the first tap starts it, and the
     * second stops it, delivers the file and closes the dialog.
     */
    private void showAudioRecorderDialog() {
        // Inflate a custom dialog layout
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Record Audio");

        // Inflate a layout that includes a "Start Recording" button
        View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_audio_record, null);
        builder.setView(dialogView);

        // The dialog_audio_record layout must contain btn_toggle_recording, otherwise findViewById
        // returns null and setting the click listener throws.
        Button startButton = dialogView.findViewById(R.id.btn_toggle_recording);

        // Create the dialog
        AlertDialog audioRecorderDialog = builder.create();
        audioRecorderDialog.setCancelable(true);
        // Cancelling discards the session: a running recorder is stopped and released without any
        // listener call, so the partial file is never delivered. stop() can throw when too little
        // was recorded, and that is only logged.
        audioRecorderDialog.setOnCancelListener(d -> {
            if (mediaRecorder != null) {
                try {
                    if (isRecording) {
                        mediaRecorder.stop();
                    }
                } catch (RuntimeException e) {
                    Log.e(TAG, "stop() failed", e);
                }
                mediaRecorder.release();
                mediaRecorder = null;
            }
            isRecording = false;
        });

        // The branch follows isRecording rather than the button text.
        startButton.setOnClickListener(v -> {
            if (!isRecording) {
                startRecording();
                startButton.setText("Stop Recording");
            } else {
                stopRecording();
                startButton.setText("Start Recording");
                // Dismissing does not run the cancel listener, so the recorder that stopRecording
                // already released is not touched again.
                audioRecorderDialog.dismiss();
            }
        });

        audioRecorderDialog.show();
    }
    /**
     * Starts audio recording.
     */
    private void startRecording() {
        // MediaRecorder setters must run in its state order: audio source, then output format,
        // then output file and encoder settings, then prepare and start. Calling them out of order
        // throws IllegalStateException.
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);

        audioFile = createAudioFile();
        if (audioFile != null) {
            mediaRecorder.setOutputFile(audioFile.getAbsolutePath());
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            // AAC at 128000 bits per second and 44100 samples per second, in an MPEG-4 container
            // that matches the .m4a name from createAudioFile.
            mediaRecorder.setAudioEncodingBitRate(128000);
            mediaRecorder.setAudioSamplingRate(44100);

            try {
                mediaRecorder.prepare();
                mediaRecorder.start();
                isRecording = true;
                Toast.makeText(activity, "Recording started...", Toast.LENGTH_SHORT).show();
                Log.d(TAG, "Recording started");
            } catch (IOException e) {
                Log.e(TAG, "prepare() failed", e);
                mediaRecorder.release();
                mediaRecorder = null;
                listener.onUploadError("Failed to start audio recording.");
            } catch (IllegalStateException e) {
                Log.e(TAG, "start() failed", e);
                mediaRecorder.release();
                mediaRecorder = null;
                listener.onUploadError("Failed to start audio recording.");
            }
        } else {
            // Without an output file the recorder was never prepared, so it is only released.
            mediaRecorder.release();
            mediaRecorder = null;
            listener.onUploadError("Failed to create audio file.");
        }
    }

    /**
     * Stops audio recording.
     */
    private void stopRecording() {
        // Does nothing unless a recording is running, so a call after a cancel or a failed start
        // neither reaches the listener nor touches a null recorder.
        if (mediaRecorder != null && isRecording) {
            try {
                mediaRecorder.stop();
            } catch (RuntimeException stopException) {
                // Handle case where stop() is called before any data is written
                Log.e(TAG, "stop() failed", stopException);
                // On a failed stop the file is not delivered, but the recorder is still released
                // and the flag reset so a new recording can start.
                listener.onUploadError("Failed to stop audio recording.");
                mediaRecorder.release();
                mediaRecorder = null;
                isRecording = false;
                return;
            }
            mediaRecorder.release();
            mediaRecorder = null;
            isRecording = false;

            Toast.makeText(activity, "Recording stopped.", Toast.LENGTH_SHORT).show();
            Log.d(TAG, "Recording stopped");

            // Get the Uri of the recorded audio file to pass to onMediaSelected
            Uri audioUri = FileProvider.getUriForFile(activity,  FILE_PROVIDER_AUTHORITY, audioFile);
            listener.onMediaSelected(audioUri);
        }
    }
    /**
     * Creates an audio file to store the recording.
     *
     * @return The created audio file or null if an error occurs.
     */
    @SuppressLint("SimpleDateFormat")
    private File createAudioFile() {
        // Names are unique only to the second, so two files created within the same second share a
        // name.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        String audioFileName = "AUDIO_" + timeStamp + ".m4a";
        // getExternalFilesDir gives an app-specific directory that needs no storage permission; it
        // returns null when external storage is unavailable.
        File storageDir = activity.getExternalFilesDir(Environment.DIRECTORY_MUSIC);

        // If mkdirs fails, the listener is told here and null is returned, and startRecording then
        // reports its own error as well.
        if (storageDir != null && !storageDir.exists()) {
            boolean dirCreated = storageDir.mkdirs();
            if (!dirCreated) {
                Log.e(TAG, "Failed to create directory for audio recordings.");
                listener.onUploadError("Failed to create directory for audio recordings.");
                return null;
            }
        }

        return new File(storageDir, audioFileName);
    }

    /**
     * Creates a Uri for the image file using MediaStore.
     *
     * @return The Uri of the created image file, or null if an error occurs.
     */
    @SuppressLint("SimpleDateFormat")
    private Uri createImageUri() {
        // Generate a unique file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        // Uses the same per-second naming as the audio files.
        String imageFileName = "IMG_" + timeStamp + ".jpg";

        // Prepare MediaStore content values
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, imageFileName);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

        // For Android 10 (API 29) and above, specify the relative path
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // RELATIVE_PATH exists only from API 29; below that it is left out and the provider
            // picks the location.
            values.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/Camera");
        }

        // Insert the image into the MediaStore
        return activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Checks if there is an activity available to handle the given intent.
     *
     * @param intent The intent to check.
     * @return True if an activity is available, false otherwise.
     */
    private boolean isIntentAvailable(Intent intent) {
        // MATCH_DEFAULT_ONLY limits the query to activities that accept implicit Intents in the
        // DEFAULT category, the ones startActivity would reach.
        List<ResolveInfo> activities = activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return activities.size() > 0;
    }
}
