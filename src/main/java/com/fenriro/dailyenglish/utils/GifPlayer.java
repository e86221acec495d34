/*
 * Plays one audio file at a time from a path, through a single shared instance, and mirrors the
 * playback state into status fields of an entityHWDetail. Start stops any current playback, stores
 * the new path, detail and listener, marks the detail as playing and posts a message so that the
 * handler later runs AudioPlay, which prepares and starts a MediaPlayer. Completion or a setup
 * error resets the statuses, calls onPlayOver and releases the player, while Pause and RePlay
 * switch the status between 2 and 1. Whether the status field or the Mp3Status field changes
 * depends on whether resId is hw_listen_default or hw_play_dafault.
 */
package com.fenriro.dailyenglish.utils;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenriro.dailyenglish.R;
import com.fenriro.dailyenglish.entity.entityHWDetail;
import com.fenriro.dailyenglish.events.OnGifPlayListener;

import java.io.IOException;

public class GifPlayer {

    private entityHWDetail hwDetail = null;
    private static GifPlayer instance = null;

    private int resId ;// Gif资源Id
    private String fullPath;

    public OnGifPlayListener onGifPlayListener;
    public  void setOnGifPlayListener(OnGifPlayListener listern){
        this.onGifPlayListener = listern;
    }

    private static final int NEW_GIF_START=1;

    private MediaPlayer mediaPlayer = null;

    private GifPlayer(){

    }


    /**
     * The instance is created lazily on first use, and that first call also creates myHandler, so
     * it must come from a thread that has a Looper.
     */
    public static GifPlayer getInstance() {
        if (instance == null) {
            synchronized (GifPlayer.class) {
                if (instance == null) {
                    instance = new GifPlayer();
                }
            }
        }
        return instance;
    }


    public void Start(int defaulResId, String _fullPath, entityHWDetail _hwDetail, OnGifPlayListener _onGifPlayListener){
        Log.d("_sli", "path: " + _fullPath);

        //只能同时播放一个Gif
        Stop();

        // The listener is assigned only after Stop, because Stop clears it; Stop also resets the
        // previous detail's statuses to 0 before the field is replaced here.
        this.onGifPlayListener = _onGifPlayListener;
        this.resId = defaulResId;
        this.fullPath = _fullPath;
        this.hwDetail = _hwDetail;
        // _hwDetail must be non-null when resId matches either resource, or these calls throw;
        // other ids leave both statuses unchanged.
        if(resId == R.drawable.hw_listen_default){
            hwDetail.setStatus(1);
        }else if(resId == R.drawable.hw_play_dafault){
            hwDetail.setMp3Status(1);
        }
        int delayTime = 10;

        Message msgNewGif = new Message();
        msgNewGif.what=NEW_GIF_START;
        // Removing any pending start leaves at most one queued message after rapid Start calls,
        // and AudioPlay then reads whichever path and detail were stored last.
        myHandler.removeMessages(NEW_GIF_START);
        myHandler.sendMessageDelayed(msgNewGif, delayTime);

    }

    public void StartGif(){


    }

    /**
     * Stops the player if it is playing and releases it. The status reset applies to whichever
     * hwDetail was set last.
     */
    private void Stop(){

        // Clearing the listener means a stop never sends onPlayOver; the completion and error
        // paths call it themselves before calling Stop.
        this.onGifPlayListener = null;

        if(this.mediaPlayer != null){
            if(this.mediaPlayer.isPlaying())
                this.mediaPlayer.stop();
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }

        //结束播放动画
        if(this.hwDetail != null){
            //停止播放动画效果
            hwDetail.setStatus(0);
            hwDetail.setMp3Status(0);
        }

    }


    /**
     * Public counterpart of the private Stop with identical steps: it ends playback without
     * calling onPlayOver and resets both statuses of the current detail to 0.
     */
    public void StopLoop(){

        this.onGifPlayListener = null;

        if(this.mediaPlayer != null){
            if(this.mediaPlayer.isPlaying())
                this.mediaPlayer.stop();
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }

        //结束播放动画
        if(this.hwDetail != null){
            //停止播放动画效果
            hwDetail.setStatus(0);
            hwDetail.setMp3Status(0);
        }

    }


    public void Pause(){

        // Only the status that matches resId becomes 2; the audio is paused either way if it is
        // playing.
        if(this.hwDetail != null){
            if(resId == R.drawable.hw_listen_default){
                hwDetail.setStatus(2);
            }else if(resId == R.drawable.hw_play_dafault){
                hwDetail.setMp3Status(2);
            }
        }

        if(this.mediaPlayer != null && this.mediaPlayer.isPlaying())
            this.mediaPlayer.pause();
    }


    public void RePlay(){

        if(this.hwDetail != null){
            if(resId == R.drawable.hw_listen_default){
                hwDetail.setStatus(1);
            }else if(resId == R.drawable.hw_play_dafault){
                hwDetail.setMp3Status(1);
            }
        }

        // After completion, an error or a stop, the player is null, so this sets status 1 without
        // restarting any audio.
        if(this.mediaPlayer != null)
            this.mediaPlayer.start();
    }



    private void AudioPlay() {

        boolean err = false;

        try {

            // This runs on myHandler's thread, and prepare blocks until the file is ready; if any
            // of these calls fails, the catches below run with this.mediaPlayer possibly already
            // set.
            this.mediaPlayer = new MediaPlayer();
            this.mediaPlayer.setDataSource(fullPath);
            this.mediaPlayer.prepare();

            this.mediaPlayer.start();
            Log.d("_sli","start session:"+this.mediaPlayer.getAudioSessionId());
            Log.d("_sli", "path:" + this.fullPath);

            mediaPlayer
                    .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                        @Override
                        public void onCompletion(MediaPlayer arg0) {


                            Log.d("_sli", "stop session:" + arg0.getAudioSessionId());
                            // Statuses are reset and onPlayOver is sent before Stop, because Stop
                            // clears the listener.
                            if(hwDetail != null){
                                hwDetail.setStatus(0);
                                hwDetail.setMp3Status(0);
                            }

                            if(onGifPlayListener != null)
                                onGifPlayListener.onPlayOver();

                            Stop();

                        }
                    });



        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            err = true;
        } catch (SecurityException e) {
            e.printStackTrace();
            err = true;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            err = true;
        } catch (IOException e) {
            e.printStackTrace();
            err = true;
        }

        // The error path mirrors completion, and Stop then releases the partly set up player if
        // one was created.
        if(err){
            Log.d("_sli","loop errer over");
            //停止播放动画效果
            if(hwDetail != null){
                hwDetail.setStatus(0);
                hwDetail.setMp3Status(0);
            }

            if(onGifPlayListener != null)
                onGifPlayListener.onPlayOver();

            Stop();


        }

    }



    /**
     * The handler is created without a Looper argument, so its messages run on the thread that
     * constructed the singleton.
     */
    Handler myHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            switch(msg.what){
                case NEW_GIF_START:
                    AudioPlay();
                    break;
            }
        }
    };



}
