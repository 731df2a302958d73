/*
 * Opens the interactions screen from an intent that carries a group id, an option id, optional
 * option text, a total and a percentage. createIntent writes these extras, and createComponent
 * reads them back with the same keys to build InteractionsModule. The module also receives a
 * navigation that closes this activity or opens a profile page. onCreate tells the relations view
 * to use its empty-state image when no option text was supplied.
 */
package com.dorvania.app.feature.interactions;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import butterknife.ButterKnife;

import com.dorvania.app.ActivityModule;
import com.dorvania.app.BaseDaggerActivity;
import com.dorvania.app.YublAndroidApp;
import com.dorvania.app.feature.interactions.ui.InteractionsNavigation;
import com.dorvania.app.feature.relations.ui.RelationsView;
import com.dorvania.app.profile.ProfileActivity;
import com.dorvania.yubl.R;

public class InteractionsActivity extends BaseDaggerActivity<InteractionsComponent> {

    /**
     * These keys are shared by createIntent and createComponent. Changing one on only one side
     * makes the read return null or 0.
     */
    private static final String EXTRA_GROUP_ID = "groupId";
    private static final String EXTRA_OPTION_ID = "optionId";
    private static final String EXTRA_OPTION_TEXT = "optionText";
    private static final String EXTRA_TOTAL = "total";
    private static final String EXTRA_PERCENTAGE = "percentage";


    @NonNull
    public static Intent createIntent(@NonNull Context context,
                                      @NonNull String groupId,
                                      @NonNull String optionId,
                                      @Nullable String optionText,
                                      int total,
                                      int percentage) {
        Intent intent = new Intent(context, InteractionsActivity.class);
        intent.putExtra(EXTRA_GROUP_ID, groupId);
        intent.putExtra(EXTRA_OPTION_ID, optionId);
        // A null optionText is stored as a null extra, and onCreate treats that as the raw image
        // case.
        intent.putExtra(EXTRA_OPTION_TEXT, optionText);
        intent.putExtra(EXTRA_TOTAL, total);
        intent.putExtra(EXTRA_PERCENTAGE, percentage);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceBundle) {
        super.onCreate(savedInstanceBundle);
        setContentView(R.layout.interactions);
        // getStringExtra returns null both when the key is missing and when null was stored under
        // it, so either case counts as a raw image.
        boolean isRawImage = getIntent().getStringExtra(EXTRA_OPTION_TEXT) == null;
        // Must come after setContentView, and the layout must contain a RelationsView with this
        // id, or the lookup or the cast fails.
        RelationsView relationsView = (RelationsView)ButterKnife.findById(this, R.id.relations_view);
        relationsView.setUsesEmptyStateImage(isRawImage);
    }

    @Override
    @NonNull
    protected InteractionsComponent createComponent() {
        Intent intent = getIntent();
        String groupId = intent.getStringExtra(EXTRA_GROUP_ID);
        String optionId = intent.getStringExtra(EXTRA_OPTION_ID);
        String optionText = intent.getStringExtra(EXTRA_OPTION_TEXT);
        // Missing counts default to 0.
        int total = intent.getIntExtra(EXTRA_TOTAL, 0);
        int percentage = intent.getIntExtra(EXTRA_PERCENTAGE, 0);
        // Closes over this activity: endNavigation finishes it, and goToProfilePage starts
        // ProfileActivity for the given user id.
        InteractionsNavigation navigation = new InteractionsNavigation() {
            @Override
            public void endNavigation() {
                finish();
            }

            @Override
            public void goToProfilePage(@NonNull String userId) {
                startActivity(ProfileActivity.createIntent(InteractionsActivity.this, userId));
            }
        };

        // All three required pieces are set here. The deprecated relationsModule setter is not
        // called because its instance is unused.
        return DaggerInteractionsComponent.builder()
                .applicationComponent(((YublAndroidApp) getApplication()).getComponent())
                .activityModule(new ActivityModule(this, lifecycle(), permissions()))
                .interactionsModule(new InteractionsModule(groupId, optionId,
                        optionText, total, percentage, navigation))
                .build();
    }
}
