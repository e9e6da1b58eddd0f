/*
 * Shows the device's photos in a grid and returns the user's choice to the caller. If storage
 * permission is granted, a PhotoLoader is started through the LoaderManager; otherwise permission
 * is requested first. The loaded list fills the photos list behind PhotoAdapter, after which the
 * overlay is hidden and the camera button is enabled. Tapping a photo finishes with result 202 and
 * its Uri, and a camera capture is passed back with result 201.
 */
package com.TelraLin.ui.activity;

import android.Manifest;
import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.TelraLin.R;
import com.TelraLin.adapter.PhotoAdapter;
import com.TelraLin.loader.PhotoLoader;
import com.TelraLin.model.Photo;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives the photo list through the loader callbacks, and the nested listeners hold this
 * activity to reach its methods and the photos list.
 */
public class PhotoGalleryActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<List<Photo>> {
    Context context;
    RelativeLayout progressLayout;
    /**
     * Handed to PhotoAdapter and refilled in place by the loader callbacks, which then notify the
     * adapter.
     */
    ArrayList<Photo> photos;
    PhotoAdapter photoAdapter;
    GridView photoGrid;
    TextView headerText, emptyText;
    ImageView cameraButton, backButton;
    ProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_gallery);
        context = this;
        progressLayout = (RelativeLayout) findViewById(R.id.rlProgressBar);
        progressLayout.setOnClickListener(new ProgressBarClickListener(this));
        cameraButton = (ImageView) findViewById(R.id.ivCamera);
        setupHeader();
        // This must run before setupGrid because it creates the photoAdapter that the grid
        // attaches. cameraButton must be found before showLoading disables it.
        loadPhotosOrRequestPermission();
        showLoading();
        setupGrid();
        setupCameraButton();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // closeGallery adds the backward slide animation to the exit.
        closeGallery();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The overlay is hidden whenever the activity pauses or stops.
        hideProgress();
    }

    @Override
    public void onStop() {
        super.onStop();
        hideProgress();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("PhotoGalleryActivity", "gallery requestCode=" + requestCode + ",resultCode=" + resultCode + "," + data);
        // 303 is the camera request from openCamera. Only a successful capture with a non-null
        // intent is passed on, as result 201, while a cancelled or empty capture leaves the
        // gallery open.
        if (requestCode == 303) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    setResult(201, data);
                    finish();
                }
            }
        }
    }

    private void hideProgress() {
        progressLayout.setVisibility(View.GONE);
    }

    private void setupHeader() {
        backButton = (ImageView) findViewById(R.id.ivBackBtn);
        backButton.setOnClickListener(new GalleryBackClickListener(this));
        headerText = (TextView) findViewById(R.id.tvHeader);
        headerText.setText(getString(R.string.post_ad_header));
        Bundle bundle;
        bundle = getIntent().getExtras();
        if (bundle != null) {
            headerText.setText(bundle.getString("header"));
        }
    }

    private void loadPhotosOrRequestPermission() {
        // The list and adapter are created on both branches, so the grid can attach the adapter
        // while permission is still pending.
        photos = new ArrayList<>();
        photoAdapter = new PhotoAdapter(context, R.layout.layout_photo_item, photos, false);
        boolean isPermissionGranted = hasStoragePermission();

        if (isPermissionGranted) {
            startPhotoLoader();
        } else {
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 102);
        }
    }

    private void startPhotoLoader() {
        // Loader id 0 with no args, and initLoader reuses an existing loader with that id instead
        // of creating a second one.
        getLoaderManager().initLoader(0, null, this);
    }

    private void setupGrid() {
        photoGrid = (GridView) findViewById(R.id.gvPhotoGrid);
        photoGrid.setAdapter(photoAdapter);
        emptyText = (TextView) findViewById(R.id.tvEmpty);
        emptyText.setVisibility(View.GONE);
        photoGrid.setOnItemClickListener(new GalleryItemClickListener(this));
    }

    private void setupCameraButton() {
        cameraButton.setOnClickListener(new CameraClickListener(this));
    }

    protected void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Request code 303 is the one that onActivityResult checks.
        startActivityForResult(intent, 303);
    }

    final void closeGallery() {
        finish();
        // The transition call comes right after finish so it applies to this activity's exit.
        overridePendingTransition(R.anim.back_slide_in, R.anim.back_slide_out);
    }

    private void showLoading() {
        try {
            loadingDialog = new ProgressDialog(context);
            loadingDialog.setMessage("Loading Photos...");
            loadingDialog.setCanceledOnTouchOutside(false);
            // The overlay and the disabled camera button stay that way until a load result, a
            // reset or a pause hides the overlay.
            progressLayout.setVisibility(View.VISIBLE);
            cameraButton.setEnabled(false);
        } catch (ClassCastException e) {
            com.crittercism.app.Crittercism.logHandledException(e);
            throw new ClassCastException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    protected void updateEmptyView() {
        // The "No Photos!" text shows only when the adapter is empty. Otherwise it is made
        // INVISIBLE, which keeps its space in the layout.
        if (photoAdapter.isEmpty()) {
            emptyText.setVisibility(View.VISIBLE);
            showNoPhotos();
        } else {
            emptyText.setVisibility(View.INVISIBLE);
        }
    }

    public void showNoPhotos() {
        emptyText.setText("No Photos!");
    }

    @Override
    public Loader<List<Photo>> onCreateLoader(int id, Bundle args) {
        return new PhotoLoader(context);
    }

    @Override
    public void onLoadFinished(Loader<List<Photo>> loader, List<Photo> data) {
        onPhotosLoaded(loader, data);
    }

    public void onPhotosLoaded(Loader<List<Photo>> loader, List<Photo> data) {
        // The list is cleared first, so a repeated delivery replaces the old photos instead of
        // adding to them.
        photos.clear();
        final int size;
        if (data != null) {
            size = data.size();
            for (int i = 0; i < size; i++) {
                Photo photo = data.get(i);
                photos.add(photo);
            }
        } else {
            // A null list is treated as missing storage: a toast is shown and the activity
            // finishes, and the steps below still run on the empty list.
            Toast.makeText(context, "SD Card not found, Insert it and try agian..", Toast.LENGTH_SHORT).show();
            finish();
        }
        photoAdapter.notifyDataSetChanged();
        updateEmptyView();
        hideProgress();
        // The camera is enabled here after a load result, or in onRequestPermissionsResult when
        // permission is denied.
        cameraButton.setEnabled(true);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Clears the photos so the adapter stops showing the loader's old data, and leaves the
        // camera button as it was.
        photos.clear();
        photoAdapter.notifyDataSetChanged();
        updateEmptyView();
        hideProgress();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 102) {
            // The actual permission state is checked again instead of reading grantResults. On
            // denial a toast is shown and the camera, which needs no storage, is turned back on.
            boolean isPermissionGranted = hasStoragePermission();
            if (isPermissionGranted) {
                // The permission prompt can pause the activity, and onPause hides the overlay, so
                // it is shown again before loading.
                showLoading();
                startPhotoLoader();
            } else {
                Toast.makeText(this,"could not show Gallery right now.", Toast.LENGTH_SHORT).show();
                cameraButton.setEnabled(true);
            }
        }
    }

    /** Takes the taps on the progress overlay, so the grid below does not get them. */
    static class ProgressBarClickListener implements View.OnClickListener {

        ProgressBarClickListener(PhotoGalleryActivity activity) {
        }

        @Override
        public void onClick(View v) {
        }
    }

    /**
     * Header back arrow, which closes the gallery with the same animation as the back key.
     */
    static class GalleryBackClickListener implements View.OnClickListener {
        private final PhotoGalleryActivity activity;

        GalleryBackClickListener(PhotoGalleryActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.closeGallery();
        }
    }

    /**
     * Camera button, which starts the capture handled in onActivityResult.
     */
    static class CameraClickListener implements View.OnClickListener {
        private final PhotoGalleryActivity activity;

        CameraClickListener(PhotoGalleryActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.openCamera();
        }
    }

    /** A picked photo goes back to the caller with result 202 and its Uri as "data". */
    static class GalleryItemClickListener implements AdapterView.OnItemClickListener {
        private final PhotoGalleryActivity activity;

        GalleryItemClickListener(PhotoGalleryActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent();
            // position is used as an index into photos, the list given to the adapter.
            intent.putExtra("data", activity.photos.get(position).getUri());
            // 202 marks a gallery pick, separate from 201 for a camera capture.
            activity.setResult(202, intent);
            activity.finish();
        }
    }
}
