/*
 * Drives the blacklist activity under Robolectric with fake installed packages and a replaced
 * AsyncTask executor. Depending on the executor, the app list load either runs inline or waits
 * until the test releases it. The tests read the list's rows past its header and flip per-app
 * switches and row clicks against the stored blacklist. They also filter the list with a search
 * query, and check that a load finishing after the activity was stopped and resumed still fills
 * the list.
 */
package fenrelia.smartlauncher.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.SearchView;

import fenrelia.smartlauncher.Packages;
import fenrelia.smartlauncher.library.pref;
import fenrelia.smartlauncher.notifier.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BlacklistActivityTest {

    /**
     * Collects each row's label starting after the header views, so only app entries are returned.
     */
    private static List<String> labels(ListView lv) {
        List<String> labels = new ArrayList<>();
        for (int i = lv.getHeaderViewsCount(); i < lv.getCount(); i++)
            labels.add(lv.getItemAtPosition(i).toString());
        return labels;
    }

    private static CompoundButton switchOf(ListView lv, int position) {
        // getChildAt indexes visible children, so the adapter position is shifted by the first
        // visible one; with the list at the top, position 2 is child 2.
        return lv.getChildAt(position - lv.getFirstVisiblePosition()).findViewById(R.id.switch1);
    }

    @Test
    public void loadsSortedTogglesAndSearches() throws InterruptedException {
        Packages.install("com.example.zeta", "Zeta");
        Packages.install("com.example.alpha", "alpha");
        Packages.install("com.example.mid", "Mid");
        new pref.Blacklist(RuntimeEnvironment.getApplication()).add("com.example.mid");
        // Running AsyncTask work inline lets the app list load finish during setup.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        BlacklistActivity activity = Robolectric.buildActivity(BlacklistActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ListView lv = activity.findViewById(R.id.appListView);
        assertEquals(View.VISIBLE, lv.getVisibility());
        // Blacklisted Mid comes first, then the rest in order ignoring case, which puts lowercase
        // alpha before Launcher Notifications.
        assertEquals(List.of("Mid", "alpha", "Launcher Notifications", "Zeta"), labels(lv));

        // The header sits at position 0 and Mid at 1, so position 2 is alpha; a checked switch
        // means not blacklisted.
        CompoundButton alpha = switchOf(lv, 2);
        assertTrue(alpha.isChecked());
        alpha.setChecked(false);
        assertTrue(new pref.Blacklist(activity).contains("com.example.alpha"));
        alpha.setChecked(true);
        assertFalse(new pref.Blacklist(activity).contains("com.example.alpha"));
        // A row click toggles the same switch, and the stored blacklist follows it.
        lv.performItemClick(lv.getChildAt(2), 2, 0);
        assertFalse(alpha.isChecked());
        assertTrue(new pref.Blacklist(activity).contains("com.example.alpha"));

        SearchView search = (SearchView) activity.searchItem.getActionView();
        search.setQuery("ze", false);
        // The filtered list arrives asynchronously, so the loop idles the looper every 20 ms for
        // up to 100 rounds (about 2 s). It stops once only the header plus one match remain, a
        // count of 2.
        for (int i = 0; i < 100 && lv.getCount() != 2; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(List.of("Zeta"), labels(lv));
    }

    @Test
    public void loadsAgainWhenTheUserReturnsBeforeTheLoadEnds() {
        Packages.install("com.example.alpha", "alpha");
        List<Runnable> queued = new ArrayList<>();
        // Queuing tasks instead of running them keeps the first load pending across the stop and
        // restart.
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        ActivityController<BlacklistActivity> controller = Robolectric.buildActivity(BlacklistActivity.class).setup();
        controller.pause().stop();
        ShadowLooper.idleMainLooper();
        controller.restart().start().resume();
        // Iterating a copy avoids a ConcurrentModificationException should running a task add
        // another to queued.
        new ArrayList<>(queued).forEach(Runnable::run);
        // Idling the main looper delivers the finished loads' results to the list.
        ShadowLooper.idleMainLooper();

        ListView lv = controller.get().findViewById(R.id.appListView);
        assertEquals(View.VISIBLE, lv.getVisibility());
        assertTrue(labels(lv).contains("alpha"));
    }
}
