/*
 * Stand-in for ImageSelector (com.github.donkingliang:ImageSelector, not served here): a builder
 * that starts the stand-in picker, ImageSelectorActivity, which finishes with the chosen image
 * paths under SELECT_RESULT. clearCache deletes the images the picker made (crops, photos).
 */
package com.donkingliang.imageselector.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.donkingliang.imageselector.ImageSelectorActivity;

import java.io.File;

public class ImageSelector {
    public static final String SELECT_RESULT = "select_result";

    public static Builder builder() {
        return new Builder();
    }

    public static void clearCache(Context context) {
        File[] files = ImageSelectorActivity.cacheDir(context).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    public static class Builder {
        private final Intent mIntent = new Intent();

        public Builder useCamera(boolean useCamera) {
            mIntent.putExtra(ImageSelectorActivity.USE_CAMERA, useCamera);
            return this;
        }

        public Builder setSingle(boolean single) {
            mIntent.putExtra(ImageSelectorActivity.SINGLE, single);
            return this;
        }

        public Builder setMaxSelectCount(int maxSelectCount) {
            mIntent.putExtra(ImageSelectorActivity.MAX_SELECT_COUNT, maxSelectCount);
            return this;
        }

        public Builder setCrop(boolean crop) {
            mIntent.putExtra(ImageSelectorActivity.CROP, crop);
            return this;
        }

        public Builder setCropRatio(float ratio) {
            mIntent.putExtra(ImageSelectorActivity.CROP_RATIO, ratio);
            return this;
        }

        /** The picker's list shows no previews, so there is nothing to allow. */
        public Builder canPreview(boolean canPreview) {
            return this;
        }

        public Builder onlyTakePhoto(boolean onlyTakePhoto) {
            mIntent.putExtra(ImageSelectorActivity.ONLY_TAKE_PHOTO, onlyTakePhoto);
            return this;
        }

        public void start(Activity activity, int requestCode) {
            activity.startActivityForResult(new Intent(mIntent).setClass(activity, ImageSelectorActivity.class), requestCode);
        }
    }
}
