package com.draratro.media;

import com.draratro.network.ProgressiveStreamManager;

import java.io.File;

/**
 * Used in ProgressivePlayerManager for creating and managing a collection of unique bufferSize files who share one or more 
 * specific filename characteristic.
 */
public class CircularBufferSlot {
  
  /**
   * The original location of the file currently moved into the slot.
   */
  private File currentFile;
  
  /**
   * The file of the slot.
   */
  private File slotFile;
  
  /**
   * An integer used to track the default index.
   */
  private static int defaultIndex = -1;
  
  /**
   * The clip index of the file currently in the slot.
   */
  private int index;
  
  /**
   * Constructs a CircularBufferSlot with the specified slotFile that manages that that file's contents.
   * 
   * @param slotFile the file of the slot.
   */
  public CircularBufferSlot(File slotFile) {
    this(slotFile, null, defaultIndex);
  }

  /**
   * The currentFile and index arguments are ignored, so every slot starts empty with index -1.
   */
  private CircularBufferSlot(File slotFile, File currentFile, int index) {
    this.index = -1;
    this.slotFile = slotFile;
    this.currentFile = null;
  }
  
  private synchronized File getCurrentFile() {
    return currentFile;
  }
  private synchronized File getSlotFile() {
    return slotFile;
  }

  public final synchronized int getIndex() {
    return index;
  }
  
  /**
   * The slot's old file is disabled and moved back to where it came from, or deleted if it has no
   * origin. Only then is f renamed into the slot and enabled. Passing (null, -1) empties the slot.
   */
  public final synchronized void setFile(File f, int newIndex) {
    if (slotFile != null) {
      try {
        if (slotFile.exists()) {
          ProgressiveStreamManager.disableClipChunk(slotFile);
          if (currentFile != null) {
            slotFile.renameTo(currentFile);
          } else {
            slotFile.delete();
          }
        }
        
        if (f != null && f.exists()) {
          f.renameTo(slotFile);
          ProgressiveStreamManager.enableClipChunk(slotFile);
        }
        
      } catch (Exception e) {
      }
    }
    
    // These are recorded even when slotFile is null or a rename fails.
    currentFile = f;
    index = newIndex;
  }

  public CircularBufferSlot() {
  }
  
  public static char[] xor(char[] a, char[] b) {
    // The result is as long as the shorter array. Example: lengths 5 and 3 give 3, and the two
    // extra characters are dropped.
    int len = Math.min(a.length, b.length);
    char[] c = new char[len];
    for (int j = 0; j < len; j++) {
      c[j] = (char)(a[j] ^ b[j]);
    }

    return c;
  }

}
