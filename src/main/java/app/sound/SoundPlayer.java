package app.sound;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays the music tracks (/bin/musicN.wav) through the phone's media player while music is on.
 */
public final class SoundPlayer {
    public static boolean musicOn = true;
    /** Track of each level; track 0 is the menu's. */
    public static int[] tracks = {1, 1, 1, 2, 2, 2, 1, 1, 1, 2, 2, 2};
    private static Player player;
    private static int playing = -1;

    public static void play(int track, int loops) {
        // Asking for the track already playing does not restart it. With music off, nothing is
        // played.
        if (!musicOn || track == playing) {
            return;
        }
        stop(playing);
        // This is set before the attempt, so a track that failed still counts as playing and is
        // not tried again until stopped.
        playing = track;
        InputStream in = null;
        try {
            in = SoundPlayer.class.getResourceAsStream("/bin/music" + track + ".wav");
            player = Manager.createPlayer(in, "audio/x-wav");
            player.setLoopCount(loops);
            player.start();
        } catch (Throwable e) {
            System.out.println("music " + track + " not played: " + e);
            try {
                // a player that was made owns the stream and closes it in stop()
                if (player == null && in != null) {
                    in.close();
                }
            } catch (Throwable ignored) {
            }
        }
    }

    public static void stop(int track) {
        // Only the track playing can be stopped. Other numbers, and -1, do nothing.
        if (track != playing || track < 0) {
            return;
        }
        playing = -1;
        try {
            if (player != null) {
                player.close();
            }
        } catch (Throwable e) {
            System.out.println("music " + track + " not stopped: " + e);
        }
        // This is cleared even when close throws.
        player = null;
    }

    /** The track playing, -1 for none. */
    public static int current() {
        return playing;
    }
}
