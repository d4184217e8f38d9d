package com.draratro.io;

import com.draratro.util.Logger;
import com.draratro.util.d;

import java.io.File;
import java.io.FileOutputStream;

/**
 * An implementation of Logger that is used to customize the Logger for writing the logs to a file.
 */
public class FileLogger extends Logger {

  /**
   * The wrapped FileOutputStream.
   */
  private FileOutputStream outputStream;
  
  /**
   * Indicates whether the FileLogger will be appending to the log file, or writing to a new file.
   */
  private boolean appendMode;
  
  /**
   * The encoding to be used for the log.
   */
  private String encoding;
  
  /**
   * The path of the file to write the logs to.
   */
  private String path;
  
  /**
   * The name of the file (and path) to write the logs to.
   */
  private String fileName;
  
  /**
   * Indicates the encoding format for the log file is UTF-8.
   */
  public static final String ENCODE_UTF8 = "UTF-8";
  
  /**
   * Indicates the encoding format for the log file is UTF-16.
   */
  public static final String ENCODE_UTF16 = "UTF-16";
  
  /**
   * Indicates the encoding format for the log file is UTF-16BE.
   */
  public static final String ENCODE_UTF16BE = "UTF-16BE";
  
  /**
   * Indicates the encoding format for the log file is UTF-16LE.
   */
  public static final String ENCODE_UTF16LE = "UTF-16LE";
  
  /**
   * Indicates the encoding format for the log file is US-ASCII.
   */
  public static final String ENCODE_ASCII = "US-ASCII";
  
  /**
   * Indicates the encoding format for the log file is ISO-8859-1.
   */
  public static final String ENCODE_ISO_8859_1 = "ISO-8859-1";
  
  /**
   * Indicates the default encoding format for the log file is US-ASCII.
   */
  public static final String ENDCODE_DEFAULT = ENCODE_ASCII;
  
  /**
   * Constructs a new FileLogger with the provided fileName.
   * 
   * @param   fileName  the name of the file to which the logs will be written.
   */
  public FileLogger(String fileName) {
    // A null path makes fileName resolve on its own, against the working directory when it is
    // relative. A null encoding means the platform default.
    this(null, fileName, null, false);
  }
  
  /**
   * Constructs a new FileLogger with the provided file path and fileName.
   * 
   * @param   path      the path to the file.
   * @param   fileName  the name of the file to which the logs will be written.
   */
  public FileLogger(String path, String fileName) {
    this(path, fileName, null, false);
  }
  
  /**
   * Constructs a new FileLogger with the provided file path, fileName, and mode (append mode or over-write mode).
   * 
   * @param   path      the path to the file.
   * @param   fileName  the name of the file to which the logs will be written.
   * @param   mode      the mode in which the file is opened.
   */
   public FileLogger(String path, String fileName, boolean mode) {
    this(path, fileName, null, mode);
  }
  
  /**
   * Constructs a new FileLogger with the provided file path, fileName, encoding, and mode (append mode or over-write mode).
   * 
   * @param   path      the path to the file.
   * @param   fileName  the name of the file to which the logs will be written.
   * @param   encode    the format in which the file is encoded.
   * @param   mode      the mode in which the file is opened.
   */
   public FileLogger(String path, String fileName, String encode, boolean mode) {
    // Only the settings are stored here. No file is opened until open() or flushBuffer() runs.
    this.path = path;
    this.fileName = fileName;
    this.encoding = encode;
    this.appendMode = mode;
  }
  
   /**
    * Sets the path and fileName of the file to which the logs will be written.
    * 
    * @param path      the path of the file to which the logs will be written.
    * @param fileName  the name of the file (and path) to which the logs will be written.
    */
   public void setFilePath(String path, String fileName) {
    // The new location takes effect at the next open(). A stream that is already open keeps
    // writing to the old file.
    this.path = path;
    this.fileName = fileName;
  }
   
   /**
    * Gets the path to the file.
    * 
    * @return the path of the file as a String.
    */
   public String getPath() {
     return path;
   }
   
   /**
    * Gets the fileName of the file.
    * 
    * @return the path and file name to the file as a String.
    */
   public String getFileName() {
     return fileName;
   }
  
   /**
    * Sets the encoding of the log file.
    * 
    * @param encode the format in which the remaining logs are encoded.  Null means the system default encoding.
    */
   public void setEncode(String encode) {
    // Later writes use the new encoding in the same file, so one log file can hold mixed
    // encodings.
    this.encoding = encode;
  }
   
   /**
    * Gets the encoding of the log file.
    * 
    * @return the encoding format as a String. Null means the system default encoding.
    */
   public String getEncode() {
     return encoding;
   }
  
  /**
   * States whether the log file is open.
   * 
   * @return a boolean value indicating whether the log file is open.
   */
  public boolean isOpen() {
    return outputStream != null;
  }
  
  /**
   * Opens the log file with the name and path passed in the constructor,
   * creating the directory if it does not exist.
   * 
   * @return a boolean value indicating the success or failure of the operation.
   */
  public boolean open() {
    boolean result = false;
    
    // A call while a stream is already open returns false and leaves that stream in place. False
    // therefore does not always mean the file is unusable.
    if (outputStream == null) {
      try {
        File dir = null;
        File file = null;
        if (path != null) {
          dir = new File(path);
          if (!dir.exists()) {
            // The result of mkdirs() is ignored. If the directory cannot be made, the
            // FileOutputStream constructor throws and open() returns false.
            dir.mkdirs();
          }
          file = new File(dir, fileName);
        } else {
          file = new File(fileName);
        }
        // When appendMode is false, an existing file is truncated.
        outputStream = new FileOutputStream(file.getAbsolutePath(), appendMode);
        // This is always true once the constructor returns. Failures leave through the exception
        // and keep result false.
        result = (outputStream != null);
      } catch (Exception e) {
      }
    }
    
    return result;
  }
  
  /**
   * Flushes and closes the log file.
   */
  public void close() {
    // Errors from flush() and close() are swallowed. The field is cleared either way, so isOpen()
    // is false afterwards.
    if (outputStream != null) {
      try {
        outputStream.flush();
        outputStream.close();
      } catch (Exception e) {
      }
    }
    outputStream = null;
  }
   
  /**
   * Flushes the output stream of the log file, if it is open.
   */
  public void flush() {
    if (outputStream != null) {
      try {
        outputStream.flush();
      } catch (Exception e) {
      }
    }
  }
  
  /**
   * Writes the buffered logs into file.
   * If the log file is not open, this function tries to open the file
   * before flushing the logs.
   * 
   * @exception CloneNotSupportedException if a d object in the buffered log cannot be cloned.
   */
  public synchronized void flushBuffer() throws CloneNotSupportedException {
    // This only runs when buffering is on, and it opens the file lazily. If open() fails, buffered
    // items are left in place for a later call.
    if (isBufferLogs()) {
      boolean isOpen = isOpen();
      if (!isOpen) {
        isOpen = open();
      }
      
      if (isOpen) {
        d log = null;
        // Items are taken from index 0 until a.size() is zero, so they are written in the order
        // they were buffered.
        while (a.size() > 0) {
          log = removeBufferedLogItem(0);
          if (log.a() <= 1) {
            handleLog(log.b());
          } else {
            handleLog(log.c());
          }
        }
        
        // One flush covers the whole batch instead of one flush per item.
        flush();
      }
    }
  }
  
  /**
   * Closes the log file.
   */
  public void handleDestroy() {
    close();
  }
  
  /**
   * Writes the specified string to the log file in the format indicated by setEncode.
   */
  public void handleLog(String log) {
    if (outputStream != null) {
      try {
        // A null log throws NullPointerException here and again in the fallback, so nothing is
        // written and nothing propagates.
        outputStream.write(encoding == null ? log.getBytes() : log.getBytes(encoding));
      } catch (Exception e) {
        // The log will be written in default encoding in case the exception is caused by an encoding issue.
        try {
          outputStream.write(log.getBytes());
        } catch (Exception ex) {
        }
      }
    }
  }
  
  /**
   * Writes the specified strings to the log file in the format indicated by setEncode.
   */
  public void handleLog(String[] logs) {
    // Null entries are skipped. An unknown encoding fails on the first non-null entry before any
    // bytes are written, so the fallback writes the array exactly once. A null array writes
    // nothing.
    if (outputStream != null) {
      try {
        if (encoding == null) {
          for (int i = 0; i < logs.length; i ++) {
            if (logs[i] != null) {
              outputStream.write(logs[i].getBytes());
            }
          }
        } else {
          for (int i = 0; i < logs.length; i ++) {
            if (logs[i] != null) {
              outputStream.write(logs[i].getBytes(encoding));
            }
          }
        }
      } catch (Exception e) {
        // The log will be written in default encoding in case the exception is caused by an encoding issue.
        try {
          for (int i = 0; i < logs.length; i ++) {
            if (logs[i] != null) {
              outputStream.write(logs[i].getBytes());
            }
          }
        } catch (Exception ex) {
        }
      }
    }
  }
  
}
