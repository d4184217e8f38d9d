package com.draratro.media;

import com.draratro.util.g;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

/**
 * Used as a means to create and manage a collection of bufferSize files who share
 * one or more specific filename characteristic.
 */
public class CircularFileBuffer {
  
  /**
   * The slots managing the file system operations of the files of this CircularFileBuffer.
   */
  private CircularBufferSlot[] slots;
    
  /**
   * Constructs a CircularFileBuffer.
   * 
   * @param   dirPath     the path to the folder containing the files.
   * @param   filePrefix  the prefix of the file names.
   * @param   fileSuffix  the suffix of the file names.
   * @param   numPlaces   the number of digits of the slot number in the file names.
   * @param   bufferSize  the number of slots in the buffer.
   */
  public CircularFileBuffer(String dirPath, String filePrefix, String fileSuffix, int numPlaces, int bufferSize) {
    // A negative size leaves slots null, so size() returns 0 and get() returns null. A size of 0
    // creates an empty array.
    if (bufferSize >= 0) {
      slots = new CircularBufferSlot[bufferSize];
      
      File f = null;
      // A null dirPath produces names that start with File.separator, which places the files in
      // the filesystem root.
      if (dirPath == null)
        dirPath = "";
      
      for (int i = 0; i < bufferSize; i++) {
        f = new File(new StringBuffer(dirPath).append(File.separator).append(filePrefix).append(g.a(i, numPlaces)).append(fileSuffix).toString());
        slots[i] = new CircularBufferSlot(f);
      }
    }
  }
  
  public CircularFileBuffer() {
  }

  /**
   * Gets the number of slots.
   * 
   * @return the number of slots, or 0 if there are none.
   */
  public final int size() {
    return slots != null ? slots.length : 0;
  }

  /**
   * Gets the slot at the specified position.
   * 
   * @param id  the position of the slot.
   * 
   * @return the slot, or null if there are no slots.
   */
  public final CircularBufferSlot get(int id) {
    // id must lie between 0 and size() - 1. Otherwise ArrayIndexOutOfBoundsException is thrown.
    return slots != null ? slots[id] : null;
  }
  
  /**
   * The stream is read to its end in 100 KB chunks and is not closed here. Any read failure
   * returns null.
   */
  public static byte[] readStream(InputStream i) {
    
    byte[] b = null;
    try {
      
      int len = 100*1024;    
      byte[] buffer = new byte[len];
      ByteArrayOutputStream bo = new ByteArrayOutputStream();
      
      while ((len = i.read(buffer)) >= 0) {
        if (len > 0)
          bo.write(buffer, 0, len);
      }
      
      bo.flush();
      b = bo.toByteArray();
      bo.close();
      
    } catch (Exception e) {
    }
    
    return b;
  }
}
