/*
 * Lets the user pick one of two themes. Each index pairs a selection layout with a theme image,
 * and the green layout marks the chosen index held in selectedTheme. onCreateView starts from
 * ThemeManager's current theme, and onClick moves the highlight to the tapped entry. Apply saves a
 * changed choice, finishes the host activity and starts SettingsScreenActivity; applying the
 * current theme does nothing.
 */
package com.garlelia.physicianph.view;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.garlelia.physicianph.R;
import com.garlelia.physicianph.util.ThemeManager;

public class ChangeThemeFragment extends Fragment implements View.OnClickListener {

    /**
     * Index i in this array, themeImageIds, selectionLayouts and themeImages all describe theme i,
     * so the four arrays must stay the same length; adding a third theme means growing all four.
     */
    private final int[] selectionLayoutIds = { R.id.ll_selection_1, R.id.ll_selection_2 };

    private final int[] themeImageIds = { R.id.iv_theme_1, R.id.iv_theme_2 };

    private LinearLayout[] selectionLayouts = new LinearLayout[2];
    private ImageView[] themeImages = new ImageView[2];

    private int selectedTheme;

    private Button applyButton;

    @Override
    public void onClick(View view) {

        try {
            int selectedViewId = view.getId();

            int imageCount = themeImageIds.length;
            for (int i = 0; i < imageCount; i++) {
                // A tap on either the layout or the image of entry i selects it: all highlights
                // are cleared first, then entry i turns green. Example: with current theme 0,
                // tapping iv_theme_2 gives i = 1 and selectedTheme 1.
                if (selectionLayoutIds[i] == selectedViewId || themeImageIds[i] == selectedViewId) {

                    for (int j = 0; j < imageCount; j++) {
                        selectionLayouts[j].setBackgroundColor(Color.TRANSPARENT);
                    }
                    selectionLayouts[i].setBackgroundColor(Color.GREEN);

                    selectedTheme = i;
                }
            }

            switch (selectedViewId) {

                case R.id.bt_apply:

                    // Nothing is saved or restarted when the selection equals the current theme.
                    if (ThemeManager.getCurrentTheme() != selectedTheme) {

                        ThemeManager.saveTheme(getActivity(), selectedTheme);

                        getActivity().finish();

                        startActivity(new Intent(getActivity(), SettingsScreenActivity.class));
                    }

                    break;

            }
        } catch (Exception err) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Read before the views are bound, so the loop below can highlight the current theme.
        selectedTheme = ThemeManager.getCurrentTheme();

        View rootView = inflater.inflate(R.layout.changetheme, container, false);

        int imageCount = themeImageIds.length;
        for (int i = 0; i < imageCount; i++) {

            selectionLayouts[i] = (LinearLayout) rootView.findViewById(selectionLayoutIds[i]);
            themeImages[i] = (ImageView) rootView.findViewById(themeImageIds[i]);

            // Only the images are given this fragment as click listener, although onClick also
            // matches the layout ids.
            themeImages[i].setOnClickListener(this);

            if (i != selectedTheme) {
                selectionLayouts[i].setBackgroundColor(Color.TRANSPARENT);
            } else {
                selectionLayouts[i].setBackgroundColor(Color.GREEN);
            }

        }

        applyButton = (Button) rootView.findViewById(R.id.bt_apply);
        applyButton.setOnClickListener(this);

        return rootView;
    }
}
