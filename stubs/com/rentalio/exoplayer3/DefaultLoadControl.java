// Stand-in for ExoPlayer 2.9's DefaultLoadControl, under the renamed package.
package com.rentalio.exoplayer3;

import com.rentalio.exoplayer3.upstream.DefaultAllocator;

/**
 * Decides how much media is buffered. The stand-in player reads no media data, so the buffer
 * settings are taken and have no effect.
 */
public class DefaultLoadControl {

    public DefaultLoadControl() {
    }

    /**
     * Builds a DefaultLoadControl.
     */
    public static final class Builder {

        public Builder setAllocator(DefaultAllocator allocator) {
            return this;
        }

        public Builder setBufferDurationsMs(int minBufferMs, int maxBufferMs, int bufferForPlaybackMs,
                int bufferForPlaybackAfterRebufferMs) {
            return this;
        }

        public Builder setTargetBufferBytes(int targetBufferBytes) {
            return this;
        }

        public Builder setPrioritizeTimeOverSizeThresholds(boolean prioritizeTimeOverSizeThresholds) {
            return this;
        }

        public DefaultLoadControl createDefaultLoadControl() {
            // ExoPlayer rejects inconsistent buffer durations here, such as a maximum below the
            // minimum; this stub accepts any.
            return new DefaultLoadControl();
        }
    }
}
