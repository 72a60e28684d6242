/*
 * Holds just one shared instance of an otherwise empty class.
 */
package app.oss;

import org.jetbrains.annotations.NotNull;

public final class SingletonHolder {
    @NotNull
    public static final SingletonHolder INSTANCE = new SingletonHolder();
}
