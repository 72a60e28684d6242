// Stand-in for the Flutter embedding: textures are SurfaceTextures the Dart side would show.
package io.flutter.view;

import android.graphics.SurfaceTexture;
import java.util.HashMap;
import java.util.Map;

/** Hands out the textures Flutter draws; an id names each one. */
public class TextureRegistry {
    private final Map<Long, SurfaceTextureEntry> entries = new HashMap<>();
    private long nextId;

    public SurfaceTextureEntry createSurfaceTexture() {
        long id = nextId++;
        SurfaceTexture texture = new SurfaceTexture((int) id);
        SurfaceTextureEntry entry = new SurfaceTextureEntry() {
            @Override
            public SurfaceTexture surfaceTexture() {
                return texture;
            }

            @Override
            public long id() {
                return id;
            }

            @Override
            public void release() {
                texture.release();
                entries.remove(id);
            }
        };
        entries.put(id, entry);
        return entry;
    }

    /** The live texture with this id, or null. */
    public SurfaceTextureEntry get(long id) {
        return entries.get(id);
    }

    public interface SurfaceTextureEntry {
        SurfaceTexture surfaceTexture();

        long id();

        void release();
    }
}
