package com.norretro.view;

/**
 * Receives the outcome of the image picker: the chosen file paths, or a cancel.
 */
public interface ImagePickerListener {
    /**
     * Varargs: one path after a tap, several after the done button.
     */
    void onImagesPicked(String... paths);

    void onPickCancelled();
}
