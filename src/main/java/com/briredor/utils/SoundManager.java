/*
 * Plays short bundled sound effects through one shared SoundPool. Callers get the singleton from
 * getInstance, call initSounds with a Context and then loadSounds. They must also call
 * setToPlaySound(true) before playSound makes any noise. stopSound halts the most recent stream
 * started for a given sound key. cleanup releases the pool and drops the singleton, so the next
 * getInstance returns a fresh object that needs initSounds and loadSounds again.
 */
package com.briredor.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.crashlytics.android.Crashlytics;
import com.briredor.snipsnapapp.R;

import java.util.HashMap;

@SuppressWarnings("unused")
public class SoundManager {
    private static final String TAG = SoundManager.class.getSimpleName();

    /**
     * These are the keys into mSoundPoolMap; playSound and stopSound expect one of these values.
     */
    public static class Const {
        public static final int DROP_BIN = 0;
        public static final int HAPPY_ALERT = 1;
        public static final int HOLDPEN_ADD = 2;
        public static final int IT_WORKED = 3;
        public static final int NO_USE = 4;
        public static final int NOT_WORK = 5;
        public static final int PROCESSED = 6;
    }

    /**
     * Becomes true only after every load in loadSounds has succeeded, and every play and stop path
     * checks it.
     */
    private boolean mIsSoundPoolInitialized = false;
    private SoundPool mSoundPool;
    private AudioManager mAudioManager;
    private Context mContext;
    /**
     * Defaults to false, so sounds stay silent until setToPlaySound(true) is called.
     */
    private boolean isToPlaySound;

    private static SoundManager instance;

    private SoundManager() {
    }

    /**
     * Synchronized so that two threads calling it at once cannot create two instances.
     */
    public static synchronized SoundManager getInstance() {
        if (instance == null) {
            instance = new SoundManager();
        }
        return instance;
    }

    private HashMap<Integer, Integer> mSoundPoolMap;
    /**
     * Maps a sound key to the stream id of its latest play; playing the same sound again
     * overwrites the entry.
     */
    private final HashMap<Integer, Integer> mStreamIdMap = new HashMap<Integer, Integer>();

    @SuppressLint("UseSparseArrays")
    public void initSounds(Context theContext) {
        mContext = theContext;
        // Up to 4 streams can play at once on the music stream; the final 0 is the sample-rate
        // quality argument.
        mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
        mSoundPoolMap = new HashMap<Integer, Integer>();
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Must follow initSounds, because otherwise the null pool or map throws. In that case the
     * exception is logged and the flag stays false. If a load fails part way, the entries loaded
     * earlier stay in the map, but playback stays off.
     */
    public void loadSounds() {
        try {
            mSoundPoolMap.put(Const.DROP_BIN, mSoundPool.load(mContext, R.raw.dropbin, 1));
            mSoundPoolMap.put(Const.HAPPY_ALERT, mSoundPool.load(mContext, R.raw.happyalert, 1));
            mSoundPoolMap.put(Const.HOLDPEN_ADD, mSoundPool.load(mContext, R.raw.holdpenadd, 1));
            mSoundPoolMap.put(Const.IT_WORKED, mSoundPool.load(mContext, R.raw.itworked, 1));
            mSoundPoolMap.put(Const.NO_USE, mSoundPool.load(mContext, R.raw.notuse, 1));
            mSoundPoolMap.put(Const.NOT_WORK, mSoundPool.load(mContext, R.raw.notwork, 1));
            mSoundPoolMap.put(Const.PROCESSED, mSoundPool.load(mContext, R.raw.processed, 1));
            mIsSoundPoolInitialized = true; 
        } catch (Exception e) {
            Crashlytics.logException(e);
            Log.e(TAG, "Unable to initialize sounds");
        }
    }

    public void playSound(int theSoundId, float theSpeed) {
        if (mIsSoundPoolInitialized) {
            playsound(theSoundId, theSpeed);
        }
    }

    public void playSound(int theSoundId) {
        if (mIsSoundPoolInitialized) {
            // A rate of 1 plays the sample at normal speed.
            playsound(theSoundId, 1);
        }
    }

    private void playsound(int theSoundId, float theSpeed) {
        if(isToPlaySound && mIsSoundPoolInitialized) {
            float streamVolumeCurrent = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            float streamVolumeMax = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // Scales playback to the user's music volume; for example, a current level of 6 out of
            // a maximum of 15 gives 0.4 for both channels.
            float streamVolume = streamVolumeCurrent / streamVolumeMax;
            // Priority 1 with loop 0 plays the sound once, and theSpeed is passed on as the
            // playback rate.
            int streamId = mSoundPool.play(mSoundPoolMap.get(theSoundId), streamVolume, streamVolume, 1, 0, theSpeed);
            mStreamIdMap.put(theSoundId, streamId);
        }
    }

    public void stopSound(int theSoundId) {
        if (mIsSoundPoolInitialized) {
            Integer streamId = mStreamIdMap.get(theSoundId);
            if (streamId != null) {
                // Only the latest stream of that sound is stopped; earlier overlapping plays of
                // the same sound keep going.
                mSoundPool.stop(streamId);
            }
        }
    }

    /**
     * Assumes initSounds has run, since it dereferences the pool, the map and the audio manager
     * without checks.
     */
    public void cleanup() {
        mSoundPool.release();
        mSoundPool = null;
        mSoundPoolMap.clear();
        mAudioManager.unloadSoundEffects();
        instance = null;
    }

    public boolean isToPlaySound() {
        return isToPlaySound;
    }

    public void setToPlaySound(boolean isToPlaySound) {
        this.isToPlaySound = isToPlaySound;
    }

}
