/*
 * Checks the plug-in's photo entry point, PluginTestFunction. 'takePhoto' opens the camera screen,
 * and 'chooseImage' opens the gallery with its third argument as the limit. Each pick is answered
 * to the page as file URIs. The tests play the user by calling PictureSelector's static result
 * listener directly.
 */
package com.mitatix.benben;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.luck.picture.lib.PictureSelectorActivity;
import com.luck.picture.lib.PictureSelectorCameraEmptyActivity;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class PhotoTest extends PluginTestBase {

    @Test
    public void takePhotoOpensTheCameraAndAnswersTheFile() throws Exception {
        open("[\"photo\",\"takePhoto\"]");
        assertEquals(PictureSelectorCameraEmptyActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        PictureSelectionConfig.listener.onResult(Arrays.asList(media("/sdcard/DCIM/a.jpg")));
        assertEquals("file:///sdcard/DCIM/a.jpg", answeredFiles());
    }

    @Test
    public void chooseImageOpensTheGalleryForNAndAnswersTheFiles() throws Exception {
        open("[\"pick\",\"chooseImage\",\"3\"]");
        assertEquals(3, PictureSelectionConfig.getInstance().maxSelectNum);
        open("[\"pick\",\"chooseImage\",\"\"]");
        // An empty limit falls back to one image.
        assertEquals(1, PictureSelectionConfig.getInstance().maxSelectNum);
        assertEquals(PictureSelectorActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        PictureSelectionConfig.listener.onResult(Arrays.asList(media("/a.jpg"), media("/b.jpg")));
        // Several picks are joined by commas in pick order.
        assertEquals("file:///a.jpg,file:///b.jpg", answeredFiles());
    }

    /** The picker ignores an open within 800 ms (of the real clock) of the one before. */
    private void open(String arguments) throws Exception {
        // Idling the looper cannot pass this guard; only elapsed real time does.
        Thread.sleep(800);
        plugin.PluginTestFunction(webview, new JSONArray(arguments));
    }

    private LocalMedia media(String path) {
        LocalMedia media = new LocalMedia();
        media.setPath(path);
        return media;
    }

    private String answeredFiles() throws Exception {
        String answer = lastCallback();
        // The JSON answer starts at the first '{' after the callback id.
        return new JSONObject(answer.substring(answer.indexOf('{'))).getString("file");
    }
}
