package com.ixtavik.bj60Box.base;

import java.nio.ByteBuffer;

/**
 * Stand-in for the OpenGL render target that a channel's frames can be drawn into (a renderer,
 * not rebuilt here). It holds the frame buffer that the cast engine writes into and draws nothing.
 */
public class GlSession {
    private final ByteBuffer buffer;

    public GlSession(int bufferSize) {
        buffer = ByteBuffer.allocateDirect(bufferSize);
    }

    public ByteBuffer getBuffer() {
        return buffer;
    }

    public int getBufferSize() {
        return buffer.capacity();
    }

    /** A frame of w x h, size bytes, is in the buffer. */
    public void onFrame(int w, int h, int size) {
    }
}
