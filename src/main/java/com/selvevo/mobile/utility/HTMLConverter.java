package com.selvevo.mobile.utility;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Rewrites editor HTML into the forms Html.fromHtml understands. The editor marks font sizes and
 * highlights with class names (span class="text-big", mark class="marker-yellow") and writes
 * colours as rgb(...) or hsl(...); Html.fromHtml knows none of these.
 */
public class HTMLConverter {

    /**
     * A span or mark element with a class attribute whose content holds no element of the same
     * name, so nested ones are rewritten from the inside out over several passes. Groups: 1 tag
     * name, 2 and 4 the other attributes, 3 the class list, 5 the content.
     */
    private static final Pattern CLASS_ELEMENT = Pattern.compile(
            "<(span|mark)\\b([^>]*?)\\s+class\\s*=\\s*\"([^\"]*)\"([^>]*)>((?:(?!<\\1[\\s>]).)*?)</\\1\\s*>",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    private static final Pattern RGB = Pattern.compile(
            "rgb\\(\\s*(\\d{1,3})\\s*,\\s*(\\d{1,3})\\s*,\\s*(\\d{1,3})\\s*\\)",
            Pattern.CASE_INSENSITIVE);

    private static final Pattern HSL = Pattern.compile(
            "hsl\\(\\s*(\\d+(?:\\.\\d+)?)\\s*,\\s*(\\d+(?:\\.\\d+)?)%\\s*,\\s*(\\d+(?:\\.\\d+)?)%\\s*\\)",
            Pattern.CASE_INSENSITIVE);

    /**
     * Class name to the opening and closing markup that replaces it.
     */
    private static final Map<String, String[]> CLASS_TAGS = new HashMap<>();

    static {
        CLASS_TAGS.put("text-tiny", new String[]{"<small><small>", "</small></small>"});
        CLASS_TAGS.put("text-small", new String[]{"<small>", "</small>"});
        CLASS_TAGS.put("text-big", new String[]{"<big>", "</big>"});
        CLASS_TAGS.put("text-huge", new String[]{"<big><big>", "</big></big>"});
        CLASS_TAGS.put("marker-yellow", new String[]{"<span style=\"background-color:#fdfd77\">", "</span>"});
        CLASS_TAGS.put("marker-green", new String[]{"<span style=\"background-color:#62f962\">", "</span>"});
        CLASS_TAGS.put("marker-pink", new String[]{"<span style=\"background-color:#fc7899\">", "</span>"});
        CLASS_TAGS.put("marker-blue", new String[]{"<span style=\"background-color:#72ccfd\">", "</span>"});
        CLASS_TAGS.put("pen-red", new String[]{"<font color=\"#e71313\">", "</font>"});
        CLASS_TAGS.put("pen-green", new String[]{"<font color=\"#128a00\">", "</font>"});
    }

    /**
     * Replaces each span or mark carrying a class attribute with the tags for its known classes
     * around its content. Unknown classes are dropped; other attributes (a style, for example)
     * stay on a plain span. Example: {@code <span class="text-big">A</span>} becomes
     * {@code <big>A</big>}.
     */
    public static String convertClassToTags(String html) {
        String previous;
        String current = html;
        do {
            previous = current;
            Matcher matcher = CLASS_ELEMENT.matcher(previous);
            StringBuffer sb = new StringBuffer();
            while (matcher.find()) {
                String otherAttributes = (matcher.group(2) + matcher.group(4)).trim();
                StringBuilder open = new StringBuilder();
                StringBuilder close = new StringBuilder();
                if (!otherAttributes.isEmpty()) {
                    open.append("<span ").append(otherAttributes).append(">");
                    close.insert(0, "</span>");
                }
                for (String className : matcher.group(3).trim().split("\\s+")) {
                    String[] tags = CLASS_TAGS.get(className.toLowerCase(Locale.ROOT));
                    if (tags != null) {
                        open.append(tags[0]);
                        close.insert(0, tags[1]);
                    }
                }
                String replacement = open + matcher.group(5) + close;
                matcher.appendReplacement(sb, Matcher.quoteReplacement(replacement));
            }
            matcher.appendTail(sb);
            current = sb.toString();
        } while (!current.equals(previous));
        return current;
    }

    /**
     * Replaces every rgb(r,g,b) and hsl(h,s%,l%) colour with its #rrggbb form. Example:
     * "rgb(255,128,0)" and "hsl(30,100%,50%)" both become "#ff8000".
     */
    public static String convertRgbAndHslToHex(String html) {
        Matcher rgbMatcher = RGB.matcher(html);
        StringBuffer sb = new StringBuffer();
        while (rgbMatcher.find()) {
            int r = Math.min(255, Integer.parseInt(rgbMatcher.group(1)));
            int g = Math.min(255, Integer.parseInt(rgbMatcher.group(2)));
            int b = Math.min(255, Integer.parseInt(rgbMatcher.group(3)));
            rgbMatcher.appendReplacement(sb, toHex(r, g, b));
        }
        rgbMatcher.appendTail(sb);

        Matcher hslMatcher = HSL.matcher(sb.toString());
        StringBuffer result = new StringBuffer();
        while (hslMatcher.find()) {
            double h = Double.parseDouble(hslMatcher.group(1)) % 360;
            double s = Math.min(100, Double.parseDouble(hslMatcher.group(2))) / 100;
            double l = Math.min(100, Double.parseDouble(hslMatcher.group(3))) / 100;
            hslMatcher.appendReplacement(result, hslToHex(h, s, l));
        }
        hslMatcher.appendTail(result);
        return result.toString();
    }

    /**
     * Hue in degrees [0, 360), saturation and lightness in [0, 1].
     */
    private static String hslToHex(double h, double s, double l) {
        double c = (1 - Math.abs(2 * l - 1)) * s;
        double x = c * (1 - Math.abs((h / 60) % 2 - 1));
        double m = l - c / 2;
        double r, g, b;
        if (h < 60) {
            r = c; g = x; b = 0;
        } else if (h < 120) {
            r = x; g = c; b = 0;
        } else if (h < 180) {
            r = 0; g = c; b = x;
        } else if (h < 240) {
            r = 0; g = x; b = c;
        } else if (h < 300) {
            r = x; g = 0; b = c;
        } else {
            r = c; g = 0; b = x;
        }
        return toHex(toChannel(r + m), toChannel(g + m), toChannel(b + m));
    }

    /**
     * A value in [0, 1] as 0-255, halves rounded up (the small offset absorbs floating-point error,
     * so 0.3 gives 77 and not 76).
     */
    private static int toChannel(double value) {
        return (int) Math.round(value * 255 + 1e-9);
    }

    private static String toHex(int r, int g, int b) {
        return String.format(Locale.ROOT, "#%02x%02x%02x", r, g, b);
    }
}
