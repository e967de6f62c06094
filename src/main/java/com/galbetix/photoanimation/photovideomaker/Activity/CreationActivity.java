/*
 * Shows the entries of the Photo Video Maker folder under FileUtils.APP_DIRECTORY as a two-column
 * grid, newest first, and lets the user open or delete them. getDataANDSetData lists the folder,
 * wraps each entry in a modelclass and hands that same list to MultiSelectAdapter. A tap opens
 * VideoViewActivity with the entry's path. A long press starts selection mode; after that, taps go
 * through multi_select to toggle items in multiselect_list, which the adapter reads to draw
 * overlays. The delete button removes the selected files from disk and from the shared list, while
 * cancel only clears the selection.
 */
package com.galbetix.photoanimation.photovideomaker.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.galbetix.photoanimation.photovideomaker.Utill.FileUtils;
import com.galbetix.photoanimation.photovideomaker.Utill.RecyclerItemClickListener;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

import photovideoinfotech.photovideomaker.DashboardActivity;
import photovideoinfotech.photovideomaker.R;

public class CreationActivity  extends AppCompatActivity {
    ImageView mIv_Back;
    RecyclerView gridView;
    /**
     * Backing list of the grid. The adapter keeps a reference to this exact list object, so
     * removing items here changes what the grid shows after a notify.
     */
    ArrayList<modelclass> modelclasses=new ArrayList<>();
    /**
     * Items chosen in selection mode, held as the same objects that are in modelclasses. The
     * adapter reads it on every bind to draw overlays, and the delete button consumes it.
     */
    ArrayList<modelclass> multiselect_list = new ArrayList<>();
    MultiSelectAdapter customListAdapter;
    /**
     * True while a selection is in progress; it decides whether a tap toggles an item or opens it.
     */
    boolean isMultiSelect = false;
    boolean is_btn_lvisiblee = false;
    boolean is_select_long = false;
    ImageView btndelete;
    ImageView btncancel;
    int selectPosition=0;
    boolean DESelect = false;
    LinearLayout tv_no_data;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creation);
        gridView=findViewById(R.id.gridview);
        mIv_Back = findViewById(R.id.btnBack);
        btndelete=findViewById(R.id.btndelete);
        btncancel=findViewById(R.id.btncancel);
        tv_no_data=findViewById(R.id.tv_no_data);
        tv_no_data.setVisibility(View.GONE);
        btndelete.setVisibility(View.GONE);
        btncancel.setVisibility(View.GONE);
        mIv_Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Runs before the delete and cancel listeners are set. Both listeners use
        // customListAdapter, which this call builds only when the folder has entries.
        getDataANDSetData();

        btndelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (multiselect_list.size() == 0) {
                    Toast.makeText(CreationActivity.this, "Please Select Video", Toast.LENGTH_SHORT).show();
                } else {
                    for (int i = 0; i < multiselect_list.size(); i++) {
                        File file1 = new File(multiselect_list.get(i).filepath);
                        if (file1.exists()) {
                            file1.delete();
                        }
                        // Removal matches by identity, since modelclass has no equals override.
                        // The adapter holds this same list, so the notify below redraws the grid
                        // without the removed items.
                        modelclasses.remove(multiselect_list.get(i));
                    }
                    isMultiSelect = false;
                    multiselect_list.clear();
                    customListAdapter.notifyDataSetChanged();
                    btndelete.setVisibility(View.GONE);
                    btncancel.setVisibility(View.GONE);
                    // With the last entry gone the grid is empty, so the empty-state view takes
                    // its place.
                    if (modelclasses.size() == 0) {
                        tv_no_data.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        btncancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btndelete.setVisibility(View.GONE);
                btncancel.setVisibility(View.GONE);
                // Every tap leaves selection mode and clears the selection.
                isMultiSelect = false;
                multiselect_list.clear();
                // customListAdapter is still null when the folder had no entries at load time; the
                // size check avoids calling it then.
                if (!(modelclasses.size() == 0)) {
                    customListAdapter.notifyDataSetChanged();
                }
            }
        });
    }


    public void getDataANDSetData()
    {
        File file;
        file = new File(FileUtils.APP_DIRECTORY,"Photo Video Maker");

        // listFiles() returns null when the finals folder is missing or unreadable, in which
        // case only the empty-state view is shown.
        if (file.listFiles() != null) {

            tv_no_data.setVisibility(View.GONE);
            // Entries come back sorted newest first by last-modified time, or as null when the
            // path is not a directory, which leads to the empty-state branch below.
            File[] files = getAllFoldersByDescendingDate(file);

            // Replaces the list instead of appending to it, so the adapter built below gets a list
            // holding only this listing.
            modelclasses = new ArrayList<>();

            if (files!=null){

                for (int i=0;i<files.length;)
                {
                    try
                    {
                        modelclass information = new modelclass();
                        information.filename = files[i].getName();
                        information.filepath = files[i].getAbsolutePath();
                        information.filesize = getFileSize(files[i]);
                        modelclasses.add(information);
                        i++;
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                }
            }
            else
            {
                tv_no_data.setVisibility(View.VISIBLE);
            }


            if (modelclasses.size() != 0) {
                tv_no_data.setVisibility(View.GONE);
                customListAdapter = new MultiSelectAdapter(CreationActivity.this, modelclasses);
                // Two columns; with the newest-first sort, the newest entry sits at the top left.
                gridView.setLayoutManager(new GridLayoutManager(CreationActivity.this, 2));
                gridView.setAdapter(customListAdapter);


                gridView.addOnItemTouchListener(new RecyclerItemClickListener(CreationActivity.this, gridView, new RecyclerItemClickListener.OnItemClickListener() {
                    public void onItemClick(View view, int position) {

                        // If an earlier toggle emptied the selection, the mode flags are reset
                        // first, so this tap opens the item instead of selecting it.
                        if (multiselect_list.size() == 0)
                        {
                            is_select_long = false;
                            isMultiSelect = false;
                            btndelete.setVisibility(View.GONE);
                            btncancel.setVisibility(View.GONE);
                        }

                        if (isMultiSelect)
                            multi_select(position);
                        else
                        {
                            is_select_long=false;
                            selectPosition = position;
                            // The extras carry the tapped entry's absolute path and a backpressed
                            // flag set to true, for VideoViewActivity to read.
                            Intent intent1 = new Intent(getApplicationContext(), VideoViewActivity.class);
                            intent1.putExtra("filepath", modelclasses.get(position).filepath);
                            intent1.putExtra("backpressed", true);
                            startActivity(intent1);
                        }
                    }

                    public void onItemLongClick(View view, int position) {
                        is_select_long = true;

                        // Only the first long press starts a new selection list; later long
                        // presses toggle items within the current one. The adapter reads this
                        // field on each bind, so replacing the list object here is picked up.
                        if (!isMultiSelect) {
                            multiselect_list = new ArrayList<>();
                            isMultiSelect = true;
                        }

                        multi_select(position);
                        btndelete.setVisibility(View.VISIBLE);
                        btncancel.setVisibility(View.VISIBLE);
                    }

                }));

            } else {
                tv_no_data.setVisibility(View.VISIBLE);
            }
        }
        else {
            tv_no_data.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Toggles the item at position in multiselect_list. Removing the last selected item ends
     * selection mode and hides both buttons. refreshAdapter then redraws every cell so the
     * overlays match.
     */
    public void multi_select(int position)
    {
        if (multiselect_list.contains(modelclasses.get(position)))
        {
            multiselect_list.remove(modelclasses.get(position));

            if (multiselect_list.size() == 0)
            {
                is_select_long = false;
                isMultiSelect = false;
                btndelete.setVisibility(View.GONE);
                btncancel.setVisibility(View.GONE);
            }
        }
        else
            multiselect_list.add(modelclasses.get(position));

        refreshAdapter();
    }

    ArrayList<Object> objects = new ArrayList<>();

    int sNativeAdsCount = 5;

    /**
     * Rebuilds objects as a null placeholder followed by every item of modelclasses, sets
     * sNativeAdsCount, drops the placeholder and rebinds the grid. MultiSelectAdapter draws from
     * the list passed to its constructor, so the visible change comes from notifyDataSetChanged,
     * which re-runs onBindViewHolder for every cell.
     */
    public void refreshAdapter()
    {
        objects.clear();
        objects = new ArrayList<>();
        sNativeAdsCount = 5;
        objects.add(null);
        for (int i = 0; i < modelclasses.size(); i++)
        {
            if (objects.size() != 0) {
                if (i > 0 && (objects.size() % sNativeAdsCount) == sNativeAdsCount - 1) {
                }
            }
            objects.add(modelclasses.get(i));
        }

        // Below five items the count becomes one more than the number of items: 3 items give 4.
        // With 5 or more items it stays 5.
        if (modelclasses.size() < 5) {
            sNativeAdsCount = modelclasses.size() + 1;

            if (objects.size() != 0) {
                if ((objects.size() % sNativeAdsCount) == sNativeAdsCount - 1) {
                }
            }
        } else {
            sNativeAdsCount = 5;
        }

        // Removes the null added first, leaving objects as the items of modelclasses in the same
        // order.
        objects.remove(0);
        customListAdapter.notifyDataSetChanged();
    }

    /**
     * Returns every entry of dir, files and subfolders alike, with the newest lastModified first,
     * or null when dir is not a directory.
     */
    public File[] getAllFoldersByDescendingDate(File dir) {
        if (dir.isDirectory() == false) {
            return null;
        }

        File[] files = dir.listFiles();

        Arrays.sort(files, new Comparator<File>() {
            public int compare(File f1, File f2) {
                // Long.compare exists from API 19, hence the guard. Below that level every pair
                // compares equal, and since Arrays.sort on objects is stable, the listing order is
                // kept.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                {
                    // The arguments are swapped (f2 before f1) to sort in descending order: a file
                    // changed later gets the lower index.
                    return Long.compare(f2.lastModified(), f1.lastModified());
                }
                else
                {
                    return 0;
                }
            }
        });
        return files;
    }

    /**
     * Formats the length in binary units, each step 1024 times the last, with no space before the
     * unit. For example, 1,500,000 bytes fails the KB test and passes the MB test; 1500000 /
     * 1048576 = 1.4305 rounds to 1.43, giving "1.43MB". Non-files such as folders give "Unknown".
     */
    public String getFileSize(File file) {

        if (!file.isFile()) {
            return "Unknown";
        } else {
            double bytes = file.length();
            if (bytes < 1024) {
                // The length is a double, so 500 bytes reads "500.0Bytes".
                return String.valueOf(bytes).concat("Bytes");
            } else if (bytes >= 1024 && bytes < 1048576) {
                return String.valueOf(roundTwoDecimals(bytes / 1024)).concat("KB");
            } else if (bytes > 1024 && bytes < 1073741824) {
                return String.valueOf(roundTwoDecimals(bytes / 1048576)).concat("MB");
            } else if (bytes < 1099511627776.0) {
                return String.valueOf(roundTwoDecimals(bytes / 1073741824)).concat("GB");
            } else {
                return String.valueOf(roundTwoDecimals(bytes / 1099511627776.0)).concat("TB");
            }
        }

    }

    /**
     * Rounds to at most two decimals by formatting and parsing back, using DecimalFormat's default
     * half-even rounding: 1.4305 formats as "1.43", and 2.0 as "2", which parses to 2.0. Locale.US
     * fixes the decimal separator as a point, so Double.valueOf can parse the text whatever the
     * device locale is. If anything throws, 1 is returned.
     */
    public double roundTwoDecimals(double d) {
        double res = 1;
        try {
            DecimalFormat twoDForm = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
            res = Double.valueOf(twoDForm.format(d));
            return res;
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return res;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    Menu context_menu;

    /**
     * One grid entry: the file's name, absolute path and formatted size. It has no equals
     * override, so lists compare entries by identity.
     */
    class modelclass
    {
        String filename;
        String filepath;
        String filesize;
    }

    /**
     * Binds modelclass entries to grid cells. Its objects field is the very list passed in, so
     * removals the activity makes on modelclasses show up after a notify, without handing the list
     * over again.
     */
    public class MultiSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        ArrayList<modelclass> objects = new ArrayList<>();
        Context mContext;

        public MultiSelectAdapter(Context context, ArrayList<modelclass> list) {

            mContext = context;
            objects = list;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            return new MyViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(
                            (R.layout.adepter_video_creation),
                            parent, false));
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position)
        {
            final modelclass itemList = objects.get(position);
            final MyViewHolder itemControllerss = (MyViewHolder) holder;
            // Glide loads the preview from the file's path asynchronously into the cell's image
            // view.
            Glide.with(mContext)
                    .load(itemList.filepath)
                    .into(itemControllerss.image);


            itemControllerss.tv_filename.setText(itemList.filename);
            // The overlay is set on every bind, so a recycled cell never keeps the overlay of the
            // item it showed before.
            itemControllerss.ll_select.setVisibility(multiselect_list.contains(itemList) ? View.VISIBLE : View.GONE);
        }

        @Override
        public int getItemCount() {
            return objects.size();
        }

        /**
         * Null entries would get type 0 and items type 1; onCreateViewHolder inflates the same
         * layout for either.
         */
        public int getItemViewType(int position)
        {
            return objects.get(position) == null ? 0 : 1;
        }

        public class MyViewHolder extends RecyclerView.ViewHolder
        {
            public RelativeLayout ll_listitem;
            public ImageView image;
            public RelativeLayout ll_select;
            TextView tv_filename;

            public MyViewHolder(View view) {
                super(view);
                ll_listitem = view.findViewById(R.id.ll_listitem);
                image = view.findViewById(R.id.squreimageview);
                ll_select = view.findViewById(R.id.ll_select);
                tv_filename = view.findViewById(R.id.tv_filename);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // A static flag on VideoViewActivity decides where back goes. When it is set, the flag is
        // cleared so later visits take the plain path, the dashboard is started, and
        // finishAffinity finishes this activity along with the ones below it in the task.
        if(VideoViewActivity.my_creation==true)
        {
            VideoViewActivity.my_creation = false;
            startActivity(new Intent(CreationActivity.this, DashboardActivity.class));
            finish();
            finishAffinity();
        }
        else {
            finish();
        }
        super.onBackPressed();


    }

}
