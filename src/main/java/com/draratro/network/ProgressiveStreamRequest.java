/*
 * Holds a stream's settings as public fields with no checks. From them it derives the clip count,
 * each clip's file name, its URL under baseURL and its file under localPath.
 */
package com.draratro.network;

import com.draratro.util.g;

import java.io.File;

/**
 * Describes a stream to download clip by clip: where the clips come from, where they are written and how they are played.
 */
public class ProgressiveStreamRequest {

  /**
   * The URL that the clip file names are appended to, for example "http://127.0.0.1:8080/clips/".
   */
  public String baseURL;
  
  /**
   * The folder the clips are written to.
   */
  public String localPath;
  
  /**
   * The base name of the clips; its first two characters are the prefix of the circular buffer slots.
   */
  public String baseClip;
  
  /**
   * The extension of the clip files, for example ".mts".
   */
  public String des_ext;
  
  /**
   * The number of slots of the circular buffer; 0 or less plays the clips without it.
   */
  public int circularBufSize;
  
  /**
   * The media length of one clip, in nanoseconds.
   */
  public long chunkLength;
  
  /**
   * The time before the end of a clip, in nanoseconds, at which the next clip is chosen.
   */
  public long chunkCheckTime;
  
  /**
   * The media length of the whole stream, in nanoseconds.
   */
  public long totalMediaLength;
  
  /**
   * Minus the number of clips beyond the playing clip needed to play again after the stream was made not playable.
   */
  public int chunkMin;
  
  /**
   * The number of clips needed before the stream first becomes playable.
   */
  public int chunkPreReq;
  
  /**
   * Indicates whether the stream is HD.
   */
  public boolean isHD;
  
  /**
   * Gets the number of clips of the stream: the total media length divided by the clip length, rounded up.
   * 
   * @return the number of clips as an int.
   */
  public int getClipCount() {
    // Ceiling division: 2,000,000,000 over 500,000,000 gives 4 clips and 2,100,000,000 gives 5. A
    // totalMediaLength of 0 gives 0 clips, and a chunkLength of 0 throws ArithmeticException.
    return (int) ((totalMediaLength + chunkLength - 1) / chunkLength);
  }
  
  /**
   * Gets the file name of a clip, which is never the name of a circular buffer slot.
   * 
   * @param clip  the index of the clip.
   * 
   * @return the file name as a String.
   */
  public String getClipName(int clip) {
    // Index 7 with baseClip "07clip" and ".mts" gives "07clip_007.mts". Indices over 999 keep all
    // their digits, so 1234 gives "07clip_1234.mts".
    return new StringBuffer(baseClip).append('_').append(g.a(clip, 3)).append(des_ext).toString();
  }
  
  /**
   * Gets the URL a clip is downloaded from.
   * 
   * @param clip  the index of the clip.
   * 
   * @return the URL as a String.
   */
  public String getURL(int clip) {
    // Plain concatenation, so baseURL needs its own trailing slash.
    return baseURL + getClipName(clip);
  }
  
  /**
   * Gets the local file of a clip.
   * 
   * @param clip  the index of the clip.
   * 
   * @return the path of the file as a String.
   */
  public String getPath(int clip) {
    // Unlike getURL, File adds the separator between folder and name.
    return new File(getPathOnly(clip), getClipName(clip)).getPath();
  }
  
  /**
   * Gets the local folder of a clip.
   * 
   * @param clip  the index of the clip.
   * 
   * @return the path of the folder as a String.
   */
  public String getPathOnly(int clip) {
    return localPath;
  }
  
}
