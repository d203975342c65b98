/*
 * Shared static helpers for the app's screens: Material and AppCompat dialogs (alerts, a
 * text-input prompt, a custom notice, and one progress dialog kept in a static field so show and
 * hide calls pair up across screens), simple input checks, keyboard, vibration, screen and status
 * bar control, and opening a link. Switching the launcher icon takes two steps. First,
 * changeAppIcon decides whether to ask the user. Then changeAppIconOrReturnToDefault maps the
 * stored id to a launcher alias, swaps it in through AppIconNameChanger and records it in
 * preferences, so the next switch knows which alias to disable. Several helpers cast their Context
 * to Activity or read MainActivity.getInstance(), so they need a live activity.
 */
package com.selvevo.mobile.utility;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.selvevo.mobile.AppController;
import com.selvevo.mobile.MainActivity;
import com.selvevo.mobile.R;
import com.selvevo.mobile.SplashActivity;

import java.util.ArrayList;
import java.util.List;

public class Commons {

    /**
     * The single progress dialog shared by every caller; showProgressDialog replaces it and
     * hideProgressDialog dismisses it, so only the most recent one is tracked.
     */
    private static ProgressDialog pDialog;

    /**
     * Callback for singleTextInputDialog that receives the entered text along with the usual
     * dialog and button arguments.
     */
    public interface SingleTextInputDialogListener {
        void onClick(DialogInterface dialog, int which, String textValue);
    }

    /**
     * Scales by densityDpi relative to the 160 dpi baseline and truncates. On a 480 dpi screen the
     * factor is 3, so 16 dp gives 48 px and 10.5 dp gives 31 px (31.5 truncated). Resources come
     * from MainActivity.getInstance(), so MainActivity must have been created first.
     */
    public static int convertDpToPixel(float dp) {
        Resources resources = MainActivity.getInstance().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return (int) (dp * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * The context is cast to Activity, so it must be one. The same listener is attached to both
     * buttons, so it has to tell them apart by its which argument.
     */
    public static void displayAlertDialog(Context context, String title, String message,
                                          boolean negativeButton, DialogInterface.OnClickListener listener) {

        // Display alert only when activity is running
        if (!((Activity) context).isFinishing()) {
            MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(context);
            // Not cancelable, so a back press or an outside tap cannot dismiss it; the user must
            // press a button.
            alertDialog.setCancelable(false);

            /**
             * set title
             */
            alertDialog.setTitle(title);

            /**
             * set message only if not empty
             */
            if (!message.isEmpty()) {
                // An empty message leaves a title-only dialog; isEmpty is called on the message,
                // so it must not be null.
                alertDialog.setMessage(message);
            }

            /**
             * set positive button
             */
            alertDialog.setPositiveButton(android.R.string.ok, listener);

            /**
             * set negative button if negativeButton is false
             */
            if (!negativeButton) {
                // Passing true therefore gives an OK-only dialog, which is how changeAppIcon uses
                // it; false adds Cancel.
                alertDialog.setNegativeButton(android.R.string.cancel, listener);
            }

            alertDialog.show();
        }
    }

    /**
     * @param context                   context
     * @param title                     title of the dialog
     * @param singleTextInputDialogListener interface listener of the dialog
     */
    public static Dialog singleTextInputDialog(Context context, String title, SingleTextInputDialogListener singleTextInputDialogListener) {
        // Builds and immediately shows a prompt holding one EditText. Only an OK button is set, so
        // dismissing the dialog any other way never reaches the listener.
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
        builder.setTitle(title);
        final EditText input = new EditText(context);
        builder.setView(input);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The text is read at click time, so it reflects what the user typed; an empty
                // field yields "".
                String textValue = input.getText().toString();
                Log.d("", "Pin Value entered");
                singleTextInputDialogListener.onClick(dialog, which, textValue);
            }
        });
        // show() both creates and displays the dialog; the returned Dialog lets the caller dismiss
        // it later.
        return builder.show();
    }

    /**
     * Like displayAlertDialog, but it is shown with no Activity or finishing check, keeps the
     * builder's default cancelability, has an OK button only, and is returned to the caller.
     */
    public static Dialog getMessageDialog(Context context, String title, String message, DialogInterface.OnClickListener listener) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
        builder.setTitle(title);
        builder.setMessage(message);

        builder.setPositiveButton(android.R.string.ok, listener);
        return builder.show();
    }

    /**
     * Uses the platform EMAIL_ADDRESS pattern and requires the whole string to match, so a leading
     * or trailing space makes it fail.
     */
    public static boolean isValidEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isValidPassword(String password) {
        // Requires at least five characters: "abcd" fails, "abcde" passes, and null returns false
        // without throwing.
        return password != null && password.length() > 4;
    }

    public static void showProgressDialog(Context context, String message) {

        // Dismissing a dialog that is still showing before replacing the field keeps a visible
        // dialog from losing its only reference, which would leave it impossible to hide.
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }

        pDialog = new ProgressDialog(context);
        pDialog.setMessage(message);
        // Not cancelable, so only hideProgressDialog or the next showProgressDialog removes it.
        pDialog.setCancelable(false);
        pDialog.show();
    }

    public static void hideProgressDialog() {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    /**
     * Builds the auto-start notice from the dialog_notice_allow layout but does not show it; the
     * caller must call show() on the result. The OK view is a plain view rather than a dialog
     * button, so clicking it runs the caller's listener but does not dismiss the dialog unless
     * that listener does.
     */
    public static Dialog showAutoStartAlertDialog(Context activity, View.OnClickListener clickListener) {
        // Use the Builder class for convenient dialog construction
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_notice_allow, null);
        builder.setView(dialogView)
                .setCancelable(true);

        TextView okButton = dialogView.findViewById(R.id.ok_button);
        okButton.setOnClickListener(clickListener);
        TextView noticeMessageView = dialogView.findViewById(R.id.noticeMessage);
        TextView noticeTitleView = dialogView.findViewById(R.id.noticeTitle);

        // Title and message are fixed here and overwrite whatever text the layout defines.
        String noticeTitle = "Notice";
        String noticeMessage = "To receive the latest Vobo alerts and updates, please allow the Vobo app " +
                "on the \n\nSettings > Power Management > Auto-start Manager.";

        noticeTitleView.setText(noticeTitle);
        noticeMessageView.setText(noticeMessage);

        // Create the AlertDialog object and return it
        AlertDialog dialog = builder.create();
        // A transparent window background lets the layout's own background show instead of the
        // default dialog frame; getWindow() is available because create() has already run.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    /**
     * Method to hide software keyboard
     *
     * @param view where it is declared e.g. "this.getView()"
     */
    public static void hideSoftKeyboard(final View view) {
        // A null view is ignored. The view's window token identifies the window whose keyboard is
        // hidden, and flags of 0 hide it however it was opened.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Vibrates for 500 ms, then plays a 150 ms tone on the music stream at volume 100, the top of
     * ToneGenerator's 0 to 100 range.
     */
    public static void vibrateDevice(final Context context) {

        // VibrationEffect exists only from API 26, so older devices use the vibrate overload that
        // takes a duration in milliseconds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { //API 26
            ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            //deprecated in API 26
            ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(500);
        }

        // play sound
        final ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 100);
        toneGenerator.startTone(44, 150);
        // Releasing after 150 ms, the tone's own length, frees the generator's native resources
        // once the tone ends; posting to the main looper lets this run from any calling thread.
        new Handler(Looper.getMainLooper()).postDelayed(toneGenerator::release, 150);
    }

    /**
     * Only when the screen is off does it add flags to this activity's window to wake the screen,
     * show above the lock screen, dismiss a non-secure keyguard and keep the screen on. The flags
     * stay on that window until they are cleared, so the screen keeps staying on while the
     * activity is visible.
     */
    public static void turnOnScreen(Activity activity) {

        PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);

        if (!pm.isScreenOn()) {
            System.out.println("SCREEN IS OFF, Automatically screen will turn on");

            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                    | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                    | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            System.out.println("SCREEN IS ON");
        }
    }

    /**
     * The context must be an Activity. The translucent flag is cleared and system bar backgrounds
     * are enabled because setStatusBarColor has no visible effect otherwise.
     */
    public static void changeStatusBarColor(Context context, int color) {
        Window window = ((Activity) context).getWindow();

        // clear FLAG_TRANSLUCENT_STATUS flag:
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // finally change the color
        window.setStatusBarColor(color);
    }

    public static void goToPlayStoreGetLatestVersion(Context context, String link) {
        // Go to the Google Play Store and get the latest version
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // ACTION_VIEW hands the URI to whichever installed app handles it, such as a store app or
        // a browser.
        context.startActivity(intent);
    }

    /**
     * Switches the launcher icon, then restarts through SplashActivity and finishes the current
     * activity; context must be an Activity. On API 29 and above, a call made outside registration
     * first shows an OK-only alert, and the switch and restart happen only when OK is pressed.
     * Registration calls, and every call on API 28 or below, switch at once.
     */
    public static void changeAppIcon(Context context, boolean isFromRegistration) {
        Activity activity = (Activity) context;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            if (!isFromRegistration) {
                // The alert is attached to MainActivity.getInstance() rather than to context, so
                // if MainActivity is finishing no alert appears and nothing switches.
                displayAlertDialog(MainActivity.getInstance(), "Alert", "App will restart.",
                        true, (dialog, which) -> {
                            changeAppIconOrReturnToDefault(activity, false);
                            Intent intent = new Intent(context, SplashActivity.class);
                            context.startActivity(intent);
                            activity.finish();
                        });
            } else {
                // On newer devices the registration path passes true, so the default alias is the
                // one disabled.
                changeAppIconOrReturnToDefault(activity, true);
                Intent intent = new Intent(context, SplashActivity.class);
                context.startActivity(intent);
                activity.finish();
            }
        } else {
            // On older devices the caller's flag passes through unchanged.
            changeAppIconOrReturnToDefault(activity, isFromRegistration);
            Intent intent = new Intent(context, SplashActivity.class);
            context.startActivity(intent);
            activity.finish();
        }
    }

    /**
     * Picks the launcher alias for the stored "_id", disables one other alias and enables the
     * chosen one through AppIconNameChanger, then remembers the chosen suffix under
     * "previous_package_name". Every alias name is the shared prefix plus a suffix.
     */
    public static void changeAppIconOrReturnToDefault(Activity activity, boolean isFromRegistration) {
        // get cpId from local storage
        PrefManager prefManager = AppController.getInstance().getPrefManager();
        String cpId = prefManager.getString("_id");
        Log.d("restart_app", "cpId: " + cpId);
        // The suffix saved by the previous switch names the alias to disable when the call does
        // not come from registration.
        String prevPackageName = prefManager.getString("previous_package_name");
        String activeName = "com.unionactive.unionreach.default_logo";
        String activeNameEndPoint = "default_logo";
        boolean isDefaultLogo = false;

        // Each listed id selects a fixed alias suffix; any other id falls through to the default
        // alias.
        switch (cpId) {
            case "628d10134207e100188afe16":
                activeName = "com.unionactive.unionreach.ibew_local";
                activeNameEndPoint = "ibew_local";
                break;
            case "5f0740425c298b00176b80c1":
                activeName = "com.unionactive.unionreach.qa_primary";
                activeNameEndPoint = "qa_primary";
                break;
            case "67b7f806a71843a174de58c8":
                activeName = "com.unionactive.unionreach.cp_67b7f806a71843a174de58c8";
                activeNameEndPoint = "cp_67b7f806a71843a174de58c8";
                break;
            case "61df225a00b2f70018c0accf":
                activeName = "com.unionactive.unionreach.cp_61df225a00b2f70018c0accf";
                activeNameEndPoint = "cp_61df225a00b2f70018c0accf";
                break;
            case "61b8ffe98d864d0018058ac2":
                activeName = "com.unionactive.unionreach.change_parent_support_network";
                activeNameEndPoint = "change_parent_support_network";
                break;
            case "678bd346cf06e112faa61971":
                activeName = "com.unionactive.unionreach.cp_678bd346cf06e112faa61971";
                activeNameEndPoint = "cp_678bd346cf06e112faa61971";
                break;
            case "603ed250f7415b00171124d9":
                activeName = "com.unionactive.unionreach.northwest_cloud_consulting";
                activeNameEndPoint = "northwest_cloud_consulting";
                break;
            case "62586227437cec0018e20747":
                activeName = "com.unionactive.unionreach.pumpkin_pass";
                activeNameEndPoint = "pumpkin_pass";
                break;
            case "62fdbb47fc8ec10018665e35":
                activeName = "com.unionactive.unionreach.the_fathers_heart";
                activeNameEndPoint = "the_fathers_heart";
                break;
            case "6397ab03c0c5b2001664fa66":
                activeName = "com.unionactive.unionreach.seaforth";
                activeNameEndPoint = "seaforth";
                break;
            case "65f9e58d697da6fb1389baad":
                activeName = "com.unionactive.unionreach.cp_65f9e58d697da6fb1389baad";
                activeNameEndPoint = "cp_65f9e58d697da6fb1389baad";
                break;
            case "6258636d437cec0018e20751":
                activeName = "com.unionactive.unionreach.pumpkin_ridge";
                activeNameEndPoint = "pumpkin_ridge";
                break;
            case "67001ed87fcf23465e2d3991":
                activeName = "com.unionactive.unionreach.cp_67001ed87fcf23465e2d3991";
                activeNameEndPoint = "cp_67001ed87fcf23465e2d3991";
                break;
            case "60d63f35d0d3b000177fe1aa":
                activeName = "com.unionactive.unionreach.global_365_prayer";
                activeNameEndPoint = "global_365_prayer";
                break;
            case "67adff5af3662f9033fb0bed":
                activeName = "com.unionactive.unionreach.cp_67adff5af3662f9033fb0bed";
                activeNameEndPoint = "cp_67adff5af3662f9033fb0bed";
                break;
            case "66f7bf1ac179197d650e7a28":
                activeName = "com.unionactive.unionreach.cp_66f7bf1ac179197d650e7a28";
                activeNameEndPoint = "cp_66f7bf1ac179197d650e7a28";
                break;
            case "60be5ae297615000170062c8":
                activeName = "com.unionactive.unionreach.holy_trinity";
                activeNameEndPoint = "holy_trinity";
                break;
            case "67ac3675c9c325e2fabcd4b6":
                activeName = "com.unionactive.unionreach.cp_67ac3675c9c325e2fabcd4b6";
                activeNameEndPoint = "cp_67ac3675c9c325e2fabcd4b6";
                break;
            case "60708267bf43980017c58d3f":
                activeName = "com.unionactive.unionreach.vobo_digital_brochure";
                activeNameEndPoint = "vobo_digital_brochure";
                break;
            case "67aa885e8702b8b2c0a222ad":
                activeName = "com.unionactive.unionreach.cp_67aa885e8702b8b2c0a222ad";
                activeNameEndPoint = "cp_67aa885e8702b8b2c0a222ad";
                break;
            case "5cf53e1c01ab2c00230e7e98":
                activeName = "com.unionactive.unionreach.cp_5cf53e1c01ab2c00230e7e98";
                activeNameEndPoint = "cp_5cf53e1c01ab2c00230e7e98";
                break;
            case "65721efeeddc81817d63938b":
                activeName = "com.unionactive.unionreach.cp_65721efeeddc81817d63938b";
                activeNameEndPoint = "cp_65721efeeddc81817d63938b";
                break;
            case "629d4740ad725000186acd51":
                activeName = "com.unionactive.unionreach.wchs_boys_basketball";
                activeNameEndPoint = "wchs_boys_basketball";
                break;
            case "6206d0b3a4bd1f00181d8980":
                activeName = "com.unionactive.unionreach.pumpkin_ridge_members";
                activeNameEndPoint = "pumpkin_ridge_members";
                break;
            // Any id not listed above selects default_logo and sets isDefaultLogo, which is only
            // logged.
            default:
                activeNameEndPoint = "default_logo";
                isDefaultLogo = true;
                activeName = "com.unionactive.unionreach.default_logo";
                break;
        }

        Log.d("restart_app", "activeNameEndPoint: " + activeNameEndPoint);

        List<String> disableNames = new ArrayList<>();
        Log.d("restart_app", "isFromRegistration: " + isFromRegistration);
        // Registration assumes the default alias is the one enabled; otherwise the previously
        // saved alias is disabled. Example: from registration with an unlisted id, both names are
        // the default alias, so the check below skips the switch.
        String disableName = !isFromRegistration ? "com.unionactive.unionreach." + prevPackageName : "com.unionactive.unionreach.default_logo";
        Log.d("restart_app", "disabling activity alias: " + disableName);
        // Skipping when the names match means the alias about to be enabled is never also passed
        // for disabling.
        if (!disableName.equals(activeName)) {
            Log.d("restart_app", "Updating app icon...");
            disableNames.add(disableName);

            AppIconNameChanger.Builder icon =
                    new AppIconNameChanger.Builder(activity)
                            .activeName(activeName) // String
                            .disableNames(disableNames) // List<String>
                            .packageName("com.unionactive.unionreach"); // String


            icon.build().setNow();

            // Saved only after a switch, so a later call disables this alias; when the switch is
            // skipped, the stored suffix stays as it was.
            prefManager.save("previous_package_name", activeNameEndPoint);
        }


        Log.d("restart_app", "enabling activity alias: " + activeName);
        Log.d("restart_app", "isDefaultLogo: " + isDefaultLogo);
        Log.d("restart_app", "restart_app: -------------------------------------------------");
    }
}
