/*
 * Stand-in for the Nokia UI API's DirectGraphics, which no registry serves: fills a polygon with an
 * ARGB colour, blended over what is already drawn through MIDP 2's drawRGB.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

/**
 * Only fillPolygon is given here, unlike the Nokia interface, which also draws images, pixels,
 * triangles and polygon outlines.
 */
public class DirectGraphics {
    private final Graphics g;

    DirectGraphics(Graphics g) {
        this.g = g;
    }

    public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor) {
        int left = Integer.MAX_VALUE, top = Integer.MAX_VALUE, right = Integer.MIN_VALUE, bottom = Integer.MIN_VALUE;
        for (int i = 0; i < nPoints; i++) {
            left = Math.min(left, xPoints[xOffset + i]);
            right = Math.max(right, xPoints[xOffset + i]);
            top = Math.min(top, yPoints[yOffset + i]);
            bottom = Math.max(bottom, yPoints[yOffset + i]);
        }
        if (left >= right || top >= bottom) {
            return;
        }
        int width = right - left;
        int[] row = new int[width];
        for (int y = top; y < bottom; y++) {
            // even-odd rule, sampled at pixel centres
            for (int x = left; x < right; x++) {
                boolean inside = false;
                for (int i = 0, j = nPoints - 1; i < nPoints; j = i++) {
                    int xi = xPoints[xOffset + i], yi = yPoints[yOffset + i];
                    int xj = xPoints[xOffset + j], yj = yPoints[yOffset + j];
                    if ((yi > y) != (yj > y)
                            && (x + 0.5) < xi + (double) (xj - xi) * (y + 0.5 - yi) / (yj - yi)) {
                        inside = !inside;
                    }
                }
                row[x - left] = inside ? argbColor : 0;
            }
            g.drawRGB(row, 0, width, left, y, width, 1, true);
        }
    }
}
