package oracle.oats.utilities.repository;

/**
 * Makes {@link RepositoryPath}s from strings.
 */
public final class RepositoryPaths {

    /**
     * Replaces each '\' by the repository separator '/'.
     */
    public static CharSequence normalizeRepositorySeparators(final CharSequence path) {
        return path.toString().replace('\\', RepositoryPath.separatorChar);
    }

    /**
     * Returns the repository path of the given string, its elements ".", ".." and
     * repeated separators resolved.
     */
    public static RepositoryPath get(final String path) {
        return new RepositoryPath(new RepositoryPath.InternalPath(path));
    }
}
