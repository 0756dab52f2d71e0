package fenrelia.smartlauncher.notifier.music;

import static fenrelia.smartlauncher.notifier.Listeners.last;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContextWrapper;
import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MusicHelperLegacyTest {
    /** The media-button broadcasts, copied as they are sent, as Android copies them. */
    private final List<Intent> mediaButtons = new ArrayList<>();
    private final MusicHelperLegacy helper = new MusicHelperLegacy(new ContextWrapper(RuntimeEnvironment.getApplication()) {
        @Override
        public void sendOrderedBroadcast(Intent intent, String permission) {
            mediaButtons.add(new Intent(intent));
            super.sendOrderedBroadcast(intent, permission);
        }
    });

    private List<Intent> command(int command) {
        mediaButtons.clear();
        helper.processBrodcasts(new Intent(AbsMusicHelper.ACTION_MUS_CONTROL).putExtra("command", command));
        return mediaButtons;
    }

    private static void assertKeys(List<Intent> sent, String player, int key) {
        assertEquals(2, sent.size());
        for (Intent intent : sent) {
            assertEquals(Intent.ACTION_MEDIA_BUTTON, intent.getAction());
            assertEquals(player, intent.getPackage());
            assertEquals(key, ((KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT)).getKeyCode());
        }
    }

    @Test
    public void playerBroadcastsBecomeMusicInfo() {
        assertTrue(helper.parseNotificationPostedPackagename("com.android.music"));
        helper.processBrodcasts(new Intent("com.android.music.metachanged").putExtra("artist", "Artist")
                .putExtra("album", "Album").putExtra("track", "Track").putExtra("playing", true));
        Intent info = last(AbsMusicHelper.ACTION_MUS_INFO);
        assertEquals("com.android.music", info.getStringExtra("currentPlayer"));
        assertTrue(info.getBooleanExtra("playing", false));
        assertEquals("Track", info.getStringExtra("track"));

        helper.processBrodcasts(new Intent("com.amazon.mp3.metachanged")
                .putExtra("com.amazon.mp3.artist", "Amazon artist").putExtra("com.amazon.mp3.track", "Amazon track"));
        assertEquals("Amazon artist", last(AbsMusicHelper.ACTION_MUS_INFO).getStringExtra("artist"));
        assertEquals("Amazon track", last(AbsMusicHelper.ACTION_MUS_INFO).getStringExtra("track"));
    }

    @Test
    public void onlySupportedPlayersAreAccepted() {
        assertTrue(helper.parseNotificationPostedPackagename("com.spotify.music"));
        assertTrue(helper.parseNotificationPostedPackagename("com.htc.music"));
        assertFalse(helper.parseNotificationPostedPackagename("com.example.chat"));
    }

    @Test
    public void controlsGoToThePlayerAsMediaButtons() {
        helper.parseNotificationPostedPackagename("com.spotify.music");
        List<Intent> next = command(KeyEvent.KEYCODE_MEDIA_NEXT);
        assertKeys(next, "com.spotify.music", KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals(KeyEvent.ACTION_DOWN, ((KeyEvent) next.get(0).getParcelableExtra(Intent.EXTRA_KEY_EVENT)).getAction());
        assertEquals(KeyEvent.ACTION_UP, ((KeyEvent) next.get(1).getParcelableExtra(Intent.EXTRA_KEY_EVENT)).getAction());

        helper.processBrodcasts(new Intent("com.spotify.music.playbackstatechanged").putExtra("playing", true));
        assertKeys(command(AbsMusicHelper.KEY_DISMISS), "com.spotify.music", KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
    }
}
