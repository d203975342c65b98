/*
 * Chooses text colors for a background by computing the background's relative luminance. Also
 * tints a view and the status bar with the stored toolbar color at a fixed alpha of CC.
 */
package com.selvevo.mobile.utility;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;

import com.selvevo.mobile.AppController;

public class ColorUtilities {
  public static class TextColor {
    String primary;
    String secondary;

    public TextColor(String primary, String secondary) {
      this.primary = primary;
      this.secondary = secondary;
    }

    public String getPrimary() {
      return primary;
    }

    public String getSecondary() {
      return secondary;
    }
  }

  /**
   * Hex digits are parsed as a long and then cast, so six- or eight-digit input works and only the
   * low 24 bits (RGB) are read; non-hex input throws NumberFormatException.
   */
  public static boolean shouldColorBeDark(String color) {
    // relative luminance of the color
    int colorInt = (int) Long.parseLong(color.replace("#", ""), 16);
    float[] rgb = new float[3];
    rgb[0] = (colorInt >> 16 & 0xFF)  / 255f;
    rgb[1] = (colorInt >> 8 & 0xFF) / 255f;
    rgb[2] = (colorInt & 0xFF) / 255f;

    // Each channel is linearized with the sRGB curve before weighting; for example, white gives
    // 1.0 per channel and a luminance of 1.0.
    for (int i = 0; i < 3; i++) {
      if (rgb[i] <= 0.03928) rgb[i] /= 12.92f;
      else rgb[i] = (float)Math.pow((rgb[i] + 0.055f) / 1.055f, 2.4f);
    }


    float luminance = (float) (0.2126 * rgb[0] + 0.7152 * rgb[1] + 0.0722 * rgb[2]);
    Log.d("log", String.valueOf(luminance));

    // Above 0.108 the result is true, and calculateTextHexColorByBackgroundColor then picks black
    // and grey text.
    if (luminance > .108) {
      return true;
    } else {
      return false;
    }
  }

  public static TextColor calculateTextHexColorByBackgroundColor(String color) {
    boolean shouldColorBeDarkLocal = shouldColorBeDark(color);

    if (!shouldColorBeDarkLocal) {
      return new TextColor("#FFFFFF", "#C0C0C0");
    } else {
      return new TextColor("#000000", "#808080");
    }
  }

  public static void setPageToMobileMenuColor(Context context, View anotherPageView) {
    try {
      String backgroundColor = AppController.getInstance().getPrefManager().getString("toolbar_hex_color");

      String[] parts = backgroundColor.split("#");
      // Splitting "#1A2B3C" on "#" gives "" and "1A2B3C", so the result is "#CC1A2B3C"; a value
      // without "#" leaves no second part and throws, which the catch only logs.
      parts[0] = "#CC";
      String finalColor = parts[0] + parts[1];
      int colorFinal = Color.parseColor(finalColor);
      anotherPageView.setBackgroundColor(colorFinal);
      Commons.changeStatusBarColor(context, colorFinal);
    } catch (Exception e) {
      Log.d("ColorUtilities", "Failed to parse color");
    }
  }
}
