/*
 * Copies one rectangle of a sprite sheet into its own image at create time and keeps its size. It
 * draws that image with its top-left corner at a given point or at a Viewport's x and y, pushed
 * down by the offset.
 */
package Tcommon;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * One frame cut from a sprite sheet. The offset moves the frame down the screen when it is drawn.
 */
public class Frame {
    private Image image;
    private short width;
    private short height;
    private int offset;

    public static Frame create(Image sheet, short x, short y, short width, short height) {
        Frame fr = new Frame();
        fr.image = Image.createImage(sheet, x, y, width, height, Sprite.TRANS_NONE);
        fr.width = width;
        fr.height = height;
        return fr;
    }

    public short getWidth() {
        return width;
    }

    public short getHeight() {
        return height;
    }

    public Image getImage() {
        return image;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int off) {
        offset = off;
    }

    public void draw(Graphics g, Viewport v) {
        draw(g, v.x, v.y);
    }

    public void draw(Graphics g, int x, int y) {
        // The offset only moves y and starts at 0 until setOffset is called; a frame drawn at y 10
        // with offset 3 lands at 13.
        g.drawImage(image, x, y + offset, Graphics.TOP | Graphics.LEFT);
    }
}
