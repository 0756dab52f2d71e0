/*
 * Holds the state shared by the music helpers and sends it to receivers as broadcasts that only
 * holders of "fenrelia.receiveNotifications" get. Subclasses fill the protected player, play-state
 * and metadata fields from their own sources. They then call sendMusicInfo or sendDismissPlayer.
 * The four abstract methods let a subclass add its intent actions to a filter, handle a matching
 * intent, and react to a player's notification being posted or dismissed. A subclass constructor
 * must set mContext before any send method runs.
 */
package fenrelia.smartlauncher.notifier.music;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

public abstract class AbsMusicHelper {

    protected static final String TAG = "MusicHelper";

    public static final String ACTION_MUS_INFO_OLD = "fenrelia.MusicInfo";
    public static final String ACTION_MUS_GETINFO = "fenrelia.smartlauncher.getMusicInfo";
    public static final String ACTION_MUS_CONTROL = "fenrelia.smartlauncher.notifier.MusicControl";
    public static final String ACTION_MUS_INFO = "fenrelia.smartlauncher.notifier.MusicInfo";

    /**
     * Command value for a dismiss request; it lies above every KeyEvent key code carried in the
     * same "command" extra, so the two never collide.
     */
    public static final int KEY_DISMISS = Integer.MAX_VALUE;

    protected Context mContext;
    /**
     * Package that was current before the last switch or dismiss; both subclasses match dismissals
     * against it as well as against currentPlayer.
     */
    protected String oldPlayer = "";
    protected String currentPlayer = "";
    protected boolean isPlaying = false;
    protected String artist = "";
    protected String album = "";
    protected String track = "";

    public abstract void addActions(IntentFilter filter);

    public abstract boolean checkDismissedPlayer(String packageName);

    public abstract boolean parseNotificationPostedPackagename(String packageName);

    public abstract boolean processBrodcasts(Intent intent);

    /**
     * With no current player, playing and artist are reset before sending. Two broadcasts go out:
     * first one with only currentPlayer, then the full metadata. Both are limited to receivers
     * holding "fenrelia.receiveNotifications".
     */
    public void sendMusicInfo() {
        Intent info = new Intent(ACTION_MUS_INFO);
        if (currentPlayer == null || currentPlayer.equals("")) {
            isPlaying = false;
            artist = "";
        }
        info.putExtra("playing", isPlaying);
        info.putExtra("currentPlayer", currentPlayer);
        info.putExtra("artist", artist);
        info.putExtra("album", album);
        info.putExtra("track", track);

        Log.d(TAG, currentPlayer + " → sending metadata: " + info.toUri(0));
        mContext.sendBroadcast(new Intent(ACTION_MUS_INFO).putExtra("currentPlayer", currentPlayer), "fenrelia.receiveNotifications");
        mContext.sendBroadcast(info, "fenrelia.receiveNotifications");
    }


    /**
     * Sends only an empty currentPlayer and leaves the stored fields as they are, so receivers
     * learn that no player is active.
     */
    public void sendDismissPlayer() {
        mContext.sendBroadcast(new Intent(ACTION_MUS_INFO).putExtra("currentPlayer", ""), "fenrelia.receiveNotifications");
    }
}
