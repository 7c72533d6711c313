/*
 * Shows a modal HSV colour picker whose views are all built in code and returns the chosen colour
 * as an uppercase "#RRGGBB" string. One float[] hsv array is shared by the initial parse, both
 * custom views' listeners, the preview updater and the OK handler. The saturation/value rectangle
 * writes hsv[1] and hsv[2]. The hue bar writes hsv[0] and pushes the new hue into the rectangle so
 * its gradient is redrawn. Every change refreshes the swatch and hex label. Pressing OK converts
 * the current HSV back to a colour for the listener, and cancel discards it.
 */
package cz.cybevex.poznamky;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Colour picker dialog based on the HSV colour model.
 *
 * <ul>
 *   <li>Large saturation/brightness rectangle - drag to select colour</li>
 *   <li>HSV hue bar - horizontal slider to select the hue</li>
 *   <li>Preview - rounded colour swatch with hex code next to it</li>
 * </ul>
 */
public class ColorPickerDialog {

    public interface OnColorSelectedListener {
        void onColorSelected(String hexColor);
    }

    public static void show(Context context, String currentHex, OnColorSelectedListener listener) {
        float dp = context.getResources().getDisplayMetrics().density;

        // ── Parse current colour into HSV ─────────────────────────────────────
        float[] hsv = {0f, 1f, 1f}; // [hue, saturation, value]
        // If normalize yields a string Color.parseColor rejects, such as "#" from a blank input,
        // the exception leads to white, which gives hue 0, saturation 0 and value 1.
        try {
            int c = Color.parseColor(normalize(currentHex));
            Color.colorToHSV(c, hsv);
        } catch (Exception ignored) {
            Color.colorToHSV(Color.WHITE, hsv);
        }

        // ── Dialog layout ─────────────────────────────────────────────────────
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (20 * dp);
        root.setPadding(pad, pad, pad, pad);

        // ── SV rectangle ──────────────────────────────────────────────────────
        SVPanel svPanel = new SVPanel(context, dp);
        // The rectangle needs the hue for its gradient and the saturation and value to place its
        // marker.
        svPanel.setColor(hsv[0], hsv[1], hsv[2]);
        root.addView(svPanel, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (int) (200 * dp)));

        // ── Hue bar ───────────────────────────────────────────────────────────
        HueBar hueBar = new HueBar(context, dp);
        hueBar.setHue(hsv[0]);
        LinearLayout.LayoutParams hueParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (int) (28 * dp));
        hueParams.topMargin = (int) (18 * dp);
        root.addView(hueBar, hueParams);

        // ── Preview row: swatch + hex label ───────────────────────────────────
        LinearLayout previewRow = new LinearLayout(context);
        previewRow.setOrientation(LinearLayout.HORIZONTAL);
        previewRow.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams previewRowParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        previewRowParams.topMargin = (int) (18 * dp);
        root.addView(previewRow, previewRowParams);

        View preview = new View(context);
        LinearLayout.LayoutParams previewParams = new LinearLayout.LayoutParams(
                (int) (28 * dp), (int) (28 * dp));
        previewParams.rightMargin = (int) (10 * dp);
        previewRow.addView(preview, previewParams);

        TextView hexLabel = new TextView(context);
        hexLabel.setTextSize(15);
        previewRow.addView(hexLabel);

        // ── Update helper ─────────────────────────────────────────────────────
        Runnable updateUI = () -> {
            int color = Color.HSVToColor(hsv);
            GradientDrawable swatch = new GradientDrawable();
            swatch.setShape(GradientDrawable.RECTANGLE);
            swatch.setCornerRadius(6 * dp);
            swatch.setColor(color);
            // The stroke width is rounded to whole pixels, so a density of 2.75 gives a 3 px
            // border.
            swatch.setStroke(Math.round(dp), Color.parseColor("#94A3B8"));
            preview.setBackground(swatch);
            hexLabel.setText(toHex(color));
        };
        // Runs once so the swatch and label show the starting colour before any touch.
        updateUI.run();

        // ── Listeners ─────────────────────────────────────────────────────────
        svPanel.setListener((s, v) -> {
            hsv[1] = s;
            hsv[2] = v;
            updateUI.run();
        });
        hueBar.setListener(h -> {
            hsv[0] = h;
            // The rectangle's horizontal gradient ends in the pure hue, so it must be redrawn
            // whenever the hue changes, while its saturation and value stay as they were.
            svPanel.setColor(h, hsv[1], hsv[2]);
            updateUI.run();
        });

        // ── Show dialog ───────────────────────────────────────────────────────
        new AlertDialog.Builder(context)
                .setTitle(WidgetHelper.tr(context, "widget_pick_color_title"))
                .setView(root)
                .setPositiveButton(WidgetHelper.tr(context, "widget_pick_color_ok"), (d, w) -> {
                    // With a null listener, OK only closes the dialog.
                    if (listener != null) {
                        listener.onColorSelected(toHex(Color.HSVToColor(hsv)));
                    }
                })
                .setNegativeButton(WidgetHelper.tr(context, "widget_pick_color_cancel"), null)
                .show();
    }

    /**
     * Null or empty input becomes white, and a missing "#" is added after trimming, so " ff8800"
     * becomes "#ff8800".
     */
    private static String normalize(String hex) {
        if (hex == null || hex.isEmpty()) return "#FFFFFF";
        hex = hex.trim();
        return hex.startsWith("#") ? hex : "#" + hex;
    }

    private static String toHex(int color) {
        // Masking drops the alpha byte so the result is always six uppercase digits, for example
        // 0xFF1E90FF gives "#1E90FF".
        return String.format("#%06X", 0xFFFFFF & color);
    }

    // ── Internal: SV rectangle ────────────────────────────────────────────────

    private static class SVPanel extends View {
        interface Listener {
            void onChanged(float s, float v);
        }

        private final float dp;
        /**
         * p paints the gradient, tp fills the marker with the selected colour, and bp draws the
         * marker's white ring.
         */
        private final Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint tp = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint bp = new Paint(Paint.ANTI_ALIAS_FLAG);
        private float h = 0, s = 1, v = 1;
        private Listener listener;

        SVPanel(Context ctx, float density) {
            super(ctx);
            dp = density;
            tp.setStyle(Paint.Style.FILL);
            bp.setStyle(Paint.Style.STROKE);
            bp.setStrokeWidth(dp * 2.5f);
            bp.setColor(Color.WHITE);
        }

        void setListener(Listener l) {
            listener = l;
        }

        void setColor(float h, float s, float v) {
            this.h = h;
            this.s = s;
            this.v = v;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int w = getWidth(), ht = getHeight();
            if (w == 0 || ht == 0) return;
            // The colour of the current hue at full saturation and value forms the right edge of
            // the top row.
            int hueClr = Color.HSVToColor(new float[]{h, 1f, 1f});
            LinearGradient sg = new LinearGradient(0, 0, w, 0, Color.WHITE, hueClr, Shader.TileMode.CLAMP);
            LinearGradient vg = new LinearGradient(0, 0, 0, ht, Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
            // Multiplying the white-to-hue horizontal gradient by the white-to-black vertical one
            // makes point (x, y) roughly the colour with saturation x/w and value 1 - y/height.
            p.setShader(new ComposeShader(sg, vg, PorterDuff.Mode.MULTIPLY));
            float r = 8 * dp;
            canvas.drawRoundRect(0, 0, w, ht, r, r, p);

            // This is the inverse of the touch mapping, so s=0.5 and v=0.25 on a 400x200 panel
            // puts the marker at (200, 150).
            float cx = s * w, cy = (1f - v) * ht;
            tp.setColor(Color.HSVToColor(new float[]{h, s, v}));
            canvas.drawCircle(cx, cy, 9 * dp, tp);
            canvas.drawCircle(cx, cy, 9 * dp, bp);
        }

        @Override
        public boolean onTouchEvent(MotionEvent e) {
            int w = getWidth(), ht = getHeight();
            // The zero-size guard prevents division by zero before layout.
            if (w == 0 || ht == 0) return true;
            // Touches are clamped to the panel, so dragging past the edges gives values from 0 to
            // 1. On a 400 px wide panel, x=-30 gives s=0 and x=500 gives s=1.
            s = Math.max(0, Math.min(e.getX(), w)) / w;
            v = 1f - Math.max(0, Math.min(e.getY(), ht)) / ht;
            // Keeps the parent from taking over the drag once the finger moves.
            getParent().requestDisallowInterceptTouchEvent(true);
            invalidate();
            if (listener != null) listener.onChanged(s, v);
            // Returning true for every event, including the first down event, is what makes the
            // view receive the following move events.
            return true;
        }
    }

    // ── Internal: hue bar ─────────────────────────────────────────────────────

    private static class HueBar extends View {
        interface Listener {
            void onChanged(float h);
        }

        private final float dp;
        private final Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint bp = new Paint(Paint.ANTI_ALIAS_FLAG);
        private float h = 0;
        private LinearGradient hg;
        private Listener listener;

        HueBar(Context ctx, float density) {
            super(ctx);
            dp = density;
            bp.setStyle(Paint.Style.STROKE);
            bp.setStrokeWidth(dp * 2.5f);
            bp.setColor(Color.WHITE);
        }

        void setListener(Listener l) {
            listener = l;
        }

        void setHue(float h) {
            this.h = h;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int w = getWidth(), ht = getHeight();
            if (w == 0 || ht == 0) return;
            // There are 37 stops, one every 10 degrees from 0 to 360. Since 360 is the same hue as
            // 0, both ends are red.
            int[] cols = new int[37];
            float[] pos = new float[37];
            for (int i = 0; i <= 36; i++) {
                cols[i] = Color.HSVToColor(new float[]{i * 10f, 1f, 1f});
                pos[i] = i / 36f;
            }
            hg = new LinearGradient(0, 0, w, 0, cols, pos, Shader.TileMode.CLAMP);
            p.setShader(hg);
            // A radius of half the height gives rounded pill ends, and the thumb is centred
            // vertically at r.
            float r = ht / 2f;
            canvas.drawRoundRect(0, 0, w, ht, r, r, p);
            // The thumb is clamped to [r, w - r] so it stays inside the rounded ends. For example,
            // hue 0 on a 300x28 bar puts it at x=14.
            float cx = Math.max(r, Math.min((h / 360f) * w, w - r));
            canvas.drawCircle(cx, r, r - 2 * dp, bp);
        }

        @Override
        public boolean onTouchEvent(MotionEvent e) {
            int w = getWidth();
            if (w == 0) return true;
            // The x position maps linearly onto 0 to 360 degrees, so x=150 on a 300 px bar gives
            // hue 180.
            h = Math.max(0, Math.min(e.getX(), w)) / w * 360f;
            getParent().requestDisallowInterceptTouchEvent(true);
            invalidate();
            if (listener != null) listener.onChanged(h);
            return true;
        }
    }
}
