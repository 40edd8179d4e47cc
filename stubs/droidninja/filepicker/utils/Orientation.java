/*
 * Stand-in for droidninja.filepicker.utils.Orientation (FilePicker library, which cannot be had
 * here): the screen orientation asked of the picker.
 */
package droidninja.filepicker.utils;

public enum Orientation {
    PORTRAIT_ONLY
}
