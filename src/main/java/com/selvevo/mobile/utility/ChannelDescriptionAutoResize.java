/*
 * Fits a description TextView into a target pixel height and appends a blue, tappable "click for
 * more details" suffix that runs the supplied callback. The target starts at 80 or 140 dp and
 * grows by 20 dp for each of two flags that are off. When the text is too tall, a binary search
 * measures prefixes with a StaticLayout that uses the view's paint and width. It finds the longest
 * prefix that fits with " ...more", then cuts it back to a word boundary and by a fixed number of
 * characters.
 */
package com.selvevo.mobile.utility;

import android.content.Context;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.selvevo.mobile.MainActivity;
import com.selvevo.mobile.R;

public class ChannelDescriptionAutoResize {

  public static class ResizeDescriptionParams {
    Context context;
    boolean getDisplayChannelNameInApp;
    boolean controlChannelDescriptionHeight;
    boolean expandImage;
    boolean displayImage;
    LinearLayout detailsContainer;
    TextView channelDescription;
    boolean hasFeatureLink;
    Spanned descriptionText;
    Runnable moreOnClick;

    public ResizeDescriptionParams(Context context, boolean getDisplayChannelNameInApp, boolean controlChannelDescriptionHeight, boolean expandImage
      , boolean displayImage, LinearLayout detailsContainer, TextView channelDescription, boolean hasFeatureLink, Spanned descriptionText, Runnable moreOnClick) {

      this.context = context;
      this.getDisplayChannelNameInApp = getDisplayChannelNameInApp;
      this.controlChannelDescriptionHeight = controlChannelDescriptionHeight;
      this.expandImage = expandImage;
      this.displayImage = displayImage;
      this.detailsContainer = detailsContainer;
      this.channelDescription = channelDescription;
      this.hasFeatureLink = hasFeatureLink;
      this.descriptionText = descriptionText;
      this.moreOnClick = moreOnClick;
    }
  }

  public static void resizeDescription(ResizeDescriptionParams resizeDescriptionParams) {
    // dp values are converted with (int)(dp * density + 0.5f), so they are rounded; at density
    // 2.0, 80 dp is 160 px and 20 dp is 40 px.
    float scale = resizeDescriptionParams.context.getResources().getDisplayMetrics().density;
    int defaultHeight = (int) (80 * scale + 0.5f); // 80 dp
    int layoutHeight = (int) (120 * scale + 0.5f); // 120 dp
    int controlledHeight = (int) (140 * scale + 0.5f); // 140 dp
    int height = (int) (180 * scale + 0.5f); // 180 dp

    int titleHeight = (int) (20 * scale + 0.5f); // 20 dp
    int marginStart = (int) (10 * scale + 0.5f); // 10 dp

    int desiredHeight = 0;

    Log.d("RESIZE V2", "RESIZE");
    if (resizeDescriptionParams.controlChannelDescriptionHeight) {
      desiredHeight = controlledHeight;
    } else {
      desiredHeight = defaultHeight;
    }

    // Example at density 2.0 with neither flag set and no controlled height: 160 + 40 + 40 = 240
    // px.
    if (!resizeDescriptionParams.getDisplayChannelNameInApp) {
      desiredHeight += titleHeight;
    }
    if (!resizeDescriptionParams.hasFeatureLink) {
      desiredHeight += titleHeight;
    }

    LinearLayout.LayoutParams param = null;
    // The container gets 180 dp when the height is controlled and 120 dp otherwise, whatever the
    // computed text height.
    if (resizeDescriptionParams.controlChannelDescriptionHeight) {
      param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
    } else {
      param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, layoutHeight);
    }

    LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(
      LinearLayout.LayoutParams.WRAP_CONTENT,
      LinearLayout.LayoutParams.WRAP_CONTENT);

    if (resizeDescriptionParams.displayImage) {
      param.setMarginStart(marginStart);
    }

    resizeDescriptionParams.detailsContainer.setLayoutParams(param);
    resizeDescriptionParams.channelDescription.setLayoutParams(param2);


    // The line cap uses integer division, so 240 px with a 48 px line height allows 5 lines.
    resizeDescriptionParams.channelDescription.setMaxLines(desiredHeight / resizeDescriptionParams.channelDescription.getLineHeight());
    resizeDescriptionParams.channelDescription.setEllipsize(android.text.TextUtils.TruncateAt.END);
    int lines2 = resizeDescriptionParams.channelDescription.getLineCount();
    // Reads the view's current layout, not descriptionText, so it reflects whatever text the view
    // holds when this runs.
    float height1 = lines2 * resizeDescriptionParams.channelDescription.getLineHeight();
    Spanned oldText = resizeDescriptionParams.descriptionText;
    if (oldText.length() > 850) {
      oldText = (Spanned) oldText.subSequence(0, 850);
    }
    if (height1 > desiredHeight) {
      Spanned temp = oldText;
      int end = oldText.length();
      // Invariant: a prefix of length start is treated as fitting and one of length end as too
      // tall. Each pass halves the gap, so at most about 10 StaticLayouts are built for 850
      // characters.
      int start = 0;
      // binary search for the longest prefix that still fits with the " ...more" suffix
      while (end - start > 1) {

        int middle = (start + end) / 2;

        temp = (Spanned) oldText.subSequence(0, middle);

        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(temp).append(" ...more");
        TextPaint textPaint = new TextPaint(resizeDescriptionParams.channelDescription.getPaint());
        StaticLayout staticLayout = new StaticLayout(ssb, textPaint, resizeDescriptionParams.channelDescription.getWidth(), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);

        if (staticLayout.getHeight() > desiredHeight) {
          end = middle;
        } else {
          start = middle;
        }
      }

      //find the closest word boundary
      int k = oldText.toString().lastIndexOf(" ", start);

      // lastIndexOf searches backwards from start, so the cut moves to the space at or before it;
      // with no space the binary-search length is kept.
      if (k != -1)
        start = k;

      // Characters dropped after the word cut are 10 for a shown, unexpanded image and 25
      // otherwise, plus 20 when the height is controlled.
      int removeEndSize;
      if (!resizeDescriptionParams.expandImage && resizeDescriptionParams.displayImage) {
        removeEndSize = 10;
      } else {
        removeEndSize = 25;
      }

      if (resizeDescriptionParams.controlChannelDescriptionHeight) {
        removeEndSize += 20;
      }

      //remove unnecessary characters from the end
      int end2 = start - removeEndSize;
      // If start is smaller than removeEndSize, end2 is negative and subSequence throws; the catch
      // then falls back to the last prefix the search measured.
      try {
        oldText = (Spanned) oldText.subSequence(0, end2);

      } catch (Exception e) {
        Log.d("HI", oldText.toString());
        e.printStackTrace();
        oldText = temp;
      }
    }

    // The suffix text comes from MainActivity's singleton, so that instance must exist when this
    // runs.
    String c = MainActivity.getInstance().getString(R.string.click_for_more_details);
    SpannableString spannableString = new SpannableString(c);

    ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(resizeDescriptionParams.context, R.color.dark_blue));

    spannableString.setSpan(foregroundColorSpan, 0, MainActivity.getInstance().getString(R.string.click_for_more_details).length(), 0);

    ClickableSpan clickableSpan = new ClickableSpan() {
      @Override
      public void onClick(View view) {
        resizeDescriptionParams.moreOnClick.run();
      }

      @Override
      public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
      }
    };
    SpannableStringBuilder newText = new SpannableStringBuilder();
    // The cast needs oldText to be a SpannableStringBuilder, so descriptionText must be one; its
    // subSequence also returns one, which keeps truncated text valid here.
    newText.append(TextUtils.trimSpannable((SpannableStringBuilder) oldText)).append(" ").append(spannableString);
    newText.setSpan(clickableSpan, newText.length() - spannableString.length(), newText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    resizeDescriptionParams.channelDescription.setText(newText, TextView.BufferType.SPANNABLE);
    resizeDescriptionParams.channelDescription.setMovementMethod(new LinkMovementMethodNoScroll());
  }

}
