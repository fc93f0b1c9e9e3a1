/*
 * Shows a map image picked from a navigation drawer and runs an optional bomb countdown over it.
 * Each resume copies the preferences into fields and rebuilds the countdown timer from them. The
 * Start button starts the countdown, and the Stop press, the end-of-countdown delay and reopening
 * the timer panel all return it to idle through resetTimer. The inner timer class updates the
 * shared text views every second, and at 10 and 5 seconds left it may start a sound and a flashing
 * strobe, which resetTimer stops again.
 */
package garnolin.csgo_maps;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import de.cketti.library.changelog.ChangeLog;

/**
 * Acts as its own listener for drawer items and for the Start button, so both
 * onNavigationItemSelected and onClick land here.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener  {

    private Button startB;
    private TextView txtBomb, txtDefuse;
    private ImageView strobe, bild;
    /**
     * Rebuilt in every onResume, started by onClick and cancelled by resetTimer and onDestroy.
     */
    private MalibuCountDownTimer countDownTimer;
    /**
     * Countdown length in milliseconds: 40000 or 36000 depending on bomb mode.
     */
    private long startTime;
    private int defuseTime;
    /**
     * Text shown while idle, which resetTimer restores.
     */
    private String bombTime;
    /**
     * True from a Start press until resetTimer; onClick and onResume branch on it.
     */
    private boolean timerHasStarted;
    private FrameLayout timerLayout;
    SharedPreferences SP;

    /**
     * Preference values copied in onResume; the tick code reads these copies, not the preferences
     * themselves.
     */
    private boolean SP_bombMode;
    private boolean SP_screenTimeout;
    private boolean SP_defuseKit;
    private boolean SP_showRunAway;
    private boolean SP_strobe;
    private boolean SP_bombSound;

    /**
     * Tick interval in milliseconds, so onTick runs about once per second.
     */
    final private long interval = 1000;
    MediaPlayer mp;
    /**
     * True while mp holds a player that has not been released yet; it guards the stop and release
     * in resetTimer.
     */
    private boolean bombSoundStarted;
    /**
     * Created with the activity on the main thread, so the delayed reset posted in onFinish runs
     * there and removeCallbacksAndMessages can cancel it.
     */
    private final Handler handlerTimer = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // syncState makes the drawer indicator in the toolbar match the drawer's current state.
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        if (navigationView != null) {
            navigationView.setNavigationItemSelectedListener(this);
        }


        // Views are looked up only after setContentView, because findViewById finds them only once
        // the layout is inflated.
        loadObjects();
    }

    /**
     * Starts loading the banner ad, binds the views, registers this activity as the Start button's
     * listener and shows the Assault map as the default.
     */
    public void loadObjects(){

        AdView mAdView = (AdView) findViewById(R.id.ads);
        AdRequest adRequest = new AdRequest.Builder().build();
        assert mAdView != null;
        mAdView.loadAd(adRequest);

        strobe = (ImageView) findViewById(R.id.strobe);
        // The view is cast to TouchImageView but stored as a plain ImageView, so only ImageView
        // methods are used on it here.
        bild = (TouchImageView) findViewById(R.id.bild);
        timerLayout = (FrameLayout) findViewById(R.id.timerLayout);
        txtBomb = (TextView) findViewById(R.id.txt_Bomb);
        txtDefuse = (TextView) findViewById(R.id.txtDefuse);
        startB = (Button) findViewById(R.id.btn_Start);
        assert startB != null;
        startB.setOnClickListener(this);
        // SP must be set here, before onResume reads the preferences from it.
        SP = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        bild.setImageResource(R.drawable.assault);
        setTitle("Assault");
    }

    @Override
    protected void onStart() {
        super.onStart();


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Missing keys fall back to these defaults, so a fresh install starts in 40 second mode
        // with no sound, strobe or warnings.
        SP_bombMode = SP.getBoolean("bombMode", true);
        SP_screenTimeout = SP.getBoolean("screenTimeout", false);
        SP_defuseKit = SP.getBoolean("defuseKit", false);
        SP_showRunAway = SP.getBoolean("showRunAway", false);
        SP_strobe = SP.getBoolean("strobe", false);
        SP_bombSound = SP.getBoolean("bombSound", false);
        
        // Unless screenTimeout is on, the screen is kept on.
        if (SP_screenTimeout) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        if (SP_defuseKit){
            defuseTime = 10;
        }else {
            defuseTime = 15;
        }
        // For example, with bombMode off the idle display reads 35 and the timer runs for 36000
        // ms.
        if (SP_bombMode) {
            bombTime = "40";
            startTime = 40000;
        }else {
            bombTime = "35";
            startTime = 36000;
        }
        // A fresh timer is built on every resume so a changed bomb mode takes effect; a countdown
        // that is still running is reset first, so only one ever ticks.
        if (timerHasStarted) {
            resetTimer();
        }
        countDownTimer = new MalibuCountDownTimer(startTime, interval);
        txtBomb.setText(bombTime);
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further onTick and onFinish calls from touching views of a destroyed
        // activity.
        countDownTimer.cancel();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first, and leaves the activity only when the drawer is
        // already shut.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

            assert drawer != null;
            if(drawer.isDrawerOpen(GravityCompat.START)){
                drawer.closeDrawer(GravityCompat.START);
            }else{
                super.onBackPressed();
            }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.turnOnBomb) {
            // Showing the timer layout resets any running countdown so it always appears in the
            // idle state; hiding it leaves a running countdown going.
            if(timerLayout.getVisibility()== View.GONE){
                resetTimer();
                timerLayout.setVisibility(View.VISIBLE);
        }else {
                timerLayout.setVisibility(View.GONE);
            }
        } else if (id == R.id.about) {
           // Shows the about dialog through the platform fragment manager, tagged about.
           new AboutApp().show(getFragmentManager(), "about");


        } else if (id == R.id.changelog) {
            // Shows the change log library's dialog.
            ChangeLog cl = new ChangeLog(this);
            cl.getLogDialog().show();
        }else if (id == R.id.settings) {
            // Returning from settings triggers onResume, which reloads the changed preferences and
            // rebuilds the timer.
            startActivity(new Intent(this,  SettingsActivity.class));
        } else if (id == R.id.action_share) {

            // Offers a link as plain text through a chooser, so the user picks the app to share
            // with.
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "CS:GO - Maps");
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=garnolin.csgo_maps");
            startActivity(Intent.createChooser(sendIntent, "Share link!"));

        } else {
            // Items not handled here go to the superclass, which reports whether it consumed them.
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // The chosen item's condensed title becomes the activity title, so the menu text decides
        // what is shown.
        CharSequence title = item.getTitleCondensed();

        // Each map id loads its drawable into the shared image view. An id with no case leaves the
        // image and title unchanged, but the drawer still closes.
        switch (id) {
            case R.id.assault:
                bild.setImageResource(R.drawable.assault);
                setTitle(title);
                break;
            case R.id.aztec:
                bild.setImageResource(R.drawable.aztec);
                setTitle(title);
                break;
            case R.id.bank:
                bild.setImageResource(R.drawable.bank);
                setTitle(title);
                break;
            case R.id.cache:
                bild.setImageResource(R.drawable.cache);
                setTitle(title);
                break;
            case R.id.cobblestone:
                bild.setImageResource(R.drawable.cobblestone);
                setTitle(title);
                break;
            case R.id.dust:
                bild.setImageResource(R.drawable.dust);
                setTitle(title);
                break;
            case R.id.dust_2:
                bild.setImageResource(R.drawable.dust_2);
                setTitle(title);
                break;
            case R.id.inferno:
                bild.setImageResource(R.drawable.inferno);
                setTitle(title);
                break;
            case R.id.italy:
                bild.setImageResource(R.drawable.italy);
                setTitle(title);
                break;
            case R.id.lake:
                bild.setImageResource(R.drawable.lake);
                setTitle(title);
                break;
            case R.id.militia:
                bild.setImageResource(R.drawable.militia);
                setTitle(title);
                break;
            case R.id.mirage:
                bild.setImageResource(R.drawable.mirage);
                setTitle(title);
                break;
            case R.id.nuke:
                bild.setImageResource(R.drawable.nuke);
                setTitle(title);
                break;
            case R.id.office:
                bild.setImageResource(R.drawable.office);
                setTitle(title);
                break;
            case R.id.overpass:
                bild.setImageResource(R.drawable.overpass);
                setTitle(title);
                break;
            case R.id.train:
                bild.setImageResource(R.drawable.train);
                setTitle(title);
                break;
            case R.id.vertigo:
                bild.setImageResource(R.drawable.vertigo);
                setTitle(title);
                break;

        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        assert drawer != null;
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onClick(View v) {

            // A press while idle enlarges the digits and starts the countdown; a press while
            // running stops it and restores the idle display.
            if (!timerHasStarted) {
                txtBomb.setTextSize(200.0f);
                timerHasStarted = true;
                startB.setText("Stop");
                countDownTimer.start();
            } else if (timerHasStarted) {
                resetTimer();
            }

    }
    /**
     * Returns everything to idle. It is called on a Stop press, from onResume, when the timer
     * panel is shown, and three seconds after the countdown ends.
     */
    public void resetTimer() {

        timerHasStarted = false;
        countDownTimer.cancel();
        // Passing null removes every pending callback of this handler, including a delayed reset
        // from onFinish, so that reset cannot fire after a new start.
        handlerTimer.removeCallbacksAndMessages(null);
        // The size is restored because onFinish shrinks it to 80 for the end message.
        txtBomb  .setTextSize(200.0f);
        startB.setText("Start");
        txtBomb.setText(bombTime);
        txtDefuse.setText("");
        strobe.setVisibility(View.GONE);
        strobe.clearAnimation();
        // The player is stopped and released only while bombSoundStarted is set, because after it
        // finishes on its own the completion listener has already released it.
        if (bombSoundStarted) {
            mp.stop();
            mp.release();
            bombSoundStarted = false;
        }
    }






    /**
     * A non-static inner class, so its callbacks write straight into the activity's views and
     * fields.
     */
    public class MalibuCountDownTimer extends CountDownTimer {

        public MalibuCountDownTimer(long startTime, long interval) {
            super(startTime, interval);
        }

        @Override
        public void onFinish() {
            // The button still reads Stop here, so a press during the three-second pause runs
            // resetTimer early and cancels the delayed one.
            txtBomb.setText("BooM");
            txtBomb.setTextSize(80.0f);
            // delay to go back to start
            // After 3000 ms the timer resets itself, unless resetTimer has removed the Runnable.
            handlerTimer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    resetTimer();
                }
            },3000);//3 seconds
        }


        @Override
        public void onTick(long millisUntilFinished) {
        // Shows whole seconds left by integer division; for example, 10999 ms shows 10.
        txtBomb.setText(String.valueOf(millisUntilFinished / 1000));

            // On the tick whose whole-second value is 10, and only when the bombSound preference
            // is on, a new player is created and kept in mp so resetTimer can stop it.
            if ((millisUntilFinished / 1000)==10 && SP_bombSound){
               //play bomb countdown sound
                mp = MediaPlayer.create(getApplicationContext(), R.raw.csgo_bomb_sound);
                bombSoundStarted = true;
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                // the player is released, so it must not be stopped later
                                bombSoundStarted = false;
                                mp.reset();
                                mp.release();
                            }
                        });
                        mp.start();

            }

            // Both warnings need showRunAway, and the strobe also needs the strobe preference, so
            // turning on the strobe alone shows nothing.
            if ((millisUntilFinished / 1000)==10 && SP_showRunAway){
                txtDefuse.setText("No kit, Escape!");
                if (SP_strobe){
                    strobe.setVisibility(View.VISIBLE);
                    Animation anim = new AlphaAnimation(0.0f, 1.0f);
                    // Each fade lasts 250 ms and reverses without end, so the strobe keeps
                    // flashing until resetTimer clears the animation.
                    anim.setDuration(250);
                    anim.setStartOffset(20);
                    anim.setRepeatMode(Animation.REVERSE);
                    anim.setRepeatCount(Animation.INFINITE);
                    strobe.startAnimation(anim);
                }
            }else if ((millisUntilFinished / 1000)==5 && SP_showRunAway){
                txtDefuse.setText("Escape!");
                if (SP_strobe){
                    strobe.setVisibility(View.VISIBLE);
                    Animation anim = new AlphaAnimation(0.0f, 1.0f);
                    anim.setDuration(200);
                    anim.setStartOffset(20);
                    anim.setRepeatMode(Animation.REVERSE);
                    anim.setRepeatCount(Animation.INFINITE);
                    strobe.startAnimation(anim);
                }
            }

        }

    }

}
