/*
 * Shows the images returned by MyApplication's getSelectedImages in a three-column grid whose
 * items are dragged through an ItemTouchHelper, then opens PreviewActivity when the OK button is
 * tapped. On creation it clears Glide's memory and disk caches, sets the shared isEditModeEnable
 * flag on the application to true and builds the grid in init. done sets that flag back to false
 * before starting the preview. While leaving, the OK button is swapped for a progress bar, and
 * onResume swaps them back.
 */
package com.galbetix.photoanimation.photovideomaker.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.galbetix.photoanimation.photovideomaker.Model.ImageData;
import com.galbetix.photoanimation.photovideomaker.MyApplication;
import com.galbetix.photoanimation.photovideomaker.helperr.OnStartDragListener;
import com.galbetix.photoanimation.photovideomaker.helperr.RecyclerListAdapter;
import com.galbetix.photoanimation.photovideomaker.helperr.SimpleItemTouchHelperCallback;

import java.util.ArrayList;

import photovideoinfotech.photovideomaker.R;

public class ArrangeActivity extends AppCompatActivity implements OnStartDragListener {
    ImageView imgOk;
    ProgressBar ProgressBarsaveData;
    MyApplication application;
    RecyclerView rvSelectedImages;
    private ItemTouchHelper mItemTouchHelper;
    private ArrayList<ImageData> imageList = new ArrayList<>();
    private RecyclerListAdapter adapter;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_arrange);
        // Glide expects clearMemory on the main thread and clearDiskCache off it, which is why the
        // disk clear runs on its own thread below.
        Glide.get(this).clearMemory();

        new Thread(new Runnable() {
            public void run() {
                Glide.get(ArrangeActivity.this).clearDiskCache();
            }
        }).start();

        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        imgOk = findViewById(R.id.imgOk);
        ProgressBarsaveData = findViewById(R.id.ProgressBarsaveData);
        // Starting state is button shown, progress hidden; the OK click handler reverses it.
        imgOk.setVisibility(View.VISIBLE);
        ProgressBarsaveData.setVisibility(View.GONE);
        imgOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A GONE view takes no further taps, so hiding the button first stops repeated
                // taps from calling done() again.
                imgOk.setVisibility(View.GONE);
                ProgressBarsaveData.setVisibility(View.VISIBLE);
                done();
            }
        });
        application = MyApplication.getInstance();
        application.isEditModeEnable = true;
        // application must be set before init(), because init reads the selected images from it.
        rvSelectedImages = findViewById(R.id.rvVideoAlbum);
        init();
    }

    private void init() {
        rvSelectedImages.setLayoutManager(new GridLayoutManager(this, 3, RecyclerView.VERTICAL, false));
        rvSelectedImages.setItemAnimator(new DefaultItemAnimator());
        // The adapter is given this list, and onStartDrag later reads the adapter's list back into
        // imageList.
        imageList = application.getSelectedImages();
        adapter = new RecyclerListAdapter(this, this, imageList);
        adapter.setHasStableIds(false);
        rvSelectedImages.setAdapter(adapter);
        // The callback wraps the adapter so that drag gestures reach it once the helper is
        // attached to the grid.
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(adapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(rvSelectedImages);
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Any exception from starting the drag or reading the list is only printed, so imageList
        // keeps its previous reference.
        try {
            mItemTouchHelper.startDrag(viewHolder);
            imageList = adapter.getmItems();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back from PreviewActivity restores the OK button that the click handler hid.
        imgOk.setVisibility(View.VISIBLE);
        ProgressBarsaveData.setVisibility(View.GONE);
    }

    public void done() {
        application.isEditModeEnable = false;
        loadPreview();
    }

    private void loadPreview() {
        Intent intent = new Intent(ArrangeActivity.this, PreviewActivity.class);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }
}
