/*
 * Packs a directory tree into a zip file and unpacks a zip file into a directory. The packing side
 * walks the tree recursively and names each entry by its path relative to the start directory,
 * with '/' separators. It also stores a one-byte extra field whose bit 0 is set when the same
 * relative path is hidden under a reference directory. Unpacking reads entries back, rejects any
 * whose path resolves outside the target directory, recreates parent directories and reports
 * flagged files on standard error. The public methods open and close the streams around the
 * private workers.
 */
package valdator.commons.zip;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

   /**
    * toFile may lie inside dir; the worker compares each file against it and leaves it out of the
    * archive.
    */
   public void compressFiles(File dir, File toFile, File referenceDir) throws Exception{
      ZipOutputStream out = new ZipOutputStream(new FileOutputStream(toFile));

      compressFiles(out, dir, "", referenceDir, toFile);
      
      out.close();
   }
   
   /**
    * dirName is the entry prefix accumulated so far. It is empty at the top level, so first-level
    * names get no leading "/". Directories add no entries of their own, so an empty directory is
    * not stored.
    */
   private void compressFiles(ZipOutputStream out, File dir, String dirName, File referenceDir, File zipFile)throws Exception{
      File subDir[] = dir.listFiles();
      byte[] buf = new byte[1024];
      if (subDir != null) {
         int len = subDir.length;
         for (int i = 0; i < len; i++) {
            String trenn = "";
            if( dirName.length() > 0 ){
               trenn = "/";
            }
            String newDirName = dirName+trenn+subDir[i].getName();
            if( subDir[i].isDirectory() ){
               compressFiles(out, subDir[i], newDirName, referenceDir, zipFile);
            } else {
               // the extra field carries a flag byte, bit 0 marks files hidden in the reference directory
               byte flag = 0;
               if( referenceDir != null ){
                  File fRef = new File(referenceDir, newDirName);
                  if( fRef.exists() ){
                     if( fRef.isHidden() ){
                        flag |= 1;
                     }
                  }
               }
               // Skips the archive being written, so it is not copied into itself while it grows.
               if( !subDir[i].getAbsolutePath().equalsIgnoreCase(zipFile.getAbsolutePath()) ){
                  FileInputStream in = new FileInputStream(subDir[i]);
                  ZipEntry z = new ZipEntry(newDirName);
                  z.setExtra(new byte[]{flag});
                  out.putNextEntry(z);
                  int len1;
                  while ((len1 = in.read(buf)) > 0) {
                     out.write(buf, 0, len1);
                  }
                  out.closeEntry();
                  in.close();
               }
            }
         }
      }
   }

   public void uncompressFiles(File file, File toDir) throws Exception{
      ZipInputStream in = new ZipInputStream(new FileInputStream(file));
      uncompressFiles(in, toDir);
      in.close();
   }
   
   private void uncompressFiles(ZipInputStream in, File toDir)throws Exception{
      String path = null;
      String destParent = null;
      ZipEntry zipEntry = null;
      File destFile = null;
      File destDir = null;
      while( (zipEntry = in.getNextEntry()) != null ){
         path = zipEntry.getName();
         destFile = new File(toDir, path);
         // The check happens before any directory or file is created, so a rejected entry leaves
         // nothing behind for itself.
         if( !isInsideDir(toDir, destFile) ){
            throw new IOException("Zip entry is outside of the target directory: " + path);
         }
         // The parent of the entry is created before writing. For a directory entry "a/b/" the
         // parent is "a/b", so mkdirs creates the directory itself and isDirectory then skips the
         // write.
         if( path.lastIndexOf("/") != -1 ){
            destParent = path.substring(0, path.lastIndexOf("/"));
            destDir = new File(toDir, destParent);
         } else {
            destDir = toDir;
         }
         destDir.mkdirs();
         if( !destFile.isDirectory() ){
            FileOutputStream fos = new FileOutputStream(destFile);
            byte[] buffer = new byte[1024];
            int read = -1;
            // Reading stops at -1, which marks the end of the current entry rather than of the
            // whole archive.
            while( (read = in.read(buffer)) >= 0 ){
               fos.write(buffer, 0, read);
            }
            // Only the first extra byte is read, matching the single flag byte compressFiles
            // writes. The flag only leads to a message and leaves the file's attributes unchanged.
            byte[] extra = zipEntry.getExtra();
            byte flag = 0;
            if( extra != null ){
               flag = extra[0];
            }
            if( (flag & 1) != 0 ){
               System.err.println(destFile.getAbsoluteFile()+" is hidden");
            } 
            fos.close();
         }
      }
   }
   
   /**
    * Canonical paths resolve ".." and links. The appended separator keeps a sibling such as
    * "/tmp/outer" from passing as inside "/tmp/out", while "/tmp/out" itself matches through the
    * equals branch. Entry "../x" under "/tmp/out" resolves to "/tmp/x" and fails.
    */
   private boolean isInsideDir(File dir, File file) throws IOException{
      String basePath = dir.getCanonicalPath();
      String filePath = file.getCanonicalPath();
      if( !basePath.endsWith(File.separator) ){
         basePath = basePath + File.separator;
      }
      return (filePath + File.separator).equals(basePath) || filePath.startsWith(basePath);
   }

   public static void main(String argv[]) {
      try {
         ZipUtils zipUtils = new ZipUtils();
         zipUtils.compressFiles(new File("c:\\temp\\testzip"), new File("c:\\test.zip"), new File("c:\\temp\\testzip"));
         zipUtils.uncompressFiles(new File("c:\\test.zip"), new File("c:\\temp\\testzip1"));
         System.err.println("Finished");
      } catch (Exception e) {
         e.printStackTrace(System.err);
      }
   }

}
