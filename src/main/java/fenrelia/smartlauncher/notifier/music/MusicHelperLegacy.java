/*
 * Follows music players through their own broadcast intents instead of media sessions. A player
 * becomes current when its notification is posted and its package is either in SUPPORTED_PLAYERS
 * or a prefix of one of the RECEIVER_ACTIONS. Metadata and play-state intents from players then
 * update the base fields and are re-broadcast. Control requests go back to the player as
 * media-button key events addressed to its package. A dismissal moves the current player into
 * oldPlayer, so later key events can still reach it.
 */
package fenrelia.smartlauncher.notifier.music;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.view.KeyEvent;

import java.util.Arrays;
import java.util.List;

@SuppressLint("NewApi")
public class MusicHelperLegacy extends AbsMusicHelper {

    private static final boolean DEBUG_INTENTS = false;
    protected static final String TAG = "MusicHelperLegacy";
    /**
     * Packages accepted as players by exact match in parseNotificationPostedPackagename; other
     * packages are checked against RECEIVER_ACTIONS by prefix.
     */
    protected static final List<String> SUPPORTED_PLAYERS = Arrays.asList("com.spotify.music",
            "com.google.android.music",
            "com.maxmpz.audioplayer",
            "com.musixmatch.android.lyrify",
            "com.andrew.apollo",
            "com.sec.android.app.music",
            "another.music.player",
            "com.simplecity.amp_pro",
            "com.doubleTwist.androidPlayer",
            "com.jrtstudio.AnotherMusicPlayer");
    // LEGACY INTENTS
    protected static final List<String> RECEIVER_ACTIONS = Arrays.asList("com.android.music.metachanged",
            "com.android.music.playstatechanged",
            "com.spotify.music.playbackstatechanged",
            "com.spotify.music.metadatachanged",
            "com.spotify.music.metadatachanged",
            "com.jrtstudio.AnotherMusicPlayer.metachanged",
            "com.jrtstudio.AnotherMusicPlayer.playstatechanged",
            "com.htc.music.metachanged",
            "fm.last.android.metachanged",
            "com.sec.android.app.music.metachanged",
            "com.nullsoft.winamp.metachanged",
            "com.amazon.mp3.metachanged",
            "com.amazon.mp3.playstatechanged",
            "com.miui.player.metachanged",
            "com.real.IMP.metachanged",
            "com.sonyericsson.music.metachanged",
            "com.sonyericsson.music.playbackcontrol.ACTION_TRACK_STARTED",
            "com.rdio.android.metachanged",
            "com.samsung.sec.android.MusicPlayer.metachanged",
            "com.andrew.apollo.metachanged",
            "tunein.player.metachanged",
            "tunein.player.playstatechanged");

    /**
     * Only the context is stored; player state stays empty until a notification or player intent
     * sets it.
     */
    public MusicHelperLegacy(Context context) {
        mContext = context;
    }

    private void sendControlCommand(int command) {
        // Dismissing a playing player is done by toggling play/pause on it
        if (command == KEY_DISMISS) {
            Log.d(TAG, "Dismiss requested");
            // A dismiss becomes a play/pause toggle only while playing, and sends nothing
            // otherwise. The current player moves to oldPlayer, which the key events below are
            // sent to.
            if (isPlaying) {
                command = KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE;
                oldPlayer = currentPlayer;
                currentPlayer = "";
            } else {
                return;
            }
        }
        // A key press is sent as a down event, then an up event. The same intent is reused with
        // its key extra replaced. It goes to the current player, or to oldPlayer after a dismiss.
        String player = currentPlayer.equals("") ? oldPlayer : currentPlayer;
        Intent keyIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        keyIntent.setPackage(player);
        KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, command);
        keyIntent.putExtra(Intent.EXTRA_KEY_EVENT, keyEvent);
        // No permission is required for these broadcasts; setPackage limits delivery to the
        // player's own receivers.
        mContext.sendOrderedBroadcast(keyIntent, null);
        keyEvent = new KeyEvent(KeyEvent.ACTION_UP, command);
        keyIntent.putExtra(Intent.EXTRA_KEY_EVENT, keyEvent);
        Log.d(TAG, "Sending event " + command + " to " + player);
        mContext.sendOrderedBroadcast(keyIntent, null);
    }

    @Override
    public void addActions(IntentFilter filter) {
        filter.addAction(ACTION_MUS_GETINFO);
        filter.addAction(ACTION_MUS_CONTROL);

        // Each legacy player action is added, so processBrodcasts can see that player's metadata
        // and play-state intents.
        for (String action : RECEIVER_ACTIONS) {
            filter.addAction(action);
        }
    }

    @Override
    public boolean checkDismissedPlayer(String dismissedPackage) {
        // A dismiss that matches either the current or the previous package clears currentPlayer
        // and broadcasts an empty player; artist, album and track keep their values.
        if (currentPlayer.equals(dismissedPackage) || oldPlayer.equals(dismissedPackage)) {
            Log.d(TAG, "Disabling current Player");
            oldPlayer = currentPlayer;
            currentPlayer = "";
            sendDismissPlayer();
            return true;
        }
        return false;
    }

    @Override
    public boolean parseNotificationPostedPackagename(String activePlayer) {
        // A package not in SUPPORTED_PLAYERS is still accepted when a receiver action begins with
        // it; for example, "com.amazon.mp3" matches "com.amazon.mp3.metachanged". A package that
        // matches nothing leaves currentPlayer unchanged.
        if (!SUPPORTED_PLAYERS.contains(activePlayer)) {
            for (String regex : RECEIVER_ACTIONS) {
                if (regex.startsWith(activePlayer)) {
                    currentPlayer = activePlayer;
                    return true;
                }
            }
            return false;
        }
        currentPlayer = activePlayer;
        return true;
    }

    @Override
    public boolean processBrodcasts(Intent intent) {
        final String action = intent.getAction();
        switch (action) {
            case ACTION_MUS_CONTROL:
                sendControlCommand(intent.getIntExtra("command", -1));
                return true;
            case ACTION_MUS_GETINFO:
                // With no current player the request is ignored, and false is returned after the
                // switch.
                if (!currentPlayer.equals("")) {
                    // Someone are asking for music info!
                    sendMusicInfo();
                    return true;
                }
                break;
            case "com.amazon.mp3.metachanged":
                try {
                    // Amazon uses its own extra keys; a missing key sets that field to null, and
                    // the null is sent as is.
                    artist = intent.getStringExtra("com.amazon.mp3.artist");
                    track = intent.getStringExtra("com.amazon.mp3.track");
                    album = intent.getStringExtra("com.amazon.mp3.album");
                } catch (Exception e) {
                    Log.e(TAG, "Unable to get info from amazon intent", e.fillInStackTrace());
                }
                sendMusicInfo();
                return true;

            case "com.amazon.mp3.playstatechanged":
                try {
                    // Amazon reports an integer play state, and only 3 counts as playing; a
                    // missing extra defaults to 0, so the player is treated as not playing.
                    isPlaying = intent.getIntExtra("com.amazon.mp3.playstate", 0) == 3;
                    sendMusicInfo();
                } catch (Exception e) {
                    Log.e(TAG, "Unable to get info from amazon intent", e.fillInStackTrace());
                }
                // This case breaks instead of returning, so the method returns false even after
                // broadcasting.
                break;

            default:
                // For the other players, metadata is replaced only when a track extra is present,
                // so a play-state intent without one keeps the current song. When "playing" is
                // absent, the stored value is kept.
                if (RECEIVER_ACTIONS.contains(action)) {
                    if (intent.getStringExtra("track") != null) {
                        artist = intent.getStringExtra("artist");
                        album = intent.getStringExtra("album");
                        track = intent.getStringExtra("track");
                    }
                    isPlaying = intent.getBooleanExtra("playing", isPlaying);
                    sendMusicInfo();
                    return true;
                }
        }
        return false;
    }


}
