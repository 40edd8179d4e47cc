/*
 * Helpers that turn a byte count into readable text and tell video or audio paths from the file
 * name alone, without reading the file.
 */
package zalrofen.b12.zalrofen.main.utils;

import java.net.URLConnection;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class FileUtils {

    private static final List<String> VIDEO_EXTENSIONS =
            Arrays.asList("mp4", "3gp", "3g2", "m4v", "mkv", "webm", "mov", "avi", "mpg", "mpeg", "wmv");
    private static final List<String> AUDIO_EXTENSIONS =
            Arrays.asList("mp3", "aac", "m4a", "wav", "ogg", "oga", "amr", "3ga", "flac", "opus", "wma", "mid");

    /**
     * A size in bytes as readable text: "512 B", "1.5 KB", "2.3 MB", "1.1 GB". Text that is no
     * number is returned as it is.
     */
    public static String getFileSize(String bytes) {
        double size;
        try {
            // bytes must not be null: parseDouble throws NullPointerException for it, which is not
            // caught here.
            size = Double.parseDouble(bytes);
        } catch (NumberFormatException e) {
            return bytes;
        }
        // The cast drops the fraction, so "512.7" gives "512 B".
        if (size < 1024) return String.format(Locale.getDefault(), "%d B", (long) size);
        String[] units = {"KB", "MB", "GB", "TB"};
        // The unit starts at -1 because the do-while divides at least once. For "5000000" the
        // first pass gives 4882.8 as KB, the second 4.77 as MB, so the result is "4.8 MB". The
        // loop stops at TB, so very large sizes stay in TB.
        int unit = -1;
        do {
            size /= 1024;
            unit++;
        } while (size >= 1024 && unit < units.length - 1);
        // The default locale may use a comma, as in "1,5 KB".
        return String.format(Locale.getDefault(), "%.1f %s", size, units[unit]);
    }

    public static boolean isVideo(String path) {
        return hasType(path, "video/", VIDEO_EXTENSIONS);
    }

    public static boolean isAudio(String path) {
        return hasType(path, "audio/", AUDIO_EXTENSIONS);
    }

    /**
     * Decides by the MIME type guessed from the name, else by the extension.
     */
    private static boolean hasType(String path, String mimePrefix, List<String> extensions) {
        if (path == null) return false;
        // When the name gives no MIME type, or a type with another prefix, the decision falls to
        // the extension list.
        String mime = URLConnection.guessContentTypeFromName(path);
        if (mime != null && mime.startsWith(mimePrefix)) return true;
        int dot = path.lastIndexOf('.');
        // The extension is lowercased, so "CLIP.MP4" matches. A name with no dot, or one that ends
        // in a dot, gives false.
        return dot >= 0 && extensions.contains(path.substring(dot + 1).toLowerCase(Locale.US));
    }
}
