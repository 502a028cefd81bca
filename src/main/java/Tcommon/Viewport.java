/*
 * Holds a changeable pair of short coordinates that set replaces together.
 */
package Tcommon;

/**
 * A point on the screen, used for positions and velocities.
 */
public class Viewport {
    public short x, y;

    public void set(short x, short y) {
        this.x = x;
        this.y = y;
    }
}
