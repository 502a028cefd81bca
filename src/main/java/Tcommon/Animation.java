/*
 * Plays a looping sequence of Frame objects: addFrame appends frames to a Vector, advance moves
 * currentFrame forward once every frameDuration+1 calls and wraps to the first frame, and draw
 * renders the current frame using this animation's offset. The frame's own offset is swapped in
 * only for one draw call and then put back.
 */
package Tcommon;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Animation {
    private Vector frames = new Vector();
    // 用来描述图片的动画序列
    private byte frameDuration = 10;
    private byte currentFrame = 0;
    private byte frameCounter = 0;
    private int offset;

    public Animation(byte desiredDuration) {
        frameDuration = desiredDuration;
    }

    public void draw(Graphics g, Viewport v) {
        try {
            Frame currentAnimationFrame = (Frame) frames.elementAt(currentFrame);
            if (currentAnimationFrame == null) {
                /* no image to draw */
                return;
            }
            /* save old offset, set new frame offset, then draw it */
            int oldOffset = currentAnimationFrame.getOffset();
            currentAnimationFrame.setOffset(offset);
            currentAnimationFrame.draw(g, v);
            currentAnimationFrame.setOffset(oldOffset);
        }
        catch (Exception e) {
            // Any failure, such as elementAt throwing on an empty frame list, is logged with the
            // frame count and the index, and that draw is skipped.
            System.out.println(e.toString() + "in animate.draw(g)" + frames.size() + ":" + currentFrame);
            return;
        }
    }

    public Image getFrameImage(int i) {
        if (i < frames.size())
            return getFrame(i).getImage();
        return null;
    }

    public Frame getFrame(int i) {
        if (i < frames.size())
            return (Frame) frames.elementAt(i);
        return null;
    }

    public void dispose() {
        frames.removeAllElements();
        // After dispose the animation must not be used again, because frames is null.
        frames = null;
    }

    public void addFrame(Frame fr) {
        frames.addElement(fr);
    }

    public byte getCurrentFrame() {
        return currentFrame;
    }

    public void setOffset(int off) {
        offset = off;
    }

    public void setCurrentFrame(int toFrame) {
        if (toFrame < frames.size()) {
            currentFrame = (byte) toFrame;
        }
    }

    public void setFrameDuration(byte duration) {
        frameDuration = duration;
    }

    public void advance() {
        // frameCounter is compared before it is incremented, so with frameDuration 10 the frame
        // changes on the 11th call and the counter restarts at 0.
        if (frameCounter++ >= frameDuration) {
            frameCounter = 0;
            currentFrame++;
            // Needs at least one frame, since the index is taken modulo frames.size(); with 3
            // frames, index 2 wraps to 0.
            currentFrame = (byte) (currentFrame % frames.size());
        }
    }
}
