/*
 * Stateless Android helpers for device, version and view chores, plus a factory for a text watcher
 * that rewrites an EditText's digits into a "(123) 456-7890" style layout. Before each change the
 * watcher records how far the cursor is from the end, and it restores that distance after
 * rewriting. A flag lets it skip the change event that its own setText raises.
 */
package com.selvevo.mobile.utility;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;

public class BasicUtils {
  public static boolean isNetworkAvailable(Context context) {
    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
    // Returns false both when there is no active network (null info) and when one exists but is
    // not connected.
    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
  }

  private static String getVersionCode(Context context) {
    // Stays -1 if the package lookup fails, so the label then ends in ".-1".
    int v = -1;
    try {
      v = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    return String.valueOf(v);
  }

  private static String getAppVersion(Context context) {
    String ai = "";
    try {
      PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
      ai = pInfo.versionName;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    return ai;
  }

  public static String getLatestBuildVersion(Context context) {
    // Joins name and code, e.g. name "2.1" and code 14 give "App Version: 2.1.14".
    return String.valueOf("App Version: " + (getAppVersion(context) + "." + getVersionCode(context)));
  }

  public static void hideActionbar(ActionBar actionBar) {
    if (actionBar != null) {
      actionBar.hide();
    }
  }

  public static void showActionBar(ActionBar actionBar) {
    if (actionBar != null) {
      actionBar.show();
    }
  }

  public static int dpToPx(Activity activity, int dp) {
    DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
    // Scales by horizontal dpi over the 160 baseline: with xdpi 320, 10 dp becomes round(10 * 2) =
    // 20 px.
    int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    return px;
  }

  public static boolean checkIfMarshmallowOrLater() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
  }


  public static void hideKeyboard(Context context) {
    InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

    // The context must be an Activity or this cast throws; with no focused view there is no window
    // token, so it returns without hiding.
    View currentFocusedView = ((Activity) context).getCurrentFocus();
    if (currentFocusedView == null) {
      return;
    }
    inputManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), 0);
  }

  public static android.telephony.PhoneNumberFormattingTextWatcher defaultPhoneNumberFormattingTextWatcher(final EditText et) {
    return new android.telephony.PhoneNumberFormattingTextWatcher() {
      private boolean backspacingFlag = false;
      private boolean editedFlag = false;
      // Number of characters after the cursor, taken before each change so the cursor can be put
      // back the same distance from the end after the text is replaced.
      private int cursorComplement;

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        cursorComplement = s.length() - et.getSelectionStart();
        // we've just pressed backspace so
        // we don't want to replace any text
        if (count > after) {
          backspacingFlag = true;
        } else {
          backspacingFlag = false;
        }

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable s) {

        String string = s.toString();

        // this is the phone number without separator characters e.g. 0712345678
        String number = string.replaceAll("[^\\d]", "");



        // we only process the text change if we have actually
        // changed the text (added a separator character)
        if (!editedFlag) {

          // separators are only added once we have at least three digits
            if (number.length() >= 6 && !backspacingFlag) {
                // mark the next change as our own edit
                editedFlag = true;

                // we just edited the field, now let's get the
                // correct formatting
                String first = number.substring(0, 3);
                String middle = number.substring(3, 6);
                String end = number.substring(6);
                // Six or more digits: "1234567" becomes "(123) 456-7"; digits beyond ten are kept
                // in the last group.
                String finalString = "(" + first + ") " + middle + "-" + end;

                // setText fires this watcher again synchronously; editedFlag is already true, so
                // that nested call only clears it.
                et.setText(finalString);
                // With the cursor at the end, cursorComplement is 0 and the cursor lands at the
                // new end.
                et.setSelection(et.getText().length() - cursorComplement);

            } else if (number.length() >= 3 && !backspacingFlag) {
                // mark the next change as our own edit
                editedFlag = true;

                // we just edited the field, now let's get the
                // correct formatting
                String first = number.substring(0, 3);
                String middle = number.substring(3);
                // Three to five digits: "1234" becomes "(123) 4"; exactly three gives "(123) "
                // with an empty group.
                String finalString = "(" + first + ") " + middle;
                et.setText(finalString);
                et.setSelection(et.getText().length() - cursorComplement);

            }
        } else {
          // the edit has finished processing
          editedFlag = false;
        }

      }
    };

  }
}
