/*
 * Lists the device's music files whose paths end in .mp3 or .MP3 and lets the user pick one.
 * onCreateView starts a cursor loader over the media store. When the loader delivers,
 * onLoadFinished filters the rows into ModelMusicList entries and hands them to a fresh
 * GridAdapter. The adapter highlights one selected row and reports row taps and play-control taps
 * to the onClickAudio callback, which comes from the constructor or else from the host activity.
 */
package com.galbetix.photoanimation.photovideomaker.music;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.Locale;

import photovideoinfotech.photovideomaker.R;

public class Fragment_selectAudio extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Loader id passed to initLoader; a later call with the same id reuses the existing loader and
     * its last result instead of querying again.
     */
    private static int AUDIO_LOADER = 15;
    ArrayList<ModelMusicList> audio_list = new ArrayList<>();
    RecyclerView gridView;
    onClickAudio onClickAudio1;
    Context context;

    /**
     * For the framework when it restores the screen; the callback is then the host activity.
     */
    public Fragment_selectAudio() {
    }

    public Fragment_selectAudio(onClickAudio onClickAudio1) {
        this.onClickAudio1 = onClickAudio1;
    }

    /**
     * Builds minutes:seconds, or hours:minutes:seconds once an hour is reached, using integer
     * division and remainders. For example, 95000 gives 01:35, and 3725000 gives 1:02:05 (3725 s
     * mod 60 = 5, 62 min mod 60 = 2, 1 hour). Zero, negative values and values of 24 hours or more
     * all give 00:00.
     */
    public static String stringForTime(int timeMs) {
        if (timeMs <= 0 || timeMs >= 86400000) {
            return "00:00";
        }
        int seconds = (timeMs / 1000) % 60;
        int minutes = (timeMs / 60000) % 60;
        int hours = timeMs / 3600000;
        Formatter formatter = new Formatter(new StringBuilder(), Locale.getDefault());
        if (hours > 0) {
            return formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        }
        return formatter.format("%02d:%02d", minutes, seconds).toString();
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_selectaudio, viewGroup, false);
        this.context = getActivity();
        // Without a constructor callback, the host activity is cast to onClickAudio, so the
        // activity must implement that interface or the cast throws.
        if (this.onClickAudio1 == null) {
            this.onClickAudio1 = (onClickAudio) this.context;
        }
        this.gridView = (RecyclerView) inflate.findViewById(R.id.gridview);
        getLoaderManager().initLoader(AUDIO_LOADER, null, this);
        return inflate;
    }

    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Requests every column of external audio rows whose is_music flag is non-zero, oldest
        // date_added first. The file-name filtering happens later, in onLoadFinished.
        return new CursorLoader(this.context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, "is_music != 0", null, "date_added");
    }

    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // A fresh list is built on each delivery, so a reload replaces the old entries rather than
        // appending duplicates.
        this.audio_list = new ArrayList<>();
        try {
            // On an empty cursor, moveToFirst fails and the first read throws into the inner
            // catch. moveToNext then returns false, and an adapter with an empty list is still
            // installed.
            cursor.moveToFirst();
            do {
                try {
                    // Only these two exact suffixes match, so a name such as song.Mp3 is skipped.
                    if (cursor.getString(cursor.getColumnIndex("_data")).endsWith(".mp3")
                            || cursor.getString(cursor.getColumnIndex("_data")).endsWith(".MP3")) {
                        ModelMusicList musicList = new ModelMusicList();
                        musicList.filepath = cursor.getString(cursor.getColumnIndex("_data"));
                        // duration receives the duration column as text.
                        musicList.duration = cursor.getString(cursor.getColumnIndex("duration"));
                        // Any path containing temp.mp3 anywhere, not only at the end, is left out
                        // of the list.
                        if (!musicList.filepath.contains("temp.mp3")) {
                            audio_list.add(musicList);
                        }
                    }
                } catch (Exception e) {
                    // A row that fails to read is skipped, and the loop continues with the next
                    // row.
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());
            this.gridView.setLayoutManager(new LinearLayoutManager(context));
            // Because a new adapter is created, its selection starts again at row 0.
            this.gridView.setAdapter(new GridAdapter(audio_list));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onLoaderReset(Loader<Cursor> loader) {
    }

    public interface onClickAudio {
        public void onclick(String name, String path, int pos, int type);
    }

    public class GridAdapter extends RecyclerView.Adapter<GridAdapter.MyViewHolder> {
        public ArrayList<ModelMusicList> arrayList;
        boolean flage_set = false;
        /**
         * Index of the selected row. Starting at 0 means the first row is highlighted before any
         * tap.
         */
        int pos_old = 0;

        public GridAdapter(ArrayList<ModelMusicList> arrayList) {
            this.arrayList = arrayList;
        }

        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adepter_audio, parent, false));
        }

        public void onBindViewHolder(MyViewHolder myViewHolder, final int i) {
            // Shows only the file name, without its directory.
            myViewHolder.tv_musicname.setText(new File(this.arrayList.get(i).filepath).getName());
            MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
            try {
                metadataRetriever.setDataSource(this.arrayList.get(i).filepath);
                // The extracted value is parsed as an integer. If it is missing or unparsable, the
                // catch empties the duration text, so a recycled row shows no other file's length.
                String milliDuration = stringForTime(Integer.parseInt(metadataRetriever.extractMetadata(9)));
                myViewHolder.tv_musicduaration.setText("( " + milliDuration + " )");
            } catch (Exception e) {
                e.printStackTrace();
                myViewHolder.tv_musicduaration.setText("");
            } finally {
                try {
                    // The retriever is released in finally so each bind frees it whether reading
                    // succeeded or failed.
                    metadataRetriever.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            myViewHolder.playpauese.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // The play control reacts only on the row that is already selected, reporting
                    // type 1. On other rows the tap does nothing.
                    if (pos_old == i)
                        onClickAudio1.onclick(new File(arrayList.get(i).filepath).getName(), new File(arrayList.get(i).filepath).getAbsolutePath(), i, 1);
                }
            });
            myViewHolder.rl_main.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // A row tap reports type 0, makes this row the selection and rebinds every
                    // row, so the old highlight is cleared and the new one is drawn.
                    onClickAudio1.onclick(new File(arrayList.get(i).filepath).getName(), new File(arrayList.get(i).filepath).getAbsolutePath(), i, 0);
                    pos_old = i;
                    notifyDataSetChanged();
                }
            });

            // The colour is set in both branches because recycled views otherwise keep the
            // background of the row they last showed.
            if (pos_old == i) {
                myViewHolder.llmainmusic.setBackgroundColor(Color.parseColor("#FFEB3B"));
            } else {
                myViewHolder.llmainmusic.setBackgroundColor(Color.parseColor("#ffffff"));
            }
        }

        public int getItemCount() {
            return this.arrayList.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            ImageView iv_music_pause;
            ImageView iv_music;
            ImageView iv_play;
            RelativeLayout playpauese;
            TextView tv_musicname;
            TextView tv_musicduaration;
            LinearLayout llmainmusic;
            LinearLayout rl_main;

            public MyViewHolder(View view) {
                super(view);
                llmainmusic = view.findViewById(R.id.llmainmusic);
                rl_main = view.findViewById(R.id.rl_main);
                iv_play = view.findViewById(R.id.iv_play);
                iv_music_pause = view.findViewById(R.id.iv_music_pause);
                iv_music = view.findViewById(R.id.iv_music);
                playpauese = view.findViewById(R.id.playpauese);
                tv_musicname = view.findViewById(R.id.tv_musicname);
                tv_musicduaration = view.findViewById(R.id.tv_musicduaration);

            }
        }
    }

    /**
     * Holder for one listed file. duration is filled from the cursor, but rows display the length
     * read from the file itself.
     */
    public class ModelMusicList {
        String filepath;
        String duration;

        public ModelMusicList() {
        }
    }
}
