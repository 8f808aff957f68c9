/*
 * Shows a bottom sheet of language packs built from the file paths passed in its arguments. Each
 * row shows a language name and the file size in megabytes, plus an icon chosen by that size, and
 * tapping a row sends the two-letter alias to the host through ChooseLang. The host is captured in
 * onAttach, so it must be set before onCreateView builds the rows and wires the sheet. The
 * background view stays visible except while the sheet is collapsed.
 */
package com.zenrafen.zim.fragments;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrafen.zim.R;
import com.zenrafen.zim.interfaces.ChooseLang;
import com.zenrafen.zim.util.DimenUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class ChooseLangFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "ChooseLangFragment";
    private BottomSheetBehavior bottomSheetBehavior;
    private View bgView;
    private ChooseLang chooseLang;

    public ChooseLangFragment() {}

    /**
     * Color and paths go into the arguments Bundle so they are restored if the fragment is
     * recreated; zimPaths must be non-null because its size is logged here.
     */
    public static ChooseLangFragment newInstance(int titleColor, ArrayList<String> zimPaths) {
        ChooseLangFragment chooseLangFragment = new ChooseLangFragment();
        Bundle arg = new Bundle();
        arg.putInt("titleColor", titleColor);
        Log.d(TAG, "zimPaths.size() 1: " + zimPaths.size());
        arg.putStringArrayList("zimPaths", zimPaths);
        chooseLangFragment.setArguments(arg);
        return chooseLangFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // If the host does not implement ChooseLang, the cast fails and is rethrown with a
            // message naming the context.
            chooseLang = (ChooseLang) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnEventSend");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments the title color stays 0 and the paths stay null, which leaves the list
        // empty.
        ArrayList<String> zimPaths = null;
        int titleColor = 0;
        Bundle bundle = getArguments();
        if (bundle != null) {
            titleColor = bundle.getInt("titleColor");
            zimPaths = bundle.getStringArrayList("zimPaths");
        }
        View root = inflater.inflate(R.layout.choose_lang, container, false);
        NestedScrollView nestedScrollView = root.findViewById(R.id.choose_lang_sv);
        LinearLayout head = root.findViewById(R.id.choose_lang_toolbar);
        bgView = root.findViewById(R.id.choose_lang_background);
        Log.d(TAG, "titleColor: " + titleColor);
        head.setBackgroundColor(titleColor);
        ImageView close = root.findViewById(R.id.choose_lang_close);
        close.setOnClickListener(this);
        ImageView arrow = root.findViewById(R.id.choose_lang_mark);
        arrow.setOnClickListener(this);
        LinearLayout container_item = root.findViewById(R.id.choose_lang_container);
        inflateContainer(container_item, zimPaths);
        nestedScrollView.setOnClickListener(this);
        // BottomSheetBehavior.from needs the scroll view to carry a BottomSheetBehavior in
        // CoordinatorLayout params from the layout, and throws otherwise.
        bottomSheetBehavior = BottomSheetBehavior.from(nestedScrollView);
        // When collapsed, the sheet shows a 48dp strip, the same height as one list row.
        bottomSheetBehavior.setPeekHeight(DimenUtil.roundedDpToPx(48));
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // The behavior's current state is read here rather than newState; every state
                // except collapsed shows the background.
                if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED)
                    bgView.setVisibility(View.GONE);
                else bgView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });
        // If the host says the languages have not been shown yet, the sheet expands by itself
        // after 2000 ms; the 500 ms ticks do nothing.
        if (!chooseLang.checkIsLangsShowed()) {
            new CountDownTimer(2000, 500) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    expandSheet();
                }
            }.start();
        }


        return root;
    }

    private void expandSheet() {
        bgView.setVisibility(View.VISIBLE);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    private void collapseSheet() {
        bgView.setVisibility(View.GONE);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    private void inflateContainer(LinearLayout container, ArrayList<String> zimPaths) {
        // Old rows are removed first, so calling this again rebuilds the list instead of adding to
        // it.
        container.removeAllViews();
        if (zimPaths == null) return;
        Log.d(TAG, "zimPaths.size() 2: " + zimPaths.size());
        for (String path : zimPaths) {
            // two-letter language alias just before the four-character extension
            final String alias = path.substring(path.length() - 6, path.length() - 4);
            // A path with no file behind it counts as 0 bytes, so it shows "0 Mb" and the neutral
            // icon.
            File file = new File(path);
            long fileSize = (file.exists()) ? file.length() : 0;
            Log.d(TAG, "fileSize: " + fileSize);
            // Bytes become mebibytes, e.g. 1572864 / 1024 / 1024 = 1.5, which "#.##" prints as
            // "1.5", while 3.0 prints as "3".
            double fileSizeMb = fileSize / 1024.0 / 1024.0;
            Log.d(TAG, "fileSizeMb: " + fileSizeMb);
            DecimalFormat df = new DecimalFormat("#.##");
            TextView textView = (TextView) View.inflate(getContext(), R.layout.choose_lang_item, null);
            textView.setText(String.format("%s  (%s Mb)", getNameByAlias(alias), df.format(fileSizeMb)));
            // Each row's listener captures its own alias, so a tap reports the language of that
            // row.
            textView.setOnClickListener(view -> chooseLang.setCurrentLang(alias));

            // Context.getDrawable(int) exists only from API 21, so older devices load the icon
            // through Resources instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                textView.setCompoundDrawablesWithIntrinsicBounds(getContext().getDrawable(getIcon(fileSizeMb)), null, null, null);
            } else {
                textView.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(getIcon(fileSizeMb)), null, null, null);
            }
            container.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DimenUtil.roundedDpToPx(48)));
        }
    }

    /**
     * Finds the alias's index in languageAlias and returns the name at the same index in
     * languages, so the two arrays must be in the same order. An unknown alias gives index
     * aliases.length, which falls back to the first name.
     */
    private String getNameByAlias(String alias) {

        Log.d(TAG, "Alias: " + alias);
        String[] names = getResources().getStringArray(R.array.languages);
        String[] aliases = getResources().getStringArray(R.array.languageAlias);
        int i = 0;
        for (String value : aliases) {
            if (value.equals(alias)) break;
            i++;
        }
        if (i >= names.length) i = 0;
        Log.d(TAG, "Lang: " + names[i]);
        return names[i];
    }

    /**
     * Picks the icon by size: 2 MB or more gets very satisfied, 1 up to 2 MB gets satisfied, and
     * anything smaller gets neutral; for example, 1.5 MB gets satisfied.
     */
    private int getIcon(double fileSizeMb) {
        int id;
        if (fileSizeMb >= 2) id = R.drawable.ic_sentiment_very_satisfied_black_24dp;
        else if (fileSizeMb >= 1) id = R.drawable.ic_sentiment_satisfied_black_24dp;
        else id = R.drawable.ic_sentiment_neutral_black_24dp;

        return id;
    }

    @Override
    public void onClick(View view) {
        // Close always collapses and the arrow toggles the sheet. A click on the scroll view
        // itself matches neither id and does nothing.
        if (view.getId() == R.id.choose_lang_close) collapseSheet();
        else if (view.getId() == R.id.choose_lang_mark) {
            if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED)
                expandSheet();
            else collapseSheet();
        }
    }
}
