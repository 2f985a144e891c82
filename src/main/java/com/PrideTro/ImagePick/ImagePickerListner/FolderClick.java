/*
 * Callback contract through which a click on a Folder is reported.
 */
package com.PrideTro.ImagePick.ImagePickerListner;

import com.PrideTro.ImagePick.modelForImagePicker.Folder;

public interface FolderClick {
    void onFolderClick(Folder folder);
}
