/*
 * Shows a full-screen clock view that is redrawn once a second while the activity is resumed, and
 * keeps its face in step with the default shared preferences through a change listener. Tapping
 * the clock opens a menu with settings, sharing, rating, live-wallpaper setup and a privacy
 * dialog. Settings and wallpaper setup are tied to an interstitial ad. When an ad is loaded it is
 * shown and the action runs from its close callback, which then builds and loads a new
 * interstitial. When no ad is loaded the action runs at once. One text-to-speech engine is created
 * per process and kept in ClockSettings.tts.
 */
package com.alnozo.blackanalogclock;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends Activity implements SharedPreferences.OnSharedPreferenceChangeListener, TextToSpeech.OnInitListener {

    /**
     * Clock view from the layout. Its face holds the drawing state that preferences, taps and the
     * resume tick all change.
     */
    ClockModel clock;
    /**
     * Ad shown before the settings and wallpaper actions. After each close it is replaced by the
     * instance InterstitialAdmob builds.
     */
    InterstitialAd interstitialAd;

    /**
     * The key is not consulted, so every call reloads every face setting from pref.
     */
    private void applyPreferences(SharedPreferences pref, String key) {

        clock.face.loadPreferences(pref);
        // Offsets are cleared so the face is centred again after each reload.
        clock.face.dx = clock.face.dy = 0;
        clock.face.updateBackground();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        applyPreferences(sharedPreferences, key);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_menu, menu);
        MenuItem item = menu.findItem(R.id.set_as_wallpaper);
        // Hidden when this package already provides the active live wallpaper.
        item.setVisible(!isWallpaperActive());
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window feature has to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.main_activity);
        try {
            // Any exception from the splash ad is caught so it cannot stop the activity from
            // starting.
            AdsHandling.getInstance().showSplashAd();
        } catch (Exception ex) {
        }
        clock = findViewById(R.id.clock);

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Registered here and removed in onDestroy, so edits made on the settings screen reach the
        // face while this activity exists.
        pref.registerOnSharedPreferenceChangeListener(this);

        applyPreferences(pref, "");

        interstitialAd = loadInterstitialAd();

        // Replaces the instance stored by loadInterstitialAd. Only this one has a load request
        // issued.
        interstitialAd = newInterstitial();

        // The static engine outlives this activity, so later instances reuse it instead of
        // creating another.
        if (ClockSettings.tts == null)
            ClockSettings.tts = new TextToSpeech(getApplicationContext(), this);

        clock.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });

        clock.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A single tap both opens the menu and forwards to the face's onDoubleTap handler.
                showMenu();
                onClockTapped(getApplicationContext());
            }
        });
    }

    /**
     * Stores and returns an ad with the resource unit id, but does not request an ad for it.
     */
    protected InterstitialAd loadInterstitialAd() {

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.adUnitId_interstitial));

        return interstitialAd;
    }

    /**
     * Starts loading with a default request and returns the ad without storing it.
     */
    private InterstitialAd newInterstitial() {
        InterstitialAd newInterstitial = new InterstitialAd(this);
        newInterstitial.setAdUnitId(getString(R.string.adUnitId_interstitial));
        newInterstitial.loadAd(new AdRequest.Builder().build());
        return newInterstitial;
    }

    /**
     * Builds a replacement ad with the Ads_RomanKey unit id that reloads itself after every close.
     * Storing it in the field drops any close listener set in onOptionsItemSelected on the
     * previous ad.
     */
    public void InterstitialAdmob() {

        InterstitialAd interstitial = new InterstitialAd(MainActivity.this);
        interstitial.setAdUnitId(Ads_RomanKey.interstitial);
        interstitial.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        interstitialAd = interstitial;
        requestNewInterstitial();
    }

    protected void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(Ads_RomanKey.MOBDEVCID).build();
        interstitialAd.loadAd(adRequest);
    }

    @SuppressLint("ResourceType")
    void showMenu() {

        // On ICE_CREAM_SANDWICH and later a popup is anchored to the R.id.btn view. Older versions
        // fall back to the system options menu.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

            PopupMenu popup = new PopupMenu(getApplicationContext(), findViewById(R.id.btn));
            popup.inflate(R.menu.main_menu);
            MenuItem item = popup.getMenu().findItem(R.id.set_as_wallpaper);
            item.setVisible(!isWallpaperActive());
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Popup items go through onOptionsItemSelected, so the popup and the options
                    // menu share one handler.
                    onOptionsItemSelected(item);
                    return false;
                }
            });
            popup.show();
        } else
            openOptionsMenu();
    }

    /**
     * A static image wallpaper gives null WallpaperInfo, so the result is false. It is true only
     * when a live wallpaper from this package is active.
     */
    boolean isWallpaperActive() {

        WallpaperManager wm = WallpaperManager.getInstance(this);
        WallpaperInfo wi = wm.getWallpaperInfo();
        return wi != null && wi.getPackageName().equals(getPackageName());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.settings:
                // The close listener below is attached after show() in both branches. It opens
                // Preferences once the ad is dismissed.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    startActivity(new Intent(this, Preferences.class));
                }
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        startActivity(new Intent(MainActivity.this, Preferences.class));
                        InterstitialAdmob();
                    }
                });
                break;

            case R.id.share:
                fun_UrlUtils.ShareText(MainActivity.this, "https://play.google.com/store/apps/details?id=com.style.analogclock.livewallpaper");
                break;

            case R.id.rate:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.style.analogclock.livewallpaper")));
                break;

            case R.id.set_as_wallpaper:
                // The fallback order is: first the direct change intent with ClockLiveService
                // preselected, then the general live-wallpaper chooser, then a toast when neither
                // resolves.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(this, ClockLiveService.class));
                        startActivity(intent);
                    } else {
                        Intent intent1 = new Intent();
                        intent1.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
                        if (intent1.resolveActivity(getPackageManager()) != null) {
                            startActivity(intent1);
                        } else {
                            Toast.makeText(this, "Upps! Set as live wallpaper manually.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                // Runs the same fallback chain after the ad closes, then swaps in a fresh
                // interstitial.
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                        if (intent.resolveActivity(getPackageManager()) != null) {
                            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(MainActivity.this, ClockLiveService.class));
                            startActivity(intent);
                        } else {
                            Intent intent1 = new Intent();
                            intent1.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
                            if (intent1.resolveActivity(getPackageManager()) != null) {
                                startActivity(intent1);
                            } else {
                                Toast.makeText(MainActivity.this, "Upps! Set as live wallpaper manually.", Toast.LENGTH_SHORT).show();
                            }
                        }
                        InterstitialAdmob();
                    }
                });
                break;

            case R.id.privacy:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.Terms_and_cond);
                builder.setIcon(R.drawable.icons);
                // The dialog cannot be cancelled by touching outside it or pressing back. Only its
                // two buttons close it.
                builder.setMessage("Analog live wallpaper is full secure. we are not using any other permission." +
                        "We DO NOT collect, store or transmit user personal and sensitive data/information" +
                        " For more details please visit our below link." +
                        "Thank you")
                        .setCancelable(false)
                        .setPositiveButton(R.string.privacy_policy, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://privacy-policy.example/home"));
                                startActivity(intent);
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
                break;
        }
        // Reports every item as handled, unknown ids included.
        return true;
    }

    /**
     * Created in onResume and cancelled and cleared in onPause. It ticks only while the activity
     * is in the foreground.
     */
    Timer timer;
    /**
     * The timer runs on a background thread, but invalidate must run on the UI thread, so ticks
     * post this task through runOnUiThread.
     */
    private Runnable refreshTask = new Runnable() {

        public void run() {
            clock.invalidate();
        }
    };

    private void refreshClock() {

        runOnUiThread(refreshTask);
    }

    private void RedirectURL(String Str_URL) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Str_URL)));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Non-null here because onResume always creates the timer before onPause can run. purge
        // drops the cancelled task.
        timer.cancel();
        timer.purge();
        timer = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Both branches hand the result to the superclass unchanged.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {

        // Stops preference changes from reaching a face that belongs to a destroyed activity.
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    private void onClockTapped(Context context) {
        clock.face.onDoubleTap(context);
    }

    @Override
    public void onInit(int status) {}

    @Override
    protected void onResume() {
        
        super.onResume();
        // drawnMinute is set to -1 wherever the face must recompute. Here that happens because
        // ticking restarts after a pause.
        clock.face.drawnMinute = -1;

        // The first tick runs at once, then one every 1000 ms at a fixed rate.
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {

                refreshClock();
            }
        }, 0, 1000);
    }
}
