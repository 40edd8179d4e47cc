/*
 * Declares paired realmGet$/realmSet$ accessors for seven fields of a file record: name, size, URL
 * and type as strings, plus three boolean media flags.
 */
package io.realm;

public abstract interface FileObjectRealmProxyInterface
{
  public abstract String realmGet$fileName();
  
  /**
   * Size is typed as a String, so comparing sizes numerically needs parsing first.
   */
  public abstract String realmGet$fileSize();
  
  public abstract String realmGet$fileUrl();
  
  /**
   * The three media flags are separate booleans; nothing here keeps them exclusive or matching
   * type.
   */
  public abstract boolean realmGet$isAudio();
  
  public abstract boolean realmGet$isImage();
  
  public abstract boolean realmGet$isVideo();
  
  public abstract String realmGet$type();
  
  public abstract void realmSet$fileName(String fileName);
  
  public abstract void realmSet$fileSize(String fileSize);
  
  public abstract void realmSet$fileUrl(String fileUrl);
  
  public abstract void realmSet$isAudio(boolean isAudio);
  
  public abstract void realmSet$isImage(boolean isImage);
  
  public abstract void realmSet$isVideo(boolean isVideo);
  
  public abstract void realmSet$type(String type);
}
