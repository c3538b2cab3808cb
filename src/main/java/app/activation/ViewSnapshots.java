/*
 * Builds an ImageView that shows a bitmap of a view, sized and laid out at the view's bounds in
 * sceneRoot's coordinates, and merges two animators into one. A detached view is drawn by moving
 * it briefly into sceneRoot's overlay, which needs sceneRoot to be attached. If that is not
 * possible, the snapshot is still laid out but stays empty.
 */
package app.activation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Picture;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

final class ViewSnapshots {

    /**
     * Platform checks, computed once when the class loads.
     */
    private static final boolean kitkatOrLater;
    private static final boolean jellyBeanMr2OrLater;
    private static final boolean pieOrLater;

    static {
        kitkatOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        jellyBeanMr2OrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
        pieOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    static View createViewSnapshot(ViewGroup sceneRoot, View view, View activeOverlay) {
        // Map the view into sceneRoot's coordinates, accounting for the scroll offset of the activeOverlay.
        Matrix matrix = new Matrix();
        matrix.setTranslate(-activeOverlay.getScrollX(), -activeOverlay.getScrollY());
        view.transformMatrixToGlobal(matrix);
        sceneRoot.transformMatrixToLocal(matrix);

        // Get the rect of snapshot view based on the matrix.
        RectF bounds = new RectF(0, 0, view.getWidth(), view.getHeight());
        matrix.mapRect(bounds);

        int left = Math.round(bounds.left);
        int top = Math.round(bounds.top);
        int right = Math.round(bounds.right);
        int bottom = Math.round(bounds.bottom);

        ImageView snapshot = new ImageView(view.getContext());
        snapshot.setScaleType(ImageView.ScaleType.CENTER_CROP);

        Bitmap bitmap = null;

        boolean cleanupOffscreenDraw = false;
        // isAttachedToWindow exists from KITKAT on, so on older releases a view is never treated
        // as detached and no overlay move happens.
        boolean viewDetached = kitkatOrLater && !view.isAttachedToWindow();
        boolean sceneRootAttached = kitkatOrLater && sceneRoot != null && sceneRoot.isAttachedToWindow();
        boolean canDraw = true;
        ViewGroup offscreenParent = null;

        int overlayIndex = 0;

        if (jellyBeanMr2OrLater && viewDetached) {
            if (!sceneRootAttached) {
                // We cannot draw the view.
                canDraw = false;
            } else {
                // Temporarily move the detached view into the scene root's overlay so it can be drawn.
                offscreenParent = (ViewGroup) view.getParent();
                // Adding a view to the overlay removes it from its parent, so the parent and index
                // are saved here to put it back afterwards.
                overlayIndex = offscreenParent.indexOfChild(view);

                sceneRoot.getOverlay().add(view);
                cleanupOffscreenDraw = true;
            }
        }

        if (canDraw) {
            int widthPx = Math.round(bounds.width());
            int heightPx = Math.round(bounds.height());

            // Zero-area bounds leave bitmap null. The pixel count is capped at 1048576: a 2000 by
            // 1000 view gives scale 0.524288 and a 1049 by 524 bitmap, and CENTER_CROP scales that
            // back up over the full bounds.
            if (widthPx > 0 && heightPx > 0) {
                float scale = Math.min(1.0f, 1048576.0f / (widthPx * heightPx));

                widthPx = Math.round(widthPx * scale);
                heightPx = Math.round(heightPx * scale);

                // Moves the bounds' top-left corner to the bitmap origin before scaling, so the
                // drawing lands inside the smaller bitmap.
                matrix.postTranslate(-bounds.left, -bounds.top);
                matrix.postScale(scale, scale);

                // From P on, the view is recorded into a Picture and turned into a bitmap with
                // Bitmap.createBitmap(Picture); earlier releases draw straight into an ARGB_8888
                // bitmap.
                if (pieOrLater) {
                    Picture picture = new Picture();
                    Canvas canvas = picture.beginRecording(widthPx, heightPx);
                    canvas.concat(matrix);
                    view.draw(canvas);
                    picture.endRecording();
                    bitmap = Bitmap.createBitmap(picture);
                } else {
                    bitmap = Bitmap.createBitmap(widthPx, heightPx, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    canvas.concat(matrix);
                    view.draw(canvas);
                }
            }

            // Returns the view to its original parent at its original index.
            if (jellyBeanMr2OrLater && viewDetached && cleanupOffscreenDraw) {
                sceneRoot.getOverlay().remove(view);
                offscreenParent.addView(view, overlayIndex);
            }
        }

        if (bitmap != null) {
            snapshot.setImageBitmap(bitmap);
        }

        // Measure and lay out the snapshot at the computed bounds.
        snapshot.measure(View.MeasureSpec.makeMeasureSpec(right - left, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(bottom - top, View.MeasureSpec.EXACTLY));
        snapshot.layout(left, top, right, bottom);

        return snapshot;
    }

    /**
     * Returns whichever animator is non-null, null if both are null, or an AnimatorSet that plays
     * both together.
     */
    static Animator mergeAnimators(Animator animator1, Animator animator2) {
        if (animator1 == null) {
            return animator2;
        } else if (animator2 == null) {
            return animator1;
        } else {
            AnimatorSet set = new AnimatorSet();
            set.playTogether(animator1, animator2);
            return set;
        }
    }
}
