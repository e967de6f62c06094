/*
 * Lists sticker packs from the server that are not yet on the device. onCreate sets up a
 * one-column list and the progress dialog, then getMoreAppServiceCall posts the package name to
 * the "Get_Sticker" endpoint. A reply with a true "flag" holds a "data" array whose entries carry
 * title, thumbnail, assets and assets_size. Entries whose title already exists as a directory
 * under Glob.getStickerPath are skipped, and the rest feed a StickerStoreAdapter, or the empty
 * view when none remain. The request queue is created with the request and stopped in onDestroy.
 */
package com.galbetix.photoanimation.photovideomaker.Activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.galbetix.photoanimation.photovideomaker.Adapter.StickerStoreAdapter;
import com.galbetix.photoanimation.photovideomaker.Model.DownlaodSticker;
import com.galbetix.photoanimation.photovideomaker.MyApplication;
import com.galbetix.photoanimation.photovideomaker.Utill.Glob;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import photovideoinfotech.photovideomaker.R;

public class StickerStoreActivity extends AppCompatActivity {

    /**
     * Rebuilt with the new list on each successful reply.
     */
    public StickerStoreAdapter adapter;
    ImageView btnBack;
    /**
     * Replaced by a fresh list on each reply whose flag is true.
     */
    public ArrayList<DownlaodSticker> themeList;
    RecyclerView storeRecyclerview;
    RelativeLayout nodatafound;
    public ProgressDialog dialog;
    private RequestQueue requestQueue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_store);
        nodatafound = findViewById(R.id.nodatafound);
        storeRecyclerview = findViewById(R.id.storeRecyclerview);
        // One span, vertical, not reversed: a single-column grid.
        storeRecyclerview.setLayoutManager(new GridLayoutManager(StickerStoreActivity.this, 1, RecyclerView.VERTICAL, false));
        // Must exist before getMoreAppServiceCall, which shows it at once.
        dialog = new ProgressDialog(StickerStoreActivity.this);
        dialog.setMessage("Please wait...");

        getMoreAppServiceCall();
        btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                StickerStoreActivity.this.finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the queue's dispatcher threads with the screen.
        requestQueue.stop();
    }

    /**
     * Volley delivers both listeners on the main thread, so they can change views and dismiss the
     * dialog directly.
     */
    private void getMoreAppServiceCall() {
        requestQueue = Volley.newRequestQueue(StickerStoreActivity.this);
        dialog.show();
        // Each call creates a new request queue.
        requestQueue.add(new StringRequest(Request.Method.POST, MyApplication.MAIN_BASE_URL + "Get_Sticker", new Response.Listener<String>() {
            public void onResponse(String response) {
                // The isShowing check lets the response and error paths dismiss safely in either
                // case.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // When flag is false, neither view's visibility is changed.
                    if (jsonObject.getBoolean("flag")) {
                        themeList = new ArrayList<>();
                        JSONArray data = jsonObject.getJSONArray("data");
                        for (int i = 0; i <= data.length() - 1; i++) {
                            JSONObject jo = data.getJSONObject(i);
                            DownlaodSticker downlaodSticker = new DownlaodSticker(jo.getString("title"), jo.getString("thumbnail"), jo.getString("assets"), jo.getInt("assets_size"));
                            // An existing directory named after the title marks the pack as
                            // downloaded: title "Love" is skipped when <sticker path>/Love is a
                            // directory.
                            File file = new File(Glob.getStickerPath(StickerStoreActivity.this) + "/" + jo.getString("title"));
                            if (!file.isDirectory()) {
                                themeList.add(downlaodSticker);
                            }
                        }
                        // An empty list, because all packs are downloaded or data is empty, shows
                        // the no-data view.
                        if (themeList.size() != 0) {
                            nodatafound.setVisibility(View.GONE);
                            storeRecyclerview.setVisibility(View.VISIBLE);
                            adapter = new StickerStoreAdapter(StickerStoreActivity.this, themeList);
                            storeRecyclerview.setAdapter(adapter);
                        } else {
                            nodatafound.setVisibility(View.VISIBLE);
                            storeRecyclerview.setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException e) {
                    // A malformed body or a missing key shows the empty view, as a failed request
                    // does.
                    e.printStackTrace();
                    nodatafound.setVisibility(View.VISIBLE);
                    storeRecyclerview.setVisibility(View.GONE);
                    Toast.makeText(StickerStoreActivity.this, "Something Went wrong", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError volleyError) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                nodatafound.setVisibility(View.VISIBLE);
                storeRecyclerview.setVisibility(View.GONE);
                Toast.makeText(StickerStoreActivity.this, "Something Went wrong", Toast.LENGTH_SHORT).show();
            }
        }) {
            // Sent as the POST form body; getPackageName gives the application id of the running
            // build.
            @Override
            public Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<>();
                params.put("package_name", getPackageName());
                return params;
            }
        });
    }
}
