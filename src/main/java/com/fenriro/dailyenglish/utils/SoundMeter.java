/*
 * Records microphone audio to an AMR-NB file under GlobalVariable.ShareDir and reports its
 * loudness as raw and smoothed readings. The constructor prepares the directories and output path,
 * and start, pause, continueRecord and stop drive one MediaRecorder. Both amplitude methods read 0
 * whenever no recorder exists.
 */
package com.fenriro.dailyenglish.utils;

import android.media.MediaRecorder;

import com.fenriro.dailyenglish.GlobalVariable;

import java.io.File;
import java.io.IOException;

public class SoundMeter {
    private MediaRecorder mRecorder = null;
    private double mEMA = 0.0;
    private static final double EMA_FILTER = 0.6;
    private String amrFullPath ="";

    public SoundMeter(String subDir,String name){

        // mkdir creates one level only, so ShareDir must already exist, and datatmp is made before
        // the subdirectory.
        File fileDir=new File(GlobalVariable.ShareDir+"datatmp");
        if(!fileDir.exists()){
            fileDir.mkdir();
        }
        File subDirFile=new File(GlobalVariable.ShareDir+"datatmp/"+subDir);
        if(!subDirFile.exists()){
            subDirFile.mkdir();
        }

        // The path is stored without an extension; start appends ".amr", so subDir "a" and name
        // "b" record to ShareDir + "datatmp/a/b.amr".
        this.amrFullPath = GlobalVariable.ShareDir+"datatmp/"+subDir+"/"+name;

    }

    /**
     * Creates no directories and only affects the next start, which is where the path is applied.
     */
    public void setAmrName(String subDir,String name){
        this.amrFullPath = GlobalVariable.ShareDir+"datatmp/"+subDir+"/"+name;
    }

    public void stop() {
        if (mRecorder != null) {
            mRecorder.stop();
            mRecorder.release();
            mRecorder = null;
        }
    }

    /**
     * Pauses without releasing, so mRecorder stays non-null: continueRecord() resumes into the
     * same file, and stop() ends it.
     */
    public void pause() {
        if (mRecorder != null) {
            mRecorder.pause();
        }
    }

    public void start() {
        // Calling start again while a recorder exists does nothing; if prepare or start fails, the
        // recorder is released and left null.
        if (mRecorder == null) {
            mRecorder = new MediaRecorder();
            // MediaRecorder needs this order: source, then output format, then encoder and output
            // file, all before prepare.
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mRecorder.setAudioChannels(1);
            mRecorder.setAudioSamplingRate(8000);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.setOutputFile(this.amrFullPath + ".amr");
            try {
                mRecorder.prepare();
                mRecorder.start();
                mEMA = 0.0;
            } catch (IllegalStateException e) {
                System.out.print(e.getMessage());
                mRecorder.release();
                mRecorder = null;
            } catch (IOException e) {
                System.out.print(e.getMessage());
                mRecorder.release();
                mRecorder = null;
            }

        }

    }

    public void continueRecord(){
        if (mRecorder != null) {
            mRecorder.resume();
        }
    }

    public double getAmplitude() {
        // getMaxAmplitude gives the peak since the previous call, up to 32767; a peak of 5400
        // yields 2.0 here.
        if (mRecorder != null)
            return (mRecorder.getMaxAmplitude() / 2700.0);
        else
            return 0;

    }

    public double getAmplitudeEMA() {
        double amp = getAmplitude();
        // The new reading is weighted 0.6 and the previous average 0.4: starting from 0, two
        // readings of 2.0 give 1.2 and then 1.68.
        mEMA = EMA_FILTER * amp + (1.0f - EMA_FILTER) * mEMA;
        return mEMA;
    }
}
