/*
 * Plain holder for one decoded frame's three plane buffers, format, sizes and a flag.
 */
package com.pelviza.maxviewer;

import java.nio.ByteBuffer;

public class StreamDecodeFrame {
    ByteBuffer y;
    ByteBuffer u;
    ByteBuffer v;
    int format;
    int data_width;
    int data_height;
    int refresh_width;
    int refresh_height;
    int top_down_flag;
}
