/*
 * Carries one screenshot's pixel ByteBuffer together with its width and height, and compares by
 * value.
 */
package app.oss;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.nio.ByteBuffer;

import kotlin.jvm.internal.Intrinsics;

public final class ScreenshotsInfo {
    @NotNull
    public final ByteBuffer buffer;
    public final int width;
    public final int height;

    public ScreenshotsInfo(@NotNull ByteBuffer buffer, int width, int height) {
        Intrinsics.checkNotNullParameter(buffer, "buffer");
        this.buffer = buffer;
        this.width = width;
        this.height = height;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof ScreenshotsInfo)) {
            return false;
        } else {
            ScreenshotsInfo other = (ScreenshotsInfo) o;
            // ByteBuffer.equals compares only the bytes between position and limit, so moving a
            // buffer's position changes whether two infos are equal.
            if (!Intrinsics.areEqual(this.buffer, other.buffer)) {
                return false;
            } else if (this.width != other.width) {
                return false;
            } else {
                return this.height == other.height;
            }
        }
    }

    @Override
    public int hashCode() {
        // The hash follows the buffer's remaining bytes as well, so it changes if the buffer's
        // contents or position change while the info is a hash key.
        int bufferHash = this.buffer.hashCode();
        // Example: bufferHash 1, width 2 and height 3 give (1*31+2)*31+3 = 1026.
        return ((bufferHash * 31 + this.width) * 31 + this.height);
    }

    @Override
    @NotNull
    public String toString() {
        // ByteBuffer.toString shows the buffer's position, limit and capacity, not its bytes.
        return "ScreenshotsInfo(buffer=" + this.buffer + ", width=" + this.width + ", height=" + this.height + ')';
    }
}
