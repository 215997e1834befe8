/*
 * Receives one cast channel's H.264 video and AAC or PCM audio, decodes it with MediaCodec and
 * plays it on an Android Surface and an AudioTrack. Incoming frames are only queued by
 * onVideoFrame and onAudioFrame. Handler threads drain the queues. VideoDecoderWorker feeds the
 * video decoder and drops decoded frames at random when the backlog grows. AudioDecoderAndRender
 * turns AAC into PCM for PcmRender, and PcmRender writes PCM to the AudioTrack and trims old audio
 * when too much is queued. open() must run before frames arrive, setSurface switches the channel
 * between foreground and background, and close() sets MC_DEAD first so every loop stops before its
 * codec or player is released.
 */
package com.ixtavik.bj60Box.bjcast.imp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;

import com.ixtavik.bj60Box.base.GlSession;
import com.ixtavik.bj60Box.base.MediaConfHelper;
import com.ixtavik.bj60Box.core.CastManager;
import com.ixtavik.bj60Box.event.FullScreenEvent;
import com.ixtavik.bj60Box.event.MouseEvent;
import com.ixtavik.bj60Box.event.VideoRotateEvent;
import com.ixtavik.bj60Box.event.VideoSizeEvent;
import com.ixtavik.bj60Box.util.UtilTool;
import com.ixtavik.bjcastsdk.BJCastParams;
import com.ixtavik.bjcastsdk.BJCastSdk;
import com.ixtavik.cbox.module.AudioTrackInfo;
import com.ixtavik.cbox.module.ComBuffer;
import com.ixtavik.cbox.module.MediaChannel;
import com.ixtavik.cbox.module.MediaChannelInfo;
import com.ixtavik.cbox.module.UserInfo;
import com.ixtavik.cbox.module.Util;
import com.ixtavik.cbox.util.Log;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.EventBus;

/**
 * Fields are shared across threads: the callers of onVideoFrame and onAudioFrame, the video decode
 * thread, the audio decode thread, the PCM thread and the stats timer thread. The three queues are
 * concurrent, and the audio stats use an atomic byte count.
 */
public class GLScreenRenderChannel extends MediaChannel {

    private static final String TAG ="BJCast";

    /**
     * Byte threshold on audioSizeInBuffer at which PcmRender calls dropTooOldAudio. That call
     * trims the queue down to MAX_BUFFERED_AUDIO_SIZE_FOR_MIRROR_AFTERDROP, so one trim removes at
     * least 96000 - 48000 = 48000 bytes.
     */
    private static final int MAX_BUFFERED_AUDIO_SIZE_FOR_MIRROR = 96000;
    private static final int MAX_BUFFERED_AUDIO_SIZE_FOR_MIRROR_AFTERDROP = 48000;
    /**
     * Lower byte threshold for the partial drop in PcmRender, which also needs canDropSomeAudio to
     * be true.
     */
    private static final int MAX_AVSYNC_LIMIT_SIZE = 38400;
    private static final int MAX_GAP_STATE_ROUND_NUM = 5;
    /**
     * Minimum number of bytes that dropSomeTooOldAudio removes in one call, and the value
     * gapSizeStateArray slots are set just above after any drop.
     */
    private static final int MAX_GAP_STATE_ROUND_SIZE_LIMIT = 9600;

    //audio
    private MediaCodec audioDecoder = null;
    /**
     * Filled by dequeueOutputBuffer in decodeAudioAndPlay. Its size field tells how many PCM bytes
     * one output buffer holds.
     */
    private MediaCodec.BufferInfo audioInfo = null;
    private HandlerThread audioThread = null;
    private Handler audioHandler = null;
    private HandlerThread audioDecodeThread =null;
    private Handler  audioDecodeHandler = null;
    private Runnable audioDecodeRunner = null;

    private Runnable audioRunner = null;
    /**
     * The lock and condition let PcmRender sleep until onAudioFrame, decodeAudioAndPlay or close()
     * has something for it.
     */
    private ReentrantLock audioLock = new ReentrantLock();
    private Condition audioCond = audioLock.newCondition();
    private AudioTrack audioPlayer = null;
    /**
     * Counters written by several threads. Only audioSizeInBuffer is atomic, because it drives the
     * drop decisions. The other counters feed the per-second log.
     */
    private AudioPlayerStatInfo audioStat = new AudioPlayerStatInfo();

    //video codec
    private MediaCodec videoDecoder = null;
    private Handler videoDecodeHandler = null;
    private Runnable videoDecoderWorker = null;
    /**
     * Reused by each dequeueOutputBuffer call on the video decode thread.
     */
    private MediaCodec.BufferInfo info = null;
    private HandlerThread videoDecodeThread = null;
    /**
     * Encoded H.264 frames waiting to be fed to videoDecoder. The queue size is also the backlog
     * that drives frame dropping and kick-out.
     */
    private ConcurrentLinkedQueue<ComBuffer> bufferedVideoQueue = new ConcurrentLinkedQueue<>();
    /**
     * Encoded AAC frames waiting for AudioDecoderAndRender.
     */
    private ConcurrentLinkedQueue<ComBuffer> bufferedAudioQueue = new ConcurrentLinkedQueue<>();
    /**
     * PCM buffers waiting for PcmRender, from onAudioFrame directly or from decodeAudioAndPlay.
     */
    private ConcurrentLinkedQueue<ComBuffer> bufferedPcmAudioQueue = new ConcurrentLinkedQueue<>();
    private VideoStatInfo videoStat = new VideoStatInfo();
    /**
     * Kept after openMediaCodecDecoder so the surface handler can configure its replacement codecs
     * with the same format.
     */
    private MediaFormat format = null;
    /**
     * Supplies the random choice of which decoded frames to drop in decodeVideoAndRender.
     */
    private Random random = new Random(System.currentTimeMillis());
    private int[] gapSizeStateArray = new int[MAX_GAP_STATE_ROUND_NUM];
    private int  gapCount = 0;
    /**
     * Checked by the partial audio drop and set back to false after any drop.
     */
    private boolean canDropSomeAudio = false;

    /**
     * Last decoded cursor bitmap, sent again with every position update.
     */
    private Bitmap bmp;

    /**
     * Stays -1 until the decoder reports its first output format.
     */
    private int videoWidth = -1;
    private int videoHeight = -1;
    private boolean firstDecodeOut = true;

    private Timer timer = null;

    private int videoRotate = 0;

    private UserInfo userInfo;

    public GlSession getGlSession() {
        return glSession;
    }

    /**
     * Registers the session's buffer with the cast module so rendered frames land there; onFrame
     * then forwards frame notices to the same session. glSession must not be null, since its
     * buffer is read at once.
     */
    public void setGlSession(GlSession glSession) {
        this.glSession = glSession;
        CastManager.getMgr().getCastModule().setRenderBuffer(this, glSession.getBuffer(), glSession.getBufferSize());
    }

    private GlSession glSession = null;

    /**
     * Only stores the channel info and user. Codecs, players and threads are created later in
     * open().
     */
    public GLScreenRenderChannel(MediaChannelInfo info, UserInfo userInfo) {
        super(info);
        this.userInfo = userInfo;
    }


    /**
     * 设置屏幕旋转角度
     * @param angle 90度、0度等
     */
    @Override
    public void rotate(int angle) {
        // Posts VideoRotateEvent only when the angle changes, so repeating the same angle sends no
        // event.
        if (this.getVideoRotate() != angle) {
            Log.i(TAG, "set rotate: angle:" + angle);
            this.videoRotate = angle;
            VideoRotateEvent videoRotateEvent = new VideoRotateEvent(this.channelId,angle);
            EventBus.getDefault().post(videoRotateEvent);
        }
    }

    public int getVideoRotate(){
        return this.videoRotate;
    }

    /**
     * Below KitKat it returns true without creating a decoder or thread. Otherwise it creates an
     * AVC decoder, starts it and starts the video decode thread, and returns false only if
     * creation fails.
     */
    public boolean openMediaCodecDecoder() {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return true;
        }
        try {
            videoDecoder = MediaCodec.createDecoderByType("video/avc");
        } catch (IOException e) {
            Log.e(TAG, "createDecoder failed" + e.getMessage());
            return false;
        }
        if (null == videoDecoder) {
            Log.e(TAG, "Can't find video info!");
            return false;
        }

        // 1920x1080 only seeds the configuration. The real picture size comes later from
        // INFO_OUTPUT_FORMAT_CHANGED in decodeVideoAndRender.
        format = MediaFormat.createVideoFormat("video/avc", 1920, 1080);
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 446859);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 60);
        // surface may still be null here. The scaling mode is then skipped, and a later setSurface
        // rebuilds the codec with a surface.
        videoDecoder.configure(format, surface, null, 0);
        Log.d(TAG, "videoDecoder.configure");
        if (surface != null)
        {
            videoDecoder.setVideoScalingMode(MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT);
            Log.d(TAG, "videoDecoder.setVideoScalingMode");
        }

        // The codec must be started before the worker is posted, because the worker dequeues input
        // buffers on its first run.
        videoDecoder.start();

        info = new MediaCodec.BufferInfo();
        videoDecodeThread = new HandlerThread("ScreenRender_" + getChannelId());
        videoDecodeThread.start();
        // Surface messages go to the same looper as the decode worker, so a codec swap never runs
        // while the worker is using videoDecoder.
        videoDecodeHandler = new ScreenRenderChannelHandler(videoDecodeThread.getLooper());
        videoDecoderWorker = new VideoDecoderWorker();
        videoDecodeHandler.post(videoDecoderWorker);
        return true;
    }

    /**
     * Stops the video decode thread and waits for it before releasing videoDecoder, so the release
     * runs after the worker's last pass.
     */
    void closeMediaCodecDecoder() {

        if (Util.getApiLevel() < android.os.Build.VERSION_CODES.KITKAT) return;

        if (videoDecodeThread != null)
        {
            videoDecodeHandler.post(videoDecoderWorker);
            videoDecodeThread.quit();
            try {
                videoDecodeThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            videoDecodeThread = null;
            videoDecodeHandler = null;
        }

        Log.i(TAG, "channel videoDecodeThread: stop now");

        if (videoDecoder != null)
        {
            try {
                // flush and stop can throw IllegalStateException if the codec is not in the
                // executing state. release still runs in that case.
                videoDecoder.flush();
                videoDecoder.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            videoDecoder.release();
            videoDecoder = null;
        }

    }

    /**
     * 打开音频播放器和H264解码器
     * @return 是否打开成功
     */
    @Override
    public boolean open() {

        //1.打开AudioTrack
        if (!creeateAudioPlayer()) return false;

        if (MediaConfHelper.getInstance().isEnableChannelStat())
        {
            timer = new Timer();
            timer.schedule(new ChannelStatTask(), 1000, 1000);
        }
        //2.打开H264解码器

        return openMediaCodecDecoder();
    }

    /**
     * Audio codec type 101 takes the AAC path and 100 takes the PCM path. Any other type creates
     * no audio objects and still reports success.
     */
    private boolean creeateAudioPlayer()
    {
        if (getMediaInfo().getAudioTrack().getAudioCodecType() == 101) {
            return createAacPlayer();
        }
        else if (getMediaInfo().getAudioTrack().getAudioCodecType() == 100) {
            return createPcmPlayer();
        }
        else return true;
    }

    /**
     * Creates the AAC decoder at 48000 Hz stereo, a 16-bit stereo AudioTrack at the minimum buffer
     * size, and the PCM thread. The AAC decode thread is not started here but in
     * setAudioTrackCodecInfo, so AAC frames stay in bufferedAudioQueue until that call.
     */
    private boolean createAacPlayer()
    {
        try {
            audioDecoder = MediaCodec.createDecoderByType("audio/mp4a-latm");
        } catch (IOException e) {
            Log.e(TAG, "createaudioDecoder failed" + e.getMessage());
            return false;
        }

        if (null == audioDecoder)
        {
            Log.e(TAG, "Can't find audio info!");
            return false;
        }

        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 48000, 2);
        audioDecoder.configure(format, null, null, 0);

        audioDecoder.start();
        // The input buffers are fetched here only for the log line below.
        ByteBuffer[] inputBuffers  = audioDecoder.getInputBuffers();

        int minSize = AudioTrack.getMinBufferSize(48000, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
        Log.e(TAG, "audioDecoder! getInputBuffers size:" + inputBuffers.length + " minSize:" + minSize);
        audioPlayer = new AudioTrack(AudioManager.STREAM_MUSIC,
                48000, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT,
                minSize, AudioTrack.MODE_STREAM);
        audioPlayer.play();

        audioInfo = new MediaCodec.BufferInfo();
        audioThread = new HandlerThread("channel_pcm_audio_" + getChannelId());
        audioThread.start();
        audioRunner = new PcmRender();
        audioHandler = new Handler(audioThread.getLooper());
        audioHandler.post(audioRunner);
        return true;
    }


    /**
     * Builds the codec data buffer and rebuilds the AAC decoder with it, then starts the AAC
     * decode loop. info plus one trailing zero byte must fit in 5 bytes, so info longer than 4
     * bytes throws BufferOverflowException. metaDscp is used as the MediaFormat key for that
     * buffer.
     */
    public void setAudioTrackCodecInfo(byte[] info, String metaDscp) {
        Log.i(TAG, "setTrackCodecInfo metaDscp:" + metaDscp);

        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 48000, 2);

        ByteBuffer aacCodecData = ByteBuffer.allocate(5);
        aacCodecData.put(info);
        aacCodecData.put(((byte)0x00));
        aacCodecData.flip();
        Log.i(TAG, "conf aac codec:" + aacCodecData + " metaDscp:" + metaDscp);
        format.setByteBuffer(metaDscp, aacCodecData);

        // Replaces the decoder started in createAacPlayer with one configured with the codec data.
        // If creation fails, audioDecoder becomes null and the method returns before any decode
        // thread starts.
        if (audioDecoder != null)
        {
            audioDecoder.stop();
            audioDecoder.release();

            try {
                audioDecoder = MediaCodec.createDecoderByType("audio/mp4a-latm");
            } catch (IOException e) {
                Log.e(TAG, "createaudioDecoder failed" + e.getMessage());
                audioDecoder = null;
                return;
            }
            audioDecoder.configure(format, null, null, 0);
            audioDecoder.start();

        }

        audioDecodeThread = new HandlerThread("channel_audio_decode_" + getChannelId());
        audioDecodeThread.start();
        audioDecodeRunner = new AudioDecoderAndRender();
        audioDecodeHandler = new Handler(audioDecodeThread.getLooper());
        audioDecodeHandler.post(audioDecodeRunner);

        Log.i(TAG, "conf aac codec success:" + aacCodecData + " metaDscp:" + metaDscp);

    }


    /**
     * Needs no decoder. The sample rate comes from the track info, and the data is played as
     * 16-bit stereo.
     */
    private boolean createPcmPlayer()
    {
        AudioTrackInfo trackInfo = getMediaInfo().getAudioTrack();
        int audioMinSize = AudioTrack.getMinBufferSize(trackInfo.getSampleRate(), AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);

        audioPlayer = new AudioTrack(AudioManager.STREAM_MUSIC,
                trackInfo.getSampleRate(), AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT,
                audioMinSize, AudioTrack.MODE_STREAM);
        audioPlayer.play();

        //pcm 不用解码，直接启动播放线程
        audioThread = new HandlerThread("channel_pcm_audio_" + getChannelId());
        audioThread.start();
        audioRunner = new PcmRender();
        audioHandler = new Handler(audioThread.getLooper());
        audioHandler.post(audioRunner);
        return true;
    }

    /**
     * Setting MC_DEAD first makes each worker loop exit on its next pass. Each thread is then
     * joined before its codec or player is released.
     */
    @Override
    public void close() {

        Log.i(TAG, "GLScreenRenderChannel close: start");
        this.setState(MCState.MC_DEAD);
        if (timer != null)
        {
            timer.cancel();
            timer = null;
        }
        closeMediaCodecDecoder();

        // The runner is posted once more so it can see MC_DEAD and release the decoder on its own
        // thread before the join returns.
        if (audioDecodeThread != null)
        {
            audioDecodeHandler.post(audioDecodeRunner);
            audioDecodeThread.quit();

            try {
                audioDecodeThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if (audioDecoder != null)
        {
            audioDecoder.stop();
            audioDecoder.release();
            audioDecoder = null;
        }

        // The signal must come before the join. PcmRender may be blocked in audioCond.await(), and
        // without the signal audioThread would never finish.
        if (audioHandler != null)
        {
            try
            {
                audioLock.lock();

                audioCond.signal();
            }
            finally
            {
                audioLock.unlock();
            }
            audioHandler.post(audioRunner);
            audioThread.quit();

            try {
                audioThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (audioPlayer != null)
            {
                audioPlayer.stop();
                audioPlayer.release();
                audioPlayer = null;
            }
        }

        Log.i(TAG, "GLScreenRenderChannel close: end");

        glSession = null;
    }

    /**
     * Forwards only while a GlSession is attached. close() clears it, so later calls are ignored.
     */
    @Override
    public void onFrame(int w, int h, int size) {
        if (glSession != null) {
            glSession.onFrame(w, h, size);
        }
    }

    /**
     * PCM (type 100) goes straight to the play queue, and audioSizeInBuffer grows by len so the
     * drop thresholds see it. The signal wakes PcmRender. AAC and other types wait in
     * bufferedAudioQueue for the decode loop, which adds to the counters after decoding.
     */
    @Override
    public void onAudioFrame(byte[] data, int len, long ts) {

        ComBuffer buffer = new ComBuffer(data, len, ts);
        if (getMediaInfo().getAudioTrack().getAudioCodecType() == 100) {
            bufferedPcmAudioQueue.offer(buffer);
            audioStat.audioFramesInputThisRound++;
            audioStat.audioSizeInThisRound += buffer.getLen();
            audioStat.audioSizeInBuffer.addAndGet(buffer.getLen());
            audioStat.totalAudioFramesInput++;
            try
            {
                audioLock.lock();
                audioCond.signal();
            }
            finally
            {
                audioLock.unlock();
            }
        }
        else {
            bufferedAudioQueue.offer(buffer);
        }
    }

    /**
     * Prefers the crop rectangle, whose edges are inclusive: left 0 and right 1919 give 1919 + 1 -
     * 0 = 1920. It falls back to KEY_WIDTH and returns 0 if neither is present.
     */
    private int getWidthFromMediaFormat(MediaFormat format) {
        int width = 0;
        // Use the crop rectangle if present.
        if (format.containsKey(MediaFormat.KEY_CROP_RIGHT) &&
                format.containsKey(MediaFormat.KEY_CROP_LEFT)) {
            width = format.getInteger(MediaFormat.KEY_CROP_RIGHT) + 1 -
                    format.getInteger(MediaFormat.KEY_CROP_LEFT);
        } else if (format.containsKey(MediaFormat.KEY_WIDTH)) {
            width = format.getInteger(MediaFormat.KEY_WIDTH);
            Log.d(TAG, "onOutputFormatChanged format width = " + width + " format:" + format.toString());
        }
        return width;
    }

    /**
     * Same rule for height: top 0 and bottom 1079 give 1080. It returns 0 if no height key is
     * present.
     */
    private int getHeightFromMediaFormat(MediaFormat format) {
        int height = 0;
        // Use the crop rectangle if present.
        if (format.containsKey(MediaFormat.KEY_CROP_TOP) &&
                format.containsKey(MediaFormat.KEY_CROP_BOTTOM)) {
            height = format.getInteger(MediaFormat.KEY_CROP_BOTTOM) + 1 -
                    format.getInteger(MediaFormat.KEY_CROP_TOP);
        } else if (format.containsKey(MediaFormat.KEY_HEIGHT)) {
            height = format.getInteger(MediaFormat.KEY_HEIGHT);
            Log.d(TAG, "onOutputFormatChanged format width = " + height + " format:" + format.toString());
        }
        return height;
    }

    /**
     * Handles at most one dequeue result per call. Callers on the decode thread call it after each
     * input and once per loop to keep draining.
     */
    private void decodeVideoAndRender(long timeoutUs) {

        ByteBuffer[] buffers = videoDecoder.getOutputBuffers();

        int outputBufferIndex = videoDecoder.dequeueOutputBuffer(info, timeoutUs);
        switch (outputBufferIndex) {
            case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                Log.d(TAG, "INFO_OUTPUT_BUFFERS_CHANGED");
                buffers = videoDecoder.getOutputBuffers();
                break;
            // A format change is where the real decoded size becomes known. Listeners get it
            // through VideoSizeEvent.
            case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                Log.d(TAG, "New format " + videoDecoder.getOutputFormat());
                MediaFormat format = videoDecoder.getOutputFormat();
                videoWidth = getWidthFromMediaFormat(format);
                videoHeight = getHeightFromMediaFormat(format);
                Log.d(TAG, "New format videoWidth:" + videoWidth + "   videoHeight:" + videoHeight);

                //全屏投屏时，视频与屏幕方向一致则使用屏幕分辨率
                if(BJCastParams.getInstance().getFullScreenEnable(BJCastSdk.getInstance().getContext())){
                    int displayWidthHight[] = UtilTool.getInstance().getScreenResolutionWidthandHight();
                    // Uses the display resolution only when video and display are both landscape
                    // or both portrait. For example, 1280x720 (ratio 1.78) on a 1920x1080 display
                    // becomes 1920x1080. A ratio of exactly 1 on either side never matches.
                    if((videoWidth / (float)videoHeight) > 1 && ((displayWidthHight[0]/(float)displayWidthHight[1])) >1
                            || (videoWidth / (float)videoHeight < 1 && ((displayWidthHight[0]/(float)displayWidthHight[1])) < 1))
                    {
                        videoWidth = displayWidthHight[0];
                        videoHeight = displayWidthHight[1];
                    }

                }

                Log.d(TAG, "New format2 videoWidth:" + videoWidth + "   videoHeight:" + videoHeight);
                VideoSizeEvent event = new VideoSizeEvent(channelId, videoWidth, videoHeight);
                EventBus.getDefault().post(event);
                break;
            case MediaCodec.INFO_TRY_AGAIN_LATER:
                break;
            default:
            {
                ByteBuffer outputBuffer = buffers[outputBufferIndex];

                if (firstDecodeOut)
                {
                    firstDecodeOut = false;
                    Log.i(TAG, "decodeVideoAndRender first out frame input num:" + videoStat.totalVideoFramesInput);
                }

                // The drop rate depends on how many encoded frames are still waiting. The second
                // argument renders to the surface only in MC_RUN_FRONT, so in the background even
                // kept frames are only released.
                int bufferedVideoSize = bufferedVideoQueue.size();

                if (bufferedVideoSize > 30)
                {
                    // nextInt can be negative, and Java's % keeps the sign. So p % 4 == 1 holds
                    // for about one value in eight, and with more than 30 queued only about one
                    // frame in eight is rendered.
                    int p = random.nextInt();
                    if ((p%4) == 1)
                    {
                        //渲染
                        videoStat.videoFramesRenderThisRound++;
                        videoDecoder.releaseOutputBuffer(outputBufferIndex, MCState.MC_RUN_FRONT == state);
                    }
                    else
                    {
                        //丢弃
                        videoStat.videoFramesRenderFailedThisRound++;
                        videoDecoder.releaseOutputBuffer(outputBufferIndex, false);
                    }
                }
                else if (bufferedVideoSize >= 25)
                {
                    // p % 2 == 1 holds only for positive odd p, so with 25 to 30 queued about one
                    // frame in four is dropped.
                    int p = random.nextInt();
                    if ((p%2) == 1)
                    {
                        //丢弃
                        videoStat.videoFramesRenderFailedThisRound++;
                        videoDecoder.releaseOutputBuffer(outputBufferIndex, false);
                    }
                    else
                    {
                        //渲染
                        videoStat.videoFramesRenderThisRound++;
                        videoDecoder.releaseOutputBuffer(outputBufferIndex, MCState.MC_RUN_FRONT == state);
                    }
                }
                else if (bufferedVideoSize >= 12)
                {
                    // p % 3 == 1 holds for about one value in six, so with 12 to 24 queued about
                    // one frame in six is dropped.
                    int p = random.nextInt();

                    if ((p%3) == 1)
                    {
                        //丢弃
                        videoStat.videoFramesRenderFailedThisRound++;
                        videoDecoder.releaseOutputBuffer(outputBufferIndex, false);
                    }
                    else
                    {
                        //渲染
                        videoStat.videoFramesRenderThisRound++;
                        videoDecoder.releaseOutputBuffer(outputBufferIndex, MCState.MC_RUN_FRONT == state);
                    }
                }
                else if (bufferedVideoSize >= 6)
                {
                    // With 6 to 11 queued, about one frame in eight is dropped.
                    int p = random.nextInt();
                    if ((p%4) == 1)
                    {
                        //丢弃
                        videoStat.videoFramesRenderFailedThisRound++;
                        videoDecoder.releaseOutputBuffer(outputBufferIndex, false);
                    }
                    else
                    {
                        //渲染
                        videoStat.videoFramesRenderThisRound++;
                        videoDecoder.releaseOutputBuffer(outputBufferIndex, MCState.MC_RUN_FRONT == state);
                    }
                }
                else
                {
                    //渲染
                    videoStat.videoFramesRenderThisRound++;
                    // With fewer than 6 frames queued, every decoded frame is kept.
                    videoDecoder.releaseOutputBuffer(outputBufferIndex, MCState.MC_RUN_FRONT == state);
                }
                // Counts every output buffer, whether it was rendered or dropped.
                videoStat.videoFramesOutThisRound++;
                videoStat.totalVideoFramesOut ++;
                break;
            }
        }

    }

    /**
     * The surface is stored even after close, but no message is sent then. Before open() there is
     * no handler, so the stored surface is used by openMediaCodecDecoder's configure.
     */
    @Override
    public void setSurface(Surface surface) {
        Log.i(TAG, "setSurface surface:" + surface);
        this.surface = surface;
        if (MCState.MC_DEAD == state)
        {
            return ;
        }
        Message message = new Message();
        message.what = (surface == null ? CastManager.MSG_UI_SURFACE_DESTROYED: CastManager.MSG_UI_SURFACE_CREATED);

        if (videoDecodeHandler != null) {
            videoDecodeHandler.sendMessage(message);
        }
    }


    /**
     * Runs on the video decode thread. Each surface message releases the decoder and builds a new
     * one for the current surface, using the format kept from openMediaCodecDecoder. It then moves
     * the channel to foreground or background.
     */
    private class ScreenRenderChannelHandler extends Handler {

        public ScreenRenderChannelHandler(Looper looper)
        {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == CastManager.MSG_UI_SURFACE_CREATED)
            {
                if (videoDecoder != null)
                {
                    Log.i(TAG, "handleMessage MSG_UI_SURFACE_CREATED: start");
                    // The old codec is flushed, stopped and released before the new one is
                    // created.
                    videoDecoder.flush();
                    videoDecoder.stop();
                    videoDecoder.release();
                    videoDecoder = null;

                    try {
                        videoDecoder = MediaCodec.createDecoderByType("video/avc");
                    } catch (IOException e) {
                        Log.e(TAG, "createDecoder failed" + e.getMessage());
                        // If creation fails, it returns early with videoDecoder null and the state
                        // unchanged.
                        return ;
                    }

                    videoDecoder.configure(format, surface, null, 0);
                    videoDecoder.start();
                    // The fresh codec holds no reference frames, so it starts again from a key frame.
                    ((VideoDecoderWorker) videoDecoderWorker).isWaitIFrame = true;
                    Log.i(TAG, "handleMessage MSG_UI_SURFACE_CREATED: over");
                }

                // Switching to MC_RUN_FRONT lets VideoDecoderWorker start feeding the decoder
                // again.
                setState(MCState.MC_RUN_FRONT);
            }
            else if (msg.what == CastManager.MSG_UI_SURFACE_DESTROYED)
            {
                if (videoDecoder != null)
                {
                    videoDecoder.flush();
                    videoDecoder.stop();
                    videoDecoder.release();
                    videoDecoder = null;

                    try {
                        videoDecoder = MediaCodec.createDecoderByType("video/avc");
                    } catch (IOException e) {
                        Log.e(TAG, "createDecoder failed" + e.getMessage());
                        return ;
                    }

                    // surface is null on this path, so the new codec is configured without an
                    // output surface.
                    videoDecoder.configure(format, surface, null, 0);
                    videoDecoder.start();
                }

                // In MC_RUN_BACK the worker only buffers frames and checks the backlog.
                setState(MCState.MC_RUN_BACK);
            }
        }
    }

    /**
     * Reposts itself on the video decode thread every 10 ms until the channel is dead or kicked
     * out. It feeds queued frames to the decoder and drains output after each one.
     */
    private class VideoDecoderWorker implements Runnable {

        /**
         * Starts true so decoding begins at a key frame, and is set again by the surface handler.
         */
        private boolean isWaitIFrame = true;
        private long firstTs = 0L;
        private boolean firstInFrame = true;

        @Override
        public void run() {

            // Counts every pass, including background and empty ones.
            videoStat.videoLoopCountThisRound++;

            if (MCState.MC_DEAD == state) {
                Log.d(TAG, "GLScreenRenderChannel.run() state = MC_DEAD id:" + getChannelId());
                return;
            }

            //不在前台时只缓存视频，缓存过多则踢出该通道
            if (state != MCState.MC_RUN_FRONT  ) {

                // In the background, frames only accumulate. Above 120 queued frames the channel
                // is kicked out and the worker stops reposting itself; otherwise it checks again
                // in 10 ms.
                int bufferedVideoNum = bufferedVideoQueue.size();
                if (bufferedVideoNum > 120)
                {

                    Log.i(TAG, "run: buffered too many video exit this session");

                    MediaChannel channel = CastManager.getMgr().getChannelById(channelId);
                    if (channel != null)
                    {
                        CastManager.getMgr().getCastModule().kickOut(channel);
                    }

                    return ;
                }
                videoDecodeHandler.postDelayed(this, 10);
                return ;
            }




            // Feeds as many frames as the decoder has free input buffers for, and tries to drain
            // one output after each.
            while(!bufferedVideoQueue.isEmpty() && MCState.MC_DEAD != state) {
                if (isWaitIFrame)
                {
                    // Uses peek so a key frame stays queued and is fed by the code below. Frames
                    // before it are discarded one by one.
                    ComBuffer buffer = bufferedVideoQueue.peek();
                    if (!Util.isAvcKeyFrame(buffer))
                    {
                        Log.i(TAG, "run: drop a video when wait IFrame");
                        bufferedVideoQueue.poll();
                        continue;
                    }
                    else
                    {
                        isWaitIFrame = false;
                        Log.i(TAG, "run: get IFrame now");
                    }
                }

                ByteBuffer[] buffers = videoDecoder.getInputBuffers();
                // Timeout 0 makes this non-blocking, so a busy decoder never stalls the handler
                // thread.
                int inputBufferIndex = videoDecoder.dequeueInputBuffer(0);
                if (inputBufferIndex >= 0) {
                    ByteBuffer inputBuffer = buffers[inputBufferIndex];
                    inputBuffer.clear();

                    ComBuffer buffer = bufferedVideoQueue.poll();
                    inputBuffer.put(buffer.buffer, 0, buffer.getLen());
                    long ts = buffer.getTs();
                    inputBuffer.flip();
                    videoStat.videoFramesQueneToDecodeThisRound++;

                    if (firstInFrame)
                    {

                        firstInFrame = false;
                        // The first frame is queued at 0 and later frames relative to it. With
                        // firstTs 1000, a frame stamped 1040 goes in as 40.
                        videoDecoder.queueInputBuffer(inputBufferIndex, 0, inputBuffer.limit(), 0, 0);
                        firstTs = ts;
                    }
                    else
                    {
                        videoDecoder.queueInputBuffer(inputBufferIndex, 0, inputBuffer.limit(), ts - firstTs, 0);
                    }
                }
                else
                {
                    // With no free input buffer, the frame stays queued. One output is drained to
                    // free space, and the worker retries in 10 ms.
                    videoStat.videoFramesQueneToDecodeThisRoundFailed++;
                    decodeVideoAndRender(0);
                    videoDecodeHandler.postDelayed(this, 10);
                    return ;
                }

                decodeVideoAndRender(0);
            }

            // Drains once even when nothing was fed, so frames already inside the decoder still
            // come out.
            decodeVideoAndRender(0);
            videoDecodeHandler.postDelayed(this, 10);
        }
    }

    /**
     * Counters named ThisRound are cleared by ChannelStatTask each second, while the totals keep
     * growing.
     */
    private class VideoStatInfo {

        public int videoFramesInputThisRound = 0;
        public int totalVideoFramesInput = 0;
        public int videoFramesOutThisRound = 0;
        public int totalVideoFramesOut = 0;
        public int videoFramesInBuffer = 0;
        public int videoFramesQueneToDecodeThisRound = 0;
        public int videoFramesQueneToDecodeThisRoundFailed;
        public int videoFramesDecodeOutThisRound = 0;
        public int videoLoopCountThisRound = 0;
        public int videoFramesRenderThisRound = 0;
        public int videoFramesRenderFailedThisRound = 0;

        /**
         * Leaves the totals and videoFramesInBuffer untouched. The stats task refreshes
         * videoFramesInBuffer before logging.
         */
        void reset()
        {
            videoFramesInputThisRound = 0;
            videoFramesOutThisRound = 0;
            videoFramesQueneToDecodeThisRoundFailed = 0;
            videoFramesQueneToDecodeThisRound = 0;
            videoLoopCountThisRound = 0;
            videoFramesRenderThisRound = 0;
            videoFramesRenderFailedThisRound = 0;
        }

        @Override
        public String toString() {
            return "VideoStatInfo{" +
                    "videoFramesInputThisRound=" + videoFramesInputThisRound +
                    ", totalVideoFramesInput=" + totalVideoFramesInput +
                    ", videoFramesOutThisRound=" + videoFramesOutThisRound +
                    ", totalVideoFramesOut=" + totalVideoFramesOut +
                    ", videoFramesInBuffer=" + videoFramesInBuffer +
                    ", videoFramesQueneToDecodeThisRound=" + videoFramesQueneToDecodeThisRound +
                    ", videoFramesQueneToDecodeThisRoundFailed=" + videoFramesQueneToDecodeThisRoundFailed +
                    ", videoFramesDecodeOutThisRound=" + videoFramesDecodeOutThisRound +
                    ", videoLoopCountThisRound=" + videoLoopCountThisRound +
                    ", videoFramesRenderThisRound=" + videoFramesRenderThisRound +
                    ", videoFramesRenderFailedThisRound=" + videoFramesRenderFailedThisRound +
                    '}';
        }
    }



    /**
     * Audio counters for the per-second log. audioSizeInBuffer tracks the live byte size of
     * bufferedPcmAudioQueue.
     */
    private class AudioPlayerStatInfo {
        public int totalAudioFramesInput;
        public int totalAudioFramesOut;
        public int audioFramesInputThisRound;
        public int audioFramesOutThisRound;
        public int audioFramesDropThisRound;
        public int audioSizeInThisRound;
        public int audioSizeOutThisRound;
        public int audioFramesInBuffer;
        /**
         * Atomic because onAudioFrame or the decode thread adds while PcmRender subtracts.
         */
        public AtomicInteger audioSizeInBuffer = new AtomicInteger(0);
        public int dropAudioSizeThisRound;
        public int lastRoundAudioFramesInBuffer;

        public AudioPlayerStatInfo() {
            totalAudioFramesInput = 0;
            totalAudioFramesOut = 0;
            audioFramesInputThisRound = 0;
            audioFramesOutThisRound = 0;
            audioSizeInThisRound = 0;
            audioSizeOutThisRound = 0;
            audioFramesInBuffer = 0;
            audioSizeInBuffer.set(0);
            dropAudioSizeThisRound = 0;
            lastRoundAudioFramesInBuffer = 0;
        }


        /**
         * Keeps the totals and audioSizeInBuffer, since the latter reflects queued bytes and not a
         * per-round count.
         */
        void reset(){
            audioFramesInputThisRound = 0;
            audioFramesOutThisRound = 0;
            audioSizeInThisRound = 0;
            audioSizeOutThisRound = 0;
            dropAudioSizeThisRound = 0;
            audioFramesDropThisRound = 0;
        }

        @Override
        public String toString(){
            // Adds the playback rate only while an AudioTrack exists.
            return "AudioPlayerStatInfo{" +
                    "totalAudioFramesInput=" + totalAudioFramesInput +
                    ", totalAudioFramesOut=" + totalAudioFramesOut +
                    ", audioFramesInputThisRound=" + audioFramesInputThisRound +
                    ", audioFramesOutThisRound=" + audioFramesOutThisRound +
                    ", audioFramesDropThisRound=" + audioFramesDropThisRound +
                    ", audioSizeInThisRound=" + audioSizeInThisRound +
                    ", audioSizeOutThisRound=" + audioSizeOutThisRound +
                    ", audioFramesInBuffer=" + audioFramesInBuffer +
                    ", audioSizeInBuffer=" + audioSizeInBuffer.get() +
                    ", dropAudioSizeThisRound=" + dropAudioSizeThisRound +
                    (audioPlayer != null ? ", playerRate=" + audioPlayer.getPlaybackRate() : "") +
                    '}';
        }

    }

    /**
     * AAC decode loop on the audio decode thread. It feeds one encoded frame per pass, drains one
     * output and reschedules itself: at once if more input waits, otherwise after 10 ms. When the
     * channel is dead it releases the decoder and stops.
     */
    private class AudioDecoderAndRender implements Runnable {

        @Override
        public void run() {
            if (MCState.MC_DEAD == state) {

                if (audioDecoder != null)
                {
                    audioDecoder.stop();
                    audioDecoder.release();
                    audioDecoder = null;
                }
                Log.d(TAG, "AudioDecoderAndRender exit channel:" + getChannelId());
                return;
            }

            if (!bufferedAudioQueue.isEmpty())
            {
                ByteBuffer[] buffers = audioDecoder.getInputBuffers();
                // Waits up to 10000 us (10 ms) for a free input buffer.
                int inputBufferIndex = audioDecoder.dequeueInputBuffer(10000);
                if (inputBufferIndex >= 0) {
                    ByteBuffer inputBuffer = buffers[inputBufferIndex];
                    inputBuffer.clear();

                    ComBuffer buffer = bufferedAudioQueue.poll();
                    inputBuffer.put(buffer.buffer, 0, buffer.getLen());


                    long ts = buffer.getTs();

                    inputBuffer.flip();
                    // The frame's own timestamp is passed through unchanged. Its output is played
                    // in queue order, not by this timestamp.
                    audioDecoder.queueInputBuffer(inputBufferIndex, 0, buffer.getLen(), ts, 0);
                    decodeAudioAndPlay(0);
                    if (bufferedAudioQueue.isEmpty())
                    {
                        audioDecodeHandler.postDelayed(this, 10);
                    }
                    else
                    {
                        audioDecodeHandler.post(this);
                    }
                }
                else {
                    // With no free input, it waits up to 10 ms for output so the decoder can free
                    // an input buffer, then retries at once.
                    decodeAudioAndPlay(10000);
                    audioDecodeHandler.post(this);
                }

            }
            else
            {
                // Nothing to feed, so it only drains and polls again in 10 ms.
                decodeAudioAndPlay(0);
                audioDecodeHandler.postDelayed(this, 10);
            }
        }
    }

    /**
     * PCM play loop on the audio thread. Each pass waits for a signal, then drains
     * bufferedPcmAudioQueue into the AudioTrack, trimming old data first when too much is queued,
     * and reposts itself. When the channel is dead it releases the player and stops.
     */
    private class PcmRender implements Runnable {

        @Override
        public void run() {
            if (MCState.MC_DEAD == state) {

                if (audioPlayer != null)
                {
                    audioPlayer.stop();
                    audioPlayer.release();
                    audioPlayer = null;
                }

                Log.d(TAG, "PcmRender exit channel:" + getChannelId());
                return;
            }

            // 等待解码
            try
            {
                audioLock.lock();
                // Blocks until onAudioFrame, decodeAudioAndPlay or close() signals. A signal sent
                // while this thread is not waiting is not remembered, so each pass drains the
                // queue only after a fresh signal. close() sets MC_DEAD before it signals, so the
                // state is read under the lock and a closed channel does not wait.
                if (MCState.MC_DEAD != state) {
                    audioCond.await();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            finally
            {
                audioLock.unlock();
            }

            // Exits early if close() marks the channel dead mid-drain, so audioPlayer is not
            // written after shutdown starts.
            while(!bufferedPcmAudioQueue.isEmpty() && MCState.MC_DEAD != state)
            {
                //看目前队列中有多少数据，如果超过500ms有必要丢弃一些老数据
                //如果一次性超过了限制大小，就直接丢到只剩下一半
                if (audioStat.audioSizeInBuffer.get() >= MAX_BUFFERED_AUDIO_SIZE_FOR_MIRROR
                && MediaConfHelper.getInstance().isEnableChannelDropAudio())
                {
                    dropTooOldAudio();
                    canDropSomeAudio = false;

                    // Sets every slot of gapSizeStateArray one above the per-round limit.
                    for (int i = 0; i < MAX_GAP_STATE_ROUND_NUM; i++)
                    {
                        gapSizeStateArray[i] = MAX_GAP_STATE_ROUND_SIZE_LIMIT+1;
                    }
                    continue;
                }

                // Removes about MAX_GAP_STATE_ROUND_SIZE_LIMIT bytes when more than 38400 bytes
                // are queued, dropping is enabled and canDropSomeAudio is set.
                if (audioStat.audioSizeInBuffer.get() > MAX_AVSYNC_LIMIT_SIZE
                        && canDropSomeAudio
                        && MediaConfHelper.getInstance().isEnableChannelDropAudio())
                {
                    dropSomeTooOldAudio();
                    canDropSomeAudio = false;

                    for (int i = 0; i < MAX_GAP_STATE_ROUND_NUM; i++)
                    {
                        gapSizeStateArray[i] = MAX_GAP_STATE_ROUND_SIZE_LIMIT+1;
                    }
                    continue;
                }

                // The queue is not empty here, and only this thread polls it, so poll returns a
                // buffer.
                ComBuffer buffer = bufferedPcmAudioQueue.poll();

                // In MODE_STREAM this write blocks until the data is accepted, which paces the
                // loop to the playback rate.
                audioPlayer.write(buffer.getBuffer(), 0, buffer.getLen());
                audioStat.totalAudioFramesOut ++;
                audioStat.audioFramesOutThisRound++;
                audioStat.audioSizeOutThisRound += buffer.getLen();

                //从buffer中移走音频帧
                audioStat.audioSizeInBuffer.addAndGet(buffer.getLen() * (-1));

            }

            // Reached when the drain loop ended because close() marked the channel dead. The
            // player is released here, on its own thread.
            if (state == MCState.MC_DEAD)
            {
                if (audioPlayer != null)
                {
                    audioPlayer.stop();
                    audioPlayer.release();
                    audioPlayer = null;
                }
                Log.d(TAG, "PcmRender exit channel:" + getChannelId());
                return;
            }
            else
            {
                // Reposting starts another wait. audioHandler is null only if no PCM thread was
                // created.
                if (audioHandler != null) audioHandler.post(this);
            }
        }
    }

    /**
     * Polls the oldest buffers until at most 48000 bytes remain, or the queue is empty. For
     * example, 100000 bytes in 4000-byte buffers loses 13 buffers (52000 bytes), leaving exactly
     * 48000.
     */
    private void dropTooOldAudio() {

        //丢弃最老的音频，直到缓冲大小不超过MAX_BUFFERED_AUDIO_SIZE_FOR_MIRROR_AFTERDROP
        int dropNum = 0;

        while (!bufferedPcmAudioQueue.isEmpty() && audioStat.audioSizeInBuffer.get() > MAX_BUFFERED_AUDIO_SIZE_FOR_MIRROR_AFTERDROP)
        {
            ComBuffer droppedBuffer = bufferedPcmAudioQueue.poll();
            // Dropped frames count toward totalAudioFramesOut, so input and output totals still
            // match.
            audioStat.totalAudioFramesOut++;
            audioStat.audioFramesDropThisRound++;
            audioStat.dropAudioSizeThisRound += droppedBuffer.getLen();
            audioStat.audioSizeInBuffer.addAndGet(droppedBuffer.getLen() * -1);
            dropNum++;
        }

        Log.w("CHANNEL_STATE", "dropTooOldAudio: dropAudio num:" + dropNum
            + " channel:" + getChannelId());

    }

    /**
     * Polls the oldest buffers until at least 9600 bytes are gone, or the queue is empty. With
     * 4000-byte buffers it drops 3 (12000 bytes), because after 2 only 8000 are gone.
     */
    private void dropSomeTooOldAudio() {

        //丢弃最老的音频，直到丢弃量达到MAX_GAP_STATE_ROUND_SIZE_LIMIT
        int alreadyDroppedSize = 0;
        int dropNum = 0;

        while (!bufferedPcmAudioQueue.isEmpty() && alreadyDroppedSize < MAX_GAP_STATE_ROUND_SIZE_LIMIT)
        {
            ComBuffer droppedBuffer = bufferedPcmAudioQueue.poll();
            audioStat.totalAudioFramesOut++;
            audioStat.audioFramesDropThisRound++;
            audioStat.dropAudioSizeThisRound += droppedBuffer.getLen();
            audioStat.audioSizeInBuffer.addAndGet(droppedBuffer.getLen() * (-1));
            alreadyDroppedSize += droppedBuffer.getLen();
            dropNum++;
        }

        Log.w("CHANNEL_STATE", "dropSomeTooOldAudio: dropAudio num:" + dropNum
                + " channel:" + getChannelId());
    }


    /**
     * Takes at most one decoded AAC output per call. It copies the PCM into a new buffer on
     * bufferedPcmAudioQueue and wakes PcmRender.
     */
    private void decodeAudioAndPlay(long timeoutUs) {

        ByteBuffer[] buffers = audioDecoder.getOutputBuffers();

        int outputBufferIndex = audioDecoder.dequeueOutputBuffer(audioInfo, timeoutUs);
        switch (outputBufferIndex) {
            case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                Log.d(TAG, "INFO_OUTPUT_BUFFERS_CHANGED");
                buffers = audioDecoder.getOutputBuffers();
                break;
            case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                Log.d(TAG, "New format " + audioDecoder.getOutputFormat());
                break;
            case MediaCodec.INFO_TRY_AGAIN_LATER:
                break;
            default:
                ByteBuffer outputBuffer = buffers[outputBufferIndex];

                // The break makes this run at most once. It copies the whole output buffer when
                // its size is above zero and skips empty outputs.
                while (audioInfo.size > 0)
                {
                    ComBuffer playBuffer = new ComBuffer(audioInfo.size);
                    // Copies audioInfo.size bytes from the buffer's current position. clear() then
                    // resets it before it goes back to the codec.
                    outputBuffer.get(playBuffer.getBuffer(), 0, audioInfo.size);
                    outputBuffer.clear();
                    playBuffer.setLen(audioInfo.size);
                    // The timestamp is set to 0, since PcmRender plays in queue order.
                    playBuffer.setTs(0);

                    {
                        audioStat.audioFramesInputThisRound ++;
                        audioStat.audioSizeInThisRound += audioInfo.size;
                        audioStat.audioSizeInBuffer.addAndGet(audioInfo.size);
                        audioStat.totalAudioFramesInput++;
                    }
                    // The buffer is queued before the signal, so the woken PcmRender finds it.
                    bufferedPcmAudioQueue.offer(playBuffer);
                    try
                    {
                        audioLock.lock();
                        audioCond.signal();
                    }
                    finally
                    {
                        audioLock.unlock();
                    }
                    break;
                }

                // Audio output never goes to a surface, so the buffer is released without
                // rendering.
                audioDecoder.releaseOutputBuffer(outputBufferIndex, false);
                break;
        }
    }

    @Override
    public void hindCursor() {
        Log.d(TAG, "hindCursor channel:" + getChannelId());
        // Posts a hide request for this channel's cursor.
        MouseEvent mouseEvent = new MouseEvent(false, getChannelId(), BJCastParams.MOUSEISSHOW);
        EventBus.getDefault().post(mouseEvent);
    }

    @Override
    public void updateCursorShape(byte[] shape) {

        // An empty shape is ignored, and the previous bitmap stays in use. BitmapFactory returns
        // null for undecodable bytes, so bmp can become null.
        if (shape.length != 0)
        {
            bmp = BitmapFactory.decodeByteArray(shape, 0, shape.length);

            MouseEvent mouseEvent = new MouseEvent(bmp, getChannelId(), BJCastParams.MOUSEBITMAP);
            EventBus.getDefault().post(mouseEvent);
        }

    }

    @Override
    public void updateCursorPos(short x, short y) {
        // Reuses the last shape bitmap, which is null until a shape has been decoded.
        MouseEvent mouseEvent = new MouseEvent(bmp, x, y, getChannelId(), BJCastParams.MOUSEISMOVE);
        EventBus.getDefault().post(mouseEvent);
    }

    @Override
    public void ctrl(int flag) {
        super.ctrl(flag);
        Log.d(TAG, "ctrl: " + flag);
        // Every control flag is forwarded to listeners as a FullScreenEvent.
        EventBus.getDefault().post(new FullScreenEvent(getChannelId(), flag));
    }

    @Override
    public void setVolume(int volume) {
        Log.d(TAG, "setVolume: " + volume);
        super.setVolume(volume);
        // Maps volume to a linear gain: 50 gives 0.5 and 100 gives 1.0. Without a player, because
        // there is no audio or it was released, only the base class gets the value.
        float gain = volume / 100.0f;
        if(null != audioPlayer){
            audioPlayer.setStereoVolume(gain,gain);
        }

    }

    @Override
    public void onVideoFrame(byte[] data, int len, long ts) {

        // Only queues the frame and counts it. VideoDecoderWorker consumes it on the decode
        // thread.
        ComBuffer buffer = new ComBuffer(data, len, ts);
        bufferedVideoQueue.offer(buffer);
        videoStat.videoFramesInputThisRound++;
        videoStat.totalVideoFramesInput ++;
    }


    /**
     * Runs once a second on the Timer thread. It snapshots the video backlog, logs both stat
     * objects and resets their per-round counters.
     */
    private class ChannelStatTask extends TimerTask
    {
        int  count = 0;
        @Override
        public void run() {
            videoStat.videoFramesInBuffer = bufferedVideoQueue.size();
            Log.i("CHANNEL_STAT", "channel id:" + getChannelId()+ " "
                    + videoStat.toString()
                    + " "
                    + audioStat.toString()
                    + " poolStat:"
                    );
            videoStat.reset();
            audioStat.reset();
        }
    }
}
