/*
 * Provides a search overlay made of a search bar with back, voice and clear buttons, a shade
 * behind it that closes the search when tapped, and a suggestion list fed from SuggestionsProvider
 * through a CursorAdapter. Each text edit goes through QueryTextWatcher to onQueryChanged and to
 * the adapter's filter. The filter reruns getHistoryCursor, so an empty field lists recent history
 * and a non-empty one lists stored API suggestions. openSearch and closeSearch flip searchOpen,
 * show or hide the overlay with optional animation, tint the status bar and notify the
 * SearchViewListener. Closing also deletes the stored API suggestions. Submitting typed text or
 * picking a suggestion writes a history row tagged with searchCategory.
 */
package com.TelraLin.ui.customviews;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.speech.RecognizerIntent;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.TelraLin.AskMe;
import com.TelraLin.R;
import com.TelraLin.StyleableAttrs;
import com.TelraLin.adapter.SuggestionsAdapter;
import com.TelraLin.util.AnimationHelper;
import com.TelraLin.model.SearchSuggestion;
import com.TelraLin.provider.SuggestionItem;
import com.TelraLin.provider.SuggestionsProvider;

import java.util.ArrayList;
import java.util.List;

public class SearchCoordinatorLayout extends CoordinatorLayout {

    /**
     * Shared by every instance because it is static. It is read on each history query as the
     * LIMIT, so a change takes effect at the next refresh; the default 3 yields the sort clause
     * query_date DESC LIMIT 3.
     */
    private static int maxHistoryResults = 3;
    Context context;
    EditText searchEditText;
    /**
     * Built in initViews as a SuggestionsAdapter and cast back to CursorAdapter wherever its
     * cursor or filter is used, so it has to stay a CursorAdapter.
     */
    ListAdapter suggestionsAdapter;
    /*Private views*/
    private CoordinatorLayout searchLayout;
    private View transparentView;
    private LinearLayout searchBar;
    private ImageButton backButton;
    private ImageButton voiceButton;
    private ImageButton clearButton;
    private ListView suggestionsList;
    /*Private variables*/
    private CharSequence lastQuery;
    private CharSequence currentQuery;
    /**
     * Becomes true as soon as openSearch starts and false as soon as closeSearch runs, before any
     * animation finishes, so it does not mean the overlay is fully shown or fully hidden.
     */
    private boolean searchOpen;
    /**
     * Raised only while clearFocus runs, so that requestFocus refuses to hand focus back to the
     * edit text in the middle of clearing it.
     */
    private boolean clearingFocus;
    private boolean shouldAnimate;
    private boolean shouldKeepHistory;
    private QueryTextListener queryListener;
    private SearchViewListener searchViewListener;
    /**
     * Read once from the app mode at construction. Every query and insert of this instance is
     * scoped to it, so an existing view does not see a later change of mode.
     */
    private int searchCategory;

    public SearchCoordinatorLayout(Context context) {
        this(context, null);
    }

    public SearchCoordinatorLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The views are inflated before the style attributes are applied because each attribute goes
     * to a setter that writes into one of the inflated children.
     */
    public SearchCoordinatorLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        this.context = context;
        shouldAnimate = true;
        shouldKeepHistory = true;
        searchCategory = AskMe.getInstance().getAppMode();
        initViews();
        applyStyleAttributes(attrs, defStyle);
    }

    /**
     * Change maximum history results
     */
    public static void setMaxHistoryResults(int maxLines) {
        maxHistoryResults = maxLines;
    }

    /**
     * Set Listener to watch query & selections
     *
     * @param listener QueryTextListener
     */
    public void setOnQueryTextListener(QueryTextListener listener) {
        queryListener = listener;
    }

    /**
     * Set Listener to watch search open and close events
     *
     * @param listener SearchViewListener
     */
    public void setSearchViewListener(SearchViewListener listener) {
        searchViewListener = listener;
    }

    /**
     * Register a listener to get notified when Sql Cursor Suggestion Item is clicked
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        // The listener goes on the suggestion ListView. Inside it, getSuggestion(position) turns
        // the clicked row into a SuggestionItem.
        suggestionsList.setOnItemClickListener(listener);
    }

    /**
     * Set this true if the search should be animated when open and closed
     */
    public void setShouldAnimate(boolean shouldAnimate) {
        this.shouldAnimate = shouldAnimate;
    }

    /**
     * Whether all queries submitted to the SearchView should be saved
     * to the history and shown in the suggestions.
     */
    public void setShouldKeepHistory(boolean shouldKeepHistory) {
        this.shouldKeepHistory = shouldKeepHistory;
    }

    public SuggestionItem getSuggestion(int position) {
        SuggestionItem item = null;
        if (suggestionsAdapter != null) {
            // CursorAdapter.getItem moves the adapter's cursor to the position and returns that
            // cursor, so the position must lie within the current cursor's rows. Null is returned
            // when there is no adapter or the adapter has no cursor.
            Cursor itemC = (Cursor) suggestionsAdapter.getItem(position);
            if (itemC != null) {
                item = new SuggestionItem(itemC);
            }
        }
        return item;
    }

    /**
     * Load Views and adapters etc
     */
    private void initViews() {
        // Inflating with attachToRoot true makes the inflated root a child of this view, so the
        // lookups below search that subtree.
        LayoutInflater.from(context).inflate(R.layout.layout_search_view, this, true);
        searchLayout = (CoordinatorLayout) findViewById(R.id.cl_search_layout);
        transparentView = searchLayout.findViewById(R.id.transparent_view);
        searchBar = (LinearLayout) searchLayout.findViewById(R.id.ll_search_bar);
        backButton = (ImageButton) searchLayout.findViewById(R.id.ib_action_back);
        searchEditText = (EditText) searchLayout.findViewById(R.id.et_search);
        voiceButton = (ImageButton) searchLayout.findViewById(R.id.ib_action_voice);
        clearButton = (ImageButton) searchLayout.findViewById(R.id.ib_action_clear);
        suggestionsList = (ListView) searchLayout.findViewById(R.id.lv_search_suggestion);

        /*Setup views*/
        backButton.setOnClickListener(new BackClickListener(this));
        voiceButton.setOnClickListener(new VoiceClickListener(this));
        clearButton.setOnClickListener(new ClearClickListener(this));
        transparentView.setOnClickListener(new TransparentClickListener(this));

        /*Setup edit text*/
        setVoiceButtonVisible(true);
        bindEditTextListeners();

        /*Setup Adapter*/
        suggestionsAdapter = new SuggestionsAdapter(context, getHistoryCursor(), 0);
        ((CursorAdapter) suggestionsAdapter).setFilterQueryProvider(new SuggestionFilterProvider(this));
        // The adapter starts with the cursor for the still empty text, which is recent history.
        // Later filtering replaces that cursor through SuggestionFilterProvider.
        suggestionsList.setAdapter(suggestionsAdapter);
        suggestionsList.setTextFilterEnabled(true);
    }

    /**
     * Apply style attributes that are present in XML
     */
    private void applyStyleAttributes(AttributeSet attrs, int defStyle) {
        // The indices follow the order the code maps them: 0 text colour, 1 hint colour, 2 hint, 3
        // bar background, 4 voice icon, 5 clear icon, 6 back icon, 7 suggestion background. Only
        // attributes present in XML are applied; the others keep the layout's defaults.
        final TypedArray styled = context.obtainStyledAttributes(attrs, StyleableAttrs.MaterialSearchView, defStyle, 0);

        if (styled != null) {
            if (styled.hasValue(3)) {
                Drawable background = styled.getDrawable(3);
                setBackground(background);
            }
            if (styled.hasValue(0)) {
                int textColor = styled.getColor(0, ContextCompat.getColor(context, R.color.black));
                setTextColor(textColor);
            }
            if (styled.hasValue(1)) {
                int textHintColor = styled.getColor(1, ContextCompat.getColor(context, R.color.gray_50));
                setHintTextColor(textHintColor);
            }
            if (styled.hasValue(2)) {
                String textHint = styled.getString(2);
                setHint(textHint);
            }
            if (styled.hasValue(4)) {
                Drawable voiceIcon = styled.getDrawable(4);
                setVoiceIcon(voiceIcon);
            }
            if (styled.hasValue(5)) {
                Drawable clearIcon = styled.getDrawable(5);
                setClearIcon(clearIcon);
            }
            if (styled.hasValue(6)) {
                Drawable backIcon = styled.getDrawable(6);
                setBackIcon(backIcon);
            }
            if (styled.hasValue(7)) {
                Drawable suggestionBackground = styled.getDrawable(7);
                setSuggestionBackground(suggestionBackground);
            }

            styled.recycle();
        }
    }


    /**
     * bind listeners to search edit text
     */
    private void bindEditTextListeners() {
        /*Search Button Click*/
        searchEditText.setOnEditorActionListener(new EditorActionListener(this));
        /*Any change in query text*/
        searchEditText.addTextChangedListener(new QueryTextWatcher(this));
        /*Change of focus of edittext*/
        searchEditText.setOnFocusChangeListener(new QueryFocusListener(this));
    }

    /**
     * Start voice recognition
     */
    final void startVoiceSearch() {
        // Asks for a single result, which the hosting Activity receives in onActivityResult under
        // request code 42. This view does not read that result, so the Activity has to pass the
        // text back, for example through setQuery.
        Intent voiceIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        voiceIntent.putExtra(RecognizerIntent.EXTRA_PROMPT, context.getString(R.string.hint_search_prompt));
        // Specifies if the recognition is done in unlimited duration and excessive recognition (free form) or restricted
        // duration and recognition. (web_search)
        voiceIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        voiceIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
        // When the context is not an Activity, nothing starts and no message is shown. When no
        // recogniser resolves, the user gets a short toast and the exception is logged as handled
        // instead of propagating.
        if (context instanceof Activity) {
            try {
                ((Activity) context).startActivityForResult(voiceIntent, 42);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(context, "Voice Search not supported.", Toast.LENGTH_SHORT).show();
                com.crittercism.app.Crittercism.logHandledException(e);
            }
        }
    }

    /**
     * Set the new query to SearchView
     *
     * @param query    the new query
     * @param submit   whether to submit the query right now or only update the view
     */
    public void setQuery(CharSequence query, boolean submit) {
        // setText fires QueryTextWatcher, which updates the buttons, notifies the query listener
        // and refilters. A null query leaves currentQuery untouched and does not move the cursor
        // to the end. Submitting needs non-empty text, and submitQuery also ignores text that is
        // only whitespace.
        searchEditText.setText(query);
        if (query != null) {
            searchEditText.setSelection(searchEditText.length());
            currentQuery = query;
        }
        if (submit && !TextUtils.isEmpty(query)) {
            submitQuery();
        }
    }

    /**
     * Show Keyboard for user input in search view
     *
     * @param view the focused view
     */
    final void showKeyboard(View view) {
        // On API 10 and below, a view that already has focus is cleared first so that the
        // following requestFocus acts on it again.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1 && view.hasFocus()) {
            view.clearFocus();
        }
        view.requestFocus();
        if (!hasPhysicalKeyboard()) { /*Show keyboard if physical keyboard is not present*/
            InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(view, 0);
        }
    }

    private boolean hasPhysicalKeyboard() {
        // Any keyboard configuration other than KEYBOARD_NOKEYS counts as physical, for example a
        // 12-key or QWERTY keyboard.
        return context.getResources().getConfiguration().keyboard != Configuration.KEYBOARD_NOKEYS;
    }

    /**
     * Set voice button visibility
     * Also checks for a voice recognition
     */
    private void setVoiceButtonVisible(boolean visible) {
        // Showing the button also needs a speech recogniser on the device, so asking for visible
        // can still leave it GONE. Each call queries the package manager.
        if (visible && isVoiceSearchAvailable()) {
            voiceButton.setVisibility(VISIBLE);
        } else {
            voiceButton.setVisibility(GONE);
        }
    }

    /**
     * Set Clear button visibility
     */
    private void setClearButtonVisible(boolean visible) {
        clearButton.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Show Suggestions ListView
     */
    final void showSuggestions() {
        suggestionsList.setVisibility(View.VISIBLE);
    }

    /**
     * Open Search View in an animated reveal
     */
    public void openSearch() {
        // Calling this while the search is already open does nothing. Clearing the text first
        // fires the watcher, so the list refilters to recent history and the voice button comes
        // back.
        if (!searchOpen) {
            searchEditText.setText("");
            if (shouldAnimate) {
                // On Lollipop and newer the overlay becomes visible at once and the bar animates;
                // OpenAnimationEndListener then shows the keyboard and reports onSearchViewShown.
                // The compat animation receives only the overlay view.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    searchLayout.setVisibility(VISIBLE);
                    OpenAnimationEndListener listener = new OpenAnimationEndListener(this);
                    AnimationHelper.animateOpen(searchBar, listener);
                } else {
                    AnimationHelper.animateOpenCompat(searchLayout);
                }
            } else {
                // Without animation the overlay appears immediately and the listener is told at
                // once.
                searchLayout.setVisibility(VISIBLE);
                if (searchViewListener != null) {
                    searchViewListener.onSearchViewShown();
                }
            }
            // searchOpen is set before any animation ends, so the status bar colour changes right
            // away.
            searchOpen = true;
            updateStatusBarColor();
        }
    }

    /**
     * Tint the status bar according to whether the search is open
     */
    private void updateStatusBarColor() {
        // An open search uses search_status_bar and a closed one uses colorPrimaryDark. On
        // Lollipop and newer the context must be an Activity for the window cast. The translucent
        // flag is cleared and bar-background drawing is enabled so that setStatusBarColor takes
        // effect.
        int color = searchOpen ? ContextCompat.getColor(context, R.color.search_status_bar) : ContextCompat.getColor(context, R.color.colorPrimaryDark);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = ((Activity) context).getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }

    /**
     * Hide Suggestions ListView
     */
    private void hideSuggestions() {
        suggestionsList.setVisibility(GONE);
    }

    private void hideKeyboard(View view) {
        // Hides the keyboard for the window that holds the given view. Any view attached to that
        // window will do, so clearFocus passes this layout.
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Close Search View
     */
    public void closeSearch() {
        // Does nothing when the search is already closed. The text is cleared first, which
        // refilters the list to history, and the list is hidden before the overlay goes.
        if (searchOpen) {
            searchEditText.setText("");
            hideSuggestions();
            // With animation on Lollipop and newer, CloseAnimationEndListener hides the overlay
            // and clears focus when the animation ends. Without animation the overlay is hidden at
            // once.
            if (shouldAnimate) {
                CloseAnimationEndListener listener = new CloseAnimationEndListener(this, searchLayout);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    AnimationHelper.animateClose(searchBar, listener);
                } else {
                    AnimationHelper.animateCloseCompat(searchLayout);
                }
            } else {
                searchLayout.setVisibility(GONE);
            }
            // The closed callback fires immediately, before any close animation has finished.
            if (searchViewListener != null) {
                searchViewListener.onSearchViewClosed();
            }
            // API suggestion rows of every category are deleted on close, because the delete
            // filters only on is_history.
            deleteApiSuggestions();
            searchOpen = false;
            updateStatusBarColor();
        }
    }

    /**
     * Updates the buttons and notifies the query listener of the new text
     *
     * @param newText new QueryText
     */
    private void onQueryChanged(CharSequence newText) {
        // The edit text's content, not the parameter, becomes currentQuery; the parameter is what
        // the listener receives. Non-empty text swaps the voice button for the clear button, so
        // typing 'a' shows clear and hides voice. Whitespace-only text also counts as non-empty
        // here. Emptying the field does the reverse.
        currentQuery = searchEditText.getText();
        if (!TextUtils.isEmpty(currentQuery)) {
            setVoiceButtonVisible(false);
            setClearButtonVisible(true);
        } else {
            setClearButtonVisible(false);
            setVoiceButtonVisible(true);
        }
        // The listener's return value is not used.
        if (queryListener != null) {
            queryListener.onQueryTextChange(newText.toString());
        }
        lastQuery = currentQuery;
    }

    /**
     * if query is not empty then call listener
     */
    final void submitQuery() {
        // Whitespace-only text is ignored. If the listener returns true it takes over the submit,
        // and the search stays open with its text. If it returns false, or there is no listener,
        // the query is saved to history when enabled, the cursor is refreshed and the search
        // closes.
        CharSequence query = searchEditText.getText();
        if (query != null && TextUtils.getTrimmedLength(query) > 0) {
            if (queryListener == null || !queryListener.onQueryTextSubmit(query.toString())) {
                if (shouldKeepHistory) {
                    saveHistoryQuery(query.toString(), System.currentTimeMillis());
                }
                // This refresh runs while the text is still non-empty, so it loads API
                // suggestions. closeSearch then clears the text, and that refilters the list to
                // history.
                refreshHistoryCursor();
                closeSearch();
                searchEditText.setText("");
            }
        }
    }

    @Override
    public void setBackground(Drawable background) {
        // Overrides the view's background setter so it paints the search bar instead of this
        // layout; setBackgroundDrawable covers the APIs before Jelly Bean.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            searchBar.setBackground(background);
        } else {
            searchBar.setBackgroundDrawable(background);
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        searchBar.setBackgroundColor(color);
    }

    /**
     * Set the background tint color of the transparent shade around the search bar.
     */
    public void setTintColor(int color) {
        // Colours the shade around the bar, the same view whose tap closes the search.
        transparentView.setBackgroundColor(color);
    }

    /**
     * Set a custom alpha value for the shading of the background around the search bar.
     */
    public void setTintAlpha(int alpha) {
        // Values outside 0 to 255 are ignored, and so is a shade whose background is not a
        // ColorDrawable. The RGB part is kept: 0x80000000 with alpha 0x40 gives 0x40000000.
        if (alpha >= 0 && alpha <= 0xFF) {
            Drawable bg = transparentView.getBackground();
            if (bg instanceof ColorDrawable) {
                int argb = ((ColorDrawable) bg).getColor();
                setTintColor(Color.argb(alpha, Color.red(argb), Color.green(argb), Color.blue(argb)));
            }
        }
    }

    public void setTextColor(int color) {
        searchEditText.setTextColor(color);
    }

    public void setHintTextColor(int color) {
        searchEditText.setHintTextColor(color);
    }

    public void setHint(CharSequence hint) {
        searchEditText.setHint(hint);
    }

    public void setVoiceIcon(Drawable icon) {
        voiceButton.setImageDrawable(icon);
    }

    public void setClearIcon(Drawable icon) {
        clearButton.setImageDrawable(icon);
    }

    public void setBackIcon(Drawable icon) {
        backButton.setImageDrawable(icon);
    }

    public void setSuggestionBackground(Drawable background) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            suggestionsList.setBackground(background);
        } else {
            suggestionsList.setBackgroundDrawable(background);
        }
    }

    public boolean isSearchOpen() {
        return searchOpen;
    }

    /**
     * @return true if device supports voice search
     */
    private boolean isVoiceSearchAvailable() {
        // True when at least one activity resolves RecognizerIntent.ACTION_RECOGNIZE_SPEECH.
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
        return activities.size() > 0;
    }

    @Override
    public void clearFocus() {
        // The flag stays raised for the whole sequence. Hiding the keyboard and clearing focus can
        // lead the framework to request focus again, and requestFocus refuses while the flag is
        // set.
        clearingFocus = true;
        hideKeyboard(this);
        super.clearFocus();
        searchEditText.clearFocus();
        clearingFocus = false;
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        // Focus requests on the layout are handed to the edit text, whose focus listener then
        // shows the keyboard and the suggestions. While clearing, or when the layout is not
        // focusable, false is returned.
        if (!clearingFocus && isFocusable()) {
            return searchEditText.requestFocus(direction, previouslyFocusedRect);
        }
        return false;
    }

    /* ########## Database code starts from here ################## */

    /**
     * Get near history by Date
     */
    final Cursor getHistoryCursor() {
        // Text that trims to empty selects up to maxHistoryResults history rows of this category,
        // newest first. Any other text selects all API rows of this category in the provider's
        // default order. Rows are not matched against the typed text. The LIMIT rides on the sort
        // clause, as in 'query_date DESC LIMIT 3'.
        Cursor cursor = null;
        if (TextUtils.getTrimmedLength(searchEditText.getText().toString()) > 0) {
            // if there is query then find it in Api suggestions
            cursor = context.getContentResolver().query(SuggestionsProvider.CONTENT_URI, null, "search_category=? AND is_history=?",
                    new String[]{"" + searchCategory, "0"}, null);
        } else {
            // else find it in history
            cursor = context.getContentResolver().query(SuggestionsProvider.CONTENT_URI, null, "search_category=? AND is_history=?",
                    new String[]{"" + searchCategory, "1"},
                    "query_date DESC LIMIT " + maxHistoryResults);
        }
        return cursor;
    }

    // Save history in DB
    private void saveHistoryQuery(String query, long date) {
        // Stores only the query text, the time, the history flag and the category; the other
        // suggestion columns stay unset.
        ContentValues values = new ContentValues();
        values.put("search_query", query);
        values.put("query_date", date);
        values.put("is_history", 1);
        values.put("search_category", searchCategory);
        Uri inserted = context.getContentResolver().insert(SuggestionsProvider.CONTENT_URI, values);
        Log.d("SearchCoordinatorLayout", inserted + " Suggestion Saved to DB, when user clicked on keyboard search");
    }

    // Save Suggestion in Db
    public void saveSuggestion(SuggestionItem item) {
        // Closing first clears the text and deletes the API suggestion rows. Only an item with
        // is_history 0 becomes a new history row stamped with the current time. Picking an
        // existing history row inserts nothing, so its query_date stays unchanged. The item must
        // not be null.
        closeSearch();
        if (item.getIsHistory() == 0) { // if this value is zero then it is not from SavedHistory
            ContentValues values = new ContentValues();
            values.put("search_query", item.getSearchQuery());
            values.put("listing_id", item.getId());
            values.put("label", item.getLabel());
            values.put("type", item.getType());
            values.put("city", item.getCity());
            values.put("area", item.getArea());
            values.put("latitude", item.getLatitude());
            values.put("longitude", item.getLongitude());
            values.put("address", item.getAddress());
            values.put("offer_id", item.getProductId());
            values.put("query_date", System.currentTimeMillis());
            values.put("is_history", 1);
            values.put("search_category", searchCategory);
            Uri inserted = context.getContentResolver().insert(SuggestionsProvider.CONTENT_URI, values);
            Log.d("SearchCoordinatorLayout", inserted + " Suggestion Saved to DB");
        }
    }

    // delete Previously saved Api suggestions
    private void deleteApiSuggestions() {
        int deleted = context.getContentResolver().delete(SuggestionsProvider.CONTENT_URI, "is_history = ?", new String[]{"0"});
        Log.d("SearchCoordinatorLayout", deleted + " API Suggestions Deleted");
    }

    /**
     * Save Suggestions recieved from API
     */
    public void saveApiSuggestions(List<SearchSuggestion> suggestions) {
        // Replaces the stored API suggestions instead of adding to them: the old rows of every
        // category are removed before the new ones are inserted with is_history 0 and this view's
        // category. An empty list just clears them, and a null list throws when iterated. The
        // cursor is refreshed afterwards, so with text in the field the list shows the new rows.
        deleteApiSuggestions();
        List<ContentValues> values = new ArrayList<ContentValues>();
        for (SearchSuggestion suggestion : suggestions) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("search_query", suggestion.getDisplayLabel());
            contentValues.put("listing_id", suggestion.getId());
            contentValues.put("label", suggestion.getLabel());
            contentValues.put("type", suggestion.getType());
            contentValues.put("city", suggestion.getCity());
            contentValues.put("area", suggestion.getArea());
            contentValues.put("latitude", suggestion.getLatitude());
            contentValues.put("longitude", suggestion.getLongitude());
            contentValues.put("address", suggestion.getAddress());
            contentValues.put("offer_id", suggestion.getOfferId());
            // Each row takes its own current time, so the rows of one batch can differ by a few
            // milliseconds.
            contentValues.put("query_date", System.currentTimeMillis());
            contentValues.put("is_history", 0);
            contentValues.put("search_category", searchCategory);
            values.add(contentValues);
        }

        ContentValues[] valuesarray = values.toArray(new ContentValues[values.size()]);
        int i = context.getContentResolver().bulkInsert(SuggestionsProvider.CONTENT_URI, valuesarray);
        refreshHistoryCursor();
        Log.d("SearchCoordinatorLayout", i + " Suggestions Added to DB");
    }

    /**
     * refresh adapter cursor after an insert
     */
    private void refreshHistoryCursor() {
        // changeCursor swaps in the new cursor and closes the old one.
        Cursor cursor = getHistoryCursor();
        ((CursorAdapter) suggestionsAdapter).changeCursor(cursor);
    }

    /**
     * Receives the typed text and its submission.
     */
    public interface QueryTextListener {
        /**
         * Returning true from submit means the caller handled it: no history is saved and the
         * search stays open.
         */
        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);
    }

    /**
     * Receives the opening and closing of the search view.
     */
    public interface SearchViewListener {
        void onSearchViewShown();

        void onSearchViewClosed();
    }

    static class BackClickListener implements OnClickListener {
        final SearchCoordinatorLayout layout;

        BackClickListener(SearchCoordinatorLayout layout) {
            this.layout = layout;
        }

        @Override
        public void onClick(View v) {
            layout.closeSearch();
        }
    }

    /**
     * A tap on the shade around the bar closes the search, just as the back button does.
     */
    static class TransparentClickListener implements OnClickListener {
        final SearchCoordinatorLayout layout;

        TransparentClickListener(SearchCoordinatorLayout layout) {
            this.layout = layout;
        }

        @Override
        public void onClick(View v) {
            layout.closeSearch();
        }
    }

    static class VoiceClickListener implements OnClickListener {
        final SearchCoordinatorLayout layout;

        VoiceClickListener(SearchCoordinatorLayout layout) {
            this.layout = layout;
        }

        @Override
        public void onClick(View v) {
            layout.startVoiceSearch();
        }
    }

    static class ClearClickListener implements OnClickListener {
        final SearchCoordinatorLayout layout;

        ClearClickListener(SearchCoordinatorLayout layout) {
            this.layout = layout;
        }

        @Override
        public void onClick(View v) {
            // Clearing fires the watcher, which hides this button, shows the voice button when it
            // is available and refilters the list to history.
            layout.searchEditText.setText("");
        }
    }

    static class EditorActionListener implements TextView.OnEditorActionListener {
        final SearchCoordinatorLayout layout;

        EditorActionListener(SearchCoordinatorLayout layout) {
            this.layout = layout;
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Every editor action submits, whatever actionId or key event arrives. Returning true
            // consumes the action, so the keyboard's default handling does not run.
            layout.submitQuery();
            return true;
        }
    }

    /**
     * Hands each change of the text to the layout and filters the rows for it: API suggestions
     * while there is text, history when it is empty.
     */
    static class QueryTextWatcher implements TextWatcher {
        final SearchCoordinatorLayout layout;

        QueryTextWatcher(SearchCoordinatorLayout layout) {
            this.layout = layout;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Runs on every keystroke. The filtering that follows is asynchronous, and its
            // provider reads the edit text instead of s.
            layout.onQueryChanged(s);
            ((CursorAdapter) layout.suggestionsAdapter).getFilter().filter(s);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    static class QueryFocusListener implements OnFocusChangeListener {
        final SearchCoordinatorLayout layout;

        QueryFocusListener(SearchCoordinatorLayout layout) {
            this.layout = layout;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Only gaining focus has an effect; losing it hides neither the keyboard nor the
            // suggestions.
            if (hasFocus) {
                layout.showKeyboard(layout.searchEditText);
                layout.showSuggestions();
            }
        }
    }

    static class SuggestionFilterProvider implements FilterQueryProvider {
        final SearchCoordinatorLayout layout;

        SuggestionFilterProvider(SearchCoordinatorLayout layout) {
            this.layout = layout;
        }

        @Override
        public Cursor runQuery(CharSequence constraint) {
            // The constraint is ignored, and the edit text's current content decides the query.
            // CursorAdapter's filter calls this on a worker thread and installs the returned
            // cursor with changeCursor.
            return layout.getHistoryCursor();
        }
    }

    static class OpenAnimationEndListener extends AnimatorListenerAdapter {
        final SearchCoordinatorLayout layout;

        OpenAnimationEndListener(SearchCoordinatorLayout layout) {
            this.layout = layout;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Runs only on the animated Lollipop open path, so the keyboard comes up and
            // onSearchViewShown fires after the reveal ends.
            layout.showKeyboard(layout.searchEditText);
            if (layout.searchViewListener != null) {
                layout.searchViewListener.onSearchViewShown();
            }
        }
    }

    static class CloseAnimationEndListener extends AnimatorListenerAdapter {
        final SearchCoordinatorLayout layout;
        final View view;

        CloseAnimationEndListener(SearchCoordinatorLayout layout, View view) {
            this.layout = layout;
            this.view = view;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // The view is the overlay passed by closeSearch. Hiding it and clearing focus wait for
            // the animation to end, while closeSearch has already reported the close.
            view.setVisibility(GONE);
            layout.clearFocus();
        }
    }

}
