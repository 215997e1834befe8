package com.ixtavik.bj60Box.base;

import java.nio.ByteBuffer;

/**
 * Stand-in for the OpenGL render target that a channel's frames can be drawn into (a renderer,
 * not rebuilt here). It holds the frame buffer that the cast engine writes into, and remembers the
 * size of the last frame it was told of.
 */
public class GlSession {
    private final ByteBuffer buffer;
    private int frameWidth;
    private int frameHeight;
    private int frameSize;

    public GlSession(int bufferSize) {
        buffer = ByteBuffer.allocateDirect(bufferSize);
    }

    public ByteBuffer getBuffer() {
        return buffer;
    }

    public int getBufferSize() {
        return buffer.capacity();
    }

    public void onFrame(int w, int h, int size) {
        frameWidth = w;
        frameHeight = h;
        frameSize = size;
    }

    public int getFrameWidth() {
        return frameWidth;
    }

    public int getFrameHeight() {
        return frameHeight;
    }

    public int getFrameSize() {
        return frameSize;
    }
}
