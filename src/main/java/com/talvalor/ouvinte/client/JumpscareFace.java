/*
 * Paints a full-screen image straight into GUI graphics with no textures: an opaque dark fill,
 * then a fixed list of filled polygons, then translucent scanlines. Polygon corners are fractions
 * of the screen size, so the picture stretches with any resolution. Every polygon moves sideways
 * by the same small tick-based offset to make it shake.
 */
package com.talvalor.ouvinte.client;

import java.util.Arrays;

import net.minecraft.client.gui.GuiGraphics;

public final class JumpscareFace {

    public static void draw(GuiGraphics graphics, int width, int height, int tick) {
        // Covers the whole screen first, so nothing behind this screen shows through.
        graphics.m_280509_(0, 0, width, height, 0xff030304);
        // For non-negative ticks this cycles -1, 0, 1 pixels. A negative tick gives -3 to -1,
        // because Java's remainder keeps the sign.
        int dx = tick % 3 - 1;
        // Polygons paint in list order, so each later shape covers earlier ones where they
        // overlap. Corners such as -0.04 lie above the screen; only rows 0 and below are sampled,
        // so those parts are simply cut off.
        poly(graphics, width, height, new double[][]{{0.20, 0.11}, {0.15, 0.25}, {0.19, 0.61}, {0.28, 0.57}, {0.30, 0.22}}, 0xff252322, dx);
        poly(graphics, width, height, new double[][]{{0.71, 0.16}, {0.85, 0.22}, {0.82, 0.56}, {0.72, 0.52}, {0.68, 0.30}}, 0xff292625, dx);
        poly(graphics, width, height, new double[][]{{0.23, 0.07}, {0.27, -0.04}, {0.30, -0.02}, {0.28, 0.15}}, 0xff302d28, dx);
        poly(graphics, width, height, new double[][]{{0.69, 0.16}, {0.70, -0.05}, {0.74, -0.05}, {0.75, 0.18}}, 0xff302d28, dx);
        poly(graphics, width, height, new double[][]{{0.29, 0.04}, {0.62, 0.01}, {0.72, 0.19}, {0.66, 0.58}, {0.54, 0.69}, {0.30, 0.56}, {0.25, 0.28}}, 0xff787062, dx);
        poly(graphics, width, height, new double[][]{{0.25, 0.14}, {0.28, -0.02}, {0.65, -0.05}, {0.72, 0.16}, {0.62, 0.22}, {0.57, 0.11}, {0.47, 0.20}, {0.40, 0.14}, {0.33, 0.31}}, 0xff191410, dx);
        poly(graphics, width, height, new double[][]{{0.33, 0.48}, {0.61, 0.47}, {0.72, 0.64}, {0.54, 0.80}, {0.31, 0.67}}, 0xff010102, dx);
        poly(graphics, width, height, new double[][]{{0.30, 0.59}, {0.35, 0.65}, {0.53, 0.75}, {0.67, 0.66}, {0.60, 0.82}, {0.50, 0.90}, {0.32, 0.72}}, 0xff8d8270, dx);
        poly(graphics, width, height, new double[][]{{0.63, 0.42}, {0.72, 0.50}, {0.80, 0.68}, {0.73, 0.72}, {0.66, 0.58}}, 0xff9c907b, dx);
        poly(graphics, width, height, new double[][]{{0.29, 0.26}, {0.45, 0.23}, {0.49, 0.39}, {0.30, 0.43}}, 0xff121111, dx);
        poly(graphics, width, height, new double[][]{{0.31, 0.28}, {0.43, 0.26}, {0.45, 0.37}, {0.32, 0.40}}, 0xff020203, dx);
        poly(graphics, width, height, new double[][]{{0.374, 0.285}, {0.392, 0.284}, {0.392, 0.344}, {0.379, 0.348}}, 0xffdeddc8, dx);
        poly(graphics, width, height, new double[][]{{0.51, 0.24}, {0.69, 0.29}, {0.66, 0.45}, {0.50, 0.40}}, 0xff171616, dx);
        poly(graphics, width, height, new double[][]{{0.53, 0.27}, {0.665, 0.305}, {0.64, 0.424}, {0.52, 0.38}}, 0xff202b2d, dx);
        poly(graphics, width, height, new double[][]{{0.44, 0.27}, {0.53, 0.29}, {0.526, 0.312}, {0.447, 0.299}}, 0xff232321, dx);
        poly(graphics, width, height, new double[][]{{0.599, 0.283}, {0.615, 0.287}, {0.587, 0.35}, {0.605, 0.417}, {0.590, 0.413}, {0.572, 0.346}}, 0xffb1a996, dx);
        // Two rows of seven small triangles. The upper row points down, with length 0.048, 0.061
        // or 0.074 chosen by i % 3, and every other one is nudged down 0.01.
        for (int i = 0; i < 7; i++) {
            double x = 0.34 + i * 0.037;
            double y = 0.49 + (i % 2) * 0.01;
            poly(graphics, width, height, new double[][]{{x, y}, {x + 0.016, y}, {x + 0.009, y + 0.048 + (i % 3) * 0.013}}, 0xffa7997b, dx);
            double tx = 0.37 + i * 0.032;
            // The lower row's base rises toward the middle: the offsets for i = 0 to 6 are 0,
            // .019, .038, .057, .038, .019, 0. These triangles point upward, because the third
            // corner is at ty - 0.048.
            double ty = 0.674 + (i < 4 ? i * 0.019 : (6 - i) * 0.019);
            poly(graphics, width, height, new double[][]{{tx, ty}, {tx + 0.017, ty + 0.009}, {tx + 0.013, ty - 0.048}}, 0xff9e9175, dx);
        }
        // One-pixel rows of black at alpha 0x34, every sixth row, drawn last so they dim
        // everything beneath them.
        for (int y = 0; y < height; y += 6) {
            graphics.m_280509_(0, y, width, y + 1, 0x34000000);
        }
    }

    // Scanline fill of a polygon given in fractions of the screen size.
    private static void poly(GuiGraphics graphics, int width, int height, double[][] coords, int color,
                             int dx) {
        // Samples each pixel row at its top edge, fy = y / height, and finds where that height
        // crosses the polygon's outline.
        for (int y = 0; y < height; y++) {
            double fy = (double) y / height;
            // A row crosses at most one point per edge, so an array sized to the corner count
            // cannot overflow.
            double[] cross = new double[coords.length];
            int count = 0;
            for (int i = 0; i < coords.length; i++) {
                double[] a = coords[i];
                double[] b = coords[(i + 1) % coords.length];
                // This half-open test counts a corner shared by two edges only once and skips flat
                // edges. That also keeps the division below away from zero.
                if ((a[1] <= fy && b[1] > fy) || (b[1] <= fy && a[1] > fy)) {
                    // For the first triangle below, with fy = 0.5, the two slanted edges cross at
                    // x ≈ 0.35454 and x ≈ 0.341875. The flat edge is skipped.
                    cross[count++] = a[0] + (fy - a[1]) * (b[0] - a[0]) / (b[1] - a[1]);
                }
            }
            // After sorting, crossings pair up as entry and exit under the even-odd rule. An odd
            // leftover is dropped.
            Arrays.sort(cross, 0, count);
            for (int i = 0; i + 1 < count; i += 2) {
                // The int cast truncates. With width 1000, the pair above becomes the span 341 to
                // 354 before dx is added.
                int from = (int) (cross[i] * width) + dx;
                int to = (int) (cross[i + 1] * width) + dx;
                graphics.m_280509_(from, y, to, y + 1, color);
            }
        }
    }
}
