/*
 * Lists downloadable sticker packs in a RecyclerView, with each row showing an icon loaded by
 * Glide and the pack name. Tapping a row stores its position and item in shared fields and opens a
 * confirmation dialog. Confirming either starts a download or shows a loading dialog, depending on
 * onRewordLoadFail_1. A download first checks that the pack name stays inside both the download
 * and sticker directories, then builds a progress dialog and runs DownloadFileFromURL, which
 * streams the zip to a file, unzips it into the sticker directory, deletes the zip and finishes
 * the host activity with the pack name as its result. The flagstop field links the dialog's cancel
 * button to the background read loop.
 */
package com.galbetix.photoanimation.photovideomaker.Adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.galbetix.photoanimation.photovideomaker.Model.DownlaodSticker;
import com.galbetix.photoanimation.photovideomaker.Utill.FileZipOperation;
import com.galbetix.photoanimation.photovideomaker.Utill.Glob;
import com.galbetix.photoanimation.photovideomaker.Utill.LoadingDialog;
import com.sasank.roundedhorizontalprogress.RoundedHorizontalProgressBar;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import photovideoinfotech.photovideomaker.R;

public class StickerStoreAdapter extends RecyclerView.Adapter<StickerStoreAdapter.MyViewHolder>
{
    public List<DownlaodSticker> themeList;
    /**
     * Holds the row being bound or the last tapped item; onBindViewHolder overwrites it for every
     * row, so the click handler re-reads it from the list before use.
     */
    public DownlaodSticker theme;
    Activity context;
    /**
     * Position of the last tapped row, set in the click handler; setDownloadDialog and
     * onPostExecute read the pack name through it.
     */
    public int pos;
    /**
     * Replaced on each setDownloadDialog call and handed to the task, which shows it before the
     * download and dismisses it afterwards.
     */
    public Dialog downloadDialog;
    public TextView download_progress;
    /**
     * Shared cancel signal: the dialog's cancel button sets it false, the read loop checks it on
     * each chunk, and onPostExecute uses it to tell a finished download from a cancelled one.
     */
    public boolean flagstop = true;
    boolean onRewarded = false;
    /**
     * onRewordLoadFail_1 decides what the Yes button does: when true it is cleared and the
     * download starts, otherwise the loading dialog is shown.
     */
    boolean onRewordLoadFail = false,onRewordLoadFail_1 = false;
    boolean onshowAds = false;
    boolean rewordboolean = false;
    boolean videoplay = false;
    /**
     * Created once per adapter and kept non-cancelable; the Yes button shows it when no download
     * starts.
     */
    LoadingDialog lodingAdsDialog;

    public StickerStoreAdapter(Activity context,List<DownlaodSticker> themeList)
    {
        this.themeList = themeList;
        this.context = context;

        lodingAdsDialog = new LoadingDialog();
        lodingAdsDialog.setCancelable(false);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // attachToRoot is false because RecyclerView adds the row view itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.download_sticker, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int i)
    {
        theme = themeList.get(i);

        Glide.with(context).load(theme.getIcon()).into(holder.effectItem);
        holder.stickerName.setText(theme.getName());

        holder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // i is the bind-time position captured by this listener, so the tap refers to the
                // row as it was bound.
                pos = i;
                theme = themeList.get(i);

                // A fresh confirmation dialog is built on every tap; outside touches and back are
                // disabled, so only its two buttons close it.
                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.sticker_premium_dialog);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);

                Button bt_cancel = dialog.findViewById(R.id.bt_cancel);
                bt_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                Button bt_yes = dialog.findViewById(R.id.bt_yes);
                bt_yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        onshowAds = true;
                        if (onRewordLoadFail_1) {
                            // Cleared before the download, so the next Yes takes the
                            // loading-dialog branch unless the flag is set true again.
                            onRewordLoadFail_1 = false;
                            try {
                                // The pack name is joined onto two base directories; if either
                                // resolved path falls outside its base, the tap is logged and
                                // ignored before any dialog or file is created.
                                if (!isWithin(Glob.getDownloadDirectoryPath(context), Glob.getDownloadDirectoryPath(context) + theme.getName())
                                        || !isWithin(Glob.getStickerPath(context), Glob.getStickerPath(context) + theme.getName() + File.separator)) {
                                    Log.e("Error: ", "Invalid sticker name: " + theme.getName());
                                    return;
                                }
                                // Must run before the task is built, because it assigns
                                // downloadDialog and download_progress, which the constructor
                                // captures.
                                setDownloadDialog();
                                // The zip is written to the download directory under the pack
                                // name; zipSize is the expected byte count behind the percentage.
                                new DownloadFileFromURL(theme.getZip(), Glob.getDownloadDirectoryPath(context) + theme.getName(), download_progress, theme.getZipSize(), downloadDialog).execute();
                            } catch (Exception e) {
                                try {
                                    e.printStackTrace();
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                }
                            }
                        } else {
                            // No download on this path: the loading dialog is shown through the
                            // activity's fragment manager and onRewordLoadFail is set.
                            lodingAdsDialog.show(context.getFragmentManager(), "");
                            onRewordLoadFail = true;
                        }
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Resolves both paths to canonical form, so '..' segments are collapsed, then requires the
     * target to start with the base plus a trailing separator. Example: base /d/dl and name ../x
     * give /d/x, which does not start with /d/dl/, so the result is false; name pack gives
     * /d/dl/pack, so the result is true. The added separator also rejects a sibling such as /d/dlx
     * and a target that resolves to the base itself. An IOException during resolution counts as
     * outside.
     */
    private static boolean isWithin(String base, String path)
    {
        try {
            String basePath = new File(base).getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            return new File(path).getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Builds a new non-cancelable progress dialog titled with the name at pos, and stores it and
     * its progress text view in fields; onPreExecute shows it, not this method.
     */
    public void setDownloadDialog()
    {
        downloadDialog=new Dialog(context);
        downloadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        downloadDialog.setContentView(R.layout.download_dialog_sticker);
        downloadDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        downloadDialog.setCanceledOnTouchOutside(false);
        downloadDialog.setCancelable(false);

        TextView tv_effect_name=downloadDialog.findViewById(R.id.tv_effect_name);
        tv_effect_name.setText(themeList.get(pos).getName());

        download_progress = downloadDialog.findViewById(R.id.download_progress);
        downloadDialog.findViewById(R.id.bt_cancel).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The flag is cleared first so the background loop stops at its next chunk;
                // onPostExecute then sees it false and deletes the partial file.
                flagstop=false;
                downloadDialog.cancel();
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return themeList.size();
    }

    /**
     * Holds the icon and name views, looked up once per inflated row.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder
    {
        public ImageView effectItem;
        TextView stickerName;

        RoundedHorizontalProgressBar downloadProgress;

        public MyViewHolder(View view)
        {
            super(view);

            effectItem = view.findViewById(R.id.effectItem);
            stickerName = view.findViewById(R.id.stickerName);
        }
    }

    /**
     * Streams the zip at zipUrl to downloadPath off the main thread, reporting percent
     * against the expected size in zipSize.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String>
    {
        /**
         * Captured at construction, so a later tap that replaces the adapter's dialog fields does
         * not change this task's dialog or label.
         */
        String downloadPath;
        String zipUrl;
        TextView txtProgress;
        int zipSize;
        Dialog downloadDialog;

        DownloadFileFromURL(String zipUrl, String downloadPath, TextView txtProgress, int zipSize, Dialog downloadDialog)
        {
            this.downloadPath = downloadPath;
            this.zipUrl = zipUrl;
            this.txtProgress = txtProgress;
            this.zipSize = zipSize;
            this.downloadDialog = downloadDialog;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground, so the dialog is visible before any
            // bytes arrive.
            downloadDialog.show();
        }

        /**
         * The varargs are never read; all inputs come from the fields, which is why execute() is
         * called without arguments.
         */
        @Override
        public String doInBackground(String... strings)
        {
            int count;
            URL url;
            try
            {
                url = new URL(zipUrl);
                URLConnection conection = url.openConnection();
                conection.connect();
                conection.getContentLength();
                // Try-with-resources closes the stream and the file on every exit, including the
                // exception path; reads go through an 8192-byte buffer in 1024-byte chunks.
                try (BufferedInputStream input = new BufferedInputStream(conection.getInputStream(), 8192);
                     FileOutputStream output = new FileOutputStream(downloadPath))
                {
                    long total = 0;
                    byte[] data = new byte[1024];
                    int progress;

                    // stops early once the download dialog has been cancelled
                    while ((count = input.read(data)) != -1 && flagstop)
                    {
                        total += count;
                        // total is a long, so total * 100 cannot overflow; a zipSize of 0 throws
                        // ArithmeticException, which fails the download below. Example: 5,120 of
                        // 20,480 bytes gives 25.
                        progress = (int) ((total * 100) / zipSize);
                        publishProgress("" + progress);
                        // Each chunk is written after its progress is published; a cancel leaves
                        // the file holding only the chunks read so far.
                        output.write(data, 0, count);
                    }
                    output.flush();
                }
                // Only a download that ran to its end (or was cancelled) returns its path.
                return downloadPath;
            }
            catch (Exception e)
            {
                // Any failure ends up here and returns null, so onPostExecute deletes a partial
                // file instead of unpacking it.
                Log.e("Error: ", e.getMessage());
            }
            return null;
        }

        /**
         * Runs on the main thread with the string from publishProgress and parses it back to an
         * int for the label.
         */
        public void onProgressUpdate(String... progress)
        {
            try {
                // Clamped because zipSize can be smaller than the real download, giving values
                // over 100.
                if (Integer.parseInt(progress[0]) <= 100)
                    txtProgress.setText("Downloading Pack...(" + Integer.parseInt(progress[0]) + "%)");
                else
                    txtProgress.setText("Downloading Pack...(100%)");
            }catch (Exception e){
                e.printStackTrace();
            }
            Log.d("Downloading Progress", "===>>>>" + Integer.parseInt(progress[0]));
        }

        @Override
        public void onPostExecute(String file_url)
        {
            // flagstop true means the loop ran to end of stream; false means it was cancelled.
            // file_url is null when the download failed.
            if (file_url != null && new File(downloadPath).exists() && flagstop)
            {
                try {
                    // Unzips into the sticker directory under the name at pos, then deletes the
                    // zip; the delete result is only logged.
                    FileZipOperation.unzip(downloadPath, Glob.getStickerPath(context) + themeList.get(pos).getName() + File.separator);
                    Log.d("DELETED ", " " + new File(downloadPath).delete());
                    downloadDialog.dismiss();

                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("result",themeList.get(pos).getName());
                    // Returns the pack name to the calling activity under the extra key result,
                    // then closes this activity.
                    context.setResult(Activity.RESULT_OK,returnIntent);
                    context.finish();
                } catch (Error e) {
                    Log.e("IOEXCEPTION: ", e.toString());
                }
            }
            else if (new File(downloadPath).exists())
            {
                // Reset so the next download's loop is not stopped on its first chunk by an
                // earlier cancel.
                flagstop = true;
                txtProgress.setText("Downloading Pack...(0%)");
                txtProgress.setText("0 %");

                // The partial zip is removed and the dialog closed; nothing is unzipped.
                new File(downloadPath).delete();
                downloadDialog.dismiss();
            }
        }
    }

}
