/*
 * Holds the state of one composer tool button: its image, given either as a resource URL or as a
 * pair of default and selected drawable resource IDs, its selected flag, its tool name, the tool
 * tray it opens and an optional list of nested sub-tools. The four-argument constructor delegates
 * to the three-argument one and then replaces the tray, which both shorter constructors set to
 * TRAY_TOOLS_NONE. The sub-tool cycling index is plain mutable state that callers read, set or
 * increment, and setSubTools resets it to the list size.
 */
package com.dorvania.app.composer.views;

import android.support.annotation.NonNull;

import java.util.List;

public class ToolItem {

    private String resourceUrl;
    /**
     * Filled only by the resource-ID constructors; with the URL constructor both stay 0, and with
     * the other constructors resourceUrl stays null.
     */
    private int defaultResourceId, selectedResourceId;
    private boolean selected;
    private ComposerToolAdapter.ToolName toolName;
    // Index used when cycling through the sub-tools
    private int cycleSubToolsIndex;
    // Configures the type of tool tray we are going to show
    private ComposerToolAdapter.ToolTrayType displayTray;

    // List of sub-tools for the current tool in the tray
    private List<ToolItem> subTools;

    public ToolItem(@NonNull String resourceUrl, @NonNull ComposerToolAdapter.ToolName toolName) {

        this.resourceUrl = resourceUrl;
        this.toolName = toolName;

        // No tool tray is shown by default
        displayTray = ComposerToolAdapter.ToolTrayType.TRAY_TOOLS_NONE;
    }

    public ToolItem(int defaultResourceId, int selectedResourceId, @NonNull ComposerToolAdapter.ToolName toolName) {

        this.defaultResourceId = defaultResourceId;
        this.selectedResourceId = selectedResourceId;
        this.toolName = toolName;

        // No tool tray is shown by default
        displayTray = ComposerToolAdapter.ToolTrayType.TRAY_TOOLS_NONE;
    }

    public ToolItem(int defaultResourceId, int selectedResourceId,
                    @NonNull ComposerToolAdapter.ToolName toolName,
                    @NonNull ComposerToolAdapter.ToolTrayType displayTray) {

        this(defaultResourceId, selectedResourceId, toolName);
        this.displayTray = displayTray;
    }

    public int getCycleSubToolsIndex() {
        return cycleSubToolsIndex;
    }

    public void setCycleSubToolsIndex(int cycleSubToolsIndex) {
        this.cycleSubToolsIndex = cycleSubToolsIndex;
    }

    /**
     * Adds one with no upper bound or wrap-around, so nothing here keeps the index inside the
     * sub-tool list.
     */
    public void incCycleSubToolsIndex() {
        ++cycleSubToolsIndex;
    }

    public int getSelectedResourceId() {
        return selectedResourceId;
    }

    public int getDefaultResourceId() {
        return defaultResourceId;
    }

    public String getResourceUrl() {
        return resourceUrl;
    }

    @NonNull
    public ComposerToolAdapter.ToolName getToolName() {
        return toolName;
    }

    public void setToolName(@NonNull ComposerToolAdapter.ToolName toolName) {
        this.toolName = toolName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public ComposerToolAdapter.ToolTrayType displayTrayType() {
        return displayTray;
    }

    public List<ToolItem> getSubTools() {
        return subTools;
    }

    /**
     * The list must not be null, because its size is read at once; with three sub-tools the
     * cycling index becomes 3.
     */
    public void setSubTools(List<ToolItem> subTools) {
        this.subTools = subTools;
        this.cycleSubToolsIndex = subTools.size();
    }

    @Override
    public String toString() {
        return "ToolItem {" +
                "toolName=" + toolName +
                '}';
    }
}
