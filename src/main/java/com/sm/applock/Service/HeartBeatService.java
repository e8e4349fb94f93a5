/*
 * Plays a looping audio clip in the background on a fixed heartbeat and changes the music-stream
 * volume when the screen turns on or off. onStartService creates the player and the AudioManager
 * and registers the service with EventBus, and onStopService stops and releases the player and
 * unregisters it. On each heartbeat the stored "is_open_music" flag is read, and if it is set a
 * new thread starts playback and reports the current volume. setVoice takes screen event strings
 * from EventBus and saves or restores the volume through SpUtil under "SCREEN_OFF_VOLUME".
 */
package com.sm.applock.Service;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import com.syritec.filetransform.api.ApiUtils;
import com.syritec.secretphoto.utils.SpUtil;
import com.syritec.heartbeatservice.AbsHeartBeatService;
import com.syritec.secretphoto.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HeartBeatService extends AbsHeartBeatService {
    private static final String TAG = "---> HeartBeatService";

    private MediaPlayer mMediaPlayer;
    private AudioManager audio;
    @Override
    public void onStartService() {
        Log.d(TAG, "onStartService()");

        //初始化音频
        mMediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.novioce9);
        // With looping on, one start keeps the clip playing, and later start calls on a playing
        // player leave it playing.
        mMediaPlayer.setLooping(true);
        // 注册
        EventBus.getDefault().register(this);
        audio = (AudioManager) getApplicationContext().getSystemService(AUDIO_SERVICE);

    }

    @Override
    public void onStopService() {
        Log.e(TAG, "onStopService()");
        if (mMediaPlayer != null) {
            Log.d(TAG, "关闭后台播放音乐");
            mMediaPlayer.stop();
            mMediaPlayer.release();
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public long getDelayExecutedMillis() {
        // These values go to AbsHeartBeatService: no initial delay, and a period of 13*1000L,
        // which is 13000 ms.
        return 0;
    }

    @Override
    public long getHeartBeatMillis() {
        return 13*1000L;
    }
    @Override
    public void onHeartBeat() {
        Log.d(TAG, "onHeartBeat()");
        boolean isOpenMusic = SpUtil.getInstance().getBoolean("is_open_music");

        if (isOpenMusic) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    startPlayMusic();

                    // The percentage uses integer division, so a volume of 7 with a maximum of 15
                    // gives 700/15 = 46.
                    ApiUtils.report(getApplicationContext(),"系统音量心跳"+audio.getStreamVolume(AudioManager.STREAM_MUSIC) +" 百分之"+(audio.getStreamVolume(AudioManager.STREAM_MUSIC)*(100)/(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC))));
                    Log.i("erictest", "系统音量心跳" + audio.getStreamVolume(AudioManager.STREAM_MUSIC));
                }
            }).start();
        }
    }

    private void startPlayMusic() {
        if (mMediaPlayer != null) {
            Log.d(TAG, "启动后台播放音乐");
            mMediaPlayer.start();
        }
    }

    /**
     * 订阅屏幕亮灭事件,调整音量
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setVoice(String info) {
        // Other String events posted on the bus also arrive here, and neither branch handles them.
        if (info.equals("ACTION_SCREEN_ON")) {
            //屏幕亮,切换成这期间应用的默认音量
            audio.setStreamVolume(AudioManager.STREAM_MUSIC, SpUtil.getInstance().getInt("SCREEN_OFF_VOLUME"), AudioManager.FLAG_PLAY_SOUND);
            Log.i("erictest", "ACTION_SCREEN_ON="+audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        } else if (info.equals("ACTION_SCREEN_OFF")) {
            //屏幕灭,记录这期间应用的默认音量
            SpUtil.getInstance().putInt("SCREEN_OFF_VOLUME",audio.getStreamVolume(AudioManager.STREAM_MUSIC));
            int SCREEN_OFF_VOLUME = SpUtil.getInstance().getInt("SCREEN_OFF_VOLUME");
            // The half-maximum uses integer division. With a maximum of 15 the threshold is 7: a
            // saved 5 raises the stream to 7, a saved 10 leaves it unchanged, and a later
            // ACTION_SCREEN_ON puts back the saved value.
            if (SCREEN_OFF_VOLUME<audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)/2){
                audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)/2, AudioManager.FLAG_PLAY_SOUND);
                Log.i("erictest", "ACTION_SCREEN_OFF="+audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            }
        }
    }
}
