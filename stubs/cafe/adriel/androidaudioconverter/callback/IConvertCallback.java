/*
 * Stand-in for cafe.adriel.androidaudioconverter.callback.IConvertCallback (AndroidAudioConverter,
 * which cannot be had here): the outcome of one conversion.
 */
package cafe.adriel.androidaudioconverter.callback;

import java.io.File;

public interface IConvertCallback {

    void onSuccess(File convertedFile);

    void onFailure(Exception error);
}
