/*
 * Packs a folder, or a single file, into a zip archive at the destination path. It recurses
 * through subdirectories so that entry names are relative to the source's parent, and the stream
 * is finished and closed only after the whole tree is written.
 */
package tw.drateria.adwall.util;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtil
{
   public static void zipFolder(String srcFolderPath, String destFilePath) throws Exception
   {
       Log.v("XZip", "ZipFolder(String, String)");
       
       FileOutputStream fileWriter = new FileOutputStream(destFilePath);
       ZipOutputStream zip = new ZipOutputStream(fileWriter);
       
       
       File folder = new File(srcFolderPath);
       
       // Entry names start at the source's own name. For "/a/b", entries look like "b/x.txt"
       // rather than absolute paths.
       String path = folder.getParent() + File.separator;
       zipFiles(path, folder.getName(), zip);
       
       zip.finish();
       zip.close();
   }
   
   private static void zipFiles(String directoryPath, String fileName, final ZipOutputStream zipOutputSteam) throws Exception
   {
       Log.v("XZip", "ZipFiles(String, String, ZipOutputStream)");
       
       if (zipOutputSteam == null)
           return;
       
       // A file becomes one entry streamed in 4096-byte chunks. A directory recurses into each
       // child.
       File file = new File(directoryPath + fileName);
       
       if (file.isFile())
       {
           ZipEntry zipEntry = new ZipEntry(fileName);
           FileInputStream inputStream = new FileInputStream(file);
           zipOutputSteam.putNextEntry(zipEntry);
           
           int len;
           byte[] buffer = new byte[4096];
           
           while ((len = inputStream.read(buffer)) != -1)
               zipOutputSteam.write(buffer, 0, len);
           
           zipOutputSteam.closeEntry();
           inputStream.close();
       }
       else
       {
           String fileList[] = file.list();
           
           // An empty directory still gets an entry ending with the separator, so that it exists
           // in the archive.
           if (fileList.length <= 0)
           {
               ZipEntry zipEntry = new ZipEntry(fileName + File.separator);
               zipOutputSteam.putNextEntry(zipEntry);
               zipOutputSteam.closeEntry();
           }
           
           for (int i = 0; i < fileList.length; i++)
               zipFiles(directoryPath, fileName + File.separator + fileList[i], zipOutputSteam);
       }
   }
 
   @Override
   public void finalize() throws Throwable {
       super.finalize();
   }
}
