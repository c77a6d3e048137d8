/*
 * Immutable repository paths built from '/'-separated text. InternalPath splits and normalizes the
 * text into an array of components, with "/" as the first component of an absolute path, and each
 * RepositoryPath is a window (offset, length) onto such an array. getName, getParent and subpath
 * make new windows on the same array, while resolve builds and normalizes a fresh one. The string
 * form and hash code are computed lazily and cached per instance. An empty window becomes the "."
 * identity path, so every instance has at least one component.
 */
package oracle.oats.utilities.repository;

import java.io.IOError;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.regex.Pattern;

public class RepositoryPath {

    protected static class InternalPath {
        /**
         * Splits on runs of '/' not at the start, on a leading run followed by a non-slash, and at
         * end of input. "/a//b" yields "", "a", "b", and the empty first element becomes "/"
         * below; "a//b/" yields "a", "b".
         */
        private static final Pattern PATH_PATTERN = Pattern.compile("(?<!^)/+|/+(?=[^/])|$", Pattern.DOTALL);
        public static final String[] IDENTITY_PATHS = { "." };
        public static final InternalPath IDENTITY_PATH = new InternalPath(IDENTITY_PATHS, false);

        private final String[] paths;

        /**
         * Text that normalizes to nothing, such as "a/..", becomes the identity path ".".
         */
        public InternalPath(final CharSequence path) {
            final CharSequence normalizedPath = RepositoryPaths.normalizeRepositorySeparators(path);

            final String[] paths = PATH_PATTERN.split(normalizedPath);
            if (paths.length > 1 && paths[0].length() == 0) {
                paths[0] = "/";
            }

            final String[] normalizedPaths = normalize(paths);
            this.paths = normalizedPaths.length == 0 ? IDENTITY_PATHS : normalizedPaths;
        }

        /**
         * With normalize false the array is stored as given; ROOT and IDENTITY_PATH are built this
         * way.
         */
        public InternalPath(final String[] paths, final boolean normalize) {
            this.paths = normalize ? normalize(paths) : paths;
        }

        // determine String[] of an path having elements: ".", "..", "/" resolved
        private static String[] normalize(String[] paths) {
            // Empty and "." components are dropped. In an absolute path ".." never removes the
            // leading "/", so "/a/../.." gives ["/"]. In a relative path ".." cancels a preceding
            // name, or is kept when none precedes it, so "a/../../b" gives ["..", "b"].
            final boolean isAbsolutePath = paths.length > 0 && "/".equals(paths[0]);
            final LinkedList<String> result = new LinkedList<String>();
            for (final String path : paths) {
                if ("".equals(path)) {
                    continue;
                } else if ("..".equals(path)) {
                    if (isAbsolutePath) {
                        if (result.size() > 1) {
                            result.removeLast();
                        }
                    } else {
                        if (result.size() > 0 && !"..".equals(result.peekLast())) {
                            result.removeLast();
                        } else {
                            result.add("..");
                        }
                    }
                } else if (!".".equals(path)) {
                    result.add(path);
                }
            }
            return result.toArray(new String[0]);
        }

    }

    /**
     * Encoding UTF-8.
     */
    static final Charset ENCODING_CHARSET = Charset.forName("UTF-8");
    /**
     * Path separator, &quot;/&quot;
     */
    public static final String separator = "/";
    /**
     * Path separator char, &quot;/&quot;
     */
    public static final char separatorChar = '/';
    /**
     * Component representing parent directory '..'
     */
    public static final String PARENT_DIR = "..";
    /**
     * Component representing current directory '.'
     */
    public static final String CURRENT_DIR = ".";

    public static final RepositoryPath ROOT = new RepositoryPath(new InternalPath(new String[] { "/" }, false));
    /**
     * Repository path representing current_path '.'
     */
    public static final RepositoryPath CURRENT_DIR_PATH = new RepositoryPath(InternalPath.IDENTITY_PATH);

    public static final String URI_SCHEMA = "oats-repo";

    /**
     * This path's components are path.paths[offset] through path.paths[offset + len - 1], and len
     * is at least 1.
     */
    private final InternalPath path;
    private final int offset;
    private final int len;
    /**
     * Lazy caches for hashCode and toString; a hash of 0 means not yet computed.
     */
    private int hash;
    private String printablePath;

    protected RepositoryPath(final InternalPath path) {
        this(path, 0, path.paths.length);
    }

    /**
     * A zero length collapses to the identity path "." with one component instead of an empty
     * window.
     */
    protected RepositoryPath(final InternalPath path, final int offset, final int length) {
        assert offset >= 0 && length >= 0 && offset + length <= path.paths.length : String.format("AIv: something is very wrong: [%s, %d, %d]", Arrays.toString(path.paths),
                offset, length);
        if (length == 0) {
            this.path = InternalPath.IDENTITY_PATH;
            this.offset = 0;
            this.len = 1;
        } else {
            this.path = path;
            this.offset = offset;
            this.len = length;
        }
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        } else if (o == null || !(o instanceof RepositoryPath)) {
            return false;
        } else {
            final RepositoryPath otherPath = (RepositoryPath) o;
            if (otherPath.path == this.path) {
                return otherPath.offset == offset && otherPath.len == len;
            } else {
                if (otherPath.len != this.len) {
                    return false;
                }
                for (int i = 0; i < this.len; ++i) {
                    if (!otherPath.path.paths[otherPath.offset + i].equals(this.path.paths[this.offset + i])) {
                        return false;
                    }
                }
                return true;
            }
        }
    }

    /**
     * Returns the last component of an absolute path with at least three components, as a String.
     */
    @Deprecated
    public String getFullScriptName() {
        return getFullScriptNamePath().toString();
    }

    /**
     * Returns the last component of an absolute path with at least three components.
     */
    @Deprecated
    public RepositoryPath getFullScriptNamePath() {
        if (!isAbsolute()) {
            throw new IllegalStateException("path is not absolute");
        }
        if (getNameCount() < 3) {
            throw new IllegalStateException("path does not contain script");
        }
        return getName(getNameCount() - 1);
    }

    /**
     * Last component as a one-component path; for the root path this is "/" itself.
     */
    public RepositoryPath getName() {
        return new RepositoryPath(path, offset + len - 1, 1);
    }

    public RepositoryPath getName(final int index) {
        if (index < 0 || index > len - 1) {
            throw new IllegalArgumentException("invalid index");
        }
        return new RepositoryPath(path, offset + index, 1);
    }

    public int getNameCount() {
        return len;
    }

    /**
     * Drops the last component, so "/a/b" gives "/a" and "/a" gives "/". A one-component path such
     * as "/" or "a" has no parent.
     */
    public RepositoryPath getParent() {
        return len == 1 ? null : new RepositoryPath(path, offset, len - 1);
    }

    /**
     * Returns the second component of an absolute path with at least two components.
     */
    @Deprecated
    public String getRepository() {
        if (!isAbsolute()) {
            throw new IllegalStateException("path is not absolute");
        }
        if (getNameCount() < 2) {
            throw new IllegalStateException("path does not contain repository");
        }
        return path.paths[offset + 1];
    }

    /**
     * Returns the second component of an absolute path with at least two components.
     */
    @Deprecated
    public RepositoryPath getRepositoryPath() {
        if (!isAbsolute()) {
            throw new IllegalStateException("path is not absolute");
        }
        if (getNameCount() < 2) {
            throw new IllegalStateException("path does not contain repository");
        }
        return getName(1);
    }

    public RepositoryPath getRoot() {
        return isAbsolute() ? ROOT : null;
    }

    /**
     * @return path to workspace minus script path, as a String.
     */
    @Deprecated
    public String getWorkspace() {
        return getWorkspacePath().toString();
    }

    /**
     * @return path to workspace minus script path; '.' for a path of exactly three components.
     */
    @Deprecated
    public RepositoryPath getWorkspacePath() {
        if (!isAbsolute()) {
            throw new IllegalStateException("path is not absolute");
        }
        if (getNameCount() < 3) {
            throw new IllegalStateException("path does not contain workspace");
        }
        // For ["/", "r", "w1", "w2", "s"], count 5, subpath(2, 4) gives "w1/w2".
        if (getNameCount() == 3) {
            return CURRENT_DIR_PATH;
        }
        return subpath(2, getNameCount() - 1);
    }

    @Override
    public int hashCode() {
        int h = this.hash;
        if (h == 0) {
            for (int i = 0; i < len; i++) {
                h = 31 * h + path.paths[offset + i].hashCode();
            }
            this.hash = h;
            return h;
        } else {
            return h;
        }
    }

    public boolean isAbsolute() {
        // Only the first visible component is checked, so subpath(1) of an absolute path is
        // relative.
        return "/".equals(path.paths[offset]);
    }

    public RepositoryPath normalize() {
        // Paths built from text or by resolve are already normalized on construction, so the same
        // instance is returned.
        return this;
    }

    public RepositoryPath resolve(final RepositoryPath other) {
        if (other == null) {
            return this;
        }
        // An absolute other replaces this path. Otherwise both windows are copied into one array
        // and normalized, so "/a/b" resolved with "../c" gives "/a/c".
        if (other.isAbsolute()) {
            return other;
        }
        final String[] combinedPath = new String[this.len + other.len];
        System.arraycopy(this.path.paths, this.offset, combinedPath, 0, this.len);
        System.arraycopy(other.path.paths, other.offset, combinedPath, this.len, other.len);
        return new RepositoryPath(new InternalPath(combinedPath, true));
    }

    public RepositoryPath resolve(final String relative) {
        return resolve(RepositoryPaths.get(relative));
    }

    public RepositoryPath subpath(final int beginIndex) {
        // beginIndex must name an existing component; 0 returns this instance.
        if (beginIndex < 0 || beginIndex > len - 1) {
            throw new IllegalArgumentException("beginIndex");
        } else if (beginIndex == 0) {
            return this;
        } else {
            return new RepositoryPath(path, offset + beginIndex, len - beginIndex);
        }
    }

    public RepositoryPath subpath(final int beginIndex, final int endIndex) {
        // endIndex is exclusive and must exceed beginIndex, so the result has at least one
        // component.
        if (beginIndex < 0 || beginIndex > len - 1) {
            throw new IllegalArgumentException("beginIndex");
        } else if (endIndex < 0 || endIndex <= beginIndex || endIndex > len) {
            throw new IllegalArgumentException("endIndex");
        } else {
            return new RepositoryPath(path, offset + beginIndex, endIndex - beginIndex);
        }
    }

    /**
     * Retrieve a byte representation of {@link #toString()}.
     *
     * @return a byte representation of {@link #toString()}
     */
    @Deprecated
    public byte[] toBytes() {
        return toString().getBytes(ENCODING_CHARSET);
    }

    @Override
    public String toString() {
        final String p = printablePath;
        if (p == null) {
            final String[] paths = path.paths;
            // Sizes the builder as each component plus one separator.
            int length = 0;
            for (int i = 0; i < this.len; i++) {
                length += paths[offset + i].length() + 1;
            }
            final StringBuilder sb = new StringBuilder(length);

            for (int i = 0; i < this.len; i++) {
                sb.append(paths[offset + i]);
                // No '/' follows the leading "/" of an absolute path or the last component, so
                // ["/", "a", "b"] prints "/a/b" and ["a", "b"] prints "a/b".
                if (!(i == 0 && isAbsolute()) && i != len - 1) {
                    sb.append('/');
                }
            }
            return printablePath = sb.toString();

        } else {
            return p;
        }

    }

    public URI toUri() {
        // An absolute path gets the URI_SCHEMA scheme and an empty authority; a relative one
        // becomes a path-only relative URI. A syntax error is rethrown as IOError.
        final boolean absolute = isAbsolute();
        try {
            return new URI(absolute ? URI_SCHEMA : null, absolute ? "" : null, this.toString(), null, null);
        } catch (final URISyntaxException e) {
            throw new IOError(e);
        }
    }

}
