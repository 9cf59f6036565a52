/*
 * Stand-in for ImageSelector's picker screen (com.github.donkingliang:ImageSelector, not served
 * here), started by ImageSelector.builder()...start(activity, requestCode). It lists the images in
 * MediaStore, newest first, as a plain list of file names built in code. In single mode a tap
 * chooses an image; otherwise taps check up to the maximum count and "确定" confirms. With the
 * camera allowed, "拍照" takes a photo through the camera app; with onlyTakePhoto the camera opens
 * at once. With crop set, a single image is cropped around its centre to the crop ratio (width /
 * height) into the picker's cache. It finishes with RESULT_OK and the chosen paths
 * (ArrayList<String>) under ImageSelector.SELECT_RESULT, or RESULT_CANCELED.
 */
package com.donkingliang.imageselector;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.donkingliang.imageselector.utils.ImageSelector;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class ImageSelectorActivity extends Activity {
    public static final String USE_CAMERA = "use_camera";
    public static final String SINGLE = "single";
    public static final String MAX_SELECT_COUNT = "max_select_count";
    public static final String CROP = "crop";
    public static final String CROP_RATIO = "crop_ratio";
    public static final String ONLY_TAKE_PHOTO = "only_take_photo";
    private static final int TAKE_PHOTO = 1;

    private final ArrayList<String> mPaths = new ArrayList<>();
    private ListView mList;
    private Uri mPhotoUri;

    /** Where the picker keeps the images it makes; ImageSelector.clearCache empties it. */
    public static File cacheDir(Context context) {
        File base = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        return new File(base, "image_select");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra(ONLY_TAKE_PHOTO, false)) {
            takePhoto();
            return;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        bar.addView(button("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }));
        if (getIntent().getBooleanExtra(USE_CAMERA, true)) {
            bar.addView(button("拍照", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    takePhoto();
                }
            }));
        }
        TextView title = new TextView(this);
        title.setText("选择图片");
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        final boolean single = getIntent().getBooleanExtra(SINGLE, false);
        if (!single) {
            bar.addView(button("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<String> chosen = new ArrayList<>();
                    SparseBooleanArray checked = mList.getCheckedItemPositions();
                    for (int i = 0; i < mPaths.size(); i++) {
                        if (checked.get(i)) {
                            chosen.add(mPaths.get(i));
                        }
                    }
                    if (!chosen.isEmpty()) {
                        finishWith(chosen);
                    }
                }
            }));
        }
        root.addView(bar);

        loadImages();
        ArrayList<String> names = new ArrayList<>();
        for (String path : mPaths) {
            names.add(new File(path).getName());
        }
        mList = new ListView(this);
        mList.setChoiceMode(single ? ListView.CHOICE_MODE_NONE : ListView.CHOICE_MODE_MULTIPLE);
        mList.setAdapter(new ArrayAdapter<>(this, single ? android.R.layout.simple_list_item_1
                : android.R.layout.simple_list_item_multiple_choice, names));
        final int max = getIntent().getIntExtra(MAX_SELECT_COUNT, 0);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (single) {
                    ArrayList<String> chosen = new ArrayList<>();
                    chosen.add(mPaths.get(position));
                    finishWith(chosen);
                } else if (max > 0 && mList.getCheckedItemCount() > max) {
                    mList.setItemChecked(position, false);
                }
            }
        });
        root.addView(mList, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }

    private Button button(String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        return button;
    }

    private void loadImages() {
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            String path = cursor.getString(0);
            if (path != null && new File(path).exists()) {
                mPaths.add(path);
            }
        }
        cursor.close();
    }

    /** The camera app writes the photo into a new MediaStore entry, which is then copied to the cache. */
    private void takePhoto() {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        mPhotoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    .putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri), TAKE_PHOTO);
        } catch (ActivityNotFoundException e) {
            if (getIntent().getBooleanExtra(ONLY_TAKE_PHOTO, false)) {
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != TAKE_PHOTO) {
            return;
        }
        File photo = new File(cacheDir(this), System.currentTimeMillis() + ".jpg");
        if (resultCode == RESULT_OK && mPhotoUri != null && copy(mPhotoUri, photo)) {
            ArrayList<String> chosen = new ArrayList<>();
            chosen.add(photo.getPath());
            finishWith(chosen);
        } else {
            if (mPhotoUri != null) {
                getContentResolver().delete(mPhotoUri, null, null);
            }
            if (getIntent().getBooleanExtra(ONLY_TAKE_PHOTO, false)) {
                finish();
            }
        }
    }

    private boolean copy(Uri from, File to) {
        to.getParentFile().mkdirs();
        try (InputStream in = getContentResolver().openInputStream(from);
             OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return in != null;
        } catch (IOException e) {
            return false;
        }
    }

    private void finishWith(ArrayList<String> paths) {
        float ratio = getIntent().getFloatExtra(CROP_RATIO, 0);
        if (getIntent().getBooleanExtra(CROP, false) && ratio > 0 && paths.size() == 1) {
            paths.set(0, crop(paths.get(0), ratio));
        }
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(ImageSelector.SELECT_RESULT, paths));
        finish();
    }

    /** The largest centred part of the image with the given width / height ratio, saved as JPEG. */
    private String crop(String path, float ratio) {
        Bitmap source = BitmapFactory.decodeFile(path);
        if (source == null) {
            return path;
        }
        int width = source.getWidth();
        int height = Math.round(width / ratio);
        if (height > source.getHeight()) {
            height = source.getHeight();
            width = Math.round(height * ratio);
        }
        Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - width) / 2,
                (source.getHeight() - height) / 2, width, height);
        File file = new File(cacheDir(this), "crop_" + System.currentTimeMillis() + ".jpg");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getPath();
        } catch (IOException e) {
            return path;
        }
    }
}
