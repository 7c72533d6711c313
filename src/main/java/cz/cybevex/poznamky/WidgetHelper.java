/*
 * Keeps per-instance settings for home-screen note widgets and turns them into rendered
 * RemoteViews. Every value lives in one SharedPreferences file, and per-widget keys are the base
 * key plus the widget id. Readers fall back to defaults when a key is missing or the id is
 * invalid. updateAllWidgets collects the ids of both widget provider classes and calls
 * updateAppWidget for each one. That method reads the appearance, draws a rounded background
 * bitmap and wires the list adapter (full layout only), buttons and pending intents. It then
 * pushes the views and asks the list to reload. Notes come from one shared JSON string, filtered
 * per instance by applyFilter, and labels are resolved through a context set to the stored
 * language.
 */
package cz.cybevex.poznamky;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.util.TypedValue;
import android.widget.RemoteViews;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stateless static helpers; nothing is cached between calls, so every render rereads the
 * preferences file.
 */
public class WidgetHelper {

    /**
     * One file holds per-instance keys, the global language key, the brand color and the shared
     * note list JSON.
     */
    public static final String PREFS_NAME = "cz.cybevex.poznamky.widget";
    /**
     * Stored without a widget id suffix, so one language applies to every widget instance.
     */
    public static final String KEY_LANG = "widget_lang";

    public static final String MODE_PINNED = "pinned";
    public static final String MODE_LABEL = "label";
    public static final String MODE_RECENT = "recent";

    /**
     * Defaults are returned whenever an instance key is absent, unparsable or the widget id is
     * INVALID_APPWIDGET_ID.
     */
    public static final String DEFAULT_FILTER_MODE = MODE_PINNED;
    public static final int DEFAULT_FONT_SIZE = 18;
    public static final String DEFAULT_BG_COLOR = "#FFFFFF";
    public static final String DEFAULT_TEXT_COLOR = "#1E293B";
    public static final int DEFAULT_BG_OPACITY = 85;
    public static final String DEFAULT_LANG = "cs";

    /**
     * Base keys only; the stored key is always built through keyed, and writers, readers and
     * deleteInstancePrefs must all use it.
     */
    public static final String KEY_FILTER_MODE = "widget_filter_mode";
    public static final String KEY_FILTER_LABEL = "widget_filter_label";
    public static final String KEY_FONT_SIZE = "widget_font_size";
    public static final String KEY_BG_COLOR = "widget_bg_color";
    public static final String KEY_TEXT_COLOR = "widget_text_color";
    public static final String KEY_BG_OPACITY = "widget_bg_opacity";

    /**
     * Example: keyed("widget_font_size", 42) gives "widget_font_size_42", so each placed widget
     * keeps its own settings.
     */
    public static String keyed(String baseKey, int appWidgetId) {
        return baseKey + "_" + appWidgetId;
    }

    /**
     * Numbers are stored as strings, which is why readers parse them through tryParseInt; commit
     * writes synchronously, so a render started right after sees the new values.
     */
    public static void saveAppearance(Context context, int appWidgetId, int fontSize,
                                      String bgColor, String textColor, int bgOpacity) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(keyed(KEY_FONT_SIZE, appWidgetId), String.valueOf(fontSize))
                .putString(keyed(KEY_BG_COLOR, appWidgetId), bgColor)
                .putString(keyed(KEY_TEXT_COLOR, appWidgetId), textColor)
                .putString(keyed(KEY_BG_OPACITY, appWidgetId), String.valueOf(bgOpacity))
                .commit();
    }

    /**
     * A null label is stored as an empty string, so a saved instance never yields a null label.
     */
    public static void saveFilter(Context context, int appWidgetId, String mode, String label) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(keyed(KEY_FILTER_MODE, appWidgetId), mode)
                .putString(keyed(KEY_FILTER_LABEL, appWidgetId), label == null ? "" : label)
                .commit();
    }

    /**
     * Removes only the six keys of this instance; the language, brand color and note list stay for
     * the remaining widgets.
     */
    public static void deleteInstancePrefs(Context context, int appWidgetId) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .remove(keyed(KEY_FONT_SIZE, appWidgetId))
                .remove(keyed(KEY_BG_COLOR, appWidgetId))
                .remove(keyed(KEY_TEXT_COLOR, appWidgetId))
                .remove(keyed(KEY_BG_OPACITY, appWidgetId))
                .remove(keyed(KEY_FILTER_MODE, appWidgetId))
                .remove(keyed(KEY_FILTER_LABEL, appWidgetId))
                .commit();
    }

    /**
     * With an invalid id the lookup is skipped and the default returned, so an unconfigured widget
     * renders with defaults.
     */
    private static String getStringPref(SharedPreferences prefs, String baseKey,
                                        int appWidgetId, String def) {
        if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
            String v = prefs.getString(keyed(baseKey, appWidgetId), null);
            if (v != null) return v;
        }
        return def;
    }

    /**
     * Same fallback as getStringPref; stored text that does not parse as an int also yields the
     * default.
     */
    private static int parseIntPref(SharedPreferences prefs, String baseKey,
                                    int appWidgetId, int def) {
        if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
            Integer v = tryParseInt(prefs, keyed(baseKey, appWidgetId));
            if (v != null) return v;
        }
        return def;
    }

    /**
     * The broad catch covers both a NumberFormatException and a ClassCastException when the key
     * holds a non-string value; either gives null so callers use the default.
     */
    private static Integer tryParseInt(SharedPreferences prefs, String key) {
        try {
            String v = prefs.getString(key, null);
            return v != null ? Integer.parseInt(v) : null;
        } catch (Exception e) {
            return null;
        }
    }

    public static String getFilterMode(SharedPreferences prefs, int appWidgetId) {
        return getStringPref(prefs, KEY_FILTER_MODE, appWidgetId, DEFAULT_FILTER_MODE);
    }

    public static String getFilterLabel(SharedPreferences prefs, int appWidgetId) {
        return getStringPref(prefs, KEY_FILTER_LABEL, appWidgetId, "");
    }

    public static int getFontSize(SharedPreferences prefs, int appWidgetId) {
        return parseIntPref(prefs, KEY_FONT_SIZE, appWidgetId, DEFAULT_FONT_SIZE);
    }

    public static String getBgColor(SharedPreferences prefs, int appWidgetId) {
        return getStringPref(prefs, KEY_BG_COLOR, appWidgetId, DEFAULT_BG_COLOR);
    }

    /**
     * Returns null instead of a default so callers can tell that no color was chosen and derive a
     * contrast color instead.
     */
    public static String getSavedTextColor(SharedPreferences prefs, int appWidgetId) {
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) return null;
        return prefs.getString(keyed(KEY_TEXT_COLOR, appWidgetId), null);
    }

    /**
     * Example: nothing saved, background "#FFFFFF" at 85%, giving a composite of 0.85*1.0 +
     * 0.15*0.85 = 0.9775 > 0.6, so the first fixed text color from getContrastTextColor is
     * returned as hex.
     */
    public static String getTextColorHex(SharedPreferences prefs, int appWidgetId) {
        String saved = getSavedTextColor(prefs, appWidgetId);
        if (saved != null && !saved.isEmpty()) return normalizeHex(saved);
        int contrast = getContrastTextColor(getBgColor(prefs, appWidgetId),
                getBgOpacity(prefs, appWidgetId));
        return colorToHex(contrast);
    }

    /**
     * Clamped to 0..100 because withOpacity and getContrastTextColor scale by it; a stored "150"
     * reads as 100 and "-5" as 0.
     */
    public static int getBgOpacity(SharedPreferences prefs, int appWidgetId) {
        return Math.max(0, Math.min(100, parseIntPref(prefs, KEY_BG_OPACITY,
                appWidgetId, DEFAULT_BG_OPACITY)));
    }


    /**
     * Any stored value other than the three accepted codes falls back to DEFAULT_LANG.
     */
    public static String getLang(SharedPreferences prefs) {
        String lang = prefs.getString(KEY_LANG, DEFAULT_LANG);
        if ("cs".equals(lang) || "en".equals(lang) || "de".equals(lang)) return lang;
        return DEFAULT_LANG;
    }

    /**
     * Changes a copy of the configuration, so the given context keeps its own locale; the returned
     * context resolves resources for the stored language.
     */
    public static Context wrapLocale(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String lang = getLang(prefs);

        Locale locale = new Locale(lang);
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);

        return context.createConfigurationContext(config);
    }

    /**
     * Resolves the resource by name at runtime; when no such string exists the id is 0 and the
     * name itself is returned instead of throwing.
     */
    public static String tr(Context context, String resName) {
        Context localeContext = wrapLocale(context);
        int resId = localeContext.getResources().getIdentifier(
                resName, "string", localeContext.getPackageName());
        if (resId == 0) return resName;
        return localeContext.getString(resId);
    }

    /**
     * Same lookup as the one-argument form; args fill the format placeholders of the found string
     * and are ignored when the name is returned.
     */
    public static String tr(Context context, String resName, Object... args) {
        Context localeContext = wrapLocale(context);
        int resId = localeContext.getResources().getIdentifier(
                resName, "string", localeContext.getPackageName());
        if (resId == 0) return resName;
        return localeContext.getString(resId, args);
    }

    /**
     * A null or unknown mode gets the pinned message, matching the default branch of applyFilter.
     */
    public static String getEmptyMessage(Context context, String filterMode) {
        if (MODE_LABEL.equals(filterMode)) return tr(context, "widget_empty_label");
        if (MODE_RECENT.equals(filterMode)) return tr(context, "widget_empty_recent");
        return tr(context, "widget_empty_pinned");
    }

    public static String getUntitledTitle(Context context) {
        return tr(context, "widget_untitled");
    }

    /**
     * The note list is shared by all instances and only the filter is per instance. Malformed JSON
     * or any filter failure yields an empty list, and entries that are not JSON objects are
     * dropped.
     */
    public static List<JSONObject> getFilteredNotesList(Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        JSONArray notes;
        try {
            notes = new JSONArray(prefs.getString("widget_notes", "[]"));
            notes = applyFilter(notes, getFilterMode(prefs, appWidgetId),
                    getFilterLabel(prefs, appWidgetId));
        } catch (Exception e) {
            notes = new JSONArray();
        }
        List<JSONObject> filtered = new ArrayList<>();
        for (int i = 0; i < notes.length(); i++) {
            JSONObject note = notes.optJSONObject(i);
            if (note != null) filtered.add(note);
        }
        return filtered;
    }

    /**
     * Call after any stored setting or the note list changes; it refreshes every placed instance
     * of both providers.
     */
    public static void updateAllWidgets(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        updateWidgetClass(context, manager, NotesWidget.class);
        updateWidgetClass(context, manager, NotesWidgetCompact.class);
    }

    private static void updateWidgetClass(Context context, AppWidgetManager manager,
                                          Class<?> cls) {
        int[] ids = manager.getAppWidgetIds(new ComponentName(context, cls));
        for (int id : ids) updateAppWidget(context, manager, id);
    }

    /**
     * Compactness comes from membership in the compact provider's id list, not from a stored
     * setting.
     */
    public static boolean isCompactWidget(Context context, int appWidgetId) {
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) return false;
        int[] compactIds = AppWidgetManager.getInstance(context)
                .getAppWidgetIds(new ComponentName(context, NotesWidgetCompact.class));
        for (int id : compactIds) if (id == appWidgetId) return true;
        return false;
    }

    /**
     * Returns 0 when the resource is missing; every caller treats 0 as a reason to skip that view.
     */
    private static int getID(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * Resolved ARGB colors and size, ready to be passed to RemoteViews setters.
     */
    public static class WidgetAppearance {
        public final int fontSize;
        public final int textColor;
        public final int subIconColor;

        WidgetAppearance(int fontSize, int textColor, int subIconColor) {
            this.fontSize = fontSize;
            this.textColor = textColor;
            this.subIconColor = subIconColor;
        }
    }

    /**
     * A saved color that Color.parseColor rejects is ignored, and the contrast color is used just
     * as when nothing was saved.
     */
    private static int resolveTextColor(SharedPreferences prefs, int appWidgetId,
                                        String bgColor, int bgOpacity) {
        String saved = getSavedTextColor(prefs, appWidgetId);
        if (saved != null && !saved.isEmpty()) {
            try {
                return Color.parseColor(normalizeHex(saved));
            } catch (Exception ignored) {
            }
        }
        return getContrastTextColor(bgColor, bgOpacity);
    }

    private static int resolveSubTextColor(boolean isLightText) {
        return Color.parseColor(isLightText ? "#94A3B8" : "#64748B");
    }

    /**
     * Weights raw 0..1 channels without gamma correction and calls the color light above 0.6; pure
     * white scores 1.0.
     */
    private static boolean isLightColor(int color) {
        double lum = (0.2126 * (Color.red(color) / 255.0))
                + (0.7152 * (Color.green(color) / 255.0))
                + (0.0722 * (Color.blue(color) / 255.0));
        return lum > 0.6;
    }

    /**
     * Background and opacity are read before the text color because the text color falls back to a
     * contrast color derived from them.
     */
    public static WidgetAppearance getAppearance(Context context,
                                                 SharedPreferences prefs, int appWidgetId) {
        int fontSize = getFontSize(prefs, appWidgetId);
        String bgHex = getBgColor(prefs, appWidgetId);
        int bgOpacity = getBgOpacity(prefs, appWidgetId);
        int textColor = resolveTextColor(prefs, appWidgetId, bgHex, bgOpacity);
        boolean lightText = isLightColor(textColor);
        return new WidgetAppearance(fontSize, textColor, resolveSubTextColor(lightText));
    }

    /**
     * Masks off alpha, so 0x80FF0000 becomes "#FF0000".
     */
    public static String colorToHex(int color) {
        return String.format("#%06X", (0xFFFFFF & color));
    }

    /**
     * Drops alpha from both colors, then pushes the marker 22% toward black on a light background
     * (relative luminance above 0.5) or toward white otherwise, until the contrast ratio reaches
     * 2.0. It takes at most five steps, so the result can still be below 2.0.
     */
    public static int visibleMarker(int colorArgb, int bgArgb) {
        int base = Color.rgb(Color.red(colorArgb), Color.green(colorArgb), Color.blue(colorArgb));
        int bg = Color.rgb(Color.red(bgArgb), Color.green(bgArgb), Color.blue(bgArgb));
        int shade = relLum(bg) > 0.5 ? Color.BLACK : Color.WHITE;
        for (int i = 0; i < 5; i++) {
            if (contrast(base, bg) >= 2.0) break;
            base = Color.rgb(
                    mixChannel(Color.red(base), Color.red(shade), 0.22f),
                    mixChannel(Color.green(base), Color.green(shade), 0.22f),
                    mixChannel(Color.blue(base), Color.blue(shade), 0.22f));
        }
        return base;
    }

    /**
     * Linear blend rounded to an int; a=255, b=0, t=0.22 gives 198.9, rounded to 199.
     */
    private static int mixChannel(int a, int b, float t) {
        return Math.round(a * (1 - t) + b * t);
    }

    /**
     * Converts an sRGB channel to linear light with the 0.03928 cutoff; 0 maps to 0 and 255 to
     * 1.0.
     */
    private static double srgb(int c) {
        double v = c / 255.0;
        return v <= 0.03928 ? v / 12.92 : Math.pow((v + 0.055) / 1.055, 2.4);
    }

    private static double relLum(int color) {
        return 0.2126 * srgb(Color.red(color))
                + 0.7152 * srgb(Color.green(color))
                + 0.0722 * srgb(Color.blue(color));
    }

    /**
     * Ratio ranges from 1 for equal luminance to 21 for black on white, since (1+0.05)/(0+0.05) =
     * 21.
     */
    private static double contrast(int a, int b) {
        double la = relLum(a);
        double lb = relLum(b);
        return (Math.max(la, lb) + 0.05) / (Math.min(la, lb) + 0.05);
    }


    /**
     * Without a layout resource the method returns before any update, so the widget keeps its
     * previous views.
     */
    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                int appWidgetId) {
        boolean compact = isCompactWidget(context, appWidgetId);
        int layoutId = getID(context, compact ? "widget_layout_compact" : "widget_layout", "layout");
        if (layoutId == 0) return;
        RemoteViews views = new RemoteViews(context.getPackageName(), layoutId);

        // Set before the try so the action buttons below still get a tint when settings reading
        // fails early.
        int defaultBrandColor = Color.parseColor("#007BFF");
        // The compact layout has no list; 0 here also skips notifyAppWidgetViewDataChanged at the
        // end.
        int listViewId = compact ? 0 : getID(context, "notes_list", "id");
        try {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            String brandHex = prefs.getString("widget_brand_color", "#007BFF");
            String filterMode = getFilterMode(prefs, appWidgetId);

            WidgetAppearance ap = getAppearance(context, prefs, appWidgetId);
            int fontSize = ap.fontSize;
            // Opacity becomes the alpha channel; 85% gives round(216.75) = 217.
            int bgColor = withOpacity(getBgColor(prefs, appWidgetId),
                    getBgOpacity(prefs, appWidgetId));
            int textColor = ap.textColor;
            int subIconColor = ap.subIconColor;

            try { defaultBrandColor = Color.parseColor(normalizeHex(brandHex)); } catch (Exception ignored) {}

            int bgImageId = getID(context, "widget_bg", "id");

            if (bgImageId != 0) {
                // The bitmap has a fixed pixel size and the ImageView scales it; only the corner
                // radius is converted by density.
                int bgWidth = 900;
                int bgHeight = compact ? 160 : 700;
                float bgRadius = 16f;
                views.setImageViewBitmap(bgImageId,
                        createRoundedBitmap(bgWidth, bgHeight, bgColor, bgRadius, context));
            }

            if (!compact) {
                int emptyViewId = getID(context, "empty_view", "id");
                if (emptyViewId != 0) {
                    views.setTextViewText(emptyViewId, getEmptyMessage(context, filterMode));
                    views.setTextViewTextSize(emptyViewId, TypedValue.COMPLEX_UNIT_SP,
                            Math.max(12, fontSize - 2));
                    views.setTextColor(emptyViewId, subIconColor);
                }

                if (listViewId != 0) {
                    Intent serviceIntent = new Intent(context, WidgetListService.class);
                    serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                    // Intent equality ignores extras, so encoding the intent as its own data URI
                    // makes each widget id's adapter intent distinct.
                    serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));
                    views.setRemoteAdapter(listViewId, serviceIntent);

                    // This template is mutable through pendingIntentFlags so that fill-in intents
                    // from list items can be merged into it.
                    Intent clickIntent = new Intent(Intent.ACTION_VIEW);
                    clickIntent.setPackage(context.getPackageName());
                    clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Request code 400000 + id keeps one template per instance, separate from the
                    // configuration range starting at 200000.
                    PendingIntent clickPendingIntent = PendingIntent.getActivity(context,
                            400000 + appWidgetId, clickIntent, pendingIntentFlags());
                    views.setPendingIntentTemplate(listViewId, clickPendingIntent);

                    if (emptyViewId != 0) views.setEmptyView(listViewId, emptyViewId);
                }
            }

            int titleViewId = getID(context, "widget_title", "id");
            if (titleViewId != 0) {
                views.setTextViewText(titleViewId, tr(context, "widget_app_name"));
                // If brandHex does not parse, the default brand color is used for the title.
                try { views.setTextColor(titleViewId, Color.parseColor(brandHex)); } catch (Exception e) { views.setTextColor(titleViewId, Color.parseColor("#007BFF")); }
                views.setTextViewTextSize(titleViewId, TypedValue.COMPLEX_UNIT_SP, fontSize + 4);
                views.setOnClickPendingIntent(titleViewId, createIntent(context, "poznamky://home", 102, appWidgetId));
            }

            int settingsBtnId = getID(context, "btn_settings", "id");
            if (settingsBtnId != 0) {
                views.setOnClickPendingIntent(settingsBtnId, createConfigIntent(context, appWidgetId));
                // The settings icon follows the text color, so it stays readable against the
                // chosen background.
                views.setInt(settingsBtnId, "setColorFilter", textColor);
                views.setContentDescription(settingsBtnId, tr(context, "widget_settings_cd"));
            }
        } catch (Exception ignored) { }

        // Wired outside the try so the create, record and photo actions work even when the
        // settings could not be read.
        int btnNewId = getID(context, "btn_new", "id");
        if (btnNewId != 0) {
            views.setOnClickPendingIntent(btnNewId, createIntent(context, "poznamky://new", 100, appWidgetId));
            views.setInt(btnNewId, "setColorFilter", defaultBrandColor);
        }

        int btnRecordId = getID(context, "btn_record", "id");
        if (btnRecordId != 0) {
            views.setOnClickPendingIntent(btnRecordId, createIntent(context, "poznamky://record", 101, appWidgetId));
            views.setInt(btnRecordId, "setColorFilter", defaultBrandColor);
        }

        int btnPhotoId = getID(context, "btn_photo", "id");
        if (btnPhotoId != 0) {
            views.setOnClickPendingIntent(btnPhotoId, createIntent(context, "poznamky://photo", 103, appWidgetId));
            views.setInt(btnPhotoId, "setColorFilter", defaultBrandColor);
        }

        // Views are pushed first, then the notify call makes the list adapter reload its items.
        appWidgetManager.updateAppWidget(appWidgetId, views);
        if (listViewId != 0) appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, listViewId);
    }

    /**
     * Immutable because nothing is filled in later; request code 200000 + id gives one intent per
     * instance.
     */
    private static PendingIntent createConfigIntent(Context context, int appWidgetId) {
        Intent configIntent = new Intent(context, WidgetConfigActivity.class);
        configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(context, 200000 + appWidgetId, configIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * FLAG_MUTABLE exists only from API 31; below that, pending intents are mutable without it.
     */
    private static int pendingIntentFlags() {
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags |= PendingIntent.FLAG_MUTABLE;
        }
        return flags;
    }

    /**
     * Request code is action id times 100000 plus the widget id; new (100) on widget 7 gives
     * 10000007. Codes stay distinct per action and instance while ids are below 100000, so
     * FLAG_UPDATE_CURRENT replaces only its own intent.
     */
    private static PendingIntent createIntent(Context context, String uri, int id, int appWidgetId) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.setPackage(context.getPackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(context, id * 100000 + appWidgetId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Adds a missing '#'; null or empty input returns DEFAULT_BG_COLOR, so an empty saved color
     * parses as the default background.
     */
    private static String normalizeHex(String hex) {
        if (hex == null || hex.isEmpty()) return DEFAULT_BG_COLOR;
        return hex.startsWith("#") ? hex : "#" + hex;
    }

    /**
     * Maps 0..100 to alpha 0..255; an unparsable color gives white with that alpha.
     */
    public static int withOpacity(String hexColor, int percent) {
        try {
            int c = Color.parseColor(normalizeHex(hexColor));
            return Color.argb(Math.round(percent * 255f / 100f),
                    Color.red(c), Color.green(c), Color.blue(c));
        } catch (Exception e) {
            return Color.argb(Math.round(percent * 255f / 100f), 255, 255, 255);
        }
    }

    /**
     * Blends background luminance with 0.85 assumed behind the transparent part. At 0% the
     * composite is 0.85 and gives the first constant, and black at 100% gives 0 and the second. A
     * parse failure returns the third.
     */
    public static int getContrastTextColor(String hexColor, int opacityPercent) {
        try {
            int base = Color.parseColor(normalizeHex(hexColor));
            double luminance = 0.2126 * (Color.red(base) / 255.0)
                    + 0.7152 * (Color.green(base) / 255.0)
                    + 0.0722 * (Color.blue(base) / 255.0);
            double alpha = opacityPercent / 100.0;
            double composite = alpha * luminance + (1 - alpha) * 0.85;
            return Color.parseColor(composite > 0.6 ? "#1E293B" : "#F8FAFC");
        } catch (Exception e) {
            return Color.parseColor("#333333");
        }
    }

    /**
     * The radius is in dp and multiplied by display density, so corners look the same on any
     * screen while the size stays in pixels.
     */
    public static Bitmap createRoundedBitmap(int w, int h, int color, float radiusDp, Context context) {
        float radius = radiusDp * context.getResources().getDisplayMetrics().density;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(color);
        canvas.drawRoundRect(new RectF(0, 0, w, h), radius, radius, p);
        return bitmap;
    }

    /**
     * Label mode keeps notes whose "labelId" equals labelId, and an empty or null labelId keeps
     * none. Recent keeps all notes in stored order. Any other mode, null included, keeps notes
     * with isPinned true. Only pinned or null mode then sorts by pinOrder, and the stable sort
     * keeps stored order for equal values.
     */
    public static JSONArray applyFilter(JSONArray notes, String mode, String labelId) {
        List<JSONObject> filtered = new ArrayList<>();
        for (int i = 0; i < notes.length(); i++) {
            JSONObject note = notes.optJSONObject(i);
            if (note == null) continue;
            if (MODE_LABEL.equals(mode)) {
                if (labelId != null && !labelId.isEmpty() && labelId.equals(note.optString("labelId", ""))) {
                    filtered.add(note);
                }
            } else if (MODE_RECENT.equals(mode)) {
                filtered.add(note);
            } else {
                if (note.optBoolean("isPinned", false)) filtered.add(note);
            }
        }

        if (MODE_PINNED.equals(mode) || mode == null) {
            filtered.sort((a, b) -> Integer.compare(a.optInt("pinOrder", 0), b.optInt("pinOrder", 0)));
        }

        JSONArray result = new JSONArray();
        for (JSONObject n : filtered) result.put(n);
        return result;
    }
}
