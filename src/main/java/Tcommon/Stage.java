/*
 * Counts bonuses, hits and respawns, one per call, and holds an active flag that starts true until
 * setActive changes it.
 */
package Tcommon;

/**
 * Keeps the record of a run: whether it is still active, and the flags, hits and respawns seen.
 */
public class Stage {
    private boolean active = true;
    private short bonuses;
    private short hits;
    private short respawns;

    public void onBonus() {
        bonuses++;
    }

    public void onHit() {
        hits++;
    }

    public void onRespawn() {
        respawns++;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
