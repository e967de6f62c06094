/*
 * Lets the user pick images from the device's MediaStore, grouped by folder, and passes an ordered
 * copy of the picks to the rest of the app. A cursor loader queries all external images, newest
 * first. onLoadFinished groups them by parent directory into folderData. The main grid shows one
 * tile per folder, and the sub grid shows the images of the tapped folder. Each image tap appends
 * to selectionData and MyApplication.sourceImages and refreshes the horizontal strip, where a tap
 * removes the entry again. On next, with 2 to 50 picks, the files are copied as img00.jpg,
 * img01.jpg and so on into a hidden folder under the app directory and listed in the shared
 * application's selected images. They are then media-scanned, and either ArrangeActivity starts or
 * the result returns to the caller.
 */
package com.galbetix.photoanimation.photovideomaker.Activity;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.galbetix.photoanimation.photovideomaker.Model.FolderData;
import com.galbetix.photoanimation.photovideomaker.Model.ImageData;
import com.galbetix.photoanimation.photovideomaker.Model.SelectionData;
import com.galbetix.photoanimation.photovideomaker.MyApplication;
import com.galbetix.photoanimation.photovideomaker.Utill.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import photovideoinfotech.photovideomaker.R;

/**
 * Acts as its own loader callback, so the MediaStore query set up in onCreate delivers its cursor
 * to onLoadFinished.
 */
public class GalleryActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    ImageView iv_back;
    TextView iv_next;
    GridView gridView, gridview_sub;
    /**
     * Scratch flag for the folder search in onLoadFinished; it is reset before each load and set
     * again for every cursor row.
     */
    Boolean folderFound = false;
    TextView tv_title, tv_count;
    /**
     * Rebuilt from scratch on each load. SelectionData entries keep indexes into this list, so its
     * order must not change while picks exist.
     */
    ArrayList<FolderData> folderData = new ArrayList<>();
    RecyclerView recyclerView;
    MyRecycleviewAdepter myRecycleviewAdepter;
    /**
     * gridSpacing is in pixels and used for both grids. selectedPosition is the folder tile that
     * shows the hover overlay, starting at the first folder.
     */
    int gridSpacing = 5, selectedPosition = 0;

    /**
     * Glide options for the loading GIF: no disk cache, original size and no transformation.
     */
    RequestOptions options;
    RequestBuilder<Drawable> thumbRequest;


    /**
     * Read from the launching intent. When true, next returns a result to the caller instead of
     * opening ArrangeActivity.
     */
    public boolean onActivity;
    MyApplication application;

    CustomListAdapter customListAdapter;
    CustomImageAdepter customImageAdepter;
    /**
     * Ordered picks shown in the strip. Its size is the number shown in tv_count and the value
     * checked against the 2 to 50 limit.
     */
    ArrayList<SelectionData> selectionData = new ArrayList<>();

    /**
     * Streams src into dst in 1024-byte chunks. dst is created or truncated, and
     * try-with-resources closes both streams even when a read or write throws.
     */
    public static void copy(File src, File dst) throws IOException {
        try (InputStream in = new FileInputStream(src)) {
            try (OutputStream out = new FileOutputStream(dst)) {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at end of file, so the loop stops there. Each write uses len, so
                // a short final chunk is written without trailing stale bytes.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        application = MyApplication.getInstance();
        try {
            // A failure here only leaves thumbRequest null, and the activity still opens.
            options = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .override(Target.SIZE_ORIGINAL).dontTransform();

            // Asset GIF shown as the thumbnail placeholder while each sub grid image loads.
            thumbRequest = Glide.with(GalleryActivity.this)
                    .load(Uri.parse("file:///android_asset/loading_gif.gif"))
                    .apply(options);
        } catch (Exception e) {
            e.printStackTrace();
        }


        onActivity = getIntent().getBooleanExtra("onActivity", false);
        gridView = findViewById(R.id.gridview);
        gridview_sub = findViewById(R.id.gridview_sub);
        recyclerView = findViewById(R.id.recyclerView);
        selectionData = new ArrayList<>();
        // An earlier selection is restored into the strip. Its entries are the copies made by
        // the last next, which are no tile of this screen, so they get -1 as folder and file index.
        if (application.getSelectedImages()!=null) {
            for (int i = 0; i < application.getSelectedImages().size(); i++) {
                Log.e("onCreate: spider",application.getSelectedImages().get(i).getImagePath());
                selectionData.add(new SelectionData(-1, -1, application.getSelectedImages().get(i).getImagePath()));
            }
        }
        gridView.setHorizontalSpacing(gridSpacing);
        gridview_sub.setHorizontalSpacing(gridSpacing);
        gridView.setVerticalSpacing(gridSpacing);
        gridview_sub.setVerticalSpacing(gridSpacing);
        tv_count = findViewById(R.id.tv_count);
        // Shows the restored count at once, for example "(3)" when three earlier picks were
        // restored.
        tv_count.setText("(" + selectionData.size() + ")");
        tv_title = findViewById(R.id.tv_title);
        iv_back = findViewById(R.id.iv_back);
        iv_next = findViewById(R.id.iv_next);
        // Starts the MediaStore query with loader id 0. The cursor arrives later in
        // onLoadFinished, which fills both grids.
        getLoaderManager().initLoader(0, null, GalleryActivity.this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        myRecycleviewAdepter = new MyRecycleviewAdepter();
        recyclerView.setAdapter(myRecycleviewAdepter);

        tv_title.setText("Gallery");

        // When the folder grid is showing, back leaves the screen; otherwise it brings the folder
        // grid back and resets the title.
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (gridView.getVisibility() == View.VISIBLE) {
                    finish();
                } else {
                    tv_title.setText("Gallery");
                    gridView.setVisibility(View.VISIBLE);
                }

            }
        });
        iv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without the flag, the copy and the move to ArrangeActivity are done by
                // method_next_screeen_move.
                if(!onActivity) {
                method_next_screeen_move();
                }else{
                    // Both bounds are inclusive: 1 pick or 51 picks are refused with a toast,
                    // while 2 or 50 pass.
                    if (selectionData.size()<2){
                        Toast.makeText(GalleryActivity.this, "Please Add atleast 2 Images", Toast.LENGTH_SHORT).show();
                        return;
                    }else if (selectionData.size()>50){
                        Toast.makeText(GalleryActivity.this, "Max 50 Images", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Removes from the last index down, so each removal does not shift the indexes
                    // still to be removed.
                    for (int j = application.getSelectedImages().size() - 1; j >= 0; j--) {
                        application.removeSelectedImage(j);
                    }
                    File dest = new File(FileUtils.APP_DIRECTORY, ".SelectedImage");
                    if (!dest.exists())
                        dest.mkdirs();

                    // Empties the target folder before copying, so files from an earlier, longer
                    // selection do not remain behind.
                    deleteImages(dest);

                    ArrayList<String> copyImages = new ArrayList<>();
                    Log.e("onClick: spider","totoal imag :"+MyApplication.sourceImages.size());
                    for (int j=0;j<MyApplication.sourceImages.size();j++){
                        Log.e("spider-before",MyApplication.sourceImages.get(j));
                    }

                    // This branch copies from MyApplication.sourceImages rather than
                    // selectionData, and names each copy by its position in that list.
                    for (int i = 0; i <MyApplication.sourceImages.size(); i++) {
                        File sourse = new File(MyApplication.sourceImages.get(i));
                        Log.e("spideronClick: ","sorcefile"+MyApplication.sourceImages.get(i));
                        // %02d pads to at least two digits: index 3 gives img03.jpg, 12 gives
                        // img12.jpg and 100 gives img100.jpg.
                        File destination = new File(dest, String.format("img%02d.jpg", i));
                        Log.e("spideronClick: ","destination"+destination.getAbsolutePath());
                        copyImages.add(destination.getAbsolutePath());
                        ImageData imageData = new ImageData();
                        imageData.setImagePath(destination.getAbsolutePath());
                        application.addSelectedImage(imageData);
                        Log.e("spideronClick: ",application.getSelectedImages().size()+"");
                        try {
                            copy(sourse, destination);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // Makes the new copies visible to MediaStore queries.
                    mediascan(copyImages.toArray(new String[copyImages.size()]));
                    // Returns the launching intent unchanged as the result, with RESULT_OK.
                    setResult(RESULT_OK, getIntent());
                    finish();

                }
            }
        });

    }

    /**
     * Asks the platform media scanner to index the given paths. The completion callback does
     * nothing, so scanning continues in the background after the call returns.
     */
    public void mediascan(String[] fileName) {
        MediaScannerConnection.scanFile(GalleryActivity.this,
                fileName, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
    }

    /**
     * Deletes each entry directly inside the folder; nested folders are not descended into.
     */
    public void deleteImages(File file) {
        File[] behindFile = file.listFiles();
        for (File f : behindFile) {
            f.delete();
        }
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int i, @Nullable Bundle bundle) {
        String[] projection = null;
        String selection = null;
        String[] selectionArgs = null;
        // Newest first by date added, so the first image in each folder list is its newest, and
        // folders appear in order of their newest image.
        String sortOrder = MediaStore.Images.Media.DATE_ADDED + " DESC";
        Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // A null projection returns all columns and a null selection returns every image.
        return new CursorLoader(this, contentUri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {
        String absolutePathOfImage = null;
        int getColumnIndexOrThrow_DATA;
        int positionOfItem = 0;
        folderData = new ArrayList<>();
        getColumnIndexOrThrow_DATA = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        // Rows are grouped by parent directory. For example, /sdcard/DCIM/Camera/a.jpg and
        // /sdcard/DCIM/Camera/b.jpg give one folder named /sdcard/DCIM/Camera with both images, in
        // cursor order.
        folderFound = false;
        // Group every image under the folder that contains it
        while (cursor.moveToNext()) {
            // Each row has its own try, so a row that throws, such as one with a null path, is
            // skipped while the rest still load.
            try {
                absolutePathOfImage = cursor.getString(getColumnIndexOrThrow_DATA);
                File parentFile = new File(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))).getParentFile();
                // Linear search by full parent path. It breaks on the first match, so folderFound
                // and positionOfItem describe that match, or folderFound stays false when none
                // matches.
                for (int i = 0; i < folderData.size(); i++) {
                    if (folderData.get(i).getFolderName().equals(parentFile.getAbsolutePath())) {
                        folderFound = true;
                        positionOfItem = i;
                        break;
                    } else {
                        folderFound = false;
                    }
                }
                // A new image starts unselected with count 0, so its badge stays hidden until it
                // is tapped.
                if (folderFound) {
                    ArrayList<ImageData> imageDatas = new ArrayList<>();
                    ImageData imageData = new ImageData();
                    imageData.setImagePath(absolutePathOfImage);
                    imageData.setSelected(false);
                    imageData.setCount(0);
                    // Builds a new list from the folder's current images plus this one, and stores
                    // it back on the folder.
                    imageDatas.addAll(folderData.get(positionOfItem).getImageData());
                    imageDatas.add(imageData);
                    folderData.get(positionOfItem).setImageData(imageDatas);
                } else {
                    ArrayList<ImageData> firstImage = new ArrayList<>();
                    ImageData imageData = new ImageData();
                    imageData.setImagePath(absolutePathOfImage);
                    imageData.setSelected(false);
                    imageData.setCount(0);
                    firstImage.add(imageData);
                    FolderData newFolder = new FolderData();
                    newFolder.setFolderName(parentFile.getAbsolutePath());
                    newFolder.setImageData(firstImage);
                    folderData.add(newFolder);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // The folder grid is refilled on every load, and the title is reset until a folder is
        // opened below.
        customListAdapter = new CustomListAdapter();
        gridView.setHorizontalSpacing(gridSpacing);
        gridView.setVerticalSpacing(gridSpacing);
        tv_title.setText("Gallery");

        gridView.setAdapter(customListAdapter);
        // Opens the first folder in the sub grid, which matches the initial selectedPosition of 0.
        // With no images, the sub grid gets no adapter.
        if (!folderData.isEmpty()) {
            customImageAdepter = new CustomImageAdepter(0);
            tv_title.setText(new File(folderData.get(0).getFolderName()).getName());
            gridview_sub.setAdapter(customImageAdepter);
            gridview_sub.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {

    }

    /**
     * Folder grid adapter. Item i is folderData[i], shown with its newest image, its name and its
     * image count.
     */
    class CustomListAdapter extends BaseAdapter {
        LayoutInflater layoutInflater;
        SparseBooleanArray sparseBooleanArray = new SparseBooleanArray();

        CustomListAdapter() {
            this.layoutInflater = LayoutInflater.from(GalleryActivity.this.getApplicationContext());
        }

        public int getCount() {
            return folderData.size();
        }

        /**
         * Returns the position boxed, not the folder.
         */
        public Object getItem(int i) {
            return Integer.valueOf(i);
        }

        public long getItemId(int i) {
            return i;
        }

        class ViewHolder {
            ImageView imageView, imageviewHover;
            TextView tv_folder_name, tv_count;

            ViewHolder() {
            }
        }

        /**
         * Reuses a recycled row when given one and keeps its views in a ViewHolder tag, so
         * findViewById only runs for newly inflated rows.
         */
        public View getView(int i, View view, ViewGroup viewGroup) {
            View convertView;
            final ViewHolder holder;
            if (view == null) {
                convertView = layoutInflater.inflate(R.layout.adepter_folder, viewGroup, false);
                holder = new ViewHolder();
                holder.imageView = convertView.findViewById(R.id.imageview);
                holder.imageviewHover = convertView.findViewById(R.id.imageviewHover);
                holder.tv_folder_name = convertView.findViewById(R.id.tv_foldername);
                holder.tv_count = convertView.findViewById(R.id.tv_count);

                convertView.setTag(holder);
            } else {
                convertView = view;
                holder = (ViewHolder) convertView.getTag();
            }

            // The first image of each folder is its newest, because of the loader's sort order.
            Glide.with(GalleryActivity.this.getApplicationContext())
                    .load(folderData.get(i).getImageData().get(0).getImagePath())
                    .into(holder.imageView);
            // Only the tile at selectedPosition shows the hover overlay; recycled rows must be
            // reset either way.
            if (i == selectedPosition) {
                holder.imageviewHover.setVisibility(View.VISIBLE);
            } else {
                holder.imageviewHover.setVisibility(View.GONE);
            }
            Log.e("getView", folderData.get(i).getImageData().get(0).getImagePath());
            try {

                final int position = i;
                final File file = new File(folderData.get(i).getFolderName());
                holder.tv_folder_name.setText(file.getName());
                holder.tv_count.setText(folderData.get(i).getImageData().size() + "");
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // Stores the tapped folder and builds a fresh image adapter bound to
                            // that folder index.
                            selectedPosition = position;
                            customImageAdepter = new CustomImageAdepter(position);
                            if (position == selectedPosition) {
                                holder.imageviewHover.setVisibility(View.VISIBLE);
                            } else {
                                holder.imageviewHover.setVisibility(View.GONE);
                            }

                            tv_title.setText(file.getName());
                            gridview_sub.setAdapter(customImageAdepter);
                            gridview_sub.setVisibility(View.VISIBLE);
                            // Redraws every tile so the overlay moves from the previous folder to
                            // this one.
                            notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }

    /**
     * Sub grid adapter for a single folder, folderData[rootPosition]. It reads the list live, so
     * its count follows any change to that folder.
     */
    class CustomImageAdepter extends BaseAdapter {
        private LayoutInflater mInflater;
        int rootPosition = 0;

        /**
         * rootPosition is always 0 or a folder tile position, never negative, which the strip uses
         * to tell restored entries apart.
         */
        CustomImageAdepter(int rootPosition) {
            this.rootPosition = rootPosition;
            mInflater = LayoutInflater.from(GalleryActivity.this);

        }

        public int getRootPosition() {
            return rootPosition;
        }

        /**
         * With an out-of-range rootPosition this throws, which is why it is built only after
         * folderData has at least one folder.
         */
        public int getCount() {
            return folderData.get(rootPosition).getImageData().size();
        }

        public Object getItem(int position) {

            return folderData.get(rootPosition).getImageData().get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {

            final ViewHolder holder;
            if (convertView == null) {

                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.adepter_image, parent, false);
                holder.imageView = convertView.findViewById(R.id.imageview);
                holder.lv_selected = convertView.findViewById(R.id.lv_selected);
                holder.tv_count = convertView.findViewById(R.id.tv_count);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();

            }
            try {
                // Shows thumbRequest's loading GIF until the full image is ready.
                Glide.with(GalleryActivity.this).load(folderData.get(rootPosition).getImageData().get(position).getImagePath())
                        .thumbnail(thumbRequest).into(holder.imageView);


                // A count of 0 hides the badge. Otherwise the count shows how many times this
                // image is in the selection, because the same image can be picked more than once.
                if (folderData.get(rootPosition).getImageData().get(position).getCount() == 0) {
                    holder.lv_selected.setVisibility(View.GONE);
                } else {
                    holder.tv_count.setText(folderData.get(rootPosition).getImageData().get(position).getCount() + "");
                    holder.lv_selected.setVisibility(View.VISIBLE);
                }
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Updates the image's stored count, which the badge line below shows.
                            folderData.get(rootPosition).getImageData().get(position).countadd();

                            // Appends the pick with its folder and file indexes, so a later
                            // removal from the strip can find this tile. The path also goes into
                            // MyApplication.sourceImages at the same position.
                            selectionData.add(new SelectionData(rootPosition, position, folderData.get(rootPosition).getImageData().get(position).getImagePath()));
                            MyApplication.sourceImages.add(folderData.get(rootPosition).getImageData().get(position).getImagePath());
                            tv_count.setText("(" + selectionData.size() + ")");
                            holder.lv_selected.setVisibility(View.VISIBLE);
                            holder.tv_count.setText(folderData.get(rootPosition).getImageData().get(position).getCount() + "");
                            myRecycleviewAdepter.notifyDataSetChanged();
                            // Scrolls the strip toward its end so the new pick comes into view.
                            recyclerView.smoothScrollToPosition(selectionData.size());

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }

            return convertView;
        }

        class ViewHolder {
            ImageView imageView, lv_selected;
            TextView tv_count;
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving from the folder grid drops the shared selection, unless the screen was opened
        // for a result.
        if (gridView.getVisibility() == View.VISIBLE) {
            if(!onActivity){
                // Both shared lists are emptied so the next visit starts with no picks.
                MyApplication.sourceImages.clear();
                application.getSelectedImages().clear();
            }
            super.onBackPressed();
            finish();
        } else {
            try {
                tv_title.setText("Gallery");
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
     * Gives every item the same margin on all four sides. An offset of 5 gives 5 pixels around
     * each item, so two neighbours sit 10 pixels apart.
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
     * Strip adapter: item i is selectionData[i], shown in pick order.
     */
    public class MyRecycleviewAdepter extends RecyclerView.Adapter<MyRecycleviewAdepter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, final int viewType) {
            View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adepter_image_recycle, viewGroup, false);

            return new ViewHolder(inflate);
        }

        /**
         * Each bind captures position i in a new click listener. A tap removes that entry from the
         * strip, the badge counts and MyApplication.sourceImages.
         */
        @Override
        public void onBindViewHolder(ViewHolder viewHolder, final int i) {
            try {
                String filePath = selectionData.get(i).getFilepath();
                Glide.with(getApplicationContext()).load(filePath).into(viewHolder.imageView);
                viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // The stored folder and file indexes are used to find the gallery
                            // tile, and its badge count is lowered. This only matches the right
                            // tile while folderData keeps the order it had when the entry was
                            // added. A restored entry (index -1) has no tile to lower.
                            if (selectionData.get(i).getFolderIndex() >= 0) {
                                folderData.get(selectionData.get(i).getFolderIndex()).getImageData().get(selectionData.get(i).getFileIndex()).countremove();
                            }
                            // Redraws the open sub grid only when it shows the entry's folder, so
                            // its badge reflects the lowered count. A restored entry has index -1,
                            // and rootPosition is never negative, so it never matches.
                            if (customImageAdepter.getRootPosition() == selectionData.get(i).getFolderIndex()) {
                                customImageAdepter.notifyDataSetChanged();
                            }
                            // Removes the same index from both lists, which each tile tap appends
                            // to together.
                            selectionData.remove(i);
                            MyApplication.sourceImages.remove(i);
                            tv_count.setText("(" + selectionData.size() + ")");
                            // A full refresh rebinds every item, so later items get listeners with
                            // their new, shifted positions.
                            notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return selectionData.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            ImageView imageView;

            ViewHolder(View view) {
                super(view);
                imageView = view.findViewById(R.id.imageview);
            }
        }
    }

    /**
     * Copies the picks in strip order into numbered files, lists them as the application's
     * selected images and opens ArrangeActivity. Earlier selected images are cleared first.
     */
    public void method_next_screeen_move() {
        // Same inclusive limits as the result path: from 2 to 50 picks.
        if (selectionData.size()<2){
            Toast.makeText(this, "Please Add atleast 2 Images", Toast.LENGTH_SHORT).show();
            return;
        }else if (selectionData.size()>50){
            Toast.makeText(this, "Max 50 Images", Toast.LENGTH_SHORT).show();
            return;
        }
        // Removes from the end so each index stays valid while the list shrinks.
        for (int j = application.getSelectedImages().size() - 1; j >= 0; j--) {
            application.removeSelectedImage(j);
        }
        File dest = new File(FileUtils.APP_DIRECTORY, ".SelectedImage");
        if (!dest.exists())
            dest.mkdirs();
        // Entries restored in onCreate are the copies in dest themselves, so every pick is first
        // copied into newDest, and dest is emptied and refilled only once all of them are read.
        File newDest = new File(FileUtils.APP_DIRECTORY, ".SelectedImageNew");
        newDest.mkdirs();

        ArrayList<String> copyImages = new ArrayList<>();
        // The i-th pick becomes img%02d of i, for example three picks give img00.jpg, img01.jpg
        // and img02.jpg. copyImages holds their final paths in dest before any of those files
        // exist.
        for (int i = 0; i < selectionData.size(); i++) {
            File sourse = new File(selectionData.get(i).getFilepath());
            File destination = new File(dest, String.format("img%02d.jpg", i));
            copyImages.add(destination.getAbsolutePath());
            ImageData imageData = new ImageData();
            imageData.setImagePath(destination.getAbsolutePath());
            application.addSelectedImage(imageData);
            try {
                // A failed copy is only logged. Its path is still listed in copyImages and in the
                // selected images.
                copy(sourse, new File(newDest, destination.getName()));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Runs only after every source has been read, because restored picks point at the files in
        // dest.
        deleteImages(dest);
        // Moves each staged file from newDest to its final name in dest, so dest ends up holding
        // exactly this selection.
        for (String path : copyImages) {
            new File(newDest, new File(path).getName()).renameTo(new File(path));
        }
        mediascan(copyImages.toArray(new String[copyImages.size()]));
        // The activity is not finished, so back from ArrangeActivity returns to this screen with
        // the picks still in place.
        Intent intent=new Intent(getApplicationContext(),ArrangeActivity.class);
        startActivity(intent);

    }
}
