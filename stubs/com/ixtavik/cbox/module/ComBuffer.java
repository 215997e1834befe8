package com.ixtavik.cbox.module;

/**
 * Stand-in for the cast engine's frame buffer (the engine is the maker's native library, which
 * can't be had here): a byte array with its used length and timestamp.
 */
public class ComBuffer {
    public byte[] buffer;
    private int len;
    private long ts;

    public ComBuffer(int size) {
        buffer = new byte[size];
    }

    /** Copies the first len bytes of data, since the engine reuses its own buffers. */
    public ComBuffer(byte[] data, int len, long ts) {
        buffer = new byte[len];
        System.arraycopy(data, 0, buffer, 0, len);
        this.len = len;
        this.ts = ts;
    }

    public byte[] getBuffer() {
        return buffer;
    }

    public int getLen() {
        return len;
    }

    public void setLen(int len) {
        this.len = len;
    }

    public long getTs() {
        return ts;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }
}
