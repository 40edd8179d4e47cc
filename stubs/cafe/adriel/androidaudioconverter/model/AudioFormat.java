/*
 * Stand-in for cafe.adriel.androidaudioconverter.model.AudioFormat (AndroidAudioConverter, which
 * cannot be had here): the target format, whose lower-case name is the output file's extension.
 */
package cafe.adriel.androidaudioconverter.model;

import java.util.Locale;

public enum AudioFormat {
    MP3;

    public String getFormat() {
        return name().toLowerCase(Locale.US);
    }
}
