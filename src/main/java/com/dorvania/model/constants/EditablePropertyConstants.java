/*
 * Keys for editable properties of an element: text editing, font, background and text colour, and
 * adding a button.
 */
package com.dorvania.model.constants;

public class EditablePropertyConstants {
    public static final String EDITABLE_PROPERTY_EDIT_TEXT = "edit_text";
    public static final String EDITABLE_PROPERTY_TEXT_FONT = "text_font";
    public static final String EDITABLE_PROPERTY_BACKGROUND_COLOR = "background_color";
    public static final String EDITABLE_PROPERTY_TEXT_COLOR = "text_color";
    public static final String EDITABLE_PROPERTY_ADD_BUTTON = "add_button";
}
