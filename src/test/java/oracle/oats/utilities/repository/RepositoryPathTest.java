/*
 * Checks how RepositoryPaths.get normalises separators and dot segments. It also checks what
 * RepositoryPath reports for absolute, relative and root paths: parent, repository, resolved
 * children and oats-repo URIs.
 */
package oracle.oats.utilities.repository;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class RepositoryPathTest {

    @Test
    void getsResolvesAndPrintsPaths() {
        // Backslashes act as separators, "//" and "." collapse and "old/.." cancels, so the
        // expected form is /Default/ws/script, whose first name, Default, is the repository.
        RepositoryPath path = RepositoryPaths.get("/Default\\ws//./old/../script");
        assertTrue(path.isAbsolute());
        assertEquals("/Default/ws/script", path.toString());
        assertEquals(4, path.getNameCount());
        assertEquals("Default", path.getRepository());
        assertEquals("/Default/ws", path.getParent().toString());
        assertEquals(RepositoryPaths.get("/Default/ws"), path.getParent());
        assertEquals("/Default/ws/script/data/x.csv", path.resolve("data\\y\\..\\x.csv").toString());
        // Resolving an absolute path drops the base and yields the argument itself.
        assertEquals("/other", path.resolve("/other").toString());
        assertEquals("oats-repo:///Default/ws/script", path.toUri().toString());

        // A ".." that climbs above a relative start is kept, so a/../../b c normalises to ../b c,
        // and toUri percent-encodes its blank.
        RepositoryPath relative = RepositoryPaths.get("a/../../b c");
        assertFalse(relative.isAbsolute());
        assertEquals("../b c", relative.toString());
        assertEquals("../b%20c", relative.toUri().toString());
        // a/.. cancels to an empty relative path, which must equal CURRENT_DIR_PATH.
        assertEquals(RepositoryPath.CURRENT_DIR_PATH, RepositoryPaths.get("a").resolve(".."));

        // a root whose "/" comes from data
        for (String root : new String[] { new String("/"), "//", "\\" }) {
            // new String("/") is equal to "/" but not the same object, so a root must be
            // recognised by content; all three spellings must give ROOT and the bare oats-repo
            // URI.
            RepositoryPath rootPath = RepositoryPaths.get(root);
            assertTrue(rootPath.isAbsolute(), root);
            assertEquals(RepositoryPath.ROOT, rootPath.getRoot());
            assertEquals("oats-repo:///", rootPath.toUri().toString());
            assertEquals("/data/file.csv", rootPath.resolve("data/file.csv").toString());
        }
    }
}
