// Stand-in for the Nokia phone's sound API, which no package registry serves: only what this game
// calls. The tone is handed on to MIDP's own Manager.playTone.
package com.nokia.mid.sound;

import javax.microedition.media.Manager;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Line;
import javax.sound.sampled.SourceDataLine;

/**
 * One tone of a given frequency (Hz) and length (ms).
 */
public class Sound {
    // The emulator plays tones through the host's sound lines; with none (a machine with no audio)
    // each tone would only print an error, so the tones stay silent instead.
    static final boolean AUDIO = hasAudio();
    int note;
    int duration;

    public Sound(int freq, long duration) {
        // playTone takes a MIDI note: 69 is 440 Hz and each semitone up multiplies by 2^(1/12).
        int note = 69;
        float f = 440f;
        while (note < 127 && f * 1.0594631f <= freq) {
            f *= 1.0594631f;
            note++;
        }
        while (note > 0 && f > freq) {
            f /= 1.0594631f;
            note--;
        }
        this.note = note;
        this.duration = (int) duration;
    }

    /**
     * Plays the tone once; loops is not repeated here. A machine with no audio stays silent.
     */
    public void play(int loops) {
        if (!AUDIO) {
            return;
        }
        try {
            Manager.playTone(this.note, this.duration, 100);
        } catch (Throwable t) {
        }
    }

    static boolean hasAudio() {
        try {
            return AudioSystem.getSourceLineInfo(new Line.Info(SourceDataLine.class)).length > 0;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * playTone cannot be stopped, and each tone is short, so there is nothing to stop.
     */
    public void stop() {
    }
}
