/*
 * Screen for reordering and cropping the images picked in the gallery before editing. init fills
 * imagePath from GalleryActivity.strings, or from the intent extra if that list is empty, and
 * fills originalPaths from GalleryActivity.selectionData. It shows imagePath in a two-column grid
 * where ItemTouchHelper drives drag reordering through the adapter. cropImage records the tapped
 * index and opens CropActivity with request code 100. On success, the returned path replaces the
 * entry at that index. The tick button swaps to a progress bar and opens VideoEditActivity.
 */
package com.galbetix.photoanimation.photovideomaker.Magic.Activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.galbetix.photoanimation.photovideomaker.Magic.Crop.CropActivity;
import com.galbetix.photoanimation.photovideomaker.Magic.Extra.Utils;
import com.galbetix.photoanimation.photovideomaker.Magic.helperr.OnStartDragListener;
import com.galbetix.photoanimation.photovideomaker.Magic.helperr.RecyclerListAdapter;
import com.galbetix.photoanimation.photovideomaker.Magic.helperr.SimpleItemTouchHelperCallback;
import com.galbetix.photoanimation.photovideomaker.MyApplication;

import java.io.File;
import java.util.ArrayList;

import photovideoinfotech.photovideomaker.R;

public class ArrangeActivity extends AppCompatActivity implements OnStartDragListener {

    /**
     * Public and static, so other classes read the same ordered list of displayed paths; after a
     * crop, entries hold the cropped file's path.
     */
    public static ArrayList<String> imagePath;
    RecyclerView rvSelectedImages;
    private ItemTouchHelper mItemTouchHelper;
    private RecyclerListAdapter adapter;
    ImageView imgOk;
    ProgressBar ProgressBarsaveData;
    /**
     * Index of the image sent to the crop screen, kept across recreation.
     */
    private int tappedImageIndex;
    MyApplication application;

    /**
     * Paths from selectionData, indexed alongside imagePath; cropImage sends the entry at the
     * tapped index as the crop source.
     */
    ArrayList<String> originalPaths = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_arrange);
        // Restored so a crop result that arrives after the activity was recreated still replaces
        // the right slot.
        if (savedInstanceState != null) {
            tappedImageIndex = savedInstanceState.getInt("tappedImageIndex");
        }
        Glide.get(this).clearMemory();
        // Glide requires clearDiskCache to run off the main thread, hence the separate thread; the
        // memory cache is cleared directly.
        new Thread(() -> Glide.get(ArrangeActivity.this).clearDiskCache()).start();

        findViewById(R.id.ivBack).setOnClickListener(view -> finish());

        imgOk = findViewById(R.id.imgOk);
        ProgressBarsaveData = findViewById(R.id.ProgressBarsaveData);
        imgOk.setVisibility(View.VISIBLE);
        ProgressBarsaveData.setVisibility(View.GONE);
        // Hiding the tick while showing progress blocks a second tap; onResume restores both views
        // when the user comes back.
        imgOk.setOnClickListener(view -> {
            imgOk.setVisibility(View.GONE);
            ProgressBarsaveData.setVisibility(View.VISIBLE);
            done();
        });
        application = MyApplication.getInstance();
        rvSelectedImages = findViewById(R.id.rvVideoAlbum);
        init();
    }

    private void init() {


        rvSelectedImages.setLayoutManager(new GridLayoutManager(this,
                2, RecyclerView.VERTICAL, false));
        rvSelectedImages.setItemAnimator(new DefaultItemAnimator());

        imagePath = new ArrayList<>();
        // The gallery's static list wins when it has items; otherwise the list passed in the
        // launching intent is used.
        if (GalleryActivity.strings != null && GalleryActivity.strings.size() != 0) {
            imagePath.addAll(GalleryActivity.strings);
        } else {
            imagePath.addAll(getIntent().getStringArrayListExtra("stringArrayList"));
        }


        for (int i = 0; i < GalleryActivity.selectionData.size(); i++) {
            originalPaths.add(GalleryActivity.selectionData.get(i).getFilepath());
        }


        adapter = new RecyclerListAdapter(this, this, imagePath, originalPaths);
        adapter.setHasStableIds(false);
        rvSelectedImages.setAdapter(adapter);

        // The callback wraps the adapter, so drag events from ItemTouchHelper reach the adapter's
        // data.
        ItemTouchHelper.Callback callback =
                new SimpleItemTouchHelperCallback(adapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(rvSelectedImages);


    }

    /**
     * Crop image.
     *
     * @param index the index
     * @param path  the path
     */
    public void cropImage(final int index, final String path) {
        // Stored before launching so handleCropResult knows which entry to replace.
        tappedImageIndex = index;
        Log.e("cropImage: ",""+index );
        Log.e("cropImage1: ",""+path );
        // Assumes index is valid in selectionData, imagePath and originalPaths alike; if the
        // lists differ in length this throws.
        Log.e("cropImage2:",""+GalleryActivity.selectionData.get(index).getFilepath());
        Log.e("cropImage3: ",""+ imagePath.get(index));
        Log.e("cropImage4: ",""+ originalPaths.get(index));

        // Request code 100 is the only one onActivityResult acts on; mUrl carries the original
        // file and imagePath the current shown path.
        startActivityForResult(new Intent(this, CropActivity.class).putExtra("mUrl", originalPaths.get(index)).putExtra("imagePath", path), 100);

    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        try {
            // Any exception from starting a drag is printed and ignored rather than ending the
            // activity.
            mItemTouchHelper.startDrag(viewHolder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with request 100 is handled; a cancelled crop leaves the list unchanged.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case 100:
                        handleCropResult(data);
                        break;
                }
                break;
        }
    }

    private void handleCropResult(@NonNull Intent result) {
        Uri uri = Uri.parse(result.getStringExtra("cropUrl"));
        if (uri != null) {
            String realPathFromURI = uri.getPath();
            // The cropped file is passed to Utils.broadcastForFileSave before the list is updated.
            Utils.broadcastForFileSave(this, new File(realPathFromURI));
            // Removing and then inserting at the same index replaces the entry in place: with
            // index 2, [a, b, c, d] becomes [a, b, c', d], keeping the order.
            imagePath.remove(tappedImageIndex);
            imagePath.add(tappedImageIndex, uri.getPath());
            // The whole grid is redrawn, since only the data set as a whole is reported changed.
            adapter.setImages(imagePath);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Persisted for the restore in onCreate.
        outState.putInt("tappedImageIndex", tappedImageIndex);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resets the tick and progress views after returning, for example from VideoEditActivity.
        imgOk.setVisibility(View.VISIBLE);
        ProgressBarsaveData.setVisibility(View.GONE);
    }

    public void done() {

        loadPreview();
    }

    private void loadPreview() {
        // No extras are sent, and this activity is not finished, so Back returns to the arranged
        // grid.
        startActivity(new Intent(this, VideoEditActivity.class));
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();


    }


}
