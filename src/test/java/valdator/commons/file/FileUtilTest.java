/*
 * Each test gets a fresh TemporaryFolder, so files from one test never reach another. The tests
 * check that copy with true copies the folder itself with its whole subtree into the target. Copy
 * with false only creates the empty folder there. copyContent copies the entries straight into a
 * target that did not exist before. The tests also check a recursive delete, a case-insensitive
 * name order, free disk space and a chmod on a name with spaces and an apostrophe.
 */
package valdator.commons.file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileUtilTest 
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private FileUtil fu = new FileUtil();

    @Test
    public void copyCopyContentAndDelete() throws Exception 
    {
        File src = folder.newFolder("src");
        Files.write(new File(src, "a.txt").toPath(), "a".getBytes());
        new File(src, "sub").mkdir();
        Files.write(new File(src, "sub/b.txt").toPath(), "b".getBytes());

        // newFolder creates deep first, and the copy places src itself inside it.
        fu.copy(src, folder.newFolder("deep"), true);
        assertEquals("b", new String(Files.readAllBytes(new File(folder.getRoot(), "deep/src/sub/b.txt").toPath())));
        fu.copy(src, folder.newFolder("flat"), false);
        // With false, flat/src exists, since list() is not null, but neither a.txt nor sub is
        // copied into it.
        assertArrayEquals(new String[0], new File(folder.getRoot(), "flat/src").list());
        File content = new File(folder.getRoot(), "content");
        // The content folder does not exist beforehand, so copyContent has to create it.
        fu.copyContent(src, content, true);
        assertTrue(new File(content, "a.txt").isFile());
        assertTrue(new File(content, "sub/b.txt").isFile());

        // src still holds a file and a subfolder, so delete has to remove the contents as well.
        fu.delete(src);
        assertFalse(src.exists());
    }

    @Test
    public void listFilesNameOrderedIgnoresCase() throws Exception 
    {
        folder.newFile("b");
        folder.newFile("C");
        folder.newFile("a");
        // Plain String order would put C first, because upper case sorts before lower case; here
        // it comes last.
        File[] files = fu.listFilesNameOrdered(folder.getRoot(), null);
        assertEquals("a", files[0].getName());
        assertEquals("b", files[1].getName());
        assertEquals("C", files[2].getName());
    }

    @Test
    public void diskSpaceAndChmod() throws Exception 
    {
        assertTrue(fu.getDiskSpaceInfo(folder.getRoot().getPath()).getFreeSpace() > 0);
        File file = folder.newFile("it's a file");
        fu.chmod(file.getPath());
        // getPosixFilePermissions throws UnsupportedOperationException on a file system without
        // POSIX attributes.
        assertEquals("rwxr-----", PosixFilePermissions.toString(Files.getPosixFilePermissions(file.toPath())));
    }
}
