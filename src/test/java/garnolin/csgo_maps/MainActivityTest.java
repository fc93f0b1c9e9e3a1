/*
 * Robolectric tests that drive MainActivity through its views and menu. Before each test, a fresh
 * activity is built and brought to resumed. The main looper's clock is advanced by hand to run
 * timed work. Settings are written to the default shared preferences and picked up by a pause and
 * resume. The tests cover the map drawer, pinch and drag on the map, the bomb countdown with its
 * warnings, strobe and sound, and the About, changelog, share and settings items.
 */
package garnolin.csgo_maps;

import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toolbar;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void launch() {
        // Every media source reports a length of 2000 ms and no preparation delay, so the shadow
        // player can be prepared and played.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * Runs what is posted to the main looper within the given seconds; idle(0) runs only what is
     * already due.
     */
    private void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * The value is committed synchronously first, so it is stored before the pause and resume that
     * makes the activity read it.
     */
    private void setting(String key) {
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean(key, true).commit();
        controller.pause().resume();
    }

    private int shownMap() {
        return shadowOf(((ImageView) view(R.id.bild)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Values in row order: [0] is the x scale, [2] the x translation and [5] the y translation.
     */
    private float[] mapMatrix() {
        float[] values = new float[9];
        ((ImageView) view(R.id.bild)).getImageMatrix().getValues(values);
        return values;
    }

    /**
     * Toolbar child 1 is the button that opens the drawer here; idle(0) lets posted work run
     * before the row is clicked.
     */
    private void pickMap(int position) {
        ((Toolbar) view(R.id.toolbar)).getChildAt(1).performClick();
        idle(0);
        ListView maps = (ListView) view(R.id.nav_view);
        // getChildAt counts only laid-out rows, so position must be a visible one; it is passed as
        // both position and id.
        maps.performItemClick(maps.getChildAt(position), position, position);
    }

    @Test
    public void startsWithAssault() {
        assertEquals("Assault", ((Toolbar) view(R.id.toolbar)).getTitle().toString());
        assertEquals(R.drawable.assault, shownMap());
    }

    @Test
    public void drawerShowsPickedMaps() {
        // Seventeen maps are listed: position 1 is Aztec and 6 is Dust 2, and a pick closes the
        // drawer.
        assertEquals(17, ((ListView) view(R.id.nav_view)).getCount());
        pickMap(1);
        assertEquals("Aztec", activity.getTitle().toString());
        assertEquals(R.drawable.aztec, shownMap());
        assertEquals(View.GONE, view(R.id.nav_view).getVisibility());
        pickMap(6);
        assertEquals("Dust 2", ((Toolbar) view(R.id.toolbar)).getTitle().toString());
        assertEquals(R.drawable.dust_2, shownMap());
    }

    @Test
    public void backClosesDrawerThenLeaves() {
        ((Toolbar) view(R.id.toolbar)).getChildAt(1).performClick();
        // The first back press only closes the open drawer; the second finishes the activity.
        activity.onBackPressed();
        assertEquals(View.GONE, view(R.id.nav_view).getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /**
     * Sends one event to the map view with one pointer per x, y pair and ids 0, 1 and so on. For
     * example, touch(ACTION_MOVE, 50, 190) is one finger at (50, 190).
     */
    private void touch(int action, float... xy) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < properties.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        view(R.id.bild).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, properties.length, properties, coords,
                0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void pinchZoomsDragPansAndNewMapStartsWhole() {
        float scale = mapMatrix()[0];
        touch(MotionEvent.ACTION_DOWN, 60, 150);
        // Pointer index 1 is shifted into the action's index bits, so a second finger lands at
        // (260, 150).
        touch(MotionEvent.ACTION_POINTER_DOWN | 1 << 8, 60, 150, 260, 150);
        // The span goes 200, 260, 320. The expected total factor is 320/260, from the first move's
        // span to the second's.
        touch(ACTION_MOVE, 30, 150, 290, 150);
        touch(ACTION_MOVE, 0, 150, 320, 150);
        // Finger 1 lifts, so TouchImageView keeps tracking pointer 0 at (0, 150).
        touch(MotionEvent.ACTION_POINTER_UP | 1 << 8, 0, 150, 320, 150);
        float[] zoomed = mapMatrix();
        assertEquals(scale * 320 / 260, zoomed[0], 0.01);
        // Pointer 0 goes from (0, 150) to (50, 190), a pan of 50 across and 40 down.
        touch(ACTION_MOVE, 50, 190);
        assertEquals(zoomed[2] + 50, mapMatrix()[2], 0.01);
        assertEquals(zoomed[5] + 40, mapMatrix()[5], 0.01);
        // Picking another map refits the image, back to the starting scale.
        pickMap(2);
        assertEquals(scale, mapMatrix()[0], 0.001);
    }

    @Test
    public void bombItemTogglesIdlePanel() {
        // The bomb item shows the timer panel idle at 40; a second click hides it.
        shadowOf(activity).clickMenuItem(R.id.turnOnBomb);
        assertEquals(View.VISIBLE, view(R.id.timerLayout).getVisibility());
        assertEquals("40", text(R.id.txt_Bomb));
        shadowOf(activity).clickMenuItem(R.id.turnOnBomb);
        assertEquals(View.GONE, view(R.id.timerLayout).getVisibility());
    }

    @Test
    public void countdownStopsAndExplodes() {
        // After 2 s the display reads 38 and the button Stop. Stop then resets the display to 40
        // and the button to Start.
        view(R.id.btn_Start).performClick();
        idle(2);
        assertEquals("38", text(R.id.txt_Bomb));
        assertEquals("Stop", text(R.id.btn_Start));
        view(R.id.btn_Start).performClick();
        assertEquals("40", text(R.id.txt_Bomb));
        assertEquals("Start", text(R.id.btn_Start));
        view(R.id.btn_Start).performClick();
        // After 40 s the display reads BooM, and 3 s later the button is back to Start.
        idle(40);
        assertEquals("BooM", text(R.id.txt_Bomb));
        idle(3);
        assertEquals("Start", text(R.id.btn_Start));
        // Stopping and starting again inside the 3 s after BooM must leave the new countdown
        // running, so the delayed return to Start must not touch it.
        view(R.id.btn_Start).performClick();
        idle(40);
        view(R.id.btn_Start).performClick();
        view(R.id.btn_Start).performClick();
        idle(3);
        assertEquals("Stop", text(R.id.btn_Start));
    }

    @Test
    public void warningsAndStrobeUntilStop() {
        setting("showRunAway");
        setting("strobe");
        view(R.id.btn_Start).performClick();
        // With both switches on, after 30 s the no-kit warning and the strobe show; after 35 s the
        // text is Escape!.
        idle(30);
        assertEquals("No kit, Escape!", text(R.id.txtDefuse));
        assertEquals(View.VISIBLE, view(R.id.strobe).getVisibility());
        idle(5);
        assertEquals("Escape!", text(R.id.txtDefuse));
        // Stop clears the warning text and the strobe's animation.
        view(R.id.btn_Start).performClick();
        assertEquals("", text(R.id.txtDefuse));
        assertNull(view(R.id.strobe).getAnimation());
    }

    @Test
    public void bombSoundFromTenSecondsUntilStop() {
        setting("bombSound");
        view(R.id.btn_Start).performClick();
        idle(30);
        // With bombSound on, the player runs after 30 s and stops with the countdown.
        assertTrue(activity.mp.isPlaying());
        view(R.id.btn_Start).performClick();
        assertFalse(activity.mp.isPlaying());
        view(R.id.btn_Start).performClick();
        idle(30);
        // From here, any player call in a state that does not allow it fails the test, through the
        // explosion and the stop click after it.
        shadowOf(activity.mp).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        idle(3);
        view(R.id.btn_Start).performClick();
    }

    @Test
    public void resumeResetsRunningCountdown() {
        view(R.id.btn_Start).performClick();
        idle(5);
        // A pause and resume mid-countdown resets the display to 40 and the button to Start, and
        // nothing counts in the next 5 s.
        controller.pause().resume();
        idle(5);
        assertEquals("40", text(R.id.txt_Bomb));
        assertEquals("Start", text(R.id.btn_Start));
    }

    @Test
    public void settingsApplyOnReturn() {
        assertEquals(FLAG_KEEP_SCREEN_ON, activity.getWindow().getAttributes().flags & FLAG_KEEP_SCREEN_ON);
        shadowOf(activity).clickMenuItem(R.id.settings);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        // Only bombMode starts checked; each key doubles as the assertion message.
        for (String key : new String[] {"bombMode", "screenTimeout", "defuseKit", "showRunAway", "strobe", "bombSound"}) {
            assertEquals(key, key.equals("bombMode"), ((SwitchPreference) settings.findPreference(key)).isChecked());
        }
        ((SwitchPreference) settings.findPreference("bombMode")).setChecked(false);
        ((SwitchPreference) settings.findPreference("screenTimeout")).setChecked(true);
        // After the resume, bombMode off makes the idle count 35, and screenTimeout on clears
        // keep-screen-on.
        controller.pause().resume();
        assertEquals("35", text(R.id.txt_Bomb));
        assertEquals(0, activity.getWindow().getAttributes().flags & FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void aboutShowsVersion() {
        shadowOf(activity).clickMenuItem(R.id.about);
        // Runs the posted fragment transaction that shows the dialog.
        idle(0);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Version 1.0", message.getText().toString());
    }

    @Test
    public void changelogShowsRelease() {
        shadowOf(activity).clickMenuItem(R.id.changelog);
        ViewGroup custom = ShadowDialog.getLatestDialog().findViewById(android.R.id.custom);
        // The changelog dialog's custom view holds a WebView, whose loaded HTML must mention the
        // bomb timer.
        assertTrue(shadowOf((WebView) custom.getChildAt(0)).getLastLoadDataWithBaseURL().data.contains("Bomb timer"));
    }

    @Test
    public void shareOffersLink() {
        shadowOf(activity).clickMenuItem(R.id.action_share);
        // The share item starts a chooser that wraps the SEND intent in EXTRA_INTENT; its text
        // ends with details?id= and the package name.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=garnolin.csgo_maps"));
    }
}
