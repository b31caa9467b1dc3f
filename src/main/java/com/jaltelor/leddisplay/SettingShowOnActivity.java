/*
 * Binds five switches, a seek bar and a spinner to stored preferences. Each control is first set
 * from its stored value and only then given a listener that writes the new value and calls
 * restartShowService. That order keeps the screen's own setup from writing values back or
 * restarting the service.
 */
package com.jaltelor.leddisplay;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;

/**
 * Settings of the design shown over other apps: which buttons its option bar shows, its opacity
 * while idle (in tenths) and its size. Each change restarts ShowLedService so the display follows.
 */
public class SettingShowOnActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_show_on);
        bindSwitch(R.id.swtShowOption, "SHOW_SHOW_ON");
        bindSwitch(R.id.swtSetting, "SETTINGG_SHOW_ON");
        bindSwitch(R.id.swtPlay, "PLAY_SHOW_ON");
        bindSwitch(R.id.swtMove, "MOVE_SHOW_ON");
        bindSwitch(R.id.swtClose, "CLOSE_SHOW_ON");
        SeekBar alphaBar = findViewById(R.id.sbAlpha);
        alphaBar.setProgress(PrefsManager.getInstance().getInt("ALPHA_SHOW_ON", 5));
        alphaBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Saved only when the finger lifts, so one drag restarts the service once rather than
            // at every step.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                PrefsManager.getInstance().putInt("ALPHA_SHOW_ON", seekBar.getProgress());
                restartShowService();
            }
        });
        Spinner sizeSpinner = findViewById(R.id.spnSize);
        sizeSpinner.setSelection(PrefsManager.getInstance().getInt("SIZE_SHOW_ON", 0));
        sizeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A Spinner reports its initial selection to a newly set listener after layout.
                // Comparing with the stored value turns that call, and a reselection of the same
                // size, into a no-op.
                if (position != PrefsManager.getInstance().getInt("SIZE_SHOW_ON", 0)) {
                    PrefsManager.getInstance().putInt("SIZE_SHOW_ON", position);
                    restartShowService();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void bindSwitch(int id, final String key) {
        Switch settingSwitch = findViewById(id);
        // Every switch defaults to on when its key was never stored.
        settingSwitch.setChecked(PrefsManager.getInstance().getBoolean(key, true));
        settingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PrefsManager.getInstance().putBoolean(key, isChecked);
                restartShowService();
            }
        });
    }

    /**
     * The service shows the display again from the new settings; it stops itself when show-on is
     * off.
     */
    private void restartShowService() {
        // Stopping first matters: onStartCommand builds the view only when none exists, so a plain
        // start on a running service would keep the old display. onDestroy removes the view, so
        // the next start rebuilds it from the new preferences.
        stopService(new Intent(this, ShowLedService.class));
        startService(new Intent(this, ShowLedService.class));
    }
}
