/*
 * Adds a selection checkbox to the shared conversation row and keeps it in step with a
 * SelectionModel. Checkbox toggles and row taps both go through handleSelected, which writes the
 * model and then the checkbox.
 */
package com.dorvania.app.export;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.dorvania.app.toolbox.SelectionModel;
import com.dorvania.model.Conversation;
import com.dorvania.yubl.R;

public class ConversationViewHolder extends com.dorvania.app.conversation.ConversationViewHolder
    implements CompoundButton.OnCheckedChangeListener {

    private SelectionModel selectionModel;

    private CheckBox checkBox;

    public ConversationViewHolder(Context context, View itemView) {
        super(context, itemView);
        checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
    }

    public void bind(@NonNull Conversation conversation, @NonNull SelectionModel selectionModel) {
        super.bind(conversation);
        this.selectionModel = selectionModel;

        boolean selected = selectionModel.isItemSelected(conversation.getId());

        // The listener is detached while a recycled row takes its stored state, so restoring the
        // check does not write back to the selection model.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(selected);
        checkBox.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        handleSelected(isChecked);
    }

    /**
     * A row tap flips the state held in the model, not the checkbox; bind must have run first so
     * selectionModel and the inherited conversation are set.
     */
    @Override
    public void onClick(View v) {
        boolean selected = selectionModel.isItemSelected(conversation.getId());
        handleSelected(!selected);
    }

    private void handleSelected(boolean selected) {
        // Detaching stops setChecked from re-entering onCheckedChanged and applying the change
        // twice.
        checkBox.setOnCheckedChangeListener(null);
        selectionModel.setItemSelected(conversation.getId(), selected);
        checkBox.setChecked(selected);
        checkBox.setOnCheckedChangeListener(this);
    }
}
