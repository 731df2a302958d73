/*
 * Routes taps on composer element views by the "action" entry of the touch data: open_url,
 * open_map or vote. An element must first be selected in the marquee: a tap on an unselected web
 * link only selects it, through the nearest YublComposerView ancestor, and only a tap on a
 * selected one acts. A URL tap opens a dialog whose OK button writes the address into the
 * element's extras and notifies the model. A map tap starts LocationActivity for a result that
 * ComposerActivity handles.
 */
package com.dorvania.app.composer;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.View;
import android.view.ViewParent;
import android.widget.EditText;

import com.dorvania.app.common.ActivityRequestCodes;
import com.dorvania.app.location.LocationActivity;
import com.dorvania.app.location.UserLocation;
import com.dorvania.framework.data.yubl.ElementWrapper;
import com.dorvania.framework.interfaces.IYublElementView;
import com.dorvania.framework.utils.InputUtils;
import com.dorvania.framework.views.yubl.composer.ElementMarqueeView;
import com.dorvania.framework.views.yubl.wrappers.YublComposerView;
import com.dorvania.model.Element;
import com.dorvania.model.Model;
import com.dorvania.model.Property;
import com.dorvania.model.toolbox.PropertyUtils;
import com.dorvania.yubl.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * This class should have no knowledge of the specific views it's handling, it should  simply
 * handle generic user interaction on the views.
 */
public class UserInteractionHandler {

    private static final String TAG = UserInteractionHandler.class.getSimpleName();
    /**
     * Bound to the main looper, so runnables posted here run on the UI thread whichever thread
     * calls in; every call shares this one static instance.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());

    private UserInteractionHandler() {
    }

    public static void handleTap(final Activity activity, final IYublElementView elementView,
                                 final Map<String, Property> touchData) {

        // Null arguments or a missing action do nothing, and unknown action strings also fall
        // through the switch without effect.
        if (elementView == null || touchData == null || touchData.get("action") == null) {
            return;
        }

        switch (touchData.get("action").asString()) {
            case "open_url":
                handleOpenUrl(activity, elementView);
                break;
            case "open_map":
                handleOpenMap(activity, elementView);
                break;
            case "vote":
                handleButtonPress(elementView, touchData);
                break;
        }

    }

    public static void handleOpenUrl(@NonNull final Activity activity, @NonNull IYublElementView yublElementView) {
        final ElementWrapper elementWrapper = yublElementView.getElementWrapper();
        final Element element = elementWrapper.getElement();

        //Check if we are in focus
        if (!ElementMarqueeView.isSelected(element)) {
            // The first tap on an unselected link only selects it; the dialog opens on a later
            // tap, once the link is selected.
            YublComposerView yublComposerView = getComposerView((View) yublElementView);
            if (yublComposerView != null) {
                yublComposerView.selectElement(yublElementView.getElementWrapper().getElement(), null);
            }
        } else {
            Property extrasProperty = elementWrapper.getElement().properties().get("extras");
            final String initialAddress;
            // Without an extras map the dialog starts empty; otherwise it uses the stored address,
            // with "" passed as the fallback.
            if (extrasProperty != null) {
                initialAddress = PropertyUtils.asString(extrasProperty.asMap().get("address"), "");
            } else {
                initialAddress = "";
            }

            // Show the link dialog on the main thread
            handler.post(new Runnable() {
                @Override
                public void run() {
                    openUrlDialog(activity, initialAddress, element);
                }
            });
        }
    }

    public static void handleOpenMap(@NonNull final Activity activity, @NonNull IYublElementView yublElementView) {
        // Unlike open_url, a tap on an unselected map element does nothing at all.
        final Element element = yublElementView.getElementWrapper().getElement();

        //Only allow for the button press if in focus.
        if (ElementMarqueeView.isSelected(element)) {
            //Open the map to the current element

            Intent intent = new Intent(activity, LocationActivity.class);
            intent.putExtra("composing", true);
            // ComposerActivity reads element-id from the result data to tell the fragment which
            // element to update.
            intent.putExtra("element-id", element.getId());
            intent.putExtra("element-type", element.getType());

            // The element must hold a "locations" list whose entries are UserLocation objects, as
            // the casts require. Copying them into a new ArrayList gives the type that
            // putParcelableArrayListExtra takes.
            ArrayList<Property> properties = (ArrayList<Property>) element.properties().get("locations").asList();
            ArrayList<UserLocation> locations = new ArrayList<>(properties.size());
            for (Property property : properties) {
                locations.add((UserLocation) property.asObject());
            }
            intent.putParcelableArrayListExtra("locations", locations);

            // The result reaches the passed activity's onActivityResult under this request code.
            activity.startActivityForResult(intent, ActivityRequestCodes.ACTIVITY_REQUEST_CODE_LOCATION);
        }
    }

    private static void handleButtonPress(@NonNull IYublElementView elementView, @NonNull Map<String, Property> touchData) {
        YublComposerView yublComposerView = getComposerView((View) elementView);
        if (yublComposerView != null) {
            //Get the tapped child element
            Element child = (Element) touchData.get("child_element").asObject();
            // The touch data must carry the tapped child under "child_element", and it is passed
            // to selectElement along with the parent element.
            yublComposerView.selectElement(elementView.getElementWrapper().getElement(), child);
        }
    }


    private static void openUrlDialog(Activity activity, String initialAddress, final Element element) {
        final EditText input = new EditText(activity);
        // The URI text variation sets the keyboard up for web addresses.
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        input.setText(initialAddress);

        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.element_web_link_dialog_title)
                .setView(input)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        urlDialogDismissed(element, input);
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    // Both buttons also close the dialog, which fires the dismiss listener. Only
                    // OK saves the field's text.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        InputUtils.hideSoftKeyboard(input);
                    }
                })
                .create();

        // Set after create() because the listener needs the dialog to show or hide the keyboard as
        // the field gains or loses focus.
        input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    InputUtils.showSoftKeyboard(dialog);
                } else {
                    InputUtils.hideSoftKeyboard(dialog);
                }
            }
        });

        dialog.show();
    }

    private static void urlDialogDismissed(Element element, EditText input) {
        // Writes the edited text as extras.address, creating the extras map if it is absent, then
        // notifies the model with the element's Uri and the changed element.
        Map<String, Property> dataProperties = PropertyUtils.getOrCreate(element.properties(), "extras", 1);
        PropertyUtils.setOrUpdate(dataProperties, "address", input.getText().toString());
        Uri elementUri = Model.elements().getUriForElement(element.getId());
        Model.notify(elementUri, element);
        InputUtils.hideSoftKeyboard(input);
    }

    private static YublComposerView getComposerView(View elementView) {
        // Walks up the parents recursively to the nearest YublComposerView; a parent that isn't a
        // View, or no parent at all, ends the search with null.
        ViewParent parent = elementView.getParent();
        if (parent instanceof YublComposerView) {
            return (YublComposerView) parent;
        } else if (parent instanceof View) {
            return getComposerView((View) parent);
        }
        // Reached the top of the hierarchy without finding a composer view
        return null;
    }
}
