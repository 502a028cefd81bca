/*
 * Stand-in for the Nokia UI API's Sound, which no registry serves: holds the sound data it is
 * built from; nothing here plays it.
 */
package com.nokia.mid.sound;

public class Sound {
    public static final int FORMAT_WAV = 5;

    private final byte[] data;
    private final int type;

    public Sound(byte[] data, int type) {
        this.data = data;
        this.type = type;
    }
}
