/*
 * Loads every image row from the device's external media store when the dialog is created and
 * shows the rows in a grid through the adapter. onCreate reads maxCount once to choose the mode,
 * so setMaxCount must be called before the dialog is first shown. A positive count gives
 * multi-select with a limit, a counter title and a done button. Otherwise a single tap picks one
 * photo and closes the dialog. Each way out reports to the ImagePickerListener, if one is set: the
 * picked paths, or a cancel.
 */
package com.norretro.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.bralaro.sdks.imagepicker.ImageItem;
import com.bralaro.sdks.imagepicker.ImagePickerAdapter;
import com.bralaro.sdks.imagepicker.SelectionListener;
import com.bralaro.util.ResUtil;

import java.util.ArrayList;

/**
 * Picks photos from the device's images, newest first. With a maximum count (setMaxCount) several
 * can be ticked and are handed on with the done button; without one a tap picks one photo.
 */
public class PickerDialog extends Dialog implements SelectionListener, AdapterView.OnItemClickListener,
        View.OnClickListener, DialogInterface.OnCancelListener {
    private final Activity activity;
    private ImagePickerListener listener;
    private int maxCount;
    private ImagePickerAdapter adapter;
    private TextView titleView;

    public PickerDialog(Activity activity, int dialogStyle) {
        super(activity, dialogStyle);
        this.activity = activity;
        // Registering itself sends a back press or any other cancel to onCancel, which reports
        // onPickCancelled.
        setOnCancelListener(this);
    }

    public void setImagePickerListener(ImagePickerListener listener) {
        this.listener = listener;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtil.getLayoutId("vsgm_tony_imagepicker"));
        ArrayList items = new ArrayList();
        Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Column 0 is _ID and column 1 is DATA, the file path, in the order of the
                // projection above.
                items.add(new ImageItem(cursor.getLong(0), cursor.getString(1)));
            }
            cursor.close();
        }
        adapter = new ImagePickerAdapter(activity, items);
        GridView gridView = (GridView) findViewById(ResUtil.getViewId("gridView"));
        titleView = (TextView) findViewById(ResUtil.getViewId("picker_title"));
        View doneButton = findViewById(ResUtil.getViewId("done_btn"));
        // A maxCount of 0 or below, which is the default, selects single-pick mode.
        if (maxCount > 0) {
            adapter.setMultiSelect(true);
            adapter.setLimit(maxCount);
            adapter.setListener(this);
            doneButton.setOnClickListener(this);
            // Fills the counter before anything is ticked; with maxCount 9 the title ends in
            // "(0/9)".
            onSelectionChanged(0);
        } else {
            doneButton.setVisibility(View.GONE);
            gridView.setOnItemClickListener(this);
        }
        gridView.setAdapter(adapter);
    }

    @Override
    public void onSelectionChanged(int count) {
        titleView.setText(activity.getString(ResUtil.getStringId("vsgm_tony_selected")) + "(" + count + "/" + maxCount + ")");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // dismiss does not fire onCancel, so the listener hears only the picked path.
        dismiss();
        if (listener != null) {
            listener.onImagesPicked(adapter.getImageAt(position).getPath());
        }
    }

    @Override
    public void onClick(View v) {
        String[] paths = adapter.getSelectedPaths();
        // dismiss does not trigger the cancel listener, so a done press with nothing ticked is
        // reported as a cancel explicitly below.
        dismiss();
        if (listener != null) {
            if (paths.length > 0) {
                listener.onImagesPicked(paths);
            } else {
                listener.onPickCancelled();
            }
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (listener != null) {
            listener.onPickCancelled();
        }
    }
}
