/*
 * Plays one short raw-resource sound on the notification stream. playRawResource builds and
 * prepares the MediaPlayer once, and playIfNormalMode starts it only when the ringer is in normal
 * mode. Calling playIfNormalMode before a load has succeeded plays nothing.
 */
package com.veltarex.service.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

@SuppressWarnings({"ResultOfMethodCallIgnored", "UnusedReturnValue", "unused"})
public class SoundPlayer {

    private Context context;
    // Stays null until a load succeeds. While it is set, later playRawResource calls return
    // without loading anything, even for a different resource id.
    private MediaPlayer player;
    private final MediaPlayer.OnCompletionListener completionListener =
            new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // When playback is complete, rewind to the beginning
                    mediaPlayer.seekTo(0);
                }
            };

    public SoundPlayer(Context context) {
        this.context = context;
    }

    public void playRawResource(int rawResId) {
        if (context == null) {
            return;
        }
        if (player == null) {
            player = new MediaPlayer();
            // Setting the stream type before setDataSource and prepare ties the sound to the
            // notification volume.
            player.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
            player.setOnCompletionListener(completionListener);
            AssetFileDescriptor file = context.getResources().openRawResourceFd(rawResId);
            try {
                player.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                file.close();
                // prepare is synchronous, so the player is ready to start once it returns.
                player.prepare();
            } catch (IOException ioe) {
                // The player is released and dropped, which lets a later call try to load it again;
                // the file is closed if setDataSource failed before it.
                player.release();
                player = null;
                try {
                    file.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public void playIfNormalMode() {
        if (context == null) {
            return;
        }
        if (player != null) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            int mode = audioManager.getRingerMode();
            // Silent and vibrate modes skip playback, and the player stays loaded for the next
            // call.
            if (mode == AudioManager.RINGER_MODE_NORMAL) {
                player.start();
            }
        }
    }

}
