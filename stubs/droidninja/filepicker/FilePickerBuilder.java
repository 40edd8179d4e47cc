/*
 * Stand-in for droidninja.filepicker.FilePickerBuilder (FilePicker library, which cannot be had
 * here). The library's own picker screens are not rebuilt: pickPhoto and pickFile start the
 * system's ACTION_GET_CONTENT chooser for result on the given activity, with request code 233
 * (images, and videos when enabled) or 234 (documents of the added types). The caller reads the
 * result as the library delivers it: the chosen file paths as an ArrayList<String> extra,
 * "SELECTED_PHOTOS" for 233 and "SELECTED_DOCS" for 234.
 */
package droidninja.filepicker;

import android.app.Activity;
import android.content.Intent;
import android.webkit.MimeTypeMap;

import droidninja.filepicker.utils.Orientation;

import java.util.ArrayList;
import java.util.List;

public class FilePickerBuilder {

    private static final int REQUEST_CODE_PHOTO = 233;
    private static final int REQUEST_CODE_DOC = 234;

    private int maxCount = 1;
    private boolean videoPicker;
    private final List<String> docMimeTypes = new ArrayList<>();

    public static FilePickerBuilder getInstance() {
        return new FilePickerBuilder();
    }

    /** More than one lets the chooser return several files. */
    public FilePickerBuilder setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    /** The system chooser keeps its own theme. */
    public FilePickerBuilder setActivityTheme(int theme) {
        return this;
    }

    /** The system chooser keeps its own orientation. */
    public FilePickerBuilder withOrientation(Orientation orientation) {
        return this;
    }

    /** The system chooser offers no camera entry. */
    public FilePickerBuilder enableCameraSupport(boolean enabled) {
        return this;
    }

    public FilePickerBuilder enableVideoPicker(boolean enabled) {
        this.videoPicker = enabled;
        return this;
    }

    /** Limits documents to the given extensions (".mp3"); title names the filter in the library. */
    public FilePickerBuilder addFileSupport(String title, String[] extensions) {
        for (String extension : extensions) {
            String mimeType = MimeTypeMap.getSingleton()
                    .getMimeTypeFromExtension(extension.replace(".", ""));
            if (mimeType != null) {
                docMimeTypes.add(mimeType);
            }
        }
        return this;
    }

    public void pickPhoto(Activity context) {
        Intent intent = newIntent("image/*");
        if (videoPicker) {
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        }
        context.startActivityForResult(intent, REQUEST_CODE_PHOTO);
    }

    public void pickFile(Activity context) {
        Intent intent = newIntent("*/*");
        if (!docMimeTypes.isEmpty()) {
            intent.putExtra(Intent.EXTRA_MIME_TYPES, docMimeTypes.toArray(new String[0]));
        }
        context.startActivityForResult(intent, REQUEST_CODE_DOC);
    }

    private Intent newIntent(String type) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(type);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxCount > 1);
        return intent;
    }
}
