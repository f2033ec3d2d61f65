/*
 * Wraps an Android MediaCodec H.264 or HEVC decoder whose output goes straight to a Surface. init
 * creates and starts the codec against the surface given earlier to setSurface, then starts a
 * renderer thread that keeps only the newest decoded frame and renders it, or discards frames
 * while paused. The feeding side calls getInputBuffer, writes the frame, then calls
 * queueInputBuffer, and the two share the last dequeued buffer and its index. Each queued frame
 * advances a shared timestamp and the counters that getFrameRate and getBitRate read and reset.
 * uninit stops the threads before releasing the codec.
 */
package com.pelviza.maxviewer;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.util.Log;
import android.view.Choreographer;
import android.view.Surface;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class StreamDecoder implements Choreographer.FrameCallback {
    // Decoder types
    public static final int H264_HW = 0;
    /**
     * init and initTunneledPlayback test only for H264_HW, so any other value, H264_SW included,
     * takes the HEVC branch.
     */
    public static final int H265_HW = 1;
    public static final int H264_SW = 2;


    /**
     * Set by init; in TV mode the renderer compares them with the decoder's output size to decide
     * whether the canvas layout must change.
     */
    public int frameWidth;
    public int frameHeight;
    public int top_down_flag;
    public int colorFormat;
    private static final String TAG = "CldDecoder";
    // Output color formats for getDataFromImage
    private static final int COLOR_FormatI420 = 1;
    private static final int COLOR_FormatNV21 = 2;
    private MediaCodec codec;
    /**
     * Handed from getInputBuffer to the following queueInputBuffer, so one fill must finish before
     * the next getInputBuffer call.
     */
    private ByteBuffer g_inputBuffer;
    private int g_input_index;
    private ByteBuffer[] legacyInputBuffers;
    /**
     * Set only after the codec has started; the renderer loop runs while it holds, and uninit or a
     * renderer exception clears it.
     */
    private boolean running;
    /**
     * While set, decoded frames are released without being drawn.
     */
    private boolean pause;
    /**
     * Static, so every instance shares one timestamp; init resets it to 0 and the step to 16666
     * µs.
     */
    private static long presentationTimeUs;
    private static long presentationTimeUsInterval;
    private int current_bit_rate;
    private int current_frame_rate;
    private Thread rendererThread;

    private HandlerThread choreographerHandlerThread;
    private Handler choreographerHandler;

    /**
     * Rebuilt by each init; resume drains the output queue and the non-sync input path polls the
     * input queue.
     */
    private BlockingQueue<Integer> input_index_queue;
    private BlockingQueue<Integer> output_index_queue;
    private Surface surface;
    private Context context;
    private RemoteCanvas canvas;
    /**
     * In TV mode a changed output size makes the renderer call canvas.updateLayoutSize with the
     * new width and height.
     */
    private boolean tvMode = false;   //判断是TV模式
    /**
     * init and initTunneledPlayback set it, which makes getInputBuffer dequeue from the codec
     * directly instead of polling input_index_queue.
     */
    private boolean submitSync=false;   //同步提交
    private boolean dropFlag=false;
    private long mStartTime = 0L;
    private long mEndTime;
    private int frame_count = 0;
    private long mStartTime2 = 0L;
    private long mEndTime2;
    private int frame_count2 = 0;
    private int input_count = 0;

    /**
     * Must be set before a TV-mode output format change reaches the renderer, which calls into the
     * canvas.
     */
    public void setCanvas(RemoteCanvas canvas) {
        this.canvas = canvas;
    }

    /**
     * Creates no codec; init or initTunneledPlayback does that.
     */
    public StreamDecoder(boolean tvMode) {
        this.tvMode = tvMode;
        Log.e(TAG, "StreamDecoder:  tvMode " + tvMode);
        this.codec = null;
        this.frameWidth = 0;
        this.frameHeight = 0;
        this.running = false;
        this.pause = false;
    }

    /**
     * Before the codec runs, the surface is kept for configure; once running it is swapped on the
     * live codec, which MediaCodec supports only from API 23.
     */
    public void setSurface(Surface surface) {
        if (!running) {
            this.surface = surface;
        } else {
            codec.setOutputSurface(surface);
        }
    }

    /**
     * Returns 1 on the first decoder, encoders skipped, that lists video/hevc and whose name does
     * not start with "OMX.google.", else 0; a null codec info ends the scan early.
     */
    public int checkH265() {
        int numCodecs = MediaCodecList.getCodecCount();
        MediaCodecInfo codecInfo = null;
        for (int i = 0; i < numCodecs; i++) {
            codecInfo = MediaCodecList.getCodecInfoAt(i);
            if (codecInfo == null) {
                break;
            }
            if (codecInfo.isEncoder()) {
                continue;
            }

            String[] types = codecInfo.getSupportedTypes();
            for (int j = 0; j < types.length; j++) {
                if (types[j].equals("video/hevc")) {
                    if (!codecInfo.getName().startsWith("OMX.google.")) {
                        Log.i(TAG, "H265 decoder : " + codecInfo.getName());
                        return 1;
                    }
                }
            }
        }
        return 0;
    }

    public void pause() {
        this.pause = true;
    }

    /**
     * Example: output queue holding 4, 7, 9 releases 4 and 7 unrendered and renders 9, so only the
     * latest pending frame shows after a resume.
     */
    public void resume() {
        this.pause = false;

        // Before init the queue is null and the codec may not exist, so only the flag is cleared.
        if (running && output_index_queue != null) {
            // Render only the newest pending output buffer, drop the rest
            int size = output_index_queue.size();
            for (int i = 0; i < size; i++) {
                int index = output_index_queue.remove();
                if (i == size-1) {
                    codec.releaseOutputBuffer(index, true);
                } else {
                    codec.releaseOutputBuffer(index, false);
                }
            }
        }
    }

    /**
     * Same codec creation as init, plus a color format and the tunneled playback feature; it
     * starts no renderer thread and resets no queues or counters, returning true only when the
     * codec has started.
     */
    public boolean initTunneledPlayback(int type) {
        MediaFormat format = null;
        try{if (type == H264_HW) {
                Log.i(TAG, "H264 Decoder");
                codec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
                format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, frameWidth, frameHeight);
            } else {
                Log.i(TAG, "H265 Decoder");
                codec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_HEVC);
                format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_HEVC, frameWidth, frameHeight);
            }
        }catch(Exception e){
            Log.e(TAG, "MediaCodec creat failed");
            return false;
        }

        if (codec == null) {
            Log.e(TAG, "[bmt] createDecoderByType failed");
            return false;
        }

        // API 23 and later take the flexible YUV 420 format; older versions are given semi-planar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
        } else {
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
        }
        format.setFeatureEnabled(MediaCodecInfo.CodecCapabilities.FEATURE_TunneledPlayback,true);//设置隧道播放
        try {
            Log.i("cldmind", "decoder set sync mode");
            // Set before configure so input is taken by direct dequeue even if configure fails.
            submitSync=true;

            codec.configure(format, surface, null, 0);
            codec.start();

            this.running = true;
            return true;
        } catch (MediaCodec.CodecException csExp) {
            Log.e(TAG, "decoder State Exception");
        } catch (IllegalStateException isExp) {
            Log.e(TAG, "decoder State Exception");
        } catch (IllegalArgumentException iaExp) {
            Log.e(TAG, "decoder Argument Exception");
        }
        return false;
    }


    /**
     * Returns 0 once the codec runs, -1 if no codec could be created and -5 if configure, start or
     * the thread start throws. setSurface should come first, as the stored surface is what the
     * codec renders into.
     */
    public int init(int width, int height, int flag, int type, Context context) {
        Log.i(TAG, "StreamDecodeInit start : " + width + " * " + height + " flag " + flag);

        this.context = context;
        this.frameWidth = width;
        this.frameHeight = height;
        this.top_down_flag = flag;
        this.pause = false;
        this.current_bit_rate = 0;
        this.current_frame_rate = 0;
        presentationTimeUs = 0;
        // With a 16666 µs step, three queued frames carry timestamps 0, 16666 and 33332.
        presentationTimeUsInterval = 16666;
        // Fresh queues drop any buffer indices left from a previous codec.
        this.input_index_queue = new LinkedBlockingQueue<Integer>();
        this.output_index_queue = new LinkedBlockingQueue<Integer>();

        MediaFormat format = null;
        try {
            if (type == H264_HW) {
                Log.i(TAG, "H264 Decoder");
                codec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
                format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, frameWidth, frameHeight);
            } else {
                Log.i(TAG, "H265 Decoder");
                codec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_HEVC);
                format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_HEVC, frameWidth, frameHeight);
            }
        } catch (Exception e) {
            Log.e(TAG, "MediaCodec creat failed");
            return -1;
        }

        if (codec == null) {
            Log.e(TAG, "[bmt] createDecoderByType failed");
            return -1;
        }


        try {
            codec.configure(format, surface, null, 0);
            codec.start();

            // running must be true before the thread starts, or its loop would exit at once.
            this.running = true;
            submitSync=true;
            StartRendererThread();
        } catch (Exception e) {
            Log.i(TAG, "StreamDecodeInit exception " + e.toString());
            return -5;
        }
        Log.i(TAG, "StreamDecodeInit async end");
        return 0;
    }




    /**
     * Returns a cleared input buffer with room for size bytes, or null when the decoder is not
     * running, no buffer was free or the frame is too large. On non-null the caller writes the
     * data and must call queueInputBuffer(size) next.
     */
    public ByteBuffer getInputBuffer(int size) {
        if (!running) {
            return null;
        }

        if (submitSync){
            int retry=0;
            do{
                try{
                    // 500*1000 µs gives each attempt up to half a second.
                    g_input_index = codec.dequeueInputBuffer(500*1000);
                }catch (Exception e){
                    Log.i(TAG, "dequeueInputBuffer exception " + e.toString());
                }
                if (g_input_index >= 0) {
                    try {
                        g_inputBuffer = codec.getInputBuffer(g_input_index);
                        ((Buffer)g_inputBuffer).clear();
                    } catch (Exception e) {
                        Log.e(TAG, "get input buffer exception " + e.toString());
                        return null;
                    }
                    // On this null return the dequeued index is handed back to the codec as an
                    // empty buffer.
                    if (size > g_inputBuffer.limit()) {
                        Log.e(TAG, "frame size " + size + " > limit " + g_inputBuffer.limit());
                        codec.queueInputBuffer(g_input_index, 0, 0, presentationTimeUs, 0);
                        return null;
                    }
                    return g_inputBuffer;
                } else {
                    Log.e(TAG, "Decoder get input buffer failed");
                }
            }while (++retry<=1);
            Log.e(TAG, "Decoder get input buffer failed ret null");
            return null;
        } else {
            try {
                // Waits up to one second for an index in input_index_queue instead of asking the
                // codec.
                Integer ret = input_index_queue.poll(1, TimeUnit.SECONDS);
                if (ret == null) {
                    Log.e(TAG, "get input buffer index failed");
                    return null;
                }
                g_input_index = ret.intValue();
                g_inputBuffer = codec.getInputBuffer(g_input_index);
                if (size > g_inputBuffer.limit()) {
                    Log.e(TAG, "frame size " + size + " > limit " + g_inputBuffer.limit());
                    return null;
                }
            } catch (IllegalStateException e) {
                Log.e(TAG, "get input buffer exception " + e.toString());
                return null;
            } catch (InterruptedException e) {
                Log.e(TAG, "queue poll exception " + e.toString());
                return null;
            }
            return g_inputBuffer;
        }

    }

    /**
     * Submits the buffer from the last non-null getInputBuffer. Example: three 1000-byte frames
     * leave the byte counter at 3000 and the frame counter at 3.
     */
    public void queueInputBuffer(int size) {
        codec.queueInputBuffer(g_input_index, 0, size, presentationTimeUs, 0);

        presentationTimeUs += presentationTimeUsInterval;
        current_bit_rate += size;
        current_frame_rate++;
    }


    public void initFrameInfo() {
        this.current_bit_rate = 0;
        this.current_frame_rate = 0;
    }

    /**
     * Returns frames queued since the previous call and restarts the count, so calling it once per
     * second yields frames per second.
     */
    public int getFrameRate() {
        int tmp = current_frame_rate;
        current_frame_rate = 0;
        return tmp;
    }

    /**
     * Returns the byte count since the last call divided by 128 and resets it; 12800 bytes gives
     * 100.
     */
    public int getBitRate() {
        int tmp = current_bit_rate;
        current_bit_rate = 0;
        return tmp/128;
    }


    /**
     * running is cleared first so the renderer loop stops, and each thread is joined before
     * codec.release so no thread touches a released codec. The renderer waits at most 50 ms per
     * dequeue, which bounds the join; exceptions are logged, not thrown.
     */
    public void uninit() {
        Log.i(TAG, "uninit start");
        running = false;
        if (codec != null) {
            try {
                Log.i(TAG, "decoder release start");
                if (rendererThread != null) {
                    rendererThread.interrupt();
                    rendererThread.join();
                }

                if (choreographerHandlerThread != null) {
                    // Choreographer.getInstance is per thread, so the callback is removed on the
                    // looper thread that registered it.
                    choreographerHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            choreographerHandlerThread.quit();
                            Log.i(TAG, "choreographerHandlerThread quit");
                            Choreographer.getInstance().removeFrameCallback(StreamDecoder.this);
                        }
                    });
                    Log.i(TAG, "choreographerHandlerThread join start");
                    choreographerHandlerThread.join();
                    Log.i(TAG, "choreographerHandlerThread join end");
                }

                codec.release();
                Log.i(TAG, "decoder release end");
            } catch (Exception e) {
                Log.e(TAG, "decoder release exception" + e);
            }
        }
    }

    /**
     * Renderer loop: waits for a decoded frame, skips it while paused, otherwise drains any newer
     * frames and renders only the latest.
     */
    private void StartRendererThread() {
        rendererThread = new Thread() {
            @Override
            public void run() {
                Log.i(TAG, "RendererThread start");

                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

                while (running) {
                    try {
                        // The 50000 µs timeout makes the loop recheck running at least every 50
                        // ms.
                        int index = codec.dequeueOutputBuffer(info, 50000);

                        if (index >= 0) {
                            if (pause) {
                                codec.releaseOutputBuffer(index, false);
                                continue;
                            }

                            int returnValue = index;

                            // Example: index 2 is held and 3 is ready, so 2 is released unrendered
                            // and 3 kept; the next dequeue is negative and 3 is rendered. Any
                            // negative result ends the loop.
                            do {
                                returnValue = codec.dequeueOutputBuffer(info, 0);
                                if (returnValue >= 0) {
                                    // There's a new frame coming in already, so we'll drop the one we have now.
                                    Log.e(TAG, "drop frame");
                                    codec.releaseOutputBuffer(index, false);
                                    index = returnValue;
                                }
                            } while (returnValue >= 0);

                            // A System.nanoTime timestamp asks the codec to show the frame as soon
                            // as possible.
                            codec.releaseOutputBuffer(index, System.nanoTime());
                        } else {
                            // Only a format change is acted on; other negative codes such as a
                            // timeout just start the next wait.
                            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                                MediaFormat decode_format = codec.getOutputFormat();
                                Log.i(TAG, "decode format " + decode_format.toString());
                                Log.i(TAG, "decode size " + decode_format.getInteger(MediaFormat.KEY_WIDTH) + "x" + decode_format.getInteger(MediaFormat.KEY_HEIGHT));
                                Log.e(TAG, "run: tvMode" + tvMode);

                                if (tvMode) {
                                    // 更新图像适配大小
                                    if (frameWidth != decode_format.getInteger(MediaFormat.KEY_WIDTH) || frameHeight != decode_format.getInteger(MediaFormat.KEY_HEIGHT)) {
                                        Log.e(TAG, "run: canvas.updateLayoutSize");
                                        canvas.updateLayoutSize(decode_format.getInteger(MediaFormat.KEY_WIDTH), decode_format.getInteger(MediaFormat.KEY_HEIGHT));
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.i(TAG, "RendererThread Exception " + e.toString());
                        // After an exception the thread ends and running is false, so
                        // getInputBuffer returns null from then on.
                        running = false;
                        return;
                    }
                }
                Log.i(TAG, "RendererThread end");
            }
        };
        rendererThread.setName("CldmindRender");
        rendererThread.setPriority(Thread.MAX_PRIORITY);
        rendererThread.start();
    }


    /**
     * Alternative render path: a high-priority looper thread registers this object for vsync
     * callbacks, so doFrame runs on that thread once per display frame.
     */
    private void StartChoreographerThread() {
        choreographerHandlerThread = new HandlerThread("CldmindRender2", Process.THREAD_PRIORITY_MORE_FAVORABLE);
        choreographerHandlerThread.start();
        choreographerHandler = new Handler(choreographerHandlerThread.getLooper());
        choreographerHandler.post(new Runnable() {
            @Override
            public void run() {
                Choreographer.getInstance().postFrameCallback(StreamDecoder.this);
            }
        });
    }

    /**
     * Does one dequeue per vsync with up to 15 ms wait, keeping only the newest ready frame, and
     * re-posts itself on every normal return so it runs until uninit removes it.
     */
    @Override
    public void doFrame(long frameTimeNanos) {
        if (pause) {
            Choreographer.getInstance().postFrameCallback(this);
            return;
        }
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int index = codec.dequeueOutputBuffer(info, 15000);
        if (index >= 0) {
            if (pause) {
                codec.releaseOutputBuffer(index, false);
                Choreographer.getInstance().postFrameCallback(this);
                return;
            }

            int returnValue;
            do {
                returnValue = codec.dequeueOutputBuffer(info, 0);
                if (returnValue >= 0) {
                    Log.e(TAG, "drop frame");
                    codec.releaseOutputBuffer(index, false);
                    index = returnValue;
                }
            } while (returnValue >= 0);

            // If rendering the frame throws IllegalStateException, discarding the buffer is tried
            // instead.
            try {
                codec.releaseOutputBuffer(index, System.nanoTime());
            } catch (IllegalStateException e) {
                try {
                    codec.releaseOutputBuffer(index, false);
                } catch (IllegalStateException e2) {
                    e2.printStackTrace();
                }
            }
        } else {
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                MediaFormat decode_format = codec.getOutputFormat();
                Log.i(TAG, "decode format " + decode_format.toString());
                Log.i(TAG, "decode size " + decode_format.getInteger(MediaFormat.KEY_WIDTH) + "x" + decode_format.getInteger(MediaFormat.KEY_HEIGHT));
                Log.e(TAG, "tvMode " + tvMode);

                if (tvMode) {
                    // 更新图像适配大小
                    if (frameWidth != decode_format.getInteger(MediaFormat.KEY_WIDTH) || frameHeight != decode_format.getInteger(MediaFormat.KEY_HEIGHT)) {
                        Log.e(TAG, "run: canvas.updateLayoutSize");
                        canvas.updateLayoutSize(decode_format.getInteger(MediaFormat.KEY_WIDTH), decode_format.getInteger(MediaFormat.KEY_HEIGHT));
                    }
                }
            }
        }
        Choreographer.getInstance().postFrameCallback(this);
    }

    /**
     * Writes the whole array to the named file, wrapping any IOException in a RuntimeException.
     */
    private static void dumpFile(String fileName, byte[] data) {
        FileOutputStream outStream;
        try {
            outStream = new FileOutputStream(fileName);
        } catch (IOException ioe) {
            throw new RuntimeException("Unable to create output file " + fileName, ioe);
        }
        try {
            outStream.write(data);
            outStream.close();
        } catch (IOException ioe) {
            throw new RuntimeException("failed writing data to file " + fileName, ioe);
        }
    }

    /**
     * Accepts only the three YUV 4:2:0 layouts that getDataFromImage can unpack.
     */
    private static boolean isImageFormatSupported(Image image) {
        int format = image.getFormat();
        return format == ImageFormat.NV21 || format == ImageFormat.YUV_420_888 || format == ImageFormat.YV12;
    }

    // Copies the cropped YUV planes of the image into a packed I420 or NV21 byte array
    private static byte[] getDataFromImage(Image image, int colorFormat) {
        // Throws for any color format other than the two constants, and for unsupported image
        // formats.
        if (colorFormat != COLOR_FormatI420 && colorFormat != COLOR_FormatNV21) {
            throw new IllegalArgumentException("only support COLOR_FormatI420 and COLOR_FormatNV21");
        }
        if (!isImageFormatSupported(image)) {
            throw new RuntimeException("can't convert Image to byte array, format " + image.getFormat());
        }
        Rect crop = image.getCropRect();
        int format = image.getFormat();
        int width = crop.width();
        int height = crop.height();
        Image.Plane[] planes = image.getPlanes();
        int lumaSize = width * height;
        // All three accepted formats use 12 bits per pixel; a 640x480 crop gives lumaSize 307200
        // and a 460800-byte array.
        byte[] data = new byte[ImageFormat.getBitsPerPixel(format) * lumaSize / 8];
        // Sized to plane 0's row stride and reused as scratch for strided rows of every plane.
        byte[] rowData = new byte[planes[0].getRowStride()];
        Log.v(TAG, "get data from " + planes.length + " planes");
        int channelOffset = 0;
        int outputStride = 1;
        // For 640x480, I420 writes plane 1 at 307200 and plane 2 at 384000, each packed; NV21
        // writes plane 2 at 307200 and plane 1 at 307201, both with stride 2, interleaving them.
        for (int i = 0; i < planes.length; i++) {
            switch (i) {
                case 0:
                    channelOffset = 0;
                    outputStride = 1;
                    break;
                case 1:
                    if (colorFormat == COLOR_FormatI420) {
                        channelOffset = lumaSize;
                        outputStride = 1;
                    } else if (colorFormat == COLOR_FormatNV21) {
                        channelOffset = lumaSize + 1;
                        outputStride = 2;
                    }
                    break;
                case 2:
                    if (colorFormat == COLOR_FormatI420) {
                        channelOffset = (int) (lumaSize * 1.25);
                        outputStride = 1;
                    } else if (colorFormat == COLOR_FormatNV21) {
                        channelOffset = lumaSize;
                        outputStride = 2;
                    }
                    break;
            }
            ByteBuffer buffer = planes[i].getBuffer();
            int rowStride = planes[i].getRowStride();
            int pixelStride = planes[i].getPixelStride();
            Log.v(TAG, "pixelStride " + pixelStride);
            Log.v(TAG, "rowStride " + rowStride);
            Log.v(TAG, "width " + width);
            Log.v(TAG, "height " + height);
            Log.v(TAG, "buffer size " + buffer.remaining());
            // Chroma planes are subsampled by two in both directions
            int shift = (i == 0) ? 0 : 1;
            int planeWidth = width >> shift;
            int planeHeight = height >> shift;
            ((Buffer) buffer).position((crop.top >> shift) * rowStride + (crop.left >> shift) * pixelStride);
            for (int row = 0; row < planeHeight; row++) {
                int length;
                // With no gaps on either side a whole row is copied in one bulk get.
                if (pixelStride == 1 && outputStride == 1) {
                    length = planeWidth;
                    buffer.get(data, channelOffset, length);
                    channelOffset += length;
                } else {
                    // Reads up to the last wanted sample only: 320 samples at pixelStride 2 need
                    // 639 bytes, not 640.
                    length = (planeWidth - 1) * pixelStride + 1;
                    buffer.get(rowData, 0, length);
                    for (int col = 0; col < planeWidth; col++) {
                        data[channelOffset] = rowData[col * pixelStride];
                        channelOffset += outputStride;
                    }
                }
                // The step over row padding is skipped after the last row because the buffer may
                // end before a full row stride and setting a position past the limit throws.
                if (row < planeHeight - 1) {
                    ((Buffer) buffer).position(buffer.position() + rowStride - length);
                }
            }
            Log.v(TAG, "Finished reading data from plane " + i);
        }
        return data;
    }

    /**
     * Bound to the looper of the thread that constructs the decoder; handleMessage only passes
     * each message to Handler's default handling.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };


}
