/*
 * Lets the user pick a fixed number of images from the device's photo library, browsed by folder,
 * and saves a JPEG snapshot of each pick for the next screen. A MediaStore cursor loader fills
 * folderData with one entry per parent directory. The folder grid and the image grid both read
 * that list. Tapping an image writes it into the current slot of the static selectionData list,
 * which the horizontal RecyclerView shows as a strip of slots. The slot count comes from
 * MyApplication.selectedEffectClass and is set once in onCreate, so picks replace slots rather
 * than append. The next button checks that every slot is filled, then a Handler renders each pick
 * into an on-screen layout, saves it, and starts ArrangeActivity with the saved paths.
 */
package com.galbetix.photoanimation.photovideomaker.Magic.Activity;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.galbetix.photoanimation.photovideomaker.Dialogs.LoadingDialog;
import com.galbetix.photoanimation.photovideomaker.Magic.Model.FolderData;
import com.galbetix.photoanimation.photovideomaker.Magic.Model.ImageData;
import com.galbetix.photoanimation.photovideomaker.Magic.Model.SelectionData;
import com.galbetix.photoanimation.photovideomaker.MyApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import photovideoinfotech.photovideomaker.R;

public class GalleryActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor> {


    GridView gridView, gridview_sub;
    RecyclerView recyclerView;
    TextView tv_count;
    TextView tv_title, iv_next;
    ImageView iv_back;
    /**
     * One entry per slot the effect needs, with null marking an empty slot. The list's size is
     * fixed in onCreate, and every later change is a remove followed by an add at the same index.
     */
    static ArrayList<SelectionData> selectionData = new ArrayList<>();
    MyRecycleviewAdepter myRecycleviewAdepter;
    MyApplication application;
    /**
     * Shared between loop iterations in onLoadFinished, so it must be reset before each cursor
     * pass.
     */
    Boolean folderFound = false;
    CustomListAdapter customListAdapter;
    CustomImageAdepter customImageAdepter;
    /**
     * Index of the slot that the next image tap fills. It stays within 0 to no_of_image - 1
     * because advancing is clamped at the last slot.
     */
    int currentPosition = 0;
    ArrayList<FolderData> folderData = new ArrayList<>();
    RequestOptions options;
    RequestBuilder<Drawable> thumbRequest;
    /**
     * Gap in pixels applied to both grids horizontally and vertically.
     */
    int spacing = 5;
    /**
     * Index of the snapshot being rendered. It is shared by each run of the Runnable in
     * method_next_screeen_move and reset to 0 at its start.
     */
    public int count;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        application = MyApplication.getInstance();

        // Recreated on each onCreate so that picks from an earlier instance of this static list do
        // not carry over.
        selectionData = new ArrayList<>();
        try {
            // The options skip the disk cache and keep the source size and frames, so the asset
            // GIF plays as-is as a thumbnail.
            options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE)
                    .override(Target.SIZE_ORIGINAL)
                    .dontTransform();

            thumbRequest = Glide.with(this).load(Uri.parse("file:///android_asset/loading_gif.gif")).apply(options);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Adds one null per required image, so selectionData.size() equals getNo_of_image(). For
        // example, an effect needing 4 images gives [null, null, null, null], and a count of 0
        // leaves the list empty.
        for (int i = 0; i < MyApplication.selectedEffectClass.getNo_of_image(); i++){
            try {
                selectionData.add(null);
            } catch (Exception e) {
                try {
                    e.printStackTrace();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }

        gridView = findViewById(R.id.gridview);
        gridview_sub = findViewById(R.id.gridview_sub);
        recyclerView = findViewById(R.id.recyclerView);

        gridView.setHorizontalSpacing(spacing);
        gridview_sub.setHorizontalSpacing(spacing);
        gridView.setVerticalSpacing(spacing);
        gridview_sub.setVerticalSpacing(spacing);

        tv_count = findViewById(R.id.tv_count);
        tv_title = findViewById(R.id.tv_title);
        iv_back = findViewById(R.id.iv_back);
        iv_next = findViewById(R.id.iv_next);

        // Starts the asynchronous MediaStore query. The folder grid gets its adapter only in
        // onLoadFinished, so it stays empty until the cursor arrives.
        getLoaderManager().initLoader(0, null, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Each side of each cell gets 10 px, so two neighbouring slots end up 20 px apart.
        recyclerView.addItemDecoration(new ItemOffsetDecoration(10));
        myRecycleviewAdepter = new MyRecycleviewAdepter();
        recyclerView.setAdapter(myRecycleviewAdepter);

        tv_title.setText("Gallery");

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back arrow behaves like onBackPressed: it leaves the screen from the folder
                // grid, and otherwise closes the image grid and returns to the folders.
                if (gridView.getVisibility() == View.VISIBLE) {
                    finish();
                } else {
                    tv_title.setText("Gallery");
                    gridview_sub.setVisibility(View.GONE);
                    gridView.setVisibility(View.VISIBLE);

                }


            }
        });
        iv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                method_next_screeen_move();
            }
        });
    }

    /**
     * Asks the media scanner to index the given files so they show up in MediaStore queries. The
     * completion callback does nothing.
     */
    public void mediascan(String[] paths) {

        MediaScannerConnection.scanFile(this, paths, null, new MediaScannerConnection.OnScanCompletedListener() {
            public void onScanCompleted(String path, Uri uri) {

            }
        });

    }

    /**
     * Removes only the direct children of the folder. listFiles returns null when the path is not
     * a readable directory, and then nothing is deleted. File.delete returns false for a non-empty
     * subdirectory, so such a subdirectory stays.
     */
    public void deleteImages(File file) {
        File[] files = file.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files)
            f.delete();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String[] projection = null;
        // A null projection returns every column. Sorting by DATE_ADDED descending means the first
        // row read is the newest image.
        return new CursorLoader(GalleryActivity.this,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        folderData = new ArrayList<>();

        // DATA holds each image's file path, which is used both as the image path and to derive
        // the folder key.
        int column_index_data = data.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);

        folderFound = false;
        // Never incremented in this method, so every ImageData gets a count of 0.
        int count = 0;

        int folderIndex = 0;
        // Group the images by their parent folder
        while (data.moveToNext()) {
            try {
                String datapath = data.getString(column_index_data);
                // A row whose path is null makes the File constructor throw. The catch below then
                // skips just that row.
                File imageFile = new File(data.getString(data.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA)));
                File parentpath = imageFile.getParentFile();

                // Linear search for an existing folder entry with the same absolute parent path.
                // folderFound is reset on each miss, so after the loop it only reflects whether
                // a match was found with a break. When the list is empty the previous value is
                // kept, which is why it is reset to false before the cursor loop.
                for (int i = 0; i < folderData.size(); i++) {
                    if (folderData.get(i).getFolderName().equals(parentpath.getAbsolutePath())) {
                        folderFound = true;
                        folderIndex = i;
                        break;
                    } else {
                        folderFound = false;

                    }
                }
                // Because rows arrive newest first, folders are listed in the order of their
                // newest image, and each folder's images stay newest first.
                if (folderFound) {
                    ArrayList<ImageData> al_path = new ArrayList<>();
                    ImageData imageData = new ImageData();
                    imageData.setImagePath(datapath);
                    imageData.setSelected(false);
                    imageData.setCount(count);

                    // Copies the folder's current list, appends the new image, and stores the copy
                    // back. The stored list grows by one on each hit.
                    al_path.addAll(folderData.get(folderIndex).getImageData());
                    al_path.add(imageData);
                    folderData.get(folderIndex).setImageData(al_path);
                } else {

                    ArrayList<ImageData> al_path = new ArrayList<>();
                    ImageData imageData = new ImageData();
                    imageData.setImagePath(datapath);
                    imageData.setSelected(false);
                    imageData.setCount(count);

                    al_path.add(imageData);
                    // A new folder always starts with one image, so every FolderData has at least
                    // one ImageData.
                    FolderData folderData1 = new FolderData();
                    folderData1.setFolderName(parentpath.getAbsolutePath());
                    folderData1.setImageData(al_path);

                    folderData.add(folderData1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        customListAdapter = new CustomListAdapter();
        gridView.setHorizontalSpacing(spacing);
        gridView.setVerticalSpacing(spacing);
        tv_title.setText("Gallery");
        gridView.setAdapter(customListAdapter);

        // With an empty media store there is no folder to open.
        if (folderData.isEmpty()) {
            return;
        }
        // Opens the first folder, which holds the newest image. This matches selectedPosition's
        // starting value of 0, so the highlighted folder and the open grid agree.
        customImageAdepter = new CustomImageAdepter(0);
        // getName keeps only the last path segment. For example, /storage/emulated/0/DCIM/Camera
        // shows as Camera.
        tv_title.setText(new File(folderData.get(0).getFolderName()).getName());

        gridview_sub.setAdapter(customImageAdepter);
        gridview_sub.setVisibility(View.VISIBLE);


    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onBackPressed() {
        // From the folder grid the screen closes. Otherwise the image grid is hidden and the title
        // is reset.
        if (gridView.getVisibility() == View.VISIBLE) {
            super.onBackPressed();
            finish();
        } else {
            try {
                tv_title.setText("Gallery");
                gridview_sub.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }


    /**
     * Adapter for the folder grid. Each cell shows the folder's first image, its name, its image
     * count, and a hover overlay on selectedPosition.
     */
    class CustomListAdapter extends BaseAdapter {
        LayoutInflater layoutInflater;
        SparseBooleanArray sparseBooleanArray;

        CustomListAdapter() {
            sparseBooleanArray = new SparseBooleanArray();
            layoutInflater = LayoutInflater.from(getApplicationContext());
        }

        @Override
        public int getCount() {
            return folderData.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself rather than the FolderData. Callers go through
            // folderData directly.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {

            ViewHolder viewHolder;
            if (view == null) {

                view = layoutInflater.inflate(R.layout.adepter_folder, viewGroup, false);
                viewHolder = new ViewHolder();

                viewHolder.imageView = view.findViewById(R.id.imageview);
                viewHolder.imageviewHover = view.findViewById(R.id.imageviewHover);
                viewHolder.tv_folder_name = view.findViewById(R.id.tv_foldername);
                viewHolder.tv_count = view.findViewById(R.id.tv_count);

                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            // Index 0 is always present because each folder is created with one image, and it is
            // the folder's newest image.
            String s = folderData.get(i).getImageData().get(0).getImagePath();
            Glide.with(getApplicationContext()).load(s).into(viewHolder.imageView);

            try {
                if (selectedPosition == i) {
                    viewHolder.imageviewHover.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.imageviewHover.setVisibility(View.GONE);
                }

                // Declared final so the click listener below can read it for the title.
                final File file = new File(folderData.get(i).getFolderName());
                viewHolder.tv_folder_name.setText(file.getName());
                viewHolder.tv_count.setText("" + folderData.get(i).getImageData().size());


                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // Records the folder as selected, opens its images in the second grid,
                            // and rebinds the folder grid so the hover overlay moves to this cell.
                            selectedPosition = i;
                            customImageAdepter = new CustomImageAdepter(i);
                            tv_title.setText(file.getName());
                            gridview_sub.setAdapter(customImageAdepter);
                            gridview_sub.setVisibility(View.VISIBLE);
                            notifyDataSetChanged();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();

            }


            return view;
        }

        class ViewHolder {
            TextView tv_folder_name, tv_count;
            ImageView imageView, imageviewHover;

        }
    }


    /**
     * Adapter for the images of one folder, chosen by rootPosition when it is built. Opening
     * another folder creates a new instance instead of changing this one.
     */
    class CustomImageAdepter extends BaseAdapter {

        private LayoutInflater mInflater;

        int rootPosition;

        CustomImageAdepter(int rootPosition) {
            this.rootPosition = rootPosition;
            mInflater = LayoutInflater.from(GalleryActivity.this);
        }

        public int getRootPosition() {
            return rootPosition;
        }

        @Override
        public int getCount() {
            // rootPosition must be a valid index into folderData. The adapters are built only
            // after the list is non-empty.
            return folderData.get(rootPosition).getImageData().size();
        }

        @Override
        public Object getItem(int i) {
            return folderData.get(rootPosition).getImageData().get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;

            if (view == null) {
                view = mInflater.inflate(R.layout.adepter_image, viewGroup, false);
                viewHolder = new ViewHolder();

                viewHolder.imageView = view.findViewById(R.id.imageview);
                viewHolder.lv_selected = view.findViewById(R.id.lv_selected);

                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            try {

                // thumbRequest shows the loading GIF until the full image is decoded.
                Glide.with(GalleryActivity.this).load(folderData.get(rootPosition).getImageData().get(i).getImagePath())
                        .thumbnail(thumbRequest).into(viewHolder.imageView);

                // The marker shows only for a non-zero count. onLoadFinished sets every count to
                // 0, so with that data the marker stays hidden.
                if (folderData.get(rootPosition).getImageData().get(i).getCount() == 0) {
                    viewHolder.lv_selected.setVisibility(View.GONE);
                } else {
                    viewHolder.lv_selected.setVisibility(View.VISIBLE);
                }


                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Records the folder index, the image index within it, and the file path
                        // for the chosen image.
                        SelectionData selectionData1 = new SelectionData(rootPosition, i, folderData.get(rootPosition).getImageData().get(i).getImagePath());

                        // The remove followed by the add at the same index replaces the slot and
                        // keeps the list size fixed. This needs currentPosition to be a valid slot
                        // index.
                        GalleryActivity.selectionData.remove(currentPosition);
                        GalleryActivity.selectionData.add(currentPosition, selectionData1);


                        myRecycleviewAdepter.notifyDataSetChanged();

                        // Moves to the next slot but stops at the last one. With 3 slots, picks go
                        // to slots 0, 1 and 2, and every further pick overwrites slot 2.
                        if (currentPosition == MyApplication.selectedEffectClass.getNo_of_image() - 1) {
                            currentPosition = MyApplication.selectedEffectClass.getNo_of_image() - 1;
                        } else {
                            currentPosition++;
                        }

                        // Scrolls the strip so the slot that receives the next pick is visible.
                        recyclerView.smoothScrollToPosition(currentPosition);
                        notifyDataSetChanged();

                    }
                });


            } catch (Exception e) {
                e.printStackTrace();
            }


            return view;
        }

        class ViewHolder {

            ImageView imageView, lv_selected;
        }
    }

    /**
     * Index of the highlighted folder in the folder grid. It starts at 0 to match the folder that
     * onLoadFinished opens.
     */
    int selectedPosition = 0;


    /**
     * Applies the same offset to all four sides of every RecyclerView item.
     */
    public class ItemOffsetDecoration extends RecyclerView.ItemDecoration {
        private int mItemOffset;

        ItemOffsetDecoration(int itemOffset) {
            mItemOffset = itemOffset;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.set(mItemOffset, mItemOffset, mItemOffset, mItemOffset);
        }
    }

    /**
     * Adapter for the slot strip, with one cell per selectionData entry. Filled slots show their
     * image and a cancel button, and empty slots show a default drawable.
     */
    public class MyRecycleviewAdepter extends RecyclerView.Adapter<MyRecycleviewAdepter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View view = layoutInflater.inflate(R.layout.adepter_image_recycle1, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            try {
                // A null entry means the slot is still empty.
                if (selectionData.get(position) != null) {
                    holder.imagCancel.setVisibility(View.VISIBLE);
                    Glide.with(getApplicationContext()).load(selectionData.get(position).getFilepath()).into(holder.imageView);
                } else {
                    holder.imagCancel.setVisibility(View.GONE);
                    Glide.with(getApplicationContext()).load(R.drawable.defualt_image).into(holder.imageView);
                }
                // Counts filled slots on every bind and writes them to tv_count. For example, 2
                // filled out of 5 gives "2/5".
                int count=0;
                for (int i = 0; i < selectionData.size(); i++) {
                    if (selectionData.get(i) != null) {
                        count++;
                    }
                }

                // Marks the slot that the next image tap will fill.
                if (position == currentPosition) {
                    holder.imageviewHover.setVisibility(View.VISIBLE);
                } else {
                    holder.imageviewHover.setVisibility(View.GONE);
                }

                tv_count.setText(count + "/" + MyApplication.selectedEffectClass.getNo_of_image());
                holder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // position is captured at bind time. notifyDataSetChanged rebinds every
                        // cell, so each listener's captured position stays current.
                        currentPosition = position;

                        notifyDataSetChanged();

                    }
                });
                holder.imagCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Clears the slot back to null without changing the list size. The slot
                        // also becomes current, so the next pick refills it.
                        currentPosition=position;
                        selectionData.remove(position);
                        selectionData.add(position, null);
                        notifyDataSetChanged();
                    }
                });


            } catch (Exception e) {
                // Log.e requires a non-null message, so an exception with no message would throw
                // again inside this catch.
                Log.e("onBindViewHolder: ", e.getMessage());
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // Fixed at the slot count set in onCreate.
            return selectionData.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView, imageviewHover, imagCancel;

            ViewHolder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.imageview);
                imageviewHover = itemView.findViewById(R.id.imageviewHover);
                imagCancel = itemView.findViewById(R.id.imagCancel);
            }
        }
    }


    /**
     * Reads the EXIF orientation tag of the file at path and rotates source by 90, 180 or 270
     * degrees to match it. Any other tag value leaves the matrix as identity. It returns source
     * unchanged when the EXIF data cannot be read or the bitmap cannot be built. A null source
     * throws inside the inner try, so null is returned.
     */
    public static Bitmap getrealBitmap(String path, Bitmap source) {

        Bitmap rotated = null;
        try {
            ExifInterface ei = new ExifInterface(path);
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

            Matrix matrix = new Matrix();
            switch (orientation) {
                case ExifInterface.ORIENTATION_UNDEFINED:
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    matrix.postRotate(90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    matrix.postRotate(180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    matrix.postRotate(270);
                    break;
            }


            try {
                // The true flag enables bilinear filtering, which smooths the rotated pixels.
                rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotated != null? rotated : source;
    }

    /**
     * Paths of the saved snapshots in slot order. It is rebuilt on each press of next and passed
     * to ArrangeActivity.
     */
    public static ArrayList<String> strings;


    public void method_next_screeen_move() {
        // Proceeds only when the list has exactly the required number of entries and none of them
        // is null.
        if (selectionData.size() != MyApplication.selectedEffectClass.getNo_of_image()) {
            Toast.makeText(GalleryActivity.this, "Please Select " + MyApplication.selectedEffectClass.getNo_of_image() + " Images", Toast.LENGTH_SHORT).show();
            return;
        }else {
            for (int i = 0; i <selectionData.size() ; i++) {
                if (selectionData.get(i) ==null){
                    Toast.makeText(GalleryActivity.this, "Please Select " + MyApplication.selectedEffectClass.getNo_of_image() + " Images", Toast.LENGTH_SHORT).show();
                    return;
                }
            }

        }




        // The dialog cannot be cancelled, so the user waits until every snapshot is written or a
        // write fails.
        final LoadingDialog loadingDialog = new LoadingDialog();
        loadingDialog.setCancelable(false);
        Bundle bundle = new Bundle();
        bundle.putString("text", "Please Wait...");
        loadingDialog.setArguments(bundle);
        loadingDialog.show(getSupportFragmentManager(), "");

        final ImageView imgView = findViewById(R.id.imgView);
        // Sizes imgView to the effect's crop width and height in pixels before any image is drawn
        // into it.
        imgView.setLayoutParams(new RelativeLayout.LayoutParams(MyApplication.selectedEffectClass.getCrop_width(), MyApplication.selectedEffectClass.getCrop_height()));

        final RelativeLayout layout = findViewById(androidx.constraintlayout.widget.R.id.layout);

        strings = new ArrayList<>();


        // The folder sits at the root of external storage, and its leading dot marks it hidden by
        // convention. mkdirs returns false when the folder already exists, which is fine here.
        String path = Environment.getExternalStorageDirectory().toString();
        final File folderPath = new File(path + "/" + ".saved_picture");
        folderPath.mkdirs();

        // The folder is emptied first so that only this run's snapshots are left in it.
        // A folder that could not be created or read is left alone; its snapshots then fail below.
        deleteImages(folderPath);

        final ArrayList<String> savedPaths = new ArrayList<>();

        // The field keeps its value across presses, so it must restart at slot 0.
        count = 0;

        // Render each selected image into the layout and save a snapshot of it, one per second
        final Handler handler = new Handler();
        final Runnable r = new Runnable() {
            public void run() {

                // Decodes the picked file at full size, then applies its EXIF rotation before
                // showing it.
                imgView.setImageBitmap(getrealBitmap(selectionData.get(count).getFilepath(),getBitmap(selectionData.get(count).getFilepath())));
                layout.setDrawingCacheEnabled(true);
                // Captures the layout's current drawing cache as the snapshot.
                Bitmap bitmap = layout.getDrawingCache();
                // Names the file by slot with a two-digit index: slot 3 becomes img03.jpg and slot
                // 12 becomes img12.jpg.
                File dest = new File(folderPath, String.format("img%02d.jpg", count));

                String filePath = dest.getAbsolutePath();
                Log.e("spider==: ", filePath);

                // The path is recorded before the write. If the write fails, it stays in the list,
                // but the flow stops and the list is not passed on.
                strings.add(filePath);

                savedPaths.add(filePath);
                try {
                    FileOutputStream out = new FileOutputStream(dest);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.flush();
                    out.close();
                } catch (Exception e) {
                    // A failed write dismisses the dialog and returns without posting another run,
                    // so ArrangeActivity is not started.
                    loadingDialog.dismiss();
                    Toast.makeText(GalleryActivity.this, "Something Went wrong", Toast.LENGTH_SHORT).show();
                    return;
                }
                Log.d("Run test count: ", String.valueOf(count));
                // The post-increment compares the old value. With 3 slots, count 0 gives 0 < 2 and
                // reposts, count 1 gives 1 < 2 and reposts, and count 2 gives 2 < 2, which
                // finishes with count at 3. That makes exactly 3 snapshots.
                if (count++ < selectionData.size() - 1) {
                    handler.postDelayed(this, 1000);
                } else {

                    // Indexes every saved snapshot so it appears in MediaStore queries.
                    mediascan(strings.toArray(new String[strings.size()]));
                    // Dismisses only while the dialog is still attached to the fragment manager.
                    if (loadingDialog != null && loadingDialog.isAdded()) {
                        loadingDialog.dismiss();
                    }

                    Intent intent = new Intent(getApplicationContext(), ArrangeActivity.class);
                    // ArrayList is Serializable, so this overload stores the list as a
                    // Serializable extra under "stringArrayList".
                    intent.putExtra("stringArrayList", strings);
                    startActivity(intent);

                }

            }
        };

        // The first snapshot runs on the next loop pass, and each later one follows 1000 ms after
        // the previous.
        handler.post(r);

    }

    /**
     * Decodes the whole file at full resolution in ARGB_8888, using 4 bytes per pixel. decodeFile
     * returns null for a file it cannot decode, and exceptions also give null.
     */
    public Bitmap getBitmap(String imagePath) {
        try {
            File f = new File(imagePath);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            return BitmapFactory.decodeFile(f.getPath(), options);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Copies the view's drawing cache, rotates it by the EXIF orientation of imagePath, and writes
     * it as JPEG quality 90 to .saved_picture/imgNN.jpg, where NN is position. The path is added
     * to strings, which must already exist. Otherwise the NullPointerException reaches the outer
     * catch and its message is shown in a toast.
     */
    public void takeScreenShotOfView(View view, int position, String imagePath) {

        try {
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            view.setDrawingCacheEnabled(true);
            view.buildDrawingCache(true);
            // Copies the cache so the bitmap stays valid after the cache is disabled below.
            Bitmap bmScreenshot = Bitmap.createBitmap(view.getDrawingCache());

            bmScreenshot = getrealBitmap(imagePath,bmScreenshot);

            view.setDrawingCacheEnabled(false);

            String path = Environment.getExternalStorageDirectory().toString();
            File folderPath = new File(path, ".saved_picture");
            // Uses the same folder and naming as method_next_screeen_move, so a given position
            // overwrites that slot's file.
            File dest = new File(folderPath, String.format("img%02d.jpg", position));

            strings.add(dest.getAbsolutePath());
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(dest);
                bmScreenshot.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
                fileOutputStream.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();

            } catch (IOException e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (bmScreenshot != null) {

                // Frees the pixel memory of whichever bitmap getrealBitmap returned, once the
                // write is done.
                bmScreenshot.recycle();
            }


        } catch (OutOfMemoryError e) {
            e.printStackTrace();

        } catch (Exception e) {
            e.printStackTrace();
            // Uses the application context, so the toast does not depend on this activity's
            // window.
            Toast.makeText(application, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
