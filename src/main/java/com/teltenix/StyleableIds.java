/*
 * Styleable tables. Each index constant gives a position in its matching int array; for example,
 * GifView_paused is entry 1 of GifView.
 */
package com.teltenix;

public final class StyleableIds {
    public static final int CustomTheme_gifViewStyle = 0;
    public static final int[] CustomTheme = {
        2130771970
    };
    public static final int GifView_paused = 1;
    public static final int GifView_gif = 0;
    public static final int[] GifView = {
        2130771968, 2130771969
    };
}
