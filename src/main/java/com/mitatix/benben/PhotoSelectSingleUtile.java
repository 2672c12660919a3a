/*
 * Launches PictureSelector on either the camera or a multi-select gallery, both with GlideEngine
 * and both returning results to the caller's listener. selectPhotoShow then turns one picked
 * LocalMedia into the path to show.
 */
package com.mitatix.benben;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;

import java.util.List;

/**
 * Opens PictureSelector for the camera or the gallery and reads the picked file's path.
 */
public class PhotoSelectSingleUtile {

    public static void selectPhoto(Activity activity, List<LocalMedia> selected, OnResultCallbackListener listener) {
        PictureSelector.create(activity)
                .openCamera(PictureMimeType.ofImage())
                .imageEngine(new GlideEngine())
                .selectionData(selected)
                .forResult(listener);
    }

    /**
     * max caps how many images the gallery lets the user tick, and selected carries the items
     * already chosen into the picker.
     */
    public static void selectMorePhoto(Activity activity, int max, List<LocalMedia> selected, OnResultCallbackListener listener) {
        PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(new GlideEngine())
                .selectionMode(PictureConfig.MULTIPLE)
                .maxSelectNum(max)
                .selectionData(selected)
                .forResult(listener);
    }

    public static String selectPhotoShow(Context context, LocalMedia media) {
        // The order of preference is the compressed file, then the real path when it is non-empty,
        // then the plain path. A media that is not compressed and has an empty real path returns
        // getPath().
        if (media.isCompressed()) {
            return media.getCompressPath();
        }
        if (!TextUtils.isEmpty(media.getRealPath())) {
            return media.getRealPath();
        }
        return media.getPath();
    }
}
