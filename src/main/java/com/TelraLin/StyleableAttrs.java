package com.TelraLin;

/**
 * Styleable attribute arrays the custom views read with obtainStyledAttributes, sorted by attribute
 * id as that call needs (the framework's attributes first).
 */
public class StyleableAttrs {

    /** 0 textColor, 1 textColorHint, 2 hint, 3 search bar background, 4 voice icon, 5 clear icon, 6 back icon, 7 suggestion background. */
    public static final int[] MaterialSearchView = {
            android.R.attr.textColor, android.R.attr.textColorHint, android.R.attr.hint,
            R.attr.searchBackground, R.attr.searchVoiceIcon, R.attr.searchCloseIcon,
            R.attr.searchBackIcon, R.attr.searchSuggestionBackground};
}
