package app.oss;

import ch.d_2;

/**
 * Holds only its own instance, created once during class initialization.
 */
public final class SingletonHolder {
    @d_2
    public static final SingletonHolder INSTANCE;

    static {
        final SingletonHolder singleton = new SingletonHolder();
        INSTANCE = singleton;
    }
}
