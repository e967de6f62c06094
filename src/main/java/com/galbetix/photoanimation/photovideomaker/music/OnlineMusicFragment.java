/*
 * Lists songs fetched from a remote endpoint and downloads a chosen song into the app's
 * online-music folder while a progress dialog is shown, then hands the local file path to a
 * callback. onCreateView starts with the list hidden and the no-internet text shown. getSongs,
 * called later, posts the package name, parses the JSON reply into the static arrayList and the
 * parallel audio_list, and then shows the list through a GridAdapter. A row click or a play/pause
 * click either passes an existing file straight to onClickAudio3.onclick3, or stops AudioWife
 * playback and starts DownloadFileFromURL, whose onPostExecute reports the file with the position
 * and flag saved in the adapter. DownloadFile is a second AsyncTask that downloads a URL passed to
 * execute into the same folder.
 */
package com.galbetix.photoanimation.photovideomaker.music;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.galbetix.photoanimation.photovideomaker.Model.OnlineMusic;
import com.galbetix.photoanimation.photovideomaker.MyApplication;
import com.galbetix.photoanimation.photovideomaker.Utill.Glob;
import com.galbetix.photoanimation.photovideomaker.Utill.LoadingDialog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;

import nl.changer.audiowife.AudioWife;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import photovideoinfotech.photovideomaker.R;

public class OnlineMusicFragment extends Fragment {
    /**
     * Songs parsed by getSongs, replaced on each successful response. GridAdapter reads titles,
     * durations, URLs and sizes from it by row position, so its indices must line up with
     * audio_list.
     */
    public static ArrayList<OnlineMusic> arrayList;
    Activity context;
    RecyclerView gridView;
    /**
     * Gets one entry per parsed song, holding the asset URL, and is handed to GridAdapter, whose
     * item count is its size.
     */
    ArrayList<ModelMusicList> audio_list = new ArrayList<>();
    /**
     * Receives every chosen song path; it is set only through the one-argument constructor.
     */
    onClickAudio3 onClickAudio1;
    ProgressBar onlinProgressbar;
    TextView noInternet;

    public OnlineMusicFragment() {
    }

    public OnlineMusicFragment(onClickAudio3 onClickAudio1) {
        this.onClickAudio1 = onClickAudio1;
    }

    /**
     * Gives mm:ss, or h:mm:ss once a full hour is reached; zero, negatives and values of a day or
     * more give "00:00". Example: 3725000 ms is 3725 s, so seconds 5, minutes 2, hours 1, giving
     * "1:02:05"; 65000 ms gives "01:05".
     */
    public static String stringForTime(int timeMs) {
        // only times below one day are formatted
        if (timeMs > 0 && timeMs < 86400000) {
            int totalSeconds = timeMs / 1000;
            int seconds = totalSeconds % 60;
            // Minutes are taken modulo 60 because whole hours are shown in their own field.
            int minutes = (totalSeconds / 60) % 60;
            int hours = totalSeconds / 3600;
            // The default locale decides how the digits are written.
            Formatter formatter = new Formatter(new StringBuilder(), Locale.getDefault());
            return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString() : formatter.format("%02d:%02d", minutes, seconds).toString();
        }
        return "00:00";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_online_music, container, false);


        gridView = rootView.findViewById(R.id.gridview);
        noInternet = rootView.findViewById(R.id.noInternet);
        onlinProgressbar = rootView.findViewById(R.id.onlinProgressbar);
        // getSongs and the adapter use this context for the package name, the dialogs and the
        // music folder, so getSongs must run after onCreateView.
        context = getActivity();
        // Start state: no spinner and no list, with only the message visible until a successful
        // getSongs switches them.
        onlinProgressbar.setVisibility(View.GONE);
        noInternet.setVisibility(View.VISIBLE);
        gridView.setVisibility(View.GONE);


        return rootView;
    }

    /**
     * audio_list is reset before the request, so a failed or rejected response leaves it empty.
     */
    public void getSongs() {
        audio_list = new ArrayList<>();
        // Posts package_name to the Get_Music endpoint at high priority and takes the reply as a
        // string.
        AndroidNetworking.post(MyApplication.MAIN_BASE_URL + "Get_Music").addBodyParameter("package_name", context.getPackageName()).setPriority(Priority.HIGH).build().getAsString(new StringRequestListener() {
            @Override
            public void onResponse(String response) {
                if (null != response && response != "") {
                    Log.e("onResponsemore", response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // getString throws JSONException when a key is missing; that is caught
                        // below, and the screen stays unchanged.
                        String flag = jsonObject.getString("flag");
                        String message = jsonObject.getString("message");
                        // Any flag other than "false", ignoring case, counts as success.
                        if (!flag.equalsIgnoreCase("false")) {
                            JSONArray mainarray = jsonObject.getJSONArray("data");
                            // arrayList is replaced only once the flag check has passed.
                            arrayList = new ArrayList<>();
                            for (int i = 0; i < mainarray.length(); i++) {
                                JSONObject jsonObject1 = mainarray.getJSONObject(i);
                                OnlineMusic onlineMusic = new OnlineMusic();
                                // Each item needs id, title, assets, assets_size and duration. A
                                // missing or mistyped key stops the parse at that item, so
                                // arrayList keeps only the items before it and the list is not
                                // shown.
                                onlineMusic.id = jsonObject1.getInt("id");
                                onlineMusic.title = jsonObject1.getString("title");
                                onlineMusic.assets = jsonObject1.getString("assets");
                                // assets_size is the expected byte count and serves as the
                                // denominator of the download percentages.
                                onlineMusic.assets_size = jsonObject1.getInt("assets_size");
                                onlineMusic.duration = jsonObject1.getString("duration");
                                arrayList.add(onlineMusic);
                            }
                            ModelMusicList musicList = new ModelMusicList();
                            // Adds one entry per parsed song, so the adapter's item count equals
                            // arrayList's size.
                            for (int i = 0; i < arrayList.size(); i++) {
                                musicList.filepath = arrayList.get(i).assets;
                                audio_list.add(musicList);
                            }
                            // Only a successful parse reaches this point and swaps the message for
                            // the list.
                            onlinProgressbar.setVisibility(View.GONE);
                            noInternet.setVisibility(View.GONE);
                            gridView.setVisibility(View.VISIBLE);
                            gridView.setLayoutManager(new LinearLayoutManager(context));
                            // Each successful call builds a new adapter, which starts with fresh
                            // download and click state.
                            gridView.setAdapter(new GridAdapter(audio_list));
                        }
                    } catch (JSONException e) {
                        // Parse errors are only printed; the views keep their earlier visibility.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(ANError anError) {
                // Network errors are only logged, and the no-internet text stays visible.
                Log.e("API", anError.toString());

            }
        });
    }

    /**
     * str is the absolute path of the local file and pos is the row position; flag is 1 from the
     * play/pause control and 0 from a row click.
     */
    public interface onClickAudio3 {
        void onclick3(String str, int pos, int flag);
    }

    /**
     * Carries the asset URL of one song in filepath.
     */
    public class ModelMusicList {
        String filepath;

    }

    /**
     * Binds song rows and runs their downloads. pos, flag and name hold the song most recently
     * requested for download, and the task's onPostExecute reads them to report the finished file.
     */
    public class GridAdapter extends RecyclerView.Adapter<GridAdapter.MyViewHolder> {
        /**
         * Set just before a download starts and reported by DownloadFileFromURL.onPostExecute.
         */
        public int pos;
        public int flag;
        public Dialog downloadDialog;
        public TextView download_progress;
        /**
         * Stays true while a download may continue. The cancel button sets it to false, which ends
         * the read loop and sends onPostExecute to the delete branch, where it is set back to
         * true.
         */
        public boolean flagstop = true;
        LoadingDialog lodingAdsDialog;
        boolean onRewarded = false, onRewordLoadFail = false, onRewordLoadFail_1 = false, onshowAds = false;
        /**
         * Position of the row clicked last. Play/pause acts only on that row, and its starting
         * value of 0 lets the first row's control work before any row click.
         */
        int pos_old = 0;
        boolean rewordboolean = false;
        boolean videoplay = false;
        private ArrayList<ModelMusicList> arrayList;
        /**
         * File name of the song last clicked; the download dialog and onPostExecute both rebuild
         * the target file from it.
         */
        String name;

        public GridAdapter(ArrayList<ModelMusicList> arrayList) {
            this.arrayList = arrayList;
            lodingAdsDialog = new LoadingDialog();
            lodingAdsDialog.setCancelable(false);
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adepter_audio, parent, false));

        }

        /**
         * Builds a new non-cancellable dialog for each download and stores its progress text in
         * download_progress. It must run before DownloadFileFromURL is created, because the task
         * receives both objects.
         */
        public void setDownloadDialog() {
            downloadDialog = new Dialog(context);
            downloadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            downloadDialog.setContentView(R.layout.download_dialog);
            downloadDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            downloadDialog.setCanceledOnTouchOutside(false);
            downloadDialog.setCancelable(false);
            TextView tv_effect_name = downloadDialog.findViewById(R.id.tv_effect_name);
            tv_effect_name.setText(name);
            TextView dialog_title = downloadDialog.findViewById(R.id.tv_dialog_title);
            dialog_title.setText("Download Music...");
            download_progress = downloadDialog.findViewById(R.id.download_progress);

            downloadDialog.findViewById(R.id.bt_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The read loop sees this flag before its next chunk, stops, and leaves the
                    // cleanup to onPostExecute.
                    flagstop = false;
                    downloadDialog.cancel();

                }
            });
        }


        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            ModelMusicList musicList = arrayList.get(position);
            final File file = new File(musicList.filepath);

            // Title and duration come from the static arrayList at the same position as the
            // adapter row.
            holder.tv_musicname.setText(OnlineMusicFragment.arrayList.get(position).title + ".mp3");
            holder.tv_musicduaration.setText("( " + OnlineMusicFragment.arrayList.get(position).duration + " )");

            holder.playpauese.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads pos_old when clicked, not when bound, so only the row last clicked
                    // responds.
                    if (pos_old == position) {

                        File folder = new File(Glob.getOnlineMusicPath(context));
                        folder.mkdirs();
                        // getName keeps only the last path segment of the title, so a title of
                        // "a/b" gives "b.mp3".
                        name = new File(OnlineMusicFragment.arrayList.get(position).title + ".mp3").getName();
                        File fileNew = new File(folder, name);


                        // An already downloaded file is reused without a network call and reported
                        // with flag 1.
                        if (fileNew.exists()) {
                            onClickAudio1.onclick3(fileNew.getAbsolutePath(), position, 1);
                        } else {
                            // Stops current playback before a new download begins.
                            AudioWife.getInstance().pause();
                            AudioWife.getInstance().release();
                            pos = position;
                            flag = 1;
                            setDownloadDialog();
                            // Passes the URL, target path, progress view, expected size and
                            // dialog; the adapter's pos and flag are read again when the task
                            // finishes.
                            new DownloadFileFromURL(OnlineMusicFragment.arrayList.get(position).assets, fileNew.getAbsolutePath(), download_progress, OnlineMusicFragment.arrayList.get(position).assets_size, downloadDialog).execute();
                        }
                    }
                }
            });


            holder.rl_main.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Records this row so that its play/pause control becomes active.
                    pos_old = position;

                    File folder = new File(Glob.getOnlineMusicPath(context));
                    folder.mkdirs();
                    name = new File(OnlineMusicFragment.arrayList.get(position).title + ".mp3").getName();
                    File fileNew = new File(folder, name);
                    if (fileNew.exists()) {
                        // Existing file, reported with flag 0 as a row click.
                        onClickAudio1.onclick3(fileNew.getAbsolutePath(), position, 0);
                    } else {
                        AudioWife.getInstance().pause();
                        AudioWife.getInstance().release();

                        pos = position;

                        flag = 0;
                        setDownloadDialog();
                        new DownloadFileFromURL(OnlineMusicFragment.arrayList.get(position).assets, fileNew.getAbsolutePath(), download_progress, OnlineMusicFragment.arrayList.get(position).assets_size, downloadDialog).execute();
                    }
                    notifyDataSetChanged();
                }
            });
        }


        @Override
        public int getItemCount() {
            return this.arrayList.size();
        }

        /**
         * Downloads musicpath to DownloadMusicPath; all of its inputs arrive through the
         * constructor rather than through execute arguments.
         */
        class DownloadFileFromURL extends AsyncTask<String, String, String> {
            String DownloadMusicPath;
            String musicpath;
            Dialog downloadDialog;
            TextView txtProgress;
            int musicsize;

            DownloadFileFromURL(String musicpath, String DownloadMusicPath, TextView txtProgress, int musicsize, Dialog downloadDialog) {
                this.DownloadMusicPath = DownloadMusicPath;
                this.musicpath = musicpath;
                this.txtProgress = txtProgress;
                this.musicsize = musicsize;
                this.downloadDialog = downloadDialog;

            }

            /**
             * Before starting background thread
             * Show Progress Bar Dialog
             */
            @Override
            public void onPreExecute() {
                super.onPreExecute();
                // Runs on the UI thread, so the dialog is visible before the background copy
                // starts.
                downloadDialog.show();

            }

            /**
             * Downloading file in background thread
             */
            @Override
            public String doInBackground(String... f_url) {
                int count;
                try {
                    URL url = new URL(musicpath);
                    URLConnection conection = url.openConnection();
                    conection.connect();
                    // closing streams, on an error too
                    try (BufferedInputStream input = new BufferedInputStream(url.openStream(), 8192);
                         FileOutputStream output = new FileOutputStream(DownloadMusicPath)) {
                        // Copies in 1 KB chunks from an 8 KB buffered stream.
                        byte data[] = new byte[1024];
                        long total = 0;
                        while ((count = input.read(data)) != -1) {
                            // Cancellation is checked after each read, so the chunk read after
                            // cancel is dropped. The method still returns the path, and
                            // onPostExecute tells this case apart by flagstop.
                            if (!flagstop) break;
                            total += count;
                            // publishing the progress....
                            // After this onProgressUpdate will be called
                            publishProgress("" + (int) ((total * 100) / musicsize));
                            //writing data to file
                            output.write(data, 0, count);
                        }
                        // flushing output
                        output.flush();
                    }
                    // The path tells onPostExecute that the transfer ended without an error.
                    return DownloadMusicPath;

                } catch (Exception e) {
                    // Any failure while connecting, reading or writing yields null.
                    Log.e("Error: ", e.getMessage());
                }
                return null;
            }

            /**
             * Updating progress bar
             */
            @Override
            public void onProgressUpdate(String... progress) {
                try {
                    // Values above 100 are shown as 100%.
                    if ((Integer.parseInt(progress[0])) <= 100)
                        this.txtProgress.setText("Download Music..." + "(" + Integer.parseInt(progress[0]) + "%)");
                    else {
                        this.txtProgress.setText("Download Music..." + "(100%)");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Log.d("Downloading Progress", "===>>>>" + Integer.parseInt(progress[0]));
            }


            /**
             * After completing background task
             * Dismiss the progress dialog
             **/
            @Override
            public void onPostExecute(String file_url) {
                // dismiss the dialog after the file was downloaded
                if (file_url != null && flagstop) {
                    try {
                        // The target path is rebuilt from the folder and the adapter's current
                        // name, and is reported with the pos and flag saved when a download was
                        // last started.
                        downloadDialog.dismiss();
                        File folder = new File(Glob.getOnlineMusicPath(context));
                        folder.mkdirs();
                        File fileNew = new File(folder, name);

                        onClickAudio1.onclick3(fileNew.getAbsolutePath(), pos, flag);

                    } catch (Error xe) {
                        // Only Error is caught here; exceptions from the callback propagate.
                        Log.e("IOEXCEPTION: ", xe.toString());
                    }

                } else if (new File(DownloadMusicPath).exists()) {
                    // download was cancelled or failed: reset and remove the partial file
                    flagstop = true;
                    // The progress text is reset so that the reused TextView does not show a stale
                    // percentage.
                    txtProgress.setText("Download Music..." + "(0%)");
                    txtProgress.setText("0 %");

                    // Removes the partial file, so a later click does not treat it as a finished
                    // download.
                    new File(DownloadMusicPath).delete();
                    downloadDialog.dismiss();
                }
            }
        }

        /**
         * Holds the views of one song row, looked up once per created holder.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            LinearLayout rl_main;
            ImageView iv_music, iv_play, iv_music_pause;
            RelativeLayout playpauese;
            TextView tv_musicname;
            TextView tv_musicduaration;

            public MyViewHolder(View view) {
                super(view);

                this.rl_main = view.findViewById(R.id.rl_main);
                this.iv_play = view.findViewById(R.id.iv_play);
                this.iv_music = view.findViewById(R.id.iv_music);
                this.playpauese = view.findViewById(R.id.playpauese);
                this.iv_music_pause = view.findViewById(R.id.iv_music_pause);
                this.tv_musicname = view.findViewById(R.id.tv_musicname);
                tv_musicduaration = view.findViewById(R.id.tv_musicduaration);

            }
        }
    }

    /**
     * Downloads the URL given as the first execute argument into the online-music folder, under
     * the file name taken from the constructor's path, while showing a horizontal ProgressDialog;
     * on success it calls onclick3 with the stored position and flage.
     */
    private class DownloadFile extends AsyncTask<String, String, String> {
        private String fileName;
        private ProgressDialog progressDialog;
        private int pos;
        private int flage;
        private int assets_size;
        private boolean isDownloaded;

        public DownloadFile(String s, int position, int i, int assets_size) {
            // Only the last segment is kept, for example "/x/y/song.mp3" becomes "song.mp3".
            this.fileName = new File(s).getName();
            pos = position;
            flage = i;
            this.assets_size = assets_size;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Each run creates its own non-cancellable dialog.
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        public String doInBackground(String... strings) {
            try {
                URL url = new URL(strings[0]);
                URLConnection connection = url.openConnection();
                connection.connect();
                // getting file length
                int lenghtOfFile = connection.getContentLength();

                // input stream to read file - with 8k buffer
                // closing streams, on an error too
                try (InputStream input = new BufferedInputStream(url.openStream(), 8192)) {
                    String timestamp = new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss").format(new Date());
                    File folder;

                    folder = new File(Glob.getOnlineMusicPath(context));

                    folder.mkdirs();
                    // This path must match the File(folder, fileName) that onPostExecute reports
                    // or deletes.
                    try (OutputStream output = new FileOutputStream(folder + File.separator + fileName)) {
                        byte data[] = new byte[1024];

                        long total = 0;

                        int count;
                        while ((count = input.read(data)) != -1) {
                            total += count;

                            // publishing the progress....
                            String s = "" + (int) ((total * 100) / assets_size);
                            // Percent of assets_size, for example 300000 of 1200000 gives 25;
                            // onProgressUpdate caps values above 100, and a zero assets_size
                            // throws and ends in the catch below.
                            publishProgress(s);
                            Log.d("Progress: ", "" + (int) ((total * 100) / assets_size));
                            // writing data to file
                            output.write(data, 0, count);
                        }


                        // flushing output
                        output.flush();
                    }
                    // Set only after the copy loop has finished and the output stream has closed,
                    // so a partly written file never counts as done.
                    isDownloaded = true;
                    // onPostExecute decides by isDownloaded, not by this returned text.
                    return "Downloaded at: " + folder + fileName;
                }

            } catch (Exception e) {
                // Any exception leaves isDownloaded false.
                Log.e("Error: ", e.getMessage());
            }
            return "Something went wrong";
        }

        /**
         * Updating progress bar
         */
        @Override
        public void onProgressUpdate(String... progress) {
            try {
                // The dialog's bar stops at 100 even when more bytes arrive than assets_size.
                if ((Integer.parseInt(progress[0])) <= 100)
                    progressDialog.setProgress(Integer.parseInt(progress[0]));
                else {
                    progressDialog.setProgress(100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        @Override
        public void onPostExecute(String s) {
            // Only a download that ran to its end is reported; a failed one leaves no partial file.
            progressDialog.dismiss();
            // Rebuilds the same folder and name that doInBackground wrote to.
            File folder = new File(Glob.getOnlineMusicPath(context));
            folder.mkdirs();
            File file = new File(folder, fileName);
            if (isDownloaded) {
                onClickAudio1.onclick3(file.getAbsolutePath(), pos, flage);
            } else {
                file.delete();
            }


        }
    }
}
