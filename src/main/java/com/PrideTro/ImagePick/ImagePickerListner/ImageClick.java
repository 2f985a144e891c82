/*
 * Callback reporting a click on a view, together with an int value.
 */
package com.PrideTro.ImagePick.ImagePickerListner;

import android.view.View;

public interface ImageClick {
    void onClick(View view, int i);
}
