/*
 * Shows the files of the Magicallastvideos folder under the app directory, newest first, in a
 * two-column grid. A tap opens a file in VideoViewActivity, and a long press starts a
 * multi-selection that can be deleted or cancelled. onCreateView binds the views and calls
 * getDataANDSetData, which fills modelclasses and installs the adapter and the touch listener. The
 * adapter is given that same list, so removing entries from it and notifying updates the grid.
 * Selection state lives in multiselect_list and isMultiSelect, shared by the touch callbacks,
 * multi_select, both buttons and the adapter.
 */
package com.galbetix.photoanimation.photovideomaker.CreationTab;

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

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.galbetix.photoanimation.photovideomaker.Activity.VideoViewActivity;
import com.galbetix.photoanimation.photovideomaker.Utill.FileUtils;
import com.galbetix.photoanimation.photovideomaker.Utill.RecyclerItemClickListener;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

import photovideoinfotech.photovideomaker.R;

public class MagicVideo extends Fragment {
    /**
     * Created only when the folder yields at least one entry, so it stays null for an empty or
     * unreadable folder.
     */
    MultiSelectAdapter customListAdapter;
    ImageView mIv_Back;
    Menu context_menu;
    boolean DESelect = false;
    ImageView btncancel;
    ImageView btndelete;
    RecyclerView gridView;
    /**
     * True while the grid is in selection mode; taps then toggle items instead of opening them.
     */
    boolean isMultiSelect = false;
    boolean is_btn_lvisiblee = false;
    boolean is_select_long = false;
    /**
     * Entries read from the folder, newest first; after getDataANDSetData this is the very list
     * the adapter displays.
     */
    ArrayList<modelclass> modelclasses = new ArrayList<>();
    /**
     * Selected entries, holding the same objects as modelclasses; the adapter shows a row's
     * selection mark while its entry is in here.
     */
    ArrayList<modelclass> multiselect_list = new ArrayList<>();
    /**
     * Scratch list rebuilt by refreshAdapter as a copy of modelclasses.
     */
    ArrayList<Object> objects = new ArrayList<>();
    int sNativeAdsCount = 5;
    /**
     * Position of the last item opened with a plain tap.
     */
    int selectPosition = 0;
    LinearLayout tv_no_data;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_multiple_image_video, container, false);
        this.gridView = view.findViewById(R.id.gridview);
        this.mIv_Back = view.findViewById(R.id.btnBack);
        this.btndelete = view.findViewById(R.id.btndelete);
        this.btncancel = view.findViewById(R.id.btncancel);
        this.tv_no_data = view.findViewById(R.id.tv_no_data);
        this.tv_no_data.setVisibility(View.GONE);
        this.btndelete.setVisibility(View.GONE);
        this.btncancel.setVisibility(View.GONE);
        getDataANDSetData();
        this.btndelete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Each selected file is deleted from storage and its entry dropped from the shown
                // list; then the selection is cleared, and an emptied list shows the no-data view.
                if (MagicVideo.this.multiselect_list.size() == 0) {
                    Toast.makeText(MagicVideo.this.getContext(), "Please Select Video", Toast.LENGTH_SHORT).show();
                    return;
                }
                for (int j = 0; j < MagicVideo.this.multiselect_list.size(); j++) {
                    File file = new File(MagicVideo.this.multiselect_list.get(j).filepath);
                    if (file.exists()) {
                        file.delete();
                    }
                    // remove matches by identity, which finds the entry because multiselect_list
                    // holds the very objects taken from modelclasses.
                    MagicVideo.this.modelclasses.remove(MagicVideo.this.multiselect_list.get(j));
                }
                MagicVideo.this.isMultiSelect = false;
                MagicVideo.this.multiselect_list.clear();
                MagicVideo.this.customListAdapter.notifyDataSetChanged();
                MagicVideo.this.btndelete.setVisibility(View.GONE);
                MagicVideo.this.btncancel.setVisibility(View.GONE);
                if (MagicVideo.this.modelclasses.size() == 0) {
                    MagicVideo.this.tv_no_data.setVisibility(View.VISIBLE);
                }
            }
        });
        this.btncancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MagicVideo.this.btndelete.setVisibility(View.GONE);
                MagicVideo.this.btncancel.setVisibility(View.GONE);
                // Every press leaves selection mode and clears the selection.
                MagicVideo.this.isMultiSelect = false;
                MagicVideo.this.multiselect_list.clear();
                // customListAdapter is created only when the folder yielded entries, so skipping
                // an empty list avoids calling notify on an adapter that was never built.
                if (MagicVideo.this.modelclasses.size() != 0) {
                    MagicVideo.this.customListAdapter.notifyDataSetChanged();
                }
            }
        });
        return view;
    }

    public class MultiSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        Context mContext;
        ArrayList<modelclass> objects = new ArrayList<>();

        public MultiSelectAdapter(Context context, ArrayList<modelclass> _objects) {
            this.mContext = context;
            this.objects = _objects;
        }

        /**
         * Every view type gets the same holder and layout.
         */
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adepter_video_creation, parent, false));
        }

        /**
         * Glide loads a thumbnail from the file path, and the selection overlay shows only for
         * entries found in multiselect_list, so every notify redraws the marks from that list.
         */
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            modelclass imageItem = this.objects.get(position);
            Glide.with(this.mContext).load(imageItem.filepath).into(((MyViewHolder) holder).image);
            ((MyViewHolder) holder).tv_filename.setText(imageItem.filename);
            ((MyViewHolder) holder).ll_select.setVisibility(MagicVideo.this.multiselect_list.contains(imageItem) ? View.VISIBLE : View.GONE);
        }

        public int getItemCount() {
            return this.objects.size();
        }

        public int getItemViewType(int position) {
            return this.objects.get(position) == null ? 0 : 1;
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public RelativeLayout ll_listitem;
            public RelativeLayout ll_select;
            public ImageView image;
            TextView tv_filename;

            public MyViewHolder(View view) {
                super(view);
                this.ll_listitem = view.findViewById(R.id.ll_listitem);
                this.image = view.findViewById(R.id.squreimageview);
                this.ll_select = view.findViewById(R.id.ll_select);
                this.tv_filename = view.findViewById(R.id.tv_filename);
            }
        }
    }

    /**
     * Returns the directory's entries sorted by last-modified time, newest first, or null when
     * path is not a directory; below KitKat the comparator reports every pair equal, so the
     * listing order is kept.
     */
    public File[] getAllFoldersByDescendingDate(File path) {
        if (!path.isDirectory()) {
            return null;
        }
        File[] files = path.listFiles();
        Arrays.sort(files, new Comparator<File>() {
            public int compare(File f1, File f2) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // Comparing f2 before f1 puts larger timestamps, i.e. newer files, first.
                    return Long.compare(f2.lastModified(), f1.lastModified());
                }
                return 0;
            }
        });
        return files;
    }

    /**
     * Formats the length in binary units with up to two decimals, e.g. 1536 bytes gives 1536/1024
     * = 1.5, so "1.5KB"; anything that is not a regular file, including a directory, gives
     * "Unknown".
     */
    public String getFileSize(File file) {
        if (!file.isFile()) {
            return "Unknown";
        }
        double bytes = file.length();
        if (bytes < 1024.0d) {
            // The value is a double, so 500 bytes prints as "500.0Bytes".
            return String.valueOf(bytes).concat("Bytes");
        }
        if (bytes >= 1024.0d && bytes < 1048576.0d) {
            return String.valueOf(roundTwoDecimals(bytes / 1024.0d)).concat("KB");
        }
        // The earlier branches already took everything under 1024^2, so this one covers 1024^2 up
        // to 1024^3 bytes, and the next up to 1024^4.
        if (bytes > 1024.0d && bytes < 1.073741824E9d) {
            return String.valueOf(roundTwoDecimals(bytes / 1048576.0d)).concat("MB");
        }
        if (bytes > 1024.0d && bytes < 1.099511627776E12d) {
            return String.valueOf(roundTwoDecimals(bytes / 1.073741824E9d)).concat("GB");
        }
        // Lengths of 1024^4 bytes or more fall through to terabytes.
        return String.valueOf(roundTwoDecimals(bytes / 1.099511627776E12d)).concat("TB");
    }

    /**
     * Returns d rounded to two decimals, or 1.0 if formatting or parsing throws.
     */
    public double roundTwoDecimals(double d) {
        try {
            // The pattern rounds to at most two decimals, e.g. 1.456 becomes "1.46"; it always
            // writes a dot, so parsing it back works whatever the default locale.
            return Double.valueOf(new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US)).format(d)).doubleValue();
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return 1.0d;
        } catch (Exception ex) {
            ex.printStackTrace();
            return 1.0d;
        }
    }

    /**
     * Reads the folder into a fresh modelclasses list. It then either installs the adapter, grid
     * layout and touch listener, or shows the no-data view when no entries were read or the folder
     * can't be listed.
     */
    public void getDataANDSetData() {
        File appDirectory = new File(FileUtils.APP_DIRECTORY, "Magicallastvideos");
        // listFiles returns null when the folder is missing or not a directory, which also keeps
        // the sort below from receiving null.
        if (appDirectory.listFiles() != null) {
            this.tv_no_data.setVisibility(View.GONE);
            File[] listOfAllFiles = getAllFoldersByDescendingDate(appDirectory);
            this.modelclasses = new ArrayList<>();
            int i = 0;
            if (listOfAllFiles != null) {
                while (i < listOfAllFiles.length) {
                    try {
                        modelclass modelclass = new modelclass();
                        modelclass.filename = listOfAllFiles[i].getName();
                        modelclass.filepath = listOfAllFiles[i].getAbsolutePath();
                        // Each file keeps its display name, its absolute path for loading and
                        // deletion, and its formatted size.
                        modelclass.filesize = getFileSize(listOfAllFiles[i]);
                        this.modelclasses.add(modelclass);
                        i++;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                this.tv_no_data.setVisibility(View.VISIBLE);
            }
            if (this.modelclasses.size() != 0) {
                this.tv_no_data.setVisibility(View.GONE);
                // The adapter gets this same list, which the delete handler later shrinks in
                // place.
                this.customListAdapter = new MultiSelectAdapter(getContext(), this.modelclasses);
                this.gridView.setLayoutManager(new GridLayoutManager(getContext(), 2));
                this.gridView.setAdapter(this.customListAdapter);
                this.gridView.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), this.gridView, new RecyclerItemClickListener.OnItemClickListener() {
                    public void onItemClick(View view, int position) {
                        // An empty selection, e.g. after cancel or delete, drops any leftover
                        // selection mode before the tap is handled.
                        if (MagicVideo.this.multiselect_list.size() == 0) {
                            MagicVideo.this.is_select_long = false;
                            MagicVideo.this.isMultiSelect = false;
                            MagicVideo.this.btndelete.setVisibility(View.GONE);
                            MagicVideo.this.btncancel.setVisibility(View.GONE);
                        }
                        if (MagicVideo.this.isMultiSelect) {
                            MagicVideo.this.multi_select(position);
                            return;
                        }
                        MagicVideo.this.is_select_long = false;
                        MagicVideo.this.selectPosition = position;
                        Intent intent = new Intent(MagicVideo.this.getContext(), VideoViewActivity.class);
                        // position indexes modelclasses directly, which matches the grid because
                        // the adapter displays that same list.
                        intent.putExtra("filepath", MagicVideo.this.modelclasses.get(position).filepath);
                        intent.putExtra("backpressed", true);
                        MagicVideo.this.startActivity(intent);
                    }

                    // The first long press starts a new, empty selection; every long press then
                    // toggles its item and shows the delete and cancel buttons.
                    public void onItemLongClick(View view, int position) {
                        MagicVideo.this.is_select_long = true;
                        if (!MagicVideo.this.isMultiSelect) {
                            MagicVideo.this.multiselect_list = new ArrayList<>();
                            MagicVideo.this.isMultiSelect = true;
                        }
                        MagicVideo.this.multi_select(position);
                        MagicVideo.this.btndelete.setVisibility(View.VISIBLE);
                        MagicVideo.this.btncancel.setVisibility(View.VISIBLE);
                    }
                }));
                return;
            }
            this.tv_no_data.setVisibility(View.VISIBLE);
            return;
        }
        this.tv_no_data.setVisibility(View.VISIBLE);
    }

    /**
     * Toggles the entry at position in the selection; removing the last selected entry leaves
     * selection mode and hides the buttons, and the grid is then redrawn.
     */
    public void multi_select(int position) {
        if (this.multiselect_list.contains(this.modelclasses.get(position))) {
            this.multiselect_list.remove(this.modelclasses.get(position));
            if (this.multiselect_list.size() == 0) {
                this.is_select_long = false;
                this.isMultiSelect = false;
                this.btndelete.setVisibility(View.GONE);
                this.btncancel.setVisibility(View.GONE);
            }
        } else {
            this.multiselect_list.add(this.modelclasses.get(position));
        }
        refreshAdapter();
    }

    /**
     * Rebuilds objects as a copy of modelclasses, sets sNativeAdsCount, then redraws the grid
     * through the adapter.
     */
    public void refreshAdapter() {
        this.objects.clear();
        this.objects = new ArrayList<>();
        this.sNativeAdsCount = 5;
        // A null placeholder sits first while entries are appended and is dropped at the end, e.g.
        // three entries give [null, a, b, c] and then [a, b, c].
        this.objects.add(null);
        int i = 0;
        while (i < this.modelclasses.size()) {
            if (this.objects.size() != 0) {
            }
            this.objects.add(this.modelclasses.get(i));
            i++;
        }
        // sNativeAdsCount becomes the entry count plus one when there are fewer than five entries,
        // otherwise five: three entries give 4, seven give 5.
        if (this.modelclasses.size() < 5) {
            this.sNativeAdsCount = this.modelclasses.size() + 1;
            if (this.objects.size() != 0) {
            }
        } else {
            this.sNativeAdsCount = 5;
        }
        this.objects.remove(0);
        this.customListAdapter.notifyDataSetChanged();
    }

    /**
     * Equality is the default Object identity, so contains and remove on the lists match only the
     * same instance.
     */
    class modelclass {
        String filename;
        String filepath;
        String filesize;

        modelclass() {
        }
    }
}
