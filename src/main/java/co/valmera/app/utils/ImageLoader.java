/*
 * Puts a placeholder into an ImageView at once, then downloads the picture from its url on a new
 * thread and posts the decoded bitmap back to the view's thread. The url goes into the view's tag
 * before anything else. The posted task swaps the image in only while the tag still holds that
 * url, so a reused view never shows an earlier request's picture. With no url, a failed download
 * or undecodable data, the placeholder stays; by default it is a gray circle with up to two
 * initials.
 */
package co.valmera.app.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.Shape;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Locale;

/**
 * Shows the fallback at once and replaces it with the image at the url once that has been
 * downloaded, unless the view has been given another url meanwhile.
 */
public class ImageLoader {
    /**
     * Intrinsic width and height of the initials circle, in pixels; the view may still scale it.
     */
    private static final int INITIALS_SIZE = 96;

    public static void loadImageWithInitials(ImageView imageView, String url, String name) {
        loadImageWithDrawable(imageView, url, initialsDrawable(name));
    }

    public static void loadImageWithDrawable(final ImageView imageView, final String url, Drawable drawable) {
        // Must be set before the thread starts, so that a later call for the same view overwrites
        // it and this download's result is then dropped.
        imageView.setTag(url);
        imageView.setImageDrawable(drawable);
        // A null or empty url leaves only the placeholder, and no thread is started.
        if (url == null || url.isEmpty()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // try-with-resources closes the stream. decodeStream returns null for data it
                // cannot decode, which the check below covers.
                try (InputStream in = new URL(url).openStream()) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    imageView.post(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on the view's thread through post. equals is used, so a second
                            // call with the same url still accepts this result.
                            if (bitmap != null && url.equals(imageView.getTag())) {
                                imageView.setImageBitmap(bitmap);
                            }
                        }
                    });
                } catch (IOException e) {
                    // the fallback stays
                }
            }
        }).start();
    }

    private static Drawable initialsDrawable(String name) {
        final StringBuilder initials = new StringBuilder();
        // String.valueOf turns a null name into "null", giving "N". Splitting on whitespace and
        // keeping the first letters of the first two non-empty words turns "ana maria lopez" into
        // "AM". An empty name splits into one empty word, which is skipped, so no text is drawn.
        for (String word : String.valueOf(name).trim().split("\\s+")) {
            if (!word.isEmpty() && initials.length() < 2) {
                initials.append(word.charAt(0));
            }
        }
        ShapeDrawable circle = new ShapeDrawable(new OvalShape()) {
            @Override
            protected void onDraw(Shape shape, Canvas canvas, Paint paint) {
                super.onDraw(shape, canvas, paint);
                Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                textPaint.setColor(Color.WHITE);
                textPaint.setTextAlign(Paint.Align.CENTER);
                // The text is 40% of the bounds' height, so a 96 px circle gets 38.4 px text.
                textPaint.setTextSize(getBounds().height() * 0.4f);
                // ascent is negative and descent positive, so subtracting half their sum lowers
                // the baseline until the glyphs sit centered vertically.
                float baseline = getBounds().exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2;
                canvas.drawText(initials.toString().toUpperCase(Locale.ROOT), getBounds().exactCenterX(), baseline, textPaint);
            }
        };
        circle.getPaint().setColor(Color.GRAY);
        circle.setIntrinsicWidth(INITIALS_SIZE);
        circle.setIntrinsicHeight(INITIALS_SIZE);
        return circle;
    }
}
