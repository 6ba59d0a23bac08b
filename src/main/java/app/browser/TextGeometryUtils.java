/*
 * Geometry helpers for boxes. One computes an axis-aligned integer rect from points, with an
 * optional matrix. One picks which box object to use from metadata, in a fixed order of
 * precedence. One expands a rotated box into four corner points. The List of Point that
 * getDisplayedCornerPoints returns has the form getBoundingRectImpl expects.
 */
package app.browser;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.g;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.p4_2;

import java.util.Arrays;
import java.util.List;

public abstract class TextGeometryUtils {

    public static Rect getBoundingRectImpl(List list, Matrix matrix) {
        // The extremes start inverted so that the first point sets every side. An empty list keeps
        // them, leaving left at Integer.MAX_VALUE and right at Integer.MIN_VALUE.
        int left = Integer.MAX_VALUE;
        int top = Integer.MAX_VALUE;
        int right = Integer.MIN_VALUE;
        int bottom = Integer.MIN_VALUE;

        // Example: points (2,5), (10,1) and (4,8) give left 2, top 1, right 10 and bottom 8.
        for (Point corner : (List<Point>) list) {
            left = Math.min(left, corner.x);
            right = Math.max(right, corner.x);
            top = Math.min(top, corner.y);
            bottom = Math.max(bottom, corner.y);
        }

        RectF rect = new RectF(left, top, right, bottom);
        if (matrix != null) {
            // mapRect replaces rect with the axis-aligned bounds of its transformed corners, so a
            // rotation grows the box instead of tilting it.
            matrix.mapRect(rect);
        }

        Rect result = new Rect();
        // Each side is rounded to the nearest int.
        rect.round(result);
        return result;
    }

    public static p4_2 getDisplayedGeometry(g metadata) {
        // The t() check comes first, so when both t() and o() are true, the p() path is used.
        if (metadata.t()) {
            return metadata.p().p();
        }
        if (metadata.o()) {
            return metadata.r().o();
        }
        return metadata.q();
    }

    public static List getDisplayedCornerPoints(p4_2 box) {
        // Corners of the box rotated by its angle around its first corner.
        Point[] corners = new Point[4];
        // The value of o() is treated as degrees and converted to radians for sin and cos.
        double angle = Math.toRadians(box.o());
        double sinA = Math.sin(angle);
        double cosA = Math.cos(angle);

        corners[0] = new Point(box.q(), box.r());
        // Corner 1 lies s() units from corner 0 along the angle, and corner 2 lies p() units
        // further along the perpendicular. Each int cast truncates toward zero.
        corners[1] = new Point(
                (int) (box.q() + box.s() * cosA),
                (int) (box.r() + box.s() * sinA));
        corners[2] = new Point(
                (int) (corners[1].x - box.p() * sinA),
                (int) (corners[1].y + box.p() * cosA));
        // Corner 3 completes the parallelogram as corner 0 plus corner 2 minus corner 1. Example:
        // angle 0, q 10, r 20, s 30 and p 5 give (10,20), (40,20), (40,25) and (10,25).
        corners[3] = new Point(
                corners[0].x - corners[1].x + corners[2].x,
                corners[0].y - corners[1].y + corners[2].y);

        // Arrays.asList returns a fixed-size list backed by the array, so add or remove throws.
        return Arrays.asList(corners);
    }
}
