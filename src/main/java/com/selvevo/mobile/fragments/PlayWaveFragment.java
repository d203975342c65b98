/*
 * Plays one audio item from a Vocast through a single MediaPlayer held in a static field, so
 * building a new player first releases the one before it. The arguments supply the item and its
 * list, and onCreateView wires the views, restores the saved auto-play switch and starts loading
 * through initMediaPlayer, whose prepared listener starts playback and a one-second TimerTask.
 * Each tick reads the position off the timer thread and hands it through mHandler to the UI
 * thread, which moves the seek bar and the elapsed text. The play, pause and stop toggles and the
 * completion listener move between playing, paused and stopped states tracked by isStopped,
 * prepared and isNotif; with auto-play on, completion loads the next item in the list. An unread
 * item is marked read on the server and the saved unread counter drops by one.
 */
package com.selvevo.mobile.fragments;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.transition.TransitionInflater;

import com.selvevo.mobile.AppController;
import com.selvevo.mobile.MainActivity;
import com.selvevo.mobile.R;
import com.selvevo.mobile.fragments.home.NewHomeFragment;
import com.selvevo.mobile.model.Vocast;
import com.selvevo.mobile.network.APIConnections;
import com.selvevo.mobile.utility.BasicUtils;
import com.selvevo.mobile.utility.Commons;
import com.selvevo.mobile.utility.PrefManager;

import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class PlayWaveFragment extends Fragment implements View.OnClickListener {

    /**
     * Static, so it outlives this fragment instance; initMediaPlayer releases whatever player is
     * here before creating a new one, and onDestroy releases and clears it.
     */
    public static MediaPlayer mediaPlayer = null;
    /**
     * Set to true when the arguments carry from_feed as true; nothing in this class sets it back
     * to false.
     */
    public static boolean isFromFeed = false;
    private View view;
    private Vocast vocast;
    private List<Vocast> vocastList;

    private SwitchCompat swAutoPlay;
    private TextView tvWaveFilename;
    private TextView tvWaveDescription;
    private ToggleButton playBtn;
    private ToggleButton pauseBtn;
    private ToggleButton stopBtn;
    private SeekBar seekBar;
    /**
     * Mirrors the auto-play switch; the completion listener reads it to decide whether to advance
     * to the next item.
     */
    private boolean switchState = false;
    /**
     * True when no playback is in progress. It starts true, is cleared once a player begins
     * loading or play is pressed, and is set again by removeTimer; play uses it to choose between
     * building a new player and resuming the current one.
     */
    private boolean isStopped = true;
    private boolean isNotif = false;
    /**
     * Set by the prepared listener; until then drags on the bar do not seek and play does not
     * schedule its own progress ticks.
     */
    private boolean prepared = false;
    /**
     * A cancelled java.util.Timer cannot schedule again, so every cancel in this class is followed
     * by a new Timer.
     */
    private Timer timer;
    private boolean changing = false;
    private TextView tvProgressCount;
    private TextView tvTotalProgressCount;
    private RelativeLayout rlProgressLayout;
    private Bundle bundle;
    private boolean isDisplayMessaging = false;

    /**
     * handleMessage is called directly on the timer thread through dispatchMessage, not through
     * the message queue, hence the hop to the UI thread. msg.arg1 is the position in milliseconds;
     * ticks that arrive after a stop are dropped so the reset 00:00 stays.
     */
    public Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            getActivity().runOnUiThread(() -> {
                if (!isStopped) {
                    seekBar.setProgress(msg.arg1);
                    tvProgressCount.setText(timeFormatter(msg.arg1));
                }
            });
        }
    };
    PrefManager prefManager;

    public static final String TAG = PlayWaveFragment.class.getName();

    public PlayWaveFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        BasicUtils.showActionBar(((AppCompatActivity)getActivity()).getSupportActionBar());
        view = inflater.inflate(R.layout.fragment_play_wave, container, false);

        initTransition();
        MainActivity.getInstance().isVocastPlayerActive = true;
        MainActivity.getInstance().disableDrawerHideToolbar();

        prefManager = AppController.getInstance().getPrefManager();
        timer = new Timer();
        // init must run before the switch restore and the player setup, because it finds the views
        // and reads the item from the arguments through setData.
        init(view);

        // setChecked fires the listener set in init when the state changes, which sets switchState
        // and saves the same value back.
        if (prefManager.contains("vocast_switch_auto_play")) {
            boolean state = prefManager.getBoolean("vocast_switch_auto_play");
            switchState = state;
            swAutoPlay.setChecked(state);
        }


        // An item with a null or empty URL never reaches the player; the dialog sends the user to
        // the home fragment instead.
        if (vocast != null && vocast.getUrl() != null && !vocast.getUrl().isEmpty()) {

            initMediaPlayer(vocast.getUrl());

            // A getIsRead value of 0 is treated as unread; only then is the server updated and the
            // counter decremented.
            if (vocast.getIsRead() == 0) {
                updateMessageStatus(vocast);
            }
        } else {
            Commons.displayAlertDialog(view.getContext(), "Server Error", "Audio url is invalid.", true, (dialog, which) -> {
                dialog.dismiss();
                MainActivity.getInstance();
                MainActivity._fragmentManager.switchTo(NewHomeFragment.class, null);
            });
        }

        return view;
    }

    private void initTransition() {
        TransitionInflater inflater = TransitionInflater.from(view.getContext());
        setEnterTransition(inflater.inflateTransition(R.transition.slide_in_right));
        setExitTransition(inflater.inflateTransition(R.transition.slide_out_right));
    }


    private void initMediaPlayer(String url) {
        // The bar stays disabled until the prepared listener knows the duration.
        seekBar.setEnabled(false);
        pauseBtn.setEnabled(true);
        stopBtn.setEnabled(true);


        // Because the field is static, the player released here may belong to an earlier fragment
        // instance.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            // Opened from a notification: show the stopped state without loading the audio
            if (isNotif) {
                // This return skips setDataSource, the listeners and initSeekbar, leaving a player
                // with no source; isStopped stays true, so the next play press builds a new
                // player.
                rlProgressLayout.setVisibility(View.GONE);
                playBtn.setChecked(false);
                pauseBtn.setChecked(false);
                stopBtn.setChecked(true);
                return;
            }
            rlProgressLayout.setVisibility(View.VISIBLE);
            // prepareAsync returns at once; playback starts in the prepared listener, and the
            // progress layout stays visible until then.
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
            // A player is loading, as after a press of play: progress ticks show and play resumes.
            isStopped = false;

        } catch (IOException e) {
            // With no data source, prepareAsync is never called, so the prepared listener attached
            // below never runs for this player.
            e.printStackTrace();
            rlProgressLayout.setVisibility(View.GONE);
            Toast.makeText(view.getContext(), "Audio could not be loaded.", Toast.LENGTH_LONG).show();
        }

        mediaPlayer.setOnPreparedListener(mp -> {
            rlProgressLayout.setVisibility(View.GONE);
            prepared = true;
            playBtn.setChecked(true);
            stopBtn.setChecked(false);
            pauseBtn.setChecked(false);
            // The duration in milliseconds becomes the bar maximum, so bar progress and player
            // position share one unit.
            int duration = mediaPlayer.getDuration();
            seekBar.setMax(duration);
            seekBar.setEnabled(true);
            tvTotalProgressCount.setText(timeFormatter(duration));
            mediaPlayer.start();
            // Ticks start at once and repeat every 1000 ms on the timer thread.
            timer.schedule(new ProgressUpdate(), 0, 1000);
        });


        mediaPlayer.setOnCompletionListener(mp -> {
            System.out.println("AUDIO IS FINISH");

            // With auto play on, continue with the next wave, wrapping around to the first
            if (switchState && !isStopped) {

                // The current item is found by matching _ID, and the one after it is loaded; for a
                // list of three with the current item at index 2, size minus one equals 2, so
                // index 0 plays next. If no ID matches, nothing is loaded and the buttons stay as
                // they were.
                for (int i = 0; i < vocastList.size(); i++) {
                    if (vocastList.get(i).get_ID().equals(this.vocast.get_ID())) {
                        if (vocastList.size() - 1 == i) {
                            System.out.println("WAVE REPEAT");
                            Vocast vocast = vocastList.get(0);

                            // Releasing and dropping the finished player lets initMediaPlayer create
                            // a new player for the next wave; the old progress ticks are cancelled.
                            mp.release();
                            mediaPlayer = null;
                            timer.cancel();
                            timer = new Timer();
                            tvWaveFilename.setText(vocast.getTitle());
                            tvWaveDescription.setText(vocast.getMessage());
                            // Ticks resume on the new Timer once the new player reports it is
                            // prepared.
                            initMediaPlayer(vocast.getUrl());
                            // The field is updated after the player is built, so later matches and
                            // play presses refer to the new item.
                            this.vocast = vocastList.get(0);

                            if (vocast.getIsRead() == 0) {
                                updateMessageStatus(vocast);
                            }

                            break;
                        } else {
                            Vocast vocast = vocastList.get(i + 1);

                            mp.release();
                            mediaPlayer = null;
                            timer.cancel();
                            timer = new Timer();
                            tvWaveFilename.setText(vocast.getTitle());
                            tvWaveDescription.setText(vocast.getMessage());
                            initMediaPlayer(vocast.getUrl());
                            this.vocast = vocastList.get(i + 1);

                            if (vocast.getIsRead() == 0) {
                                updateMessageStatus(vocast);
                            }
                            break;
                        }
                    }
                }

            } else {
                // Auto-play is off or playback was stopped, so the stopped state is shown;
                // removeTimer sets isStopped, so the next play press builds a new player from the
                // current item.
                playBtn.setChecked(false);
                pauseBtn.setChecked(false);
                stopBtn.setChecked(true);
                playBtn.setEnabled(true);
                pauseBtn.setEnabled(false);
                stopBtn.setEnabled(false);
                removeTimer();
            }

        });

        initSeekbar();
    }

    private void initSeekbar() {

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress set by the timer ticks arrives with fromUser false, so only drags seek;
                // before preparation a drag is ignored.
                if (prepared && fromUser) {
                    mediaPlayer.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void init(View view) {

        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("from_feed")) {
                if (bundle.getBoolean("from_feed")) {
                    isFromFeed = true;
                }
            }

            // Opened from a notification: initMediaPlayer shows the stopped state until play is
            // pressed.
            if (bundle.containsKey("notif_rcv")) {
                isNotif = true;
            }

            if (bundle.containsKey("is_display_messaging")) {
                isDisplayMessaging = bundle.getBoolean("is_display_messaging");
            }
        }

        swAutoPlay = (SwitchCompat) view.findViewById(R.id.sw_auto_play);
        tvWaveFilename = (TextView) view.findViewById(R.id.tv_audio_title);
        tvWaveDescription = (TextView) view.findViewById(R.id.tv_wave_description);
        pauseBtn = (ToggleButton) view.findViewById(R.id.iv_pause_btn);
        playBtn = (ToggleButton) view.findViewById(R.id.iv_play_btn);
        stopBtn = (ToggleButton) view.findViewById(R.id.iv_stop_btn);

        rlProgressLayout = (RelativeLayout) view.findViewById(R.id.rl_progress_layout);
        seekBar = (SeekBar) view.findViewById(R.id.seek_bar);
        tvProgressCount = (TextView) view.findViewById(R.id.tv_progress_count);
        tvTotalProgressCount = (TextView) view.findViewById(R.id.tv_total_progress_count);

        pauseBtn.setOnClickListener(this);
        playBtn.setOnClickListener(this);
        stopBtn.setOnClickListener(this);

        // setData runs after the views are found, since it writes the title and message into them.
        setData();

        // Each change is saved, so the next opening of the player restores it.
        swAutoPlay.setOnCheckedChangeListener((buttonView, isChecked) -> {
            switchState = isChecked;
            prefManager.save("vocast_switch_auto_play", isChecked);
        });
    }

    void setData() {
        this.bundle = getArguments();
        if (bundle != null) {
            // Neither key is checked first; a bundle lacking them leaves vocast null, which
            // onCreateView reports as an invalid URL.
            vocastList = bundle.getParcelableArrayList("vobo_wave_file_list");
            vocast = bundle.getParcelable("vobo_wave_file_details");
        }


        if (vocast != null) {
            tvWaveFilename.setText(vocast.getTitle());
            tvWaveDescription.setText(vocast.getMessage());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_play_btn:
                isNotif = false;
                seekBar.setEnabled(true);

                if (!mediaPlayer.isPlaying()) {
                    // isStopped starts true, loading a player clears it and removeTimer sets it
                    // again. So the first press in the notification state, and every press after
                    // stop, builds a new player; a stopped MediaPlayer cannot start again without
                    // being prepared.
                    if (isStopped) {
                        initMediaPlayer(vocast.getUrl());
                    } else {
                        // This resumes a paused player. While the player is still loading, no tick
                        // is scheduled here, because the prepared listener schedules one.
                        mediaPlayer.start();
                        if (prepared) {
                            timer.schedule(new ProgressUpdate(), 0, 1000);
                        }
                    }
                }

                isStopped = false;
                playBtn.setChecked(true);
                pauseBtn.setChecked(false);
                stopBtn.setChecked(false);
                playBtn.setEnabled(false);
                pauseBtn.setEnabled(true);
                stopBtn.setEnabled(true);

                break;

            case R.id.iv_pause_btn:
                // Pausing leaves the current Timer running, so its ticks keep reporting the
                // unchanged position.
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
                playBtn.setChecked(false);
                stopBtn.setChecked(false);
                playBtn.setEnabled(true);
                pauseBtn.setEnabled(false);
                stopBtn.setEnabled(true);
                break;

            case R.id.iv_stop_btn:

                // In the notification state nothing is loaded, so stop only clears isNotif and
                // enables play.
                if (isNotif) {
                    isNotif = false;
                    playBtn.setEnabled(true);
                    pauseBtn.setEnabled(false);
                    stopBtn.setEnabled(false);
                    return;
                }

                // A playing player is stopped and any other is reset to its idle state; either way
                // removeTimer sets isStopped, so play rebuilds the player.
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                } else if (mediaPlayer != null) {
                    mediaPlayer.reset();
                }
                stopBtn.setChecked(true);
                playBtn.setChecked(false);
                pauseBtn.setChecked(false);
                playBtn.setEnabled(true);
                pauseBtn.setEnabled(false);
                stopBtn.setEnabled(false);
                removeTimer();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Ticks are cancelled before release, so none reads the player while it goes away.
        removeTimer();
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            // Clearing the static field lets the next fragment start without holding a released
            // player.
            mediaPlayer = null;
        }
    }

    /**
     * These carry the result from the background callback to onPostExecute, which runs on the UI
     * thread.
     */
    boolean isSuccessUpdateMessage;
    String errorMsg;

    private void updateMessageStatus(Vocast vocast) {
        // With no network nothing is sent and the item stays unread.
        if (BasicUtils.isNetworkAvailable(view.getContext())) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected void onPostExecute(Void aVoid) {
                    // The saved unread counter drops by one and is passed to MainActivity; a
                    // stored 4 becomes 3.
                    if (isSuccessUpdateMessage) {
                        int vocastUnreadCounter = new PrefManager(view.getContext()).getInt("com.selvevo.SAVED_VOCAST_COUNTER");
                        new PrefManager(view.getContext()).save("com.selvevo.SAVED_VOCAST_COUNTER", vocastUnreadCounter - 1);
                        MainActivity.getInstance().updateVocastCounter(vocastUnreadCounter - 1, null, null);
                    } else {
                        Toast.makeText(view.getContext(), errorMsg, Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                protected Void doInBackground(Void... voids) {
                    APIConnections.updateMessageStatus(vocast.get_ID(), new APIConnections.OnUpdateMessageStatusListener() {
                        @Override
                        public void onUpdateSuccessMessageStatus() {
                            isSuccessUpdateMessage = true;
                        }

                        @Override
                        public void onFailedUpdateMessageStatus(String message) {
                            isSuccessUpdateMessage = false;
                            errorMsg = message;
                        }
                    });
                    return null;
                }
            }.execute();
        }
    }

    //    When the song is done playing or if the user clicks the stop button.
    private void removeTimer() {
        // The bar returns to 0 and the elapsed text to 00:00; late ticks are then ignored by the
        // handler because isStopped is true.
        isStopped = true;
        timer.cancel();
        timer = new Timer();
        seekBar.setEnabled(false);
        seekBar.setProgress(0);
        tvProgressCount.setText("00:00");
    }

    private class ProgressUpdate extends TimerTask {
        public void run() {
            // The static field is read once into a local, so a player cleared on the UI thread
            // between the check and the call cannot cause a NullPointerException.
            MediaPlayer player = mediaPlayer;
            if (player != null) {
                int mCurrentPosition;
                try {
                    mCurrentPosition = player.getCurrentPosition();
                } catch (IllegalStateException e) {
                    return;
                }
                Message msg = new Message();
                msg.arg1 = mCurrentPosition;
                mHandler.dispatchMessage(msg);
            }
        }
    }

    /**
     * Formats milliseconds as minutes and seconds within the hour. For example, 125000 gives 2
     * minutes and 125 minus 120 = 5 seconds, "02:05"; 3725000 also gives "02:05", because whole
     * hours are subtracted from the minutes.
     */
    private String timeFormatter(int ms) {
        return String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes((long) ms) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours((long) ms)),
                TimeUnit.MILLISECONDS.toSeconds((long) ms) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) ms)));
    }

}
