/*
 * Lets the user browse shared storage for audio files and pick one. Each readFile call lists one
 * folder into listItem, keeping folders plus .mp3 and .wav files sorted by name. It then installs
 * fresh adapters for the file list and for a horizontal path bar. pathItem holds the folder being
 * shown: tapping a folder or a path-bar entry sets it and calls readFile, and
 * method_breckpressed_audio climbs to the parent folder or closes the host activity from the top.
 * Tapping an audio file passes its path and row to the onClickAudio2 callback.
 */
package com.galbetix.photoanimation.photovideomaker.music;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.galbetix.photoanimation.photovideomaker.Model.FileItem;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import photovideoinfotech.photovideomaker.R;

public class Fragment_FileselectAudio extends Fragment {


    /**
     * Receives the picked file. It is set through the constructor or, if none was given, in
     * onCreateView from the host activity.
     */
    onClickAudio2 onClickAudio2;


    /**
     * Receives the chosen file's path and its row position in the sorted list.
     */
    public interface onClickAudio2{
        public void onclick2(String string, int i);
    }
    ArrayList<FileItem> listItem;
    /**
     * The folder currently shown; the back handler derives the parent folder from it.
     */
    String pathItem;
    RecyclerView mlist, ll_listview_top;
    TextView tv_no_data;

    /**
     * For the framework when it restores the screen; the callback is then the host activity.
     */
    public Fragment_FileselectAudio() {
    }

    public Fragment_FileselectAudio(onClickAudio2 onClickAudio2) {
        this.onClickAudio2 = onClickAudio2;
    }

    Context context;
    ArrayList<String> strings;
    ArrayList<Model_top_data> stringArrayList;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_fileselectaudio, container, false);

        context = getActivity();
        // When no callback was passed in, this cast throws if the host activity does not implement
        // onClickAudio2.
        if (onClickAudio2 == null) {
            onClickAudio2 = (onClickAudio2) context;
        }
        listItem = new ArrayList<>();
        strings = new ArrayList<>();
        stringArrayList = new ArrayList<>();

        mlist = (RecyclerView) v.findViewById(R.id.mlist);

        ll_listview_top = (RecyclerView) v.findViewById(R.id.ll_listview_top);

        tv_no_data = (TextView) v.findViewById(R.id.tv_no_data);
        tv_no_data.setVisibility(View.GONE);

        // Browsing starts at this folder, and its trailing-slash form is one of those the back
        // handler treats as the top.
        pathItem = "/storage/emulated/0/";
        readFile(pathItem);
        return v;
    }


    /**
     * Moves up one folder by cutting pathItem at its last slash, so "/storage/emulated/0/Music"
     * becomes "/storage/emulated/0". At the top folder, on any exception, or when pathItem is
     * null, it instead sets RESULT_OK with "result" false and finishes the host activity.
     */
    public void method_breckpressed_audio() {
        if (pathItem != null) {

            try {
                String s = pathItem.substring(0, pathItem.lastIndexOf("/"));

                // Three spellings of the top folder are checked: the start path, the "//" form
                // that path-bar entries produce, and the form without a trailing slash that is
                // reached by going up from a child of the top folder.
                if (pathItem.equalsIgnoreCase("/storage/emulated/0/") || pathItem.equalsIgnoreCase("//storage/emulated/0/") || pathItem.equalsIgnoreCase("/storage/emulated/0")) {

                    if (getActivity() != null) {
                        Intent intent = new Intent();
                        intent.putExtra("result", false);
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                    }

                } else {
                    listItem.clear();
                    readFile(s);
                    pathItem = s;
                }


            } catch (Exception e) {
                e.printStackTrace();
                if (getActivity() != null) {
                    Intent intent = new Intent();
                    intent.putExtra("result", false);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }

            }
        } else {
            if (getActivity() != null) {
                Intent intent = new Intent();
                intent.putExtra("result", false);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        }


    }

    /**
     * Hidden entries are skipped, and getFileItem drops files that are not audio. When listFiles
     * returns null for an unreadable or missing folder, the loop throws and the caught exception
     * leaves the list empty. A path that names a file yields a one-item list if that file is
     * audio.
     */
    public ArrayList<FileItem> listFileItems(String path) {

        ArrayList<FileItem> arrayList1 = new ArrayList<>();
        try {

            File file = new File(path);

            if (file.isFile() == false) {
                File[] listFiles = file.listFiles();
                for (int a = 0; a < listFiles.length; a++) {
                    File file2 = listFiles[a];
                    if (!file2.isHidden()) {
                        if (getFileItem(file2) != null) {
                            arrayList1.add(getFileItem(file2));
                        }

                    }

                }
            } else if (getFileItem(file) != null) {
                arrayList1.add(getFileItem(file));
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
        return arrayList1;
    }

    public FileItem getFileItem(File file) {

        // Formatting and then parsing the modification time leaves date2 at the start of that day,
        // so the time of day is dropped.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMMM yyyy");
        String name = file.getName();
        String absolutePath = file.getPath();
        String date = simpleDateFormat.format(file.lastModified());
        Date date2 = null;
        try {
            date2 = simpleDateFormat.parse(date);
        } catch (ParseException e2) {
            e2.printStackTrace();
        }
        boolean isFile = file.isFile();
        boolean isDirectory = file.isDirectory();
        boolean isHidden = file.isHidden();
        long size = 0;
        try {
            // A folder's size counts only the files directly inside it; subfolders add nothing.
            if (file.isDirectory()) {
                File[] listFiles = file.listFiles();
                int length = listFiles.length;
                for (int i = 0; i < length; i++) {
                    try {
                        File file2 = listFiles[i];
                        if (file2.isFile()) {
                            size += file2.length();
                        }
                    } catch (Exception e3) {
                        e3.printStackTrace();
                    }
                }
            } else {
                if (file.isFile()) {
                    size += file.length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Folders are kept whatever their name.
        if (!isFile) {
            return new FileItem(name, absolutePath, date, isFile, isDirectory, false, size, date2, isHidden);
        }
        // falls back to the whole path when there is no extension
        String extension = absolutePath;
        try {
            // The extension runs from the last dot in the whole path, so "/a/b.song.mp3" gives
            // ".mp3". With no dot, lastIndexOf gives -1 and substring throws, so the whole path is
            // kept, and that string cannot match either dotted extension.
            extension = absolutePath.substring(absolutePath.lastIndexOf("."));
        } catch (Exception e4) {

        }

        if (!method_type_audio(extension)) {

            return null;
        }

        return new FileItem(name, absolutePath, date, isFile, isDirectory, false, size, date2, isHidden);
    }


    /**
     * Returns true only for ".mp3" or ".wav" spelled exactly, so ".MP3" is rejected. The hash
     * comparison runs as a check before equals.
     */
    private boolean method_type_audio(String str) {
        int hashCode = str.hashCode();
        if (hashCode != 1478658) {
            if (hashCode == 1487870 && str.equals(".wav")) {
                return true;
            }
            return false;
        } else if (!str.equals(".mp3")) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Rebuilds both lists for the folder str. listItem is refilled and sorted by name ignoring
     * case, the empty-folder label is shown or hidden, and new adapters replace the old ones on
     * every call. Any exception in the view work is swallowed.
     */
    public void readFile(String str) {


        listItem.clear();
        listItem.addAll(listFileItems(str));

        Collections.sort(listItem, new Comparator<FileItem>() {
            @Override
            public int compare(FileItem o1, FileItem o2) {
                return (o1.getName().compareToIgnoreCase(o2.getName()));
            }
        });

        try {

            if (listItem.size() == 0) {
                tv_no_data.setVisibility(View.VISIBLE);
            } else {
                tv_no_data.setVisibility(View.GONE);

            }

            LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
            mlist.setLayoutManager(mLayoutManager);
            mlist.setAdapter(new Directory_adapter(context, listItem));
            str.replace("/storage/emulated/0", "root");
            File file = new File(str);
            String absolutePath = file.getAbsolutePath();
            // Path-bar entries come from the absolute path with the top folder renamed "root". For
            // example, "/storage/emulated/0/Music/Pop" becomes "root/Music/Pop", which gives
            // entries root, Music and Pop with paths "//storage/emulated/0/",
            // "//storage/emulated/0//Music" and "//storage/emulated/0//Music/Pop"; File collapses
            // the doubled slashes.
            String absolutePath1 = absolutePath.replace("/storage/emulated/0", "root");
            String[] split = absolutePath1.split("/");
            String str2 = "";
            stringArrayList.clear();
            // At the top folder, File drops the trailing slash, so the whole string is "root" and
            // a single entry points at "/storage/emulated/0".
            if (absolutePath1.equalsIgnoreCase("root")) {
                stringArrayList.add(new Model_top_data("root", file.getAbsolutePath()));

            } else {
                for (int i = 0; i < split.length; i++) {
                    if (!split[i].equalsIgnoreCase("")) {
                        str2 = str2 + "/" + split[i];
                        if (!str2.equalsIgnoreCase("root")) {
                            stringArrayList.add(new Model_top_data(split[i], str2.replaceFirst("root", "/storage/emulated/0/")));
                            Log.e("name", "" + split[i]);
                            Log.e("path", "" + str2.replaceFirst("root", "/storage/emulated/0/"));
                        }
                    }
                }
            }
            Log.d("===>>>>>", "" + stringArrayList);


            LinearLayoutManager mLayoutManagerr = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            ll_listview_top.setLayoutManager(mLayoutManagerr);
            ll_listview_top.setAdapter(new Top_adapter(context, stringArrayList));


        } catch (Exception e) {

        }

    }


    /**
     * Rows for the shown folder's entries. It holds listItem itself, so readFile's clear and
     * refill change what it shows.
     */
    public class Directory_adapter extends RecyclerView.Adapter<Directory_adapter.MyViewHolder> {

        private ArrayList<FileItem> arrayList;
        Context mcontext;
        boolean flage_set = false;
        int pos_old;

        public Directory_adapter(Context mcontext, ArrayList<FileItem> arrayList) {
            this.arrayList = arrayList;
            this.mcontext = mcontext;
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.dir_listview_content, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull final MyViewHolder holder, @SuppressLint({"RecyclerView", "NotifyDataSetChanged"}) final int position) {

            FileItem fileItem = arrayList.get(position);
            holder.txt_name_folderr.setText(fileItem.getName());


            // Folders get a folder icon and audio files get a play icon.
            if (fileItem.isDirectory()) {
                try {

                    Glide.with(mcontext).load(R.drawable.floder).
                            into(holder.img_folderr);
                } catch (Exception e) {
                }
            } else if (fileItem.isFile()) {
                Glide.with(mcontext).load(R.drawable.ic_sb_play_circle).
                        into(holder.img_folderr);

            }


            holder.rl_main_folder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // pathItem is updated before readFile so that a later back press starts from
                    // the opened folder. readFile then rebuilds the path bar from the new path.
                    if (fileItem.isDirectory()) {
                        stringArrayList.add(new Model_top_data(fileItem.getName(), fileItem.getPathFile()));
                        pathItem = fileItem.getPathFile();
                        readFile(pathItem);
                    } else if (fileItem.isFile()) {
                        onClickAudio2.onclick2(fileItem.getPathFile(), position);
                    }

                }
            });

        }

        @Override
        public int getItemCount() {
            return arrayList.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {

            TextView txt_name_folderr;
            ImageView img_folderr;
            RelativeLayout rl_main_folder;


            public MyViewHolder(@NonNull View itemView) {
                super(itemView);

                txt_name_folderr = (TextView) itemView.findViewById(R.id.txt_name_folderr);
                img_folderr = (ImageView) itemView.findViewById(R.id.img_folderr);
                rl_main_folder = (RelativeLayout) itemView.findViewById(R.id.rl_main_folder);

            }
        }
    }

    /**
     * Path-bar entries, from the top folder down to the one shown; tapping an entry jumps to its
     * folder.
     */
    public class Top_adapter extends RecyclerView.Adapter<Top_adapter.MyViewHolder> {

        public ArrayList<Model_top_data> arrayList;
        Context mcontext;

        public Top_adapter(Context mcontext, ArrayList<Model_top_data> arrayList) {
            this.arrayList = arrayList;
            this.mcontext = mcontext;
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.top_adapter, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, @SuppressLint({"RecyclerView", "NotifyDataSetChanged"}) final int position) {

            holder.tv_top.setText(arrayList.get(position).getName());

            holder.tv_top.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Entries carry the "//" path form. Going back from the root entry therefore
                    // closes the activity, and from a deeper entry it climbs as usual:
                    // "//storage/emulated/0//Music" goes to "//storage/emulated/0/".
                    pathItem = arrayList.get(position).getPathFile();
                    readFile(pathItem);
                }
            });

        }

        @Override
        public int getItemCount() {
            return arrayList.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {

            TextView tv_top;

            public MyViewHolder(@NonNull View itemView) {
                super(itemView);

                tv_top = (TextView) itemView.findViewById(R.id.tv_top);
            }
        }
    }

}
