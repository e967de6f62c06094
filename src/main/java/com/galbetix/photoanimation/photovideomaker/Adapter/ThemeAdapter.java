/*
 * Lists downloadable themes in a RecyclerView with an icon and a name, and a tap starts that
 * theme's download straight away, with no confirmation step. The click stores the row position in
 * pos and the tapped item in downlaodTheme, checks that the theme name stays inside the download
 * and zip directories, builds the progress dialog and starts DownloadFileFromURL. The task streams
 * the zip to the download directory, unzips it into the zip directory under the theme name,
 * deletes the zip and finishes the host activity with the name as its result. The flagstop field
 * ties the dialog's cancel button to the background read loop.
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.galbetix.photoanimation.photovideomaker.Model.DownlaodTheme;
import com.galbetix.photoanimation.photovideomaker.Utill.FileZipOperation;
import com.galbetix.photoanimation.photovideomaker.Utill.Glob;
import com.galbetix.photoanimation.photovideomaker.Utill.LoadingDialog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import photovideoinfotech.photovideomaker.R;

public class ThemeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private List<DownlaodTheme> themeList;
    /**
     * Item of the last tapped row; onPostExecute takes the unzip folder and the result name from
     * it.
     */
    DownlaodTheme downlaodTheme;
    Activity context;
    public Dialog downloadDialog;
    /**
     * Overwritten on each bind and used only to load the icon.
     */
    DownlaodTheme theme;
    public int pos;
    public TextView download_progress;
    /**
     * Set false by the dialog's cancel button, checked on each chunk in the read loop, and set
     * back to true when a cancelled or failed download is cleaned up.
     */
    public boolean flagstop = true;
    LoadingDialog lodingAdsDialog;

    public ThemeAdapter(Activity context,List<DownlaodTheme> themeList)
    {
        this.themeList = themeList;
        this.context = context;

        lodingAdsDialog = new LoadingDialog();
        lodingAdsDialog.setCancelable(false);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.download_theme, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int i)
    {
        theme = themeList.get(i);
        MyViewHolder myViewHolder = (MyViewHolder) holder;
        Glide.with(context).load(theme.getIcon()).into(myViewHolder.effectItem);

        // The click listener captures this final local rather than the shared theme field, so each
        // row's listener keeps its own item.
        final DownlaodTheme downlaodTheme = themeList.get(i);
        Glide.with(context).load(downlaodTheme.getIcon()).into(myViewHolder.effectItem);
        myViewHolder.themeName.setText(downlaodTheme.getName());

        myViewHolder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                pos = i;
                // Stored before the checks, so onPostExecute later reads the tapped theme rather
                // than the last bound one.
                ThemeAdapter.this.downlaodTheme = downlaodTheme;
                // A name that resolves outside either the download directory or the zip directory
                // is logged and the tap ignored before any dialog or file exists.
                if (!isWithin(Glob.getDownloadDirectoryPath(context), Glob.getDownloadDirectoryPath(context) + downlaodTheme.getName())
                        || !isWithin(Glob.getZipPath(context), Glob.getZipPath(context) + downlaodTheme.getName() + File.separator)) {
                    Log.e("Error: ", "Invalid theme name: " + downlaodTheme.getName());
                    return;
                }
                // Must come before the task constructor, which captures the dialog and the
                // progress view this call assigns.
                setDownloadDialog();
                new DownloadFileFromURL(downlaodTheme.getZip(), Glob.getDownloadDirectoryPath(context) + downlaodTheme.getName(), download_progress,
                        downlaodTheme.getZipSize(), downloadDialog).execute();
            }
        });
    }

    /**
     * Compares canonical forms, so a name such as a/../../y under base /z resolves to /y and is
     * rejected because it does not begin with /z/; an IOException also returns false.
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
     * Builds a fresh non-cancelable dialog with the download_dialog layout, titled with the name
     * at pos; the task shows it later.
     */
    public void setDownloadDialog()
    {
        downloadDialog=new Dialog(context);
        downloadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        downloadDialog.setContentView(R.layout.download_dialog);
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
                // Cleared before cancel so the read loop exits on its next chunk and onPostExecute
                // takes the cleanup branch.
                flagstop=false;
                downloadDialog.cancel();
            }
        });
    }

    @Override public int getItemCount() { return themeList.size(); }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView effectItem;
        TextView themeName;
        public MyViewHolder(View view)
        {
            super(view);
            effectItem = view.findViewById(R.id.effectItem);
            themeName = view.findViewById(R.id.themeName);
        }
    }


    /**
     * Runs the same download flow as the sticker task, but the unzip target and the result name
     * come from downlaodTheme, and the labels read Download Effect.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {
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
            // Shown on the main thread before the background read starts.
            downloadDialog.show();
        }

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
                // Both streams close on every exit from this block; each pass reads up to 1024
                // bytes.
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
                        // A long total keeps total * 100 from overflowing; a zipSize of 0 throws,
                        // and the download counts as failed.
                        progress = (int) ((total * 100) / zipSize);
                        publishProgress("" + progress);
                        output.write(data, 0, count);
                    }
                    output.flush();
                }
                // Only a download that ran to its end (or was cancelled) returns its path; a
                // failure returns null.
                return downloadPath;
            }
            catch (Exception e)
            {
                Log.e("Error: ", e.getMessage());
            }
            return null;
        }

        /**
         * Example: with zipSize 20,480, a total of 30,720 bytes yields 150, which the label clamps
         * to 100%.
         */
        public void onProgressUpdate(String... progress) {
            try {
                if (Integer.parseInt(progress[0]) <= 100)
                    txtProgress.setText("Download Effect...(" + Integer.parseInt(progress[0]) + "%)");
                else
                    txtProgress.setText("Download Effect...(100%)");
            }catch (Exception e){
                e.printStackTrace();
            }
            Log.d("Downloading Progress", "===>>>>" + Integer.parseInt(progress[0]));
        }

        @Override
        public void onPostExecute(String file_url)
        {
            // A failed download (file_url null) goes to the branch below, which deletes its partial
            // file like a cancelled one.
            if (file_url != null && new File(downloadPath).exists() && flagstop)
            {
                try
                {
                    // Unzips under the zip directory into a folder named after the tapped theme;
                    // the zip is deleted afterwards and the delete result is only logged.
                    FileZipOperation.unzip(downloadPath, Glob.getZipPath(context) + downlaodTheme.getName() + File.separator);
                    Log.d("DELETED ", " " + new File(downloadPath).delete());
                    downloadDialog.dismiss();

                    Intent returnIntent = new Intent();
                    // The theme name goes back to the caller under the key result before the
                    // activity finishes.
                    returnIntent.putExtra("result",downlaodTheme.getName());
                    context.setResult(Activity.RESULT_OK,returnIntent);
                    context.finish();
                }
                catch (Error e)
                {
                    Log.e("IOEXCEPTION: ", e.toString());
                }
            }
            else if (new File(downloadPath).exists())
            {
                // Restores the flag so an earlier cancel does not stop the next download.
                flagstop = true;
                txtProgress.setText("Download Effect...(0%)");
                txtProgress.setText("0 %");

                // Removes the incomplete zip without unzipping it and closes the dialog.
                new File(downloadPath).delete();
                downloadDialog.dismiss();
            }
        }
    }

}
