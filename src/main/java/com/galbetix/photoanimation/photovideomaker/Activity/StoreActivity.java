/*
 * Lists themes from the server that are not yet on the device. onCreate sets up a one-column list
 * and the progress dialog, then getMoreAppServiceCall posts a package name to the "Get_Theme"
 * endpoint. A reply with a true "flag" holds a "data" array of entries with title, thumbnail,
 * assets and assets_size. Entries whose title already exists as a directory under Glob.getZipPath
 * are skipped, and the rest are added to themeList for a ThemeAdapter, or the empty view shows
 * when none remain. The queue is created with the request and stopped in onDestroy.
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
import com.galbetix.photoanimation.photovideomaker.Adapter.ThemeAdapter;
import com.galbetix.photoanimation.photovideomaker.Model.DownlaodTheme;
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

public class StoreActivity extends AppCompatActivity {

    /**
     * Created once with the activity and only appended to; each reply with a true flag adds its
     * entries to whatever is already here.
     */
    public ArrayList<DownlaodTheme> themeList = new ArrayList<>();
    /**
     * Built when the list has entries and attached to storeRecyclerview.
     */
    public ThemeAdapter adapter;
    RecyclerView storeRecyclerview;
    RelativeLayout nodatafound;
    private ImageView btnBack;
    public ProgressDialog dialog;
    private RequestQueue queue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store);

        nodatafound = findViewById(R.id.nodatafound);
        storeRecyclerview = findViewById(R.id.storeRecyclerview);
        // One span, vertical, not reversed: a single-column grid.
        storeRecyclerview.setLayoutManager(new GridLayoutManager(StoreActivity.this, 1, RecyclerView.VERTICAL, false));
        // Must exist before getMoreAppServiceCall, which shows it at once.
        dialog = new ProgressDialog(StoreActivity.this);
        dialog.setMessage("Please wait...");

        // The reply arrives later on the main thread, after onCreate has finished wiring the back
        // button.
        getMoreAppServiceCall();

        btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the queue's dispatcher threads with the screen.
        queue.stop();
    }

    /**
     * Volley delivers both listeners on the main thread, so they can change views and dismiss the
     * dialog directly.
     */
    private void getMoreAppServiceCall() {

        queue = Volley.newRequestQueue(StoreActivity.this);
        dialog.show();
        StringRequest request = new StringRequest(Request.Method.POST, MyApplication.MAIN_BASE_URL + "Get_Theme",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String ServerResponse) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(ServerResponse);

                            // When flag is false, neither view's visibility is changed.
                            if (jsonObject.getBoolean("flag")) {


                                JSONArray data = jsonObject.getJSONArray("data");

                                // getString and getInt throw on a missing key, which ends the loop
                                // and goes to the catch below.
                                for (int i = 0; i <= data.length() - 1; i++) {
                                    JSONObject jo = data.getJSONObject(i);

                                    DownlaodTheme theme = new DownlaodTheme(jo.getString("title"), jo.getString("thumbnail"), jo.getString("assets"), jo.getInt("assets_size"));

                                    // An existing directory named after the title marks the theme
                                    // as downloaded: title "Rain" is skipped when <zip path>/Rain
                                    // is a directory.
                                    File downloadedFolder = new File(Glob.getZipPath(StoreActivity.this) + "/" + jo.getString("title"));
                                    if (!downloadedFolder.isDirectory()) {
                                        themeList.add(theme);
                                    }
                                }

                                // An empty list, because every theme is downloaded or data is
                                // empty, shows the no-data view.
                                if (themeList.size() != 0) {
                                    nodatafound.setVisibility(View.GONE);
                                    storeRecyclerview.setVisibility(View.VISIBLE);
                                    adapter = new ThemeAdapter(StoreActivity.this, themeList);
                                    storeRecyclerview.setAdapter(adapter);
                                } else {
                                    nodatafound.setVisibility(View.VISIBLE);
                                    storeRecyclerview.setVisibility(View.GONE);
                                }
                            }
                        } catch (JSONException e) {
                            // A parse failure in any entry shows the empty view, as a failed
                            // request does.
                            e.printStackTrace();
                            nodatafound.setVisibility(View.VISIBLE);
                            storeRecyclerview.setVisibility(View.GONE);
                            Toast.makeText(StoreActivity.this, "Something Went wrong", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        nodatafound.setVisibility(View.VISIBLE);
                        storeRecyclerview.setVisibility(View.GONE);
                        Toast.makeText(StoreActivity.this, "Something Went wrong", Toast.LENGTH_SHORT).show();
                    }
                }) {

            @Override
            public Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                // A fixed string, so the server receives this value whatever application id the
                // running build has.
                params.put("package_name", "com.galbetix.photoanimation.photovideomaker");
                return params;
            }

        };

        // newRequestQueue starts its dispatchers, so the request is sent as soon as it is added.
        queue.add(request);
    }
}
