/*
 * Named slideshow themes, each pairing a raw music resource with the list of transition effects it
 * uses. All five share the same track. Blinds has two effects and the others four each.
 */
package com.galbetix.photoanimation.photovideomaker.themes;

import com.galbetix.photoanimation.photovideomaker.mask.FinalMaskBitmap.EFFECT;

import java.util.ArrayList;
import java.util.Arrays;

import photovideoinfotech.photovideomaker.R;

public enum THEMES {
    Shine(R.raw.theme_music, EFFECT.Roll2D_TB, EFFECT.Roll2D_BT, EFFECT.Roll2D_LR, EFFECT.Roll2D_RL),
    Cube(R.raw.theme_music, EFFECT.Whole3D_TB, EFFECT.Whole3D_BT, EFFECT.Whole3D_LR, EFFECT.Whole3D_RL),
    Split(R.raw.theme_music, EFFECT.SepartConbine_TB, EFFECT.SepartConbine_BT, EFFECT.SepartConbine_LR, EFFECT.SepartConbine_RL),
    Turn(R.raw.theme_music, EFFECT.RollInTurn_TB, EFFECT.RollInTurn_BT, EFFECT.RollInTurn_LR, EFFECT.RollInTurn_RL),
    Blinds(R.raw.theme_music, EFFECT.Jalousie_BT, EFFECT.Jalousie_LR);

    private final int themeMusic;
    private final ArrayList<EFFECT> theme;

    THEMES(int themeMusic, EFFECT... effects) {
        this.themeMusic = themeMusic;
        // Copied into an ArrayList because Arrays.asList is fixed-size and backed by the varargs
        // array.
        this.theme = new ArrayList<>(Arrays.asList(effects));
    }

    public ArrayList<EFFECT> getTheme() {
        // Returns the constant's own list, so any change a caller makes stays for the rest of the
        // process.
        return theme;
    }

    public int getThemeMusic() {
        return themeMusic;
    }
}
