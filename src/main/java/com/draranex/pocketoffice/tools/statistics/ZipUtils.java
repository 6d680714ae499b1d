/*
 * Writes a file or a directory's contents into a new zip archive at outputFile. A plain file
 * becomes one entry under its own name; for a directory, addFiles walks it recursively and stores
 * each regular file under its bare name, with no folder paths and no entries for directories. The
 * output passes through a CRC32 CheckedOutputStream.
 */
package com.draranex.pocketoffice.tools.statistics;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.CheckedOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils { 
  
    public static void zipFile(File inputFile, File outputFile, String baseDir) throws IOException { 
        String entryName = null; 
  
        entryName = inputFile.getName(); 
  
  
        if (inputFile.isDirectory()) { 
            /** 处理文件夹类型的数据 **/ 
            File[] files = inputFile.listFiles(); 
            ZipOutputStream dirZos = new ZipOutputStream(new CheckedOutputStream(
                    new FileOutputStream(outputFile), new CRC32()));
            try {
            for (File file : files) { 
                addFiles(file, dirZos); 
            } 
            } finally {
                // Closing in finally finishes and releases the archive even when adding a file
                // throws.
                dirZos.close();
            }
        } else { 
            /** 处理文件类型的数据 **/ 
            int count, bufferLen = 8192; 
  
            byte[] data = new byte[bufferLen]; 
  
            BufferedInputStream bis = null; 
  
            bis = new BufferedInputStream(new FileInputStream(inputFile), 
                    bufferLen); 
  
            CheckedOutputStream cos = new CheckedOutputStream( 
                    new FileOutputStream(outputFile), new CRC32()); 
  
            ZipOutputStream zos = new ZipOutputStream(cos); 
  
            ZipEntry currentEntry = new ZipEntry(entryName); 
  
            /** 存入ZipEntry **/ 
            zos.putNextEntry(currentEntry); 
  
            // read returns -1 at end of file; a short read, say 100 bytes, writes only those 100,
            // not the whole 8192-byte buffer.
            while ((count = bis.read(data, 0, bufferLen)) != -1) { 
  
                zos.write(data, 0, count); 
            } 
  
            bis.close(); 
            zos.flush(); 
            // The entry is closed before the stream, and closing the stream writes the archive's
            // directory.
            zos.closeEntry(); 
            zos.close(); 
        } 
  
    } 

    /**
     * Depth-first walk: a folder holding x.txt and sub/y.txt yields entries x.txt and y.txt.
     */
    private static void addFiles(File file, ZipOutputStream zos) throws IOException {
        if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                addFiles(child, zos);
            }
            return;
        }
        // The finally block closes this input whether or not the entry is written.
        BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file), 8192);
        try {
            zos.putNextEntry(new ZipEntry(file.getName()));
            byte[] data = new byte[8192];
            int count;
            while ((count = bis.read(data, 0, data.length)) != -1) {
                zos.write(data, 0, count);
            }
            zos.closeEntry();
        } finally {
            bis.close();
        }
    }

}
