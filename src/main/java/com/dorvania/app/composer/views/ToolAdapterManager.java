/*
 * Builds the fixed tool lists for the composer toolbars once, in the constructor. The getters hand
 * out the same list objects on every call, so selection and cycle state stored on those ToolItems
 * carries over between uses. The main toolbar holds text, camera, sticker and button tools, and
 * the tray holds only recents. The text-editing bar holds keyboard, font, text colour and an
 * alignment tool that cycles through left and right sub tools. Toolbars for a placed element are
 * instead built fresh on each call from the editable properties of its asset.
 */
package com.dorvania.app.composer.views;

import com.dorvania.app.composer.views.ComposerToolAdapter.ToolName;
import com.dorvania.framework.data.yubl.ElementWrapper;
import com.dorvania.model.Property;
import com.dorvania.model.assets.Asset;
import com.dorvania.yubl.R;

import java.util.ArrayList;
import java.util.List;

public class ToolAdapterManager {
    private List<ToolItem> mainToolbarItems;
    private List<ToolItem> textEditToolbarItems;
    private List<ToolItem> trayToolbarItems;


    public ToolAdapterManager() {
        setMainToolbarItems();
        setTrayToolbarItems();
        setTextEditToolbarItems();
    }

    public List<ToolItem> getMainToolbarItems() {
        return this.mainToolbarItems;
    }

    public List<ToolItem> getTrayToolbarItems() {
        return this.trayToolbarItems;
    }

    public List<ToolItem> getTextEditToolbarItems() {
        return this.textEditToolbarItems;
    }

    /**
     * Returns a new list on each call, in the order of the asset's editable properties, with one
     * item per recognised name. A repeated name gives a repeated item, and a null asset gives an
     * empty list.
     */
    public List<ToolItem> getElementToolbarItems(ElementWrapper elementWrapper) {
        Asset asset = elementWrapper.getAsset();
        if (asset == null) {
            return new ArrayList<>();
        }

        List<Property> properties = asset.getEditableProperties();
        List<ToolItem> ret = new ArrayList<>(properties.size());

        for (Property property : properties) {
            // Names other than the four handled ones, including add_button, add no item. If
            // asString returns null, the string switch throws NullPointerException.
            switch (property.asString()) {
                // Maps to the KEYBOARD tool with no tray type, the same as the first item of the
                // text-editing bar.
                case "edit_text":
                    ret.add(new ToolItem(
                            R.drawable.ic_co_tools_text,
                            R.drawable.ic_co_tools_text_selected,
                            ToolName.KEYBOARD));
                    break;
                case "text_color":
                    ret.add(new ToolItem(
                            R.drawable.ic_co_tools_text_colour,
                            R.drawable.ic_co_tools_text_colour_selected,
                            ToolName.TEXT_COLOUR,
                            ComposerToolAdapter.ToolTrayType.TRAY_TOOLS_SIMPLE));
                    break;
                case "text_font":
                    ret.add(new ToolItem(
                            R.drawable.ic_co_tools_font,
                            R.drawable.ic_co_tools_text_font_selected,
                            ToolName.FONT,
                            ComposerToolAdapter.ToolTrayType.TRAY_TOOLS_SIMPLE));
                    break;
                case "background_color":
                    ret.add(new ToolItem(
                            R.drawable.ic_co_tools_button_colour,
                            R.drawable.ic_co_tools_button_colour_selected,
                            ToolName.BUTTON_COLOUR,
                            ComposerToolAdapter.ToolTrayType.TRAY_TOOLS_SIMPLE));
                    break;
                case "add_button":
                    break;
            }
        }

        return ret;
    }


    /**
     * Items are added in the order TEXT, CAMERA, STICKER, BUTTON. Only the sticker and button
     * tools get TRAY_TOOLS_PREVIEW; the other two are built without a tray type.
     */
    private void setMainToolbarItems() {
        this.mainToolbarItems = new ArrayList<ToolItem>();
        ToolItem item0 = new ToolItem(R.drawable.ic_co_tools_text, R.drawable.ic_co_tools_text_selected, ToolName.TEXT);
        ToolItem item1 = new ToolItem(R.drawable.ic_co_tools_camera, R.drawable.ic_co_tools_camera_selected, ToolName.CAMERA);
        ToolItem item2 = new ToolItem(R.drawable.ic_co_tools_stickers, R.drawable.ic_co_tools_stickers_selected, ToolName.STICKER, ComposerToolAdapter.ToolTrayType.TRAY_TOOLS_PREVIEW);

        ToolItem item3 = new ToolItem(R.drawable.ic_co_tools_buttons, R.drawable.ic_co_tools_buttons_selected, ToolName.BUTTON, ComposerToolAdapter.ToolTrayType.TRAY_TOOLS_PREVIEW);

        this.mainToolbarItems.add(item0);
        this.mainToolbarItems.add(item1);
        this.mainToolbarItems.add(item2);
        this.mainToolbarItems.add(item3);

    }

    private void setTrayToolbarItems() {
        this.trayToolbarItems = new ArrayList<ToolItem>();
        ToolItem recentsItem = new ToolItem(R.drawable.ic_co_ge_recents, R.drawable.ic_co_ge_recents_selected, ToolName.RECENTS);
        trayToolbarItems.add(recentsItem);
    }

    private void setTextEditToolbarItems() {
        this.textEditToolbarItems = new ArrayList<ToolItem>();
        ToolItem item0 = new ToolItem(R.drawable.ic_co_tools_text, R.drawable.ic_co_tools_text_selected, ToolName.KEYBOARD);
        ToolItem item1 = new ToolItem(R.drawable.ic_co_tools_font, R.drawable.ic_co_tools_text_font_selected, ToolName.FONT, ComposerToolAdapter.ToolTrayType.TRAY_TOOLS_SIMPLE);
        ToolItem item2 = new ToolItem(R.drawable.ic_co_tools_text_colour, R.drawable.ic_co_tools_text_colour_selected, ToolName.TEXT_COLOUR, ComposerToolAdapter.ToolTrayType.TRAY_TOOLS_SIMPLE);
        // The alignment tool and its sub tools pass -1 where other items pass a selected icon, and
        // use TRAY_TOOLS_ANY. ComposerToolAdapter cycles this button: with two sub tools the index
        // goes 0, 1, 2, reporting ALIGN_LEFT, ALIGN_RIGHT and then ALIGN_CENTRE itself.
        ToolItem item3 = new ToolItem(R.drawable.ic_co_tools_align_centre, -1, ToolName.ALIGN_CENTRE, ComposerToolAdapter.ToolTrayType.TRAY_TOOLS_ANY);
        ToolItem subItem1 = new ToolItem(R.drawable.ic_co_tools_align_left, -1, ToolName.ALIGN_LEFT, ComposerToolAdapter.ToolTrayType.TRAY_TOOLS_ANY);
        ToolItem subItem2 = new ToolItem(R.drawable.ic_co_tools_align_right, -1, ToolName.ALIGN_RIGHT, ComposerToolAdapter.ToolTrayType.TRAY_TOOLS_ANY);

        List<ToolItem> subTools = new ArrayList<>();
        subTools.add(subItem1);
        subTools.add(subItem2);

        // Only item3 has sub tools, so it is the only text-editing button that cycles instead of
        // toggling selection.
        item3.setSubTools(subTools);

        this.textEditToolbarItems.add(item0);
        this.textEditToolbarItems.add(item1);
        this.textEditToolbarItems.add(item2);
        this.textEditToolbarItems.add(item3);
    }
}
