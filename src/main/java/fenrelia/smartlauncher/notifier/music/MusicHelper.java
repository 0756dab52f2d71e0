/*
 * Tracks the active media session on API 21 and later through MediaSessionManager and mirrors it
 * into the base fields. The constructor reads the sessions visible to the NotificationListener
 * component and then listens for changes. Each change makes the first controller in the list the
 * current player, or clears it and broadcasts a dismiss when the list is empty. A
 * MediaController.Callback on that controller re-broadcasts when metadata or play state changes.
 * Control intents become transport-control calls on the same controller, and mController and
 * mCallback are replaced together whenever the player changes.
 */
package fenrelia.smartlauncher.notifier.music;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.media.session.MediaSessionManager.OnActiveSessionsChangedListener;
import android.media.session.PlaybackState;
import android.util.Log;
import android.view.KeyEvent;

import fenrelia.smartlauncher.notifier.NotificationListener;

import java.util.Arrays;
import java.util.List;

@TargetApi(21)
public class MusicHelper extends AbsMusicHelper {

    /**
     * Controller of the current player; it is null until a session is taken, and every control
     * command goes to it.
     */
    private MediaController mController;
    private MediaController.Callback mCallback;

    List<String> blackList = Arrays.asList("com.android.chrome");

    private OnActiveSessionsChangedListener mActiveSessionsChangedListener;
    private MediaSessionManager mManager;
    private ComponentName notificationListenerName;


    public MusicHelper(Context context) {
        Log.d(TAG, "init");
        mContext = context;
        mActiveSessionsChangedListener = new OnActiveSessionsChangedListener() {

            @Override
            public void onActiveSessionsChanged(List<MediaController> controllers) {
                Log.i(TAG, "Active session changed");
                handleActiveSessions(controllers);
            }
        };
        // getActiveSessions and the listener registration both name this component, which must be
        // an enabled notification listener for session access.
        notificationListenerName = new ComponentName(mContext, NotificationListener.class);
        mManager = (MediaSessionManager) mContext.getSystemService(Context.MEDIA_SESSION_SERVICE);
        //noinspection ResourceType
        handleActiveSessions(mManager.getActiveSessions(notificationListenerName));
        mManager.addOnActiveSessionsChangedListener(mActiveSessionsChangedListener, notificationListenerName);
    }

    private void handleActiveSessions(List<MediaController> controllers) {
        if (controllers == null || controllers.isEmpty()) {
            Log.w(TAG, "No sessions");
            currentPlayer = "";
            sendDismissPlayer();
        } else {
            Log.i(TAG, "Ongoing media sessions:");
            for (MediaController mediaController : controllers) {
                Log.d(TAG, "\t -> " + mediaController.getPackageName());
            }
            // Only the first controller is considered and the rest are just logged; if it is
            // already current or excluded, setCurrentPlayer keeps the previous player.
            setCurrentPlayer(controllers.get(0));
            Log.i(TAG, "Current session:\n" + "\t -> " + currentPlayer);
        }
    }

    @Override
    public void addActions(IntentFilter filter) {
        filter.addAction(ACTION_MUS_GETINFO);
        filter.addAction(ACTION_MUS_CONTROL);
    }

    @Override
    public boolean checkDismissedPlayer(String dismissedPackage) {
        // A dismiss that matches either the current or the previous package clears currentPlayer
        // and broadcasts the empty name. mController is kept, so control commands still reach that
        // session.
        if (dismissedPackage.equals(oldPlayer) || dismissedPackage.equals(currentPlayer)) {
            oldPlayer = currentPlayer;
            currentPlayer = "";
            mContext.sendBroadcast(new Intent(ACTION_MUS_INFO).putExtra("currentPlayer", currentPlayer), "fenrelia.receiveNotifications");
            Log.d(TAG, "Disabling current Player");
            return true;
        }
        return false;
    }

    @Override
    public boolean parseNotificationPostedPackagename(String activePlayer) {
        // Reports only whether the posting package is the current session's package; currentPlayer
        // is never changed here.
        if (activePlayer.equals(currentPlayer)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean processBrodcasts(Intent intent) {
        switch (intent.getAction()) {
            case ACTION_MUS_CONTROL:
                // A missing command extra gives -1, which matches no case in sendControlCommand,
                // so nothing is sent.
                sendControlCommand(intent.getIntExtra("command", -1));
                return true;
            case ACTION_MUS_GETINFO:
                Log.d(TAG, "Someone are asking for music info");
                sendMusicInfo();
                return true;

            default:
                return false;
        }
    }


    /**
     * Each key is read in its own try, so one failure leaves the other fields as they were. A null
     * metadata makes all three reads fail, and the previous values stay.
     */
    private void parseMetadata(MediaMetadata mediaMetadata) {
        try {
            artist = mediaMetadata.getString(MediaMetadata.METADATA_KEY_ARTIST);
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
        }

        try {
            album = mediaMetadata.getString(MediaMetadata.METADATA_KEY_ALBUM);
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
        }

        try {
            track = mediaMetadata.getString(MediaMetadata.METADATA_KEY_TITLE);
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    protected void setCurrentPlayer(MediaController controller) {
        // The early return for the already-current package means a session change with the same
        // top player neither re-registers the callback nor re-broadcasts. Telecom and Chrome
        // sessions are never taken, and the previous player stays current.
        if (controller.getPackageName().equals(currentPlayer) || controller.getPackageName().equals("com.android.server.telecom") || controller.getPackageName().equals("com.android.chrome"))
            return;

        oldPlayer = currentPlayer;
        // The old callback is removed before mCallback is overwritten below; once overwritten, the
        // reference is gone and the old controller would keep calling into this helper.
        if (mController != null)
            mController.unregisterCallback(mCallback);
        mController = null;
        currentPlayer = controller.getPackageName();
        mController = controller;
        // Initial play state: a session that is paused, buffering or has no state yet is reported
        // as not playing.
        PlaybackState state = mController.getPlaybackState();
        if (state != null) {
            isPlaying = state.getState() == PlaybackState.STATE_PLAYING;
        } else {
            isPlaying = false;
        }


        // Metadata is read and broadcast before the callback exists, so receivers get the new
        // player's state without waiting for a change.
        parseMetadata(mController.getMetadata());

        sendMusicInfo();

        // The callback writes into the shared fields. It is unregistered when another player takes
        // over.
        mCallback = new MediaController.Callback() {
            @Override
            public void onMetadataChanged(MediaMetadata metadata) {
                Log.d(TAG, "Metadata changed");
                parseMetadata(metadata);
                sendMusicInfo();
            }

            @Override
            public void onPlaybackStateChanged(PlaybackState state) {
                if (state != null) {
                    Log.d(TAG, "PlaybackStateChanged: " + state.getState());

                    boolean playing = state.getState() == PlaybackState.STATE_PLAYING;
                    // Only a switch between playing and not playing is broadcast; for example,
                    // going from buffering to paused counts as not playing both times, so nothing
                    // is sent.
                    if (playing != isPlaying) {
                        isPlaying = playing;
                        sendMusicInfo();
                    }
                }
            }
        };
        mController.registerCallback(mCallback);
    }

    private void sendControlCommand(int command) {
        // Every command is dropped while no controller is held. KEY_DISMISS and KEYCODE_MEDIA_STOP
        // both stop the session, and other codes such as the -1 default do nothing.
        if (mController != null) {
            switch (command) {
                case KEY_DISMISS:
                    mController.getTransportControls().stop();
                    break;

                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    PlaybackState playbackState = mController.getPlaybackState();
                    Log.d(TAG, "Play Pause: " + playbackState);
                    // Any state other than playing, including paused, stopped or none yet, is
                    // answered with play.
                    if (playbackState != null && playbackState.getState() == PlaybackState.STATE_PLAYING) {
                        mController.getTransportControls().pause();
                    } else {
                        mController.getTransportControls().play();
                    }
                    break;

                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    mController.getTransportControls().skipToNext();
                    break;

                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    mController.getTransportControls().skipToPrevious();
                    break;

                case KeyEvent.KEYCODE_MEDIA_STOP:
                    mController.getTransportControls().stop();
                    break;
            }
        }
    }

}
