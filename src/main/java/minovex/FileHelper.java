/*
 * Shared helpers for a file browser: path splitting, sorting files into types by extension with a
 * matching icon, date formatting, a single-byte Cyrillic text codec and image loading. The static
 * block builds one instance whose constructor loads each icon into the public static fields. A
 * failed image load skips the icons after it and leaves them null. getFileIcon relies on
 * getFileType, whose numbers follow the order of mediaExtensions. decodeByte and encodeChar are
 * paired, so ASCII and Cyrillic text read and saved by the editor form survives the round trip.
 */
package minovex;

import com.telecom.FileHandle;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Image;

public final class FileHelper {                                            
  // Runs before the field declarations below, which have no initializers that would reset the icons.
  static {
    new FileHelper();
  }

  public static Image folderIcon, folderAudioIcon,
                      folderPictureIcon, folderVideoIcon, anyFileIcon, pictureIcon,
                      audioIcon, videoIcon, textFileIcon, stopIcon, mediaIcon,
                      playerIcon, delFileIcon, diskIcon, speakerOnIcon, speakerOffIcon,
                      selFileIcon, btIcon;
  /**
   * Each entry is a space-separated list of upper-case extensions, and its index plus 2 is the
   * type number returned by getFileType.
   */
  public static String[] mediaExtensions = { "JPG PNG GIF", "MP3 MID MIDI WAV AMR IMY M4A", "MP4 3GP MPG AVI", "TXT LOG UTF" };
  public static String gifFolder = "/a/mobile/";  
  
  FileHelper() {
    try {
      folderIcon = Image.createImage("/res/folder.png");
      folderAudioIcon = Image.createImage("/res/folderaudio.png");
      folderPictureIcon = Image.createImage("/res/folderpicture.png");
      folderVideoIcon = Image.createImage("/res/foldervideo.png");
      anyFileIcon = Image.createImage("/res/anyfile.png");
      pictureIcon = Image.createImage("/res/picture.png");
      audioIcon = Image.createImage("/res/audio.png");
      videoIcon = Image.createImage("/res/video.png");
      textFileIcon = Image.createImage("/res/textfile.png");
      stopIcon = Image.createImage("/res/stop.png");
      mediaIcon = Image.createImage("/res/media.png");
      playerIcon = Image.createImage("/res/player.png");
      delFileIcon = Image.createImage("/res/delfile.png");
      diskIcon = Image.createImage("/res/disk.png");
      speakerOnIcon = Image.createImage("/res/dinamon.png");
      speakerOffIcon = Image.createImage("/res/dinamoff.png");
      selFileIcon = Image.createImage("/res/selfile.png");
      btIcon = Image.createImage("/res/bt.png");
    } catch (IOException e) {}           
  }             
  
  public static String getDirectory(String fileName) {
    fileName = fileName.trim();
    
    // The trailing slash is kept, so "/a/b.txt" gives "/a/", while a name with no slash is
    // returned whole.
    int slachIndex = fileName.lastIndexOf('/');
    return (slachIndex == -1 ? fileName : fileName.substring(0, slachIndex + 1));
  }
  
  public static String getFileName(String fileName) {
    fileName = fileName.trim();      
    
    // With no slash, lastIndexOf gives -1, so the substring starts at 0 and the whole trimmed name
    // is returned.
    return fileName.substring(fileName.lastIndexOf('/')+1);
  }                                                                         
  
  // 0 = folder, 1 = other file, 2 + index into mediaExtensions for known types
  public static int getFileType(String fileName) {           
    int res = 0;
    
    fileName = fileName.trim().toUpperCase();      
    // Only a trailing slash marks a folder; anything else starts as type 1.
    if (!fileName.endsWith("/")) {
      res++;
      
      // With no dot, the whole name is taken as the extension.
      String ext = fileName.trim().toUpperCase().substring(fileName.lastIndexOf('.') + 1, fileName.length());
      for (int i=0; i<mediaExtensions.length; i++) {
        // Padding both sides with spaces matches whole tokens only, so "MP" does not match "MP3".
        // "SONG.MP3" finds "MP3" in entry 1 and yields 3.
        if ((" " + mediaExtensions[i].toUpperCase() + " ").indexOf(" " + ext.toUpperCase() + " ") != -1) {      
          res = i + 2;
          break;  
        }
      }   
    }
    
    return res;
  }   
  
  public static Image getFileIcon(String fileName) {
    Image res = null;
    switch (getFileType(fileName)) {
      case 0:
        res = folderIcon;
        break;
      case 1:
        res = anyFileIcon;
        break;
      case 2:
        res = pictureIcon;
        break;
      case 3:
        res = audioIcon;
        break;
      case 4:
        res = videoIcon;
        break;
      case 5:
        res = textFileIcon;
        break;
    }
    return res;
  }   
  
  private static String formatTwoDigits(int number) {
    return (number < 10 ? "0" + number : "" + number);                                  
  }
  
  public static String formatDateTime(long time) {
    String str = "";
    Calendar cal = Calendar.getInstance();                                                               
    cal.setTime(new Date(time));                                                                         
    
    str = str + "" + formatTwoDigits(cal.get(Calendar.DATE));
    // Calendar months are zero-based, hence the +1.
    str = str + "/" + formatTwoDigits(cal.get(Calendar.MONTH) + 1);
    // Years of 10 or more pass through unpadded, so the full year is printed.
    str = str + "/" + formatTwoDigits(cal.get(Calendar.YEAR));
    str = str + " " + formatTwoDigits(cal.get(Calendar.HOUR_OF_DAY));
    str = str + ":" + formatTwoDigits(cal.get(Calendar.MINUTE));
    str = str + ":" + formatTwoDigits(cal.get(Calendar.SECOND));
    
    return str;
  }
  
  // Maps a Windows-1251 byte to its Unicode character
  public static char decodeByte(int code) {
    char simbol;
    // Java bytes are signed, so -64 becomes 192 (0xC0) before the range checks.
    if (code < 0) code = code + 256;
    simbol = (char) code;
    if ((simbol == '\n') || (simbol == '\r') || (simbol == '\t')) return simbol;    
    // Other control characters become a space.
    if (simbol < 0x20) return 0x20;    
    if (simbol < 0x80) return simbol;
    if (code == 0xA8) return 0x401;
    if (code == 0xB8) return 0x451;
    // Letters 0xC0-0xFF map to U+0410-U+044F, e.g. 0xC0 + 0x350 = 0x410. The remaining bytes in
    // 0x80-0xBF become a space.
    if ((code >= 0xC0) && (code <= 0xFF)) return (char) (code + 0x350);
    return 0x20;
  }
  
  // Maps a Unicode character to its Windows-1251 byte value
  public static int encodeChar(char simbol) {
    if ((simbol == '\n') || (simbol == '\r') || (simbol == '\t')) return simbol;
    if (simbol < 0x20) return 0x20;
    if (simbol < 0x80) return simbol;
    if (simbol == 0x401) return 0xA8;
    if (simbol == 0x451) return 0xB8;
    // This is the inverse of decodeByte's letter range: 0x44F - 0x350 = 0xFF. Characters outside
    // the handled set are written as a space.
    if ((simbol >= 0x410) && (simbol <= 0x44F)) return simbol - 0x350;
    return 0x20;
  }
  
  
  /**
   * Synchronized so only one image is decoded at a time.
   */
  public synchronized static ImageData loadImage(String fileName) {
    ImageData result = new ImageData();
    
    try {
      FileHandle file;
      
      file = new FileHandle(fileName);
      byte[] data = file.readBytes();

      if (data == null)  {
        throw new Exception("read failed.");
      }
    
      fileName = fileName.toUpperCase();
      // For other extensions the returned object is not null but keeps its fields unset.
      if (fileName.endsWith(".JPG") | fileName.endsWith(".GIF") | fileName.endsWith(".PNG")) {
        result.image = Image.createImage(data, 0, data.length);
        result.width = result.image.getWidth();
        result.height = result.image.getHeight();
      }
    } catch (Exception e) {
      result = null;
    } catch (OutOfMemoryError e) {
      result = null;
    }               
    // Garbage is collected after every attempt, failures included, to free the byte buffer.
    System.gc();
    return result;
  }
}
