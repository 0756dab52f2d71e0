/*
 * Exercises the music helper under Robolectric by registering fake media sessions with the media
 * session manager and reading the info broadcasts the helper sends. Each session's controller is
 * backed by a dynamic proxy binder that logs every method name into sessionCalls. Commands sent as
 * control broadcasts can then be checked by the exact session calls they reach. The tests cover
 * following the active session's state and metadata, forwarding next, previous and play-pause,
 * clearing the player when its notification is removed, and ignoring a session once another has
 * replaced it.
 */
package fenrelia.smartlauncher.notifier.music;

import static fenrelia.smartlauncher.notifier.Listeners.last;
import static fenrelia.smartlauncher.notifier.Listeners.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadata;
import android.media.session.ISessionController;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Process;
import android.view.KeyEvent;

import fenrelia.smartlauncher.notifier.Listeners;
import fenrelia.smartlauncher.notifier.NotificationListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MusicHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /** What reached the session: its controller's binder records each call. */
    private final List<String> sessionCalls = new ArrayList<>();

    /**
     * Registers a session for the given package in STATE_PLAYING with metadata Artist, Album and
     * Track. The controller is returned so tests can fire callbacks on it or change its state.
     */
    private MediaController addSession(String player) {
        ISessionController binder = (ISessionController) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ISessionController.class}, (proxy, method, args) -> {
                    sessionCalls.add(method.getName());
                    Class<?> type = method.getReturnType();
                    // A proxy handler that returns null for a primitive return type makes the call
                    // throw NullPointerException, so boolean, int and long methods get false, 0
                    // and 0L, and object-returning methods get null.
                    return type == boolean.class ? (Object) false : type == int.class ? (Object) 0 : type == long.class ? (Object) 0L : null;
                });
        // The token pairs this process's uid with the logging binder, so transport controls issued
        // on this controller end up as recorded method names.
        MediaController controller = new MediaController(app, new MediaSession.Token(Process.myUid(), binder));
        shadowOf(controller).setPackageName(player);
        shadowOf(controller).setPlaybackState(new PlaybackState.Builder()
                .setState(PlaybackState.STATE_PLAYING, 0, 1).build());
        shadowOf(controller).setMetadata(metadata("Track"));
        shadowOf((MediaSessionManager) app.getSystemService(Context.MEDIA_SESSION_SERVICE)).addController(controller);
        return controller;
    }

    private static MediaMetadata metadata(String track) {
        return new MediaMetadata.Builder().putString(MediaMetadata.METADATA_KEY_ARTIST, "Artist")
                .putString(MediaMetadata.METADATA_KEY_ALBUM, "Album")
                .putString(MediaMetadata.METADATA_KEY_TITLE, track).build();
    }

    private void control(int command) {
        // The key code travels in the "command" extra, and each call sends exactly one control
        // broadcast.
        app.sendBroadcast(new Intent(AbsMusicHelper.ACTION_MUS_CONTROL).putExtra("command", command));
    }

    @Test
    public void followsTheActiveSession() {
        Listeners.start();
        MediaController controller = addSession("com.example.player");
        // The latest info broadcast after the session appears carries its package as
        // currentPlayer, plus the state and metadata set in addSession.
        Intent info = last(AbsMusicHelper.ACTION_MUS_INFO);
        assertEquals("com.example.player", info.getStringExtra("currentPlayer"));
        assertTrue(info.getBooleanExtra("playing", false));
        assertEquals("Artist", info.getStringExtra("artist"));
        assertEquals("Album", info.getStringExtra("album"));
        assertEquals("Track", info.getStringExtra("track"));

        // Firing the metadata callback on the shadow must produce a fresh info broadcast carrying
        // the new title.
        shadowOf(controller).executeOnMetadataChanged(metadata("Next track"));
        assertEquals("Next track", last(AbsMusicHelper.ACTION_MUS_INFO).getStringExtra("track"));

        // Counting before the request isolates the info broadcasts caused by one get-info request,
        // which must number exactly two.
        int before = sent(AbsMusicHelper.ACTION_MUS_INFO).size();
        app.sendBroadcast(new Intent(AbsMusicHelper.ACTION_MUS_GETINFO));
        assertEquals(before + 2, sent(AbsMusicHelper.ACTION_MUS_INFO).size());
    }

    @Test
    public void controlsReachTheSessionAndDismissalClearsThePlayer() {
        NotificationListener listener = Listeners.start();
        addSession("com.example.player");
        // Clearing here drops any calls made while the helper attached to the session, so only
        // those caused by the three commands below remain.
        sessionCalls.clear();
        control(KeyEvent.KEYCODE_MEDIA_NEXT);
        control(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        control(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        sent(AbsMusicHelper.ACTION_MUS_CONTROL);
        // PLAY_PAUSE becomes pause because addSession left the session in STATE_PLAYING.
        assertEquals(List.of("next", "previous", "pause"), sessionCalls);

        // Removing a notification whose package is the active player's must make the helper
        // announce an empty currentPlayer.
        listener.onNotificationRemoved(Listeners.sbn("com.example.player", 1,
                Listeners.notification("Track").build()));
        assertEquals("", last(AbsMusicHelper.ACTION_MUS_INFO).getStringExtra("currentPlayer"));
    }

    @Test
    public void aNewPlayerTakesOverAndIsPlayedWithoutAState() {
        Listeners.start();
        MediaController old = addSession("com.example.old");
        // Clearing the manager's controllers before adding the second session leaves
        // com.example.player as the only active one.
        shadowOf((MediaSessionManager) app.getSystemService(Context.MEDIA_SESSION_SERVICE)).clearControllers();
        MediaController player = addSession("com.example.player");
        int before = sent(AbsMusicHelper.ACTION_MUS_INFO).size();
        // Metadata from the replaced session must cause no info broadcast, so the count stays at
        // its earlier value.
        shadowOf(old).executeOnMetadataChanged(metadata("Old track"));
        assertEquals(before, sent(AbsMusicHelper.ACTION_MUS_INFO).size());

        // With no playback state at all, PLAY_PAUSE must be sent as play rather than pause.
        shadowOf(player).setPlaybackState(null);
        sessionCalls.clear();
        control(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        sent(AbsMusicHelper.ACTION_MUS_CONTROL);
        assertEquals(List.of("play"), sessionCalls);
    }
}
