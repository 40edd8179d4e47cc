/*
 * Stand-in for cafe.adriel.androidaudioconverter.AndroidAudioConverter (AndroidAudioConverter,
 * which cannot be had here; the library runs FFmpeg): convert() copies the file's bytes unchanged
 * to a sibling file named with the format's extension (a.aac gives a.mp3) and reports that file,
 * on the calling thread.
 */
package cafe.adriel.androidaudioconverter;

import android.content.Context;

import cafe.adriel.androidaudioconverter.callback.IConvertCallback;
import cafe.adriel.androidaudioconverter.model.AudioFormat;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class AndroidAudioConverter {

    private File audioFile;
    private AudioFormat format;
    private IConvertCallback callback;

    /** The copy needs no context. */
    public static AndroidAudioConverter with(Context context) {
        return new AndroidAudioConverter();
    }

    public AndroidAudioConverter setFile(File originalFile) {
        this.audioFile = originalFile;
        return this;
    }

    public AndroidAudioConverter setFormat(AudioFormat format) {
        this.format = format;
        return this;
    }

    public AndroidAudioConverter setCallback(IConvertCallback callback) {
        this.callback = callback;
        return this;
    }

    public void convert() {
        String name = audioFile.getName();
        int dot = name.lastIndexOf('.');
        String baseName = dot >= 0 ? name.substring(0, dot) : name;
        File convertedFile = new File(audioFile.getParentFile(), baseName + "." + format.getFormat());
        try {
            // Copying a file onto itself (already in the format) leaves it as it is.
            Files.copy(audioFile.toPath(), convertedFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            callback.onFailure(e);
            return;
        }
        callback.onSuccess(convertedFile);
    }
}
