/*
 * Displays a finished preview bitmap and clears the loading flag.
 */
package com.epson.labeleditorcore.viewmodel

import android.graphics.Bitmap

fun PrintPreviewViewModel.showPreviewImage(image: Bitmap) {
    previewImage.value = image
    isLoading().value = false
}
