/*
 * An editor screen where the user types text into edText and styles it through five tab panels:
 * font, text color, background color, opacity and shadow. It then renders the ll_screenshort
 * layout into a bitmap. onCreate reads the color resources into the static arrays and fills the
 * three grids, whose click listeners restyle edText directly. Each tab click goes through onClick,
 * which resets every tab to white with method_color, highlights the chosen tab, and shows its
 * panel with hideAndShowLayout. The finished bitmap is left in the static field bmap_text_new, and
 * the result carries no Intent data.
 */
package com.galbetix.photoanimation.photovideomaker.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.galbetix.photoanimation.photovideomaker.text.BgColorAdapter;
import com.galbetix.photoanimation.photovideomaker.text.ColorAdapter;
import com.galbetix.photoanimation.photovideomaker.text.FontAdapter1;

import java.io.IOException;

import photovideoinfotech.photovideomaker.R;

public class TextnewActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Static, so the bitmap outlives this activity after finish(). It is assigned only in the
     * imgTextOk branch, so backing out leaves whatever value it held before.
     */
    public static Bitmap bmap_text_new = null;
    TextView opacityTxt;
    boolean flagTempShadow;
    EditText edText;
    GridView gridFont, gridTextColor;
    LinearLayout rlText, llFonts, llTextColor, llTextOpacity, llShadow, llTextBg, ll_screenshort;
    ProgressDialog pDialog;
    String[] listfont;
    SeekBar seekBarOpacity;
    /**
     * Both palettes are filled by loadFilterColors in onCreate, and the grid loaders skip binding
     * while they are null.
     */
    public static int[] fontColorArray;
    public static int[] fontBgColorArray;
    GridView gridTextBg;
    Button yesShadowBtn;
    Button noShadowBtn;
    Context context;
    ImageView iv_opacity, iv_font, iv_color, iv_bg, icShadow;
    TextView fontTxt, colorTxt, bgTxt, shadowTxt;
    /**
     * Tracks the opacity seek bar's progress (0 to 255) and starts at 255 to match the
     * setProgress(255) in onCreate.
     */
    int alpha_bg = 255;

    /**
     * The listener indexes the same array that is given to the adapter, so tapping position i
     * applies fontBgColorArray[i]. setBackgroundColor replaces any background drawable the
     * EditText had.
     */
    private void loadTextBgColors() {
        if (fontBgColorArray != null) {
            gridTextBg.setAdapter(new BgColorAdapter(fontBgColorArray, this));
            gridTextBg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    edText.setBackgroundColor(fontBgColorArray[position]);
                }
            });
        }
    }

    /**
     * Hides the soft keyboard, then draws the view into a new ARGB_8888 bitmap at its current
     * measured size. The view must already be laid out, because Bitmap.createBitmap throws
     * IllegalArgumentException for a zero width or height.
     */
    public Bitmap createBitmapFromLayout(View tv) {

        InputMethodManager inputManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);

        // hideSoftInputFromWindow needs a view to take a token from. When nothing has focus, a
        // fresh View is used instead; an unattached View has no window token.
        View v = getCurrentFocus();
        if (v == null)
            v = new View(TextnewActivity.this);


        if (inputManager != null) {
            inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }


        Bitmap bitmap = Bitmap.createBitmap(tv.getWidth(), tv.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        tv.draw(canvas);
        return bitmap;
    }

    /**
     * Sets both the text and hint colors, so the hint shown while the field is empty previews the
     * chosen color too.
     */
    private void loadTextColors() {
        if (fontColorArray != null) {

            gridTextColor.setAdapter(new ColorAdapter(fontColorArray, this));
            gridTextColor.setOnItemClickListener(new GridView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    edText.setTextColor(TextnewActivity.fontColorArray[position]);
                    edText.setHintTextColor(TextnewActivity.fontColorArray[position]);

                }
            });
        }
    }

    /**
     * Lists the asset folder "fonts" and prefixes each name so it becomes a full asset path. For
     * example, "a.ttf" becomes "fonts/a.ttf", which is the form Typeface.createFromAsset expects.
     */
    private void loadTextFonts() {
        try {
            listfont = getAssets().list("fonts");
            if (listfont != null) {
                for (int i = 0; i < listfont.length; i++) {
                    listfont[i] = "fonts/" + listfont[i];
                }
                gridFont.setAdapter(new FontAdapter1(listfont, this));
                gridFont.setOnItemClickListener(new GridView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // Builds a new Typeface from the asset on every tap; the selection is not
                        // cached.
                        edText.setTypeface(Typeface.createFromAsset(TextnewActivity.this.getAssets(), listfont[position]));
                    }
                });
            }
        } catch (IOException e) {
            // If listing fails, the font grid stays without an adapter and the rest of the screen
            // still loads.
            e.printStackTrace();
        }
    }

    /**
     * Order matters here: loadFilterColors must run before loadTextColors and loadTextBgColors, or
     * the static palettes could still be null and those grids would stay empty.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_textnew);

        context = this;

        ImageView iv_back = findViewById(R.id.ivBack);

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.txtFont).setOnClickListener(this);
        findViewById(R.id.txtColor).setOnClickListener(this);
        findViewById(R.id.txtShadow).setOnClickListener(this);
        findViewById(R.id.txtBg).setOnClickListener(this);
        findViewById(R.id.txtOpacity).setOnClickListener(this);

        findViewById(R.id.imgTextOk).setOnClickListener(this);

        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Please wait...");
        loadFilterColors();
        ll_screenshort = findViewById(R.id.ll_screenshort);
        icShadow = findViewById(R.id.icShadow);
        iv_bg = findViewById(R.id.iv_bg);
        iv_opacity = findViewById(R.id.iv_opacity);
        iv_color = findViewById(R.id.iv_color);
        iv_font = findViewById(R.id.iv_font);
        fontTxt = findViewById(R.id.fontTxt);
        colorTxt = findViewById(R.id.colorTxt);
        shadowTxt = findViewById(R.id.shadowTxt);
        bgTxt = findViewById(R.id.bgTxt);
        opacityTxt = findViewById(R.id.opacityTxt);
        // Matches the txtFont branch of onClick, since the font panel is the one shown at start by
        // hideAndShowLayout(llFonts) below.
        iv_font.setColorFilter(getResources().getColor(R.color.transparent));
        fontTxt.setTextColor(getResources().getColor(R.color.blue));
        rlText = findViewById(R.id.rlText);
        llFonts = findViewById(R.id.llFonts);
        llTextColor = findViewById(R.id.llTextColor);
        llTextOpacity = findViewById(R.id.llTextOpacity);
        llShadow = findViewById(R.id.llShadow);
        llTextBg = findViewById(R.id.llTextBg);
        gridFont = findViewById(R.id.gridFont);
        gridTextColor = findViewById(R.id.gridTextColor);
        gridTextBg = findViewById(R.id.gridTextBg);
        edText = findViewById(R.id.edText);
        // Focus is requested first so that the implicit keyboard request has a focused target.
        edText.requestFocus();
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(edText, InputMethodManager.SHOW_IMPLICIT);

        seekBarOpacity = findViewById(R.id.seekBarOpacity);
        // The change listener is attached only later, so this call does not reach
        // onProgressChanged; edText keeps its default alpha of 1.0, which matches 255.
        seekBarOpacity.setProgress(255);


        loadTextFonts();
        loadTextColors();
        loadTextBgColors();
        // The font panel is the one shown first.
        hideAndShowLayout(llFonts);


        seekBarOpacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress runs 0 to 255, as the layout's max sets it, and is scaled to a view alpha of 0.0
                // to 1.0; for example 128 gives about 0.50. This fades the whole EditText,
                // background included, not just the text color.
                edText.setAlpha(progress / 255.0f);
                alpha_bg = progress;
            }
        });

        // The shadow buttons get their listeners only when the Shadow tab is opened, so taps on
        // them before that do nothing.
        yesShadowBtn = findViewById(R.id.yesShadowBtn);
        noShadowBtn = findViewById(R.id.noShadowBtn);

    }


    /**
     * Every branch closes the keyboard first. Tab branches call method_color before highlighting,
     * so that only one tab looks selected.
     */
    @Override
    public void onClick(View v) {
        closeKeyboard();
        switch (v.getId()) {

            case R.id.txtFont:
                method_color();
                iv_font.setColorFilter(getResources().getColor(R.color.transparent));
                fontTxt.setTextColor(getResources().getColor(R.color.blue));
                hideAndShowLayout(llFonts);

                break;

            case R.id.txtColor:
                method_color();
                iv_color.setColorFilter(getResources().getColor(R.color.transparent));
                colorTxt.setTextColor(getResources().getColor(R.color.blue));
                hideAndShowLayout(llTextColor);

                break;

            case R.id.txtBg:
                method_color();
                iv_bg.setColorFilter(getResources().getColor(R.color.transparent));
                bgTxt.setTextColor(getResources().getColor(R.color.blue));
                hideAndShowLayout(llTextBg);

                break;

            case R.id.txtOpacity:
                method_color();
                iv_opacity.setColorFilter(getResources().getColor(R.color.transparent));
                opacityTxt.setTextColor(getResources().getColor(R.color.blue));
                hideAndShowLayout(llTextOpacity);

                break;

            case R.id.txtShadow:
                method_color();
                icShadow.setColorFilter(getResources().getColor(R.color.transparent));
                shadowTxt.setTextColor(getResources().getColor(R.color.blue));
                hideAndShowLayout(llShadow);

                // Opening the Shadow tab again replaces these listeners with new, identical ones.
                yesShadowBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // A blur radius of 3 with offsets dx -1 and dy 1 places a black shadow one
                        // pixel left of and below the glyphs.
                        edText.setShadowLayer(3, -1, 1, getResources().getColor(R.color.black));
                    }
                });
                noShadowBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A radius of 0 removes the shadow layer, so the color given here has no
                        // visible effect.
                        edText.setShadowLayer(0, 0, 0, Color.WHITE);
                    }
                });
                break;

            // Confirms the edit: it hides the keyboard, rejects empty text, then captures
            // ll_screenshort and finishes with RESULT_OK.
            case R.id.imgTextOk:
                InputMethodManager inputManager = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);

                View v1 = getCurrentFocus();
                if (v1 == null)
                    v1 = new View(TextnewActivity.this);


                if (inputManager != null) {
                    inputManager.hideSoftInputFromWindow(v1.getWindowToken(), 0);
                }


                // With empty text the activity stays open and bmap_text_new is left unchanged.
                if (edText.length() == 0) {
                    Toast.makeText(this, "Please Enter Some Text", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The cursor is hidden and focus cleared before the capture, so the caret does not
                // get drawn into the bitmap.
                edText.setCursorVisible(false);
                edText.clearFocus();


                bmap_text_new = createBitmapFromLayout(ll_screenshort);

                setResult(RESULT_OK);

                finish();
                break;


        }

    }

    /**
     * Copies the two color array resources into the static palettes and recycles each TypedArray
     * afterwards. getColor(i, 0) yields 0, which is fully transparent, for any entry that is not a
     * color.
     */
    private void loadFilterColors() {
        TypedArray typedArray = getApplication().getResources().obtainTypedArray(R.array.textcolorarray);
        fontColorArray = new int[typedArray.length()];
        for (int i = 0; i < typedArray.length(); i++) {
            fontColorArray[i] = typedArray.getColor(i, 0);
        }
        typedArray.recycle();

        TypedArray typedArray_bg = getApplication().getResources().obtainTypedArray(R.array.textcolorbgarray);
        fontBgColorArray = new int[typedArray_bg.length()];
        for (int i = 0; i < typedArray_bg.length(); i++) {
            fontBgColorArray[i] = typedArray_bg.getColor(i, 0);
        }
        typedArray_bg.recycle();

    }

    /**
     * Hides all five panels, then shows the given one, so exactly one panel is visible when it is
     * one of the five.
     */
    private void hideAndShowLayout(LinearLayout layout) {
        llTextColor.setVisibility(View.GONE);
        llFonts.setVisibility(View.GONE);
        llTextBg.setVisibility(View.GONE);
        llTextOpacity.setVisibility(View.GONE);
        llShadow.setVisibility(View.GONE);

        layout.setVisibility(View.VISIBLE);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Unlike the other two keyboard-hiding paths, this one does nothing when no view has focus.
     */
    private void closeKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void onResume() {
        super.onResume();
    }

    /**
     * Resets all five tab icons and labels to white. The calling tab branch then recolors its own
     * pair, which leaves a single highlighted tab.
     */
    private void method_color() {
        iv_opacity.setColorFilter(getResources().getColor(R.color.white));
        icShadow.setColorFilter(getResources().getColor(R.color.white));
        iv_bg.setColorFilter(getResources().getColor(R.color.white));
        iv_color.setColorFilter(getResources().getColor(R.color.white));
        iv_font.setColorFilter(getResources().getColor(R.color.white));

        fontTxt.setTextColor(getResources().getColor(R.color.white));
        colorTxt.setTextColor(getResources().getColor(R.color.white));
        shadowTxt.setTextColor(getResources().getColor(R.color.white));
        bgTxt.setTextColor(getResources().getColor(R.color.white));
        opacityTxt.setTextColor(getResources().getColor(R.color.white));
    }

}
