/*
 * Checks ZipUtils in both directions. It compresses a folder tree into a zip stored inside that
 * same folder and extracts it again. It also checks that an archive whose entry name climbs out of
 * the target folder is refused. Each run starts from an empty JUnit temporary folder.
 */
package valdator.commons.zip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipUtilsTest {

   @Rule
   public TemporaryFolder folder = new TemporaryFolder();

   private ZipUtils zipUtils = new ZipUtils();

   @Test
   public void nestedFolderRoundTripsWithoutTheZipItself() throws Exception{
      File dir = folder.newFolder("dir");
      new File(dir, "sub/deep").mkdirs();
      Files.write(new File(dir, "a.txt").toPath(), "a".getBytes());
      Files.write(new File(dir, "sub/deep/b.txt").toPath(), "b".getBytes());
      File zip = new File(dir, "self.zip");
      // The zip is written into dir itself, so the compressor has to leave self.zip out; the count
      // of 2 below shows that only a.txt and sub/deep/b.txt were stored, with no folder entries.
      zipUtils.compressFiles(dir, zip, dir);
      ZipFile zipFile = new ZipFile(zip);
      assertEquals(2, Collections.list(zipFile.entries()).size());
      zipFile.close();

      File out = new File(folder.getRoot(), "out");
      // out does not exist yet, so extraction must create it together with the nested sub/deep
      // folders.
      zipUtils.uncompressFiles(zip, out);
      assertEquals("a", new String(Files.readAllBytes(new File(out, "a.txt").toPath())));
      assertEquals("b", new String(Files.readAllBytes(new File(out, "sub/deep/b.txt").toPath())));
   }

   @Test
   public void entryOutsideTheTargetIsRefused() throws Exception{
      File zip = folder.newFile("evil.zip");
      ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip));
      // Against out, the name "../x" resolves to the temporary root, which the last assertion
      // checks stays free of x.
      zos.putNextEntry(new ZipEntry("../x"));
      zos.write('x');
      zos.close();
      try{
         zipUtils.uncompressFiles(zip, new File(folder.getRoot(), "out"));
         // Reaching fail() means no IOException was thrown, so the escaping entry was not refused.
         fail();
      }catch(IOException e){
      }
      assertFalse(new File(folder.getRoot(), "x").exists());
   }
}
