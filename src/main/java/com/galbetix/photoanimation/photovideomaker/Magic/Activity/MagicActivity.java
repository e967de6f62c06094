/*
 * Shows a two-column grid of effects fetched from the server and hands the chosen one to the
 * player screen. onCreate binds the views, starts the loading animation and builds the grid, and
 * the grid setup makes the first fetchEffectsList call; pull-to-refresh calls it again.
 * fetchEffectsList either shows a no-internet dialog whose tap retries, or sends one request
 * guarded by isFetching, rebuilds effectList from the response and gives it to the adapter.
 * checkAndOpenVideoPlayerActivity stores the chosen effect in the static
 * MyApplication.selectedEffectClass, the field VideoEditActivity later reads, then starts
 * VideoPlayActivity.
 */
package com.galbetix.photoanimation.photovideomaker.Magic.Activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.ParsedRequestListener;
import com.galbetix.photoanimation.photovideomaker.Magic.Adapter.CategoryWiseVideoListAdapter;
import com.galbetix.photoanimation.photovideomaker.Magic.Extra.Utils;
import com.galbetix.photoanimation.photovideomaker.Magic.Extra.VideoThemeItemDecoration;
import com.galbetix.photoanimation.photovideomaker.Magic.Model.EffectClass;
import com.galbetix.photoanimation.photovideomaker.Magic.Retrofit.GetEffectsListResponse;
import com.galbetix.photoanimation.photovideomaker.MyApplication;

import java.util.ArrayList;
import java.util.List;

import photovideoinfotech.photovideomaker.R;

public class MagicActivity extends AppCompatActivity {

    /**
     * Reused across fetches: it is cleared and refilled on each non-null response, then passed to
     * the adapter with addAll.
     */
    public List<EffectClass> effectList = new ArrayList<>();
    public SwipeRefreshLayout swipeToRefresh;
    CategoryWiseVideoListAdapter categoryWiseVideoListAdapter;
    RecyclerView frameListRecyclerView;
    LinearLayout progressContainer;
    ImageView imgBack;
    /**
     * Set just before a request is sent, and cleared when onResponse gets a non-null body or when
     * onError runs. While it is true, refreshes and retries send nothing.
     */
    boolean isFetching = false;
    private LottieAnimationView loadingImg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_magic);
        // Must run after setContentView, because findViewById needs the inflated layout and
        // setVideoListRecyclerViewAdapter uses the bound frameListRecyclerView.
        bind();
        loadingImg.setAnimation("video_loading.json");
        loadingImg.playAnimation();
        setVideoListRecyclerViewAdapter();

        swipeToRefresh = findViewById(R.id.swipe_refresh_layout);
        swipeToRefresh.setColorSchemeResources(R.color.black);

        swipeToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchEffectsList();
                // The refresh spinner is cleared at once rather than when the response arrives; if
                // a request does start, setProgressView shows loading in its place.
                swipeToRefresh.setRefreshing(false);
            }
        });

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    public void checkAndOpenVideoPlayerActivity(EffectClass effectClass) {
        // Static hand-off: the next screen gets the effect from this shared field, not from the
        // Intent.
        MyApplication.selectedEffectClass = effectClass;
        startActivity(new Intent(this, VideoPlayActivity.class));
    }

    public void setVideoListRecyclerViewAdapter() {
        // The grid has two vertical columns. Item animations are turned off below, so replacing
        // the list does not animate.
        frameListRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        categoryWiseVideoListAdapter = new CategoryWiseVideoListAdapter(this);
        frameListRecyclerView.addItemDecoration(new VideoThemeItemDecoration(this, 3));
        frameListRecyclerView.setAdapter(categoryWiseVideoListAdapter);
        frameListRecyclerView.setItemAnimator(null);
        // The first fetch starts here, so the grid, adapter and views must all exist before this
        // call.
        fetchEffectsList();
    }

    private void bind() {
        frameListRecyclerView = findViewById(R.id.rv_frame_list);
        progressContainer = findViewById(R.id.lv_progress_container);
        imgBack = findViewById(R.id.imgBack);
        loadingImg = findViewById(R.id.loadingImg);

    }

    /**
     * setProgressView and hiderProgressView swap the visibility of the list and the progress
     * container; neither touches the data.
     */
    public void setProgressView() {
        frameListRecyclerView.setVisibility(View.GONE);
        progressContainer.setVisibility(View.VISIBLE);
    }

    public void hiderProgressView() {
        progressContainer.setVisibility(View.GONE);
        frameListRecyclerView.setVisibility(View.VISIBLE);
    }

    public void fetchEffectsList() {
        // Offline path: the list is hidden and a dialog blocks the screen until the user retries
        // or leaves.
        if (!Utils.isConnectingToInternet(MagicActivity.this)) {
            frameListRecyclerView.setVisibility(View.GONE);
            final Dialog dialog = new Dialog(MagicActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_nointernet);
            // Not cancelable, so there are only two ways out: tapping dialog_ll, which retries, or
            // the back key handled below.
            dialog.setCancelable(false);
            LinearLayout ll_text = dialog.findViewById(R.id.dialog_ll);
            ll_text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Recursive retry: if the device is still offline, a new dialog is built and
                    // shown.
                    fetchEffectsList();
                }
            });
            dialog.show();
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dialog.dismiss();
                        // Back closes the dialog and leaves the screen. Returning true consumes
                        // the key so the dialog does not handle it again.
                        onBackPressed();
                        return true;
                    }
                    return false;
                }
            });
        } else {
            // Skipped while a request is in flight, so quick refreshes do not send duplicate
            // posts.
            if (!isFetching) {
                setProgressView();
                isFetching = true;
                // Posts the package_name body parameter and parses the reply into
                // GetEffectsListResponse on the callback.
                AndroidNetworking.post(MyApplication.MAIN_BASE_URL + "GetMegicVideo")
                        .addBodyParameter("package_name", "com.galbetix.photoanimation.photovideomaker")
                        .setPriority(Priority.HIGH)
                        .build()
                        .getAsObject(GetEffectsListResponse.class, new ParsedRequestListener<GetEffectsListResponse>() {
                            @Override
                            public void onResponse(GetEffectsListResponse response) {

                                try {
                                    if (response != null) {
                                        hiderProgressView();
                                        isFetching = false;
                                        effectList.clear();
                                        if (frameListRecyclerView.getVisibility() == View.GONE) {
                                            frameListRecyclerView.setVisibility(View.VISIBLE);
                                        }
                                        // Each server item is copied field by field into an
                                        // EffectClass. If one item throws, a toast is shown and
                                        // the method returns before addAll, so the adapter never
                                        // receives the partial list.
                                        for (int i = 0; i < response.getData().size(); i++) {

                                            try {
                                                effectList.add(new EffectClass(response.getData().get(i).getId(), response.getData().get(i).getTitle(), response.getData().get(i).getWidth(), response.getData().get(i).getHeight(), response.getData().get(i).getDuration(), response.getData().get(i).getAssets_size(), response.getData().get(i).getCrop_height(), response.getData().get(i).getCrop_width(), response.getData().get(i).getNew_video(), response.getData().get(i).getNew_assets(), response.getData().get(i).getNewthumbnail(), response.getData().get(i).getNo_of_image()));
                                            } catch (Exception e) {
                                                Log.e("onResponse: ", e.toString());
                                                e.printStackTrace();
                                                Toast.makeText(MagicActivity.this, "Something Went wrong", Toast.LENGTH_SHORT).show();
                                                return;
                                            }

                                        }
                                        categoryWiseVideoListAdapter.addAll(effectList);
                                    }
                                } catch (Exception e) {
                                    Toast.makeText(MagicActivity.this, "Something Went wrong", Toast.LENGTH_SHORT).show();
                                }

                            }

                            @Override
                            public void onError(ANError e) {
                                // Clears the guard and restores the list view so the user can
                                // refresh again after the error toast.
                                try {
                                    isFetching = false;
                                    hiderProgressView();
                                    Toast.makeText(MagicActivity.this, "Something Went wrong", Toast.LENGTH_SHORT).show();
                                    Log.d("TAG", "ResponseData = " + e.toString());
                                } catch (IllegalStateException e2) {
                                    e2.printStackTrace();
                                } catch (Exception e22) {
                                    e22.printStackTrace();
                                }
                            }
                        });
            }
        }
    }
}
