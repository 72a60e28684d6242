package paths

import java.nio.file.Path
import java.nio.file.Paths
import kotlin.math.min

internal object RelativePaths {

    val currentDir: Path =
        Paths.get("")

    val parentDir: Path =
        Paths.get("..")

    /**
     * Both paths are normalized first. Example: base "a", path "a/./b/c" gives "b/c".
     */
    fun relativize(path: Path, base: Path): Path {
        val normalizedBase =
            base.normalize()

        @Suppress("NAME_SHADOWING")
        var path =
            path.normalize()

        val relative =
            normalizedBase.relativize(path)

        val smallerPath =
            min(normalizedBase.nameCount, path.nameCount)

        // every leading ".." of the base must also lead the path
        for (i in 0 until smallerPath) {
            // The check stops at the first base name that isn't "..". Example: base "../x" and
            // path "y" throws, because the path does not climb as high as the base.
            if (normalizedBase.getName(i) != parentDir)
                break
            if (path.getName(i) != parentDir)
                throw IllegalArgumentException("Unable to compute relative path")
        }

        // against the current directory a different path is returned as it is
        if (path == normalizedBase || normalizedBase != currentDir) {
            // drop a trailing separator from the relative result
            val relativeStr =
                relative.toString()
            val sep =
                relative.fileSystem.separator
            if (relativeStr.endsWith(sep))
                path =
                    relative.fileSystem.getPath(relativeStr.dropLast(sep.length))
            else
                path =
                    relative
        }
        return path
    }
}
