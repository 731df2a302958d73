/*
 * Drives the composer's tool strip and the tray beneath it. Tool clicks arrive in
 * onToolButtonClicked, which opens one of two trays. Stickers and buttons get a ViewPager of
 * packs, filled after an asynchronous Model.resources() call; fonts and colours get a
 * RecyclerView. Font, colour and alignment picks write properties into the selected element and
 * notify the model on its uri. Selecting an element in the yubl view swaps the tool set and shows
 * Done in place of the action button. The subscription to yubl events starts in setYublData, is
 * renewed on attach and is dropped on detach.
 */
package com.dorvania.app.composer.views;

import android.app.FragmentManager;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvania.app.composer.adapters.ComposerColourAdapter;
import com.dorvania.app.composer.adapters.ComposerFontAdapter;
import com.dorvania.app.composer.interfaces.ComposerToolViewListener;
import com.dorvania.app.composer.interfaces.ComposerTooltrayListener;
import com.dorvania.app.composer.tray.RecentElementsManager;
import com.dorvania.app.composer.tray.TrayItemsPagerAdapter;
import com.dorvania.framework.data.yubl.ElementWrapper;
import com.dorvania.framework.interfaces.IYublElementView;
import com.dorvania.framework.utils.InputUtils;
import com.dorvania.framework.utils.YublTextUtils;
import com.dorvania.framework.views.yubl.wrappers.YublComposerView;
import com.dorvania.model.BaseSubscriber;
import com.dorvania.model.CallbackSubscriber;
import com.dorvania.model.Element;
import com.dorvania.model.Model;
import com.dorvania.model.Property;
import com.dorvania.model.Subscriber;
import com.dorvania.model.Yubl;
import com.dorvania.model.packs.Pack;
import com.dorvania.model.packs.PackElement;
import com.dorvania.model.packs.Packs;
import com.dorvania.model.toolbox.PropertyUtils;
import com.dorvania.videoeditor.views.delegate.DelegatableView;
import com.dorvania.videoeditor.views.delegate.DelegateView;
import com.dorvania.yubl.R;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The composer's tool bar and tool tray. The bar shows the main tools, or the tools of the
 * selected element; below it, the sticker tool shows recent stickers and the server's sticker
 * packs, the button tool the server's buttons, a page each, and the other tools fonts or colours.
 * Tool clicks are reported to the ComposerTooltrayListener, and tray taps on pack elements go out
 * as "tap" events on the "tray" conversation uri (TooltrayElementHolder).
 */
public class YublComposerToolView extends LinearLayout implements ComposerToolViewListener, DelegatableView,
        ComposerToolAdapter.OnClickedListener, ComposerFontAdapter.OnFontClickListener,
        ComposerColourAdapter.OnColourClickListener {

    /**
     * Column count of the colour grid tray.
     */
    private static final int TRAY_ITEMS_PER_ROW = 5;

    private final ToolAdapterManager toolAdapterManager = new ToolAdapterManager();

    private View toolbar;
    private RecyclerView toolsList;
    private RecyclerView trayList;
    private ViewPager trayPager;
    private TextView doneButton;
    private TextView actionButton;

    /**
     * Holds the current tool set; its selected item decides which tray is open and, for colours,
     * whether the text or the background is coloured.
     */
    private ComposerToolAdapter toolAdapter;

    private ComposerTooltrayListener toolsInteractionListener;
    private FragmentManager fragmentManager;
    private DelegateView delegateView;

    /**
     * Set only by setYublData; until then enableDisableActionButton finds it null and keeps the
     * action button disabled.
     */
    private YublComposerView yublView;
    private String conversationId;
    private String yublId;
    private boolean inConversation;
    /**
     * True once setYublData has run, so onAttachedToWindow knows it has ids to subscribe with.
     */
    private boolean yublDataSet;

    /**
     * The element the tools act on; while it is null, the font, colour and alignment tools change
     * nothing.
     */
    @Nullable
    private IYublElementView selectedElementView;

    /** Typing in a text element is told as a "text_edited" event on the yubl. */
    private final Subscriber<Yubl> yublSubscriber = new BaseSubscriber<Yubl>() {
        // Any other event name is ignored; the handled one only re-checks the action button.
        @Override
        public void onEvent(String event, Map<String, Property> data) {
            if ("text_edited".equals(event)) {
                onElementEdited();
            }
        }
    };

    public YublComposerToolView(Context context) {
        super(context);
        init(context);
    }

    public YublComposerToolView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Inflates the layout into this view and starts with the main tool set, nothing selected (-1).
     * It ends with the button labelled for the export screen and disabled, since no yubl is set
     * yet.
     */
    private void init(Context context) {
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_composer_tool, this, true);

        toolbar = findViewById(R.id.composer_toolbar);
        toolsList = (RecyclerView) findViewById(R.id.composer_tools_list);
        trayList = (RecyclerView) findViewById(R.id.composer_tool_tray);
        trayPager = (ViewPager) findViewById(R.id.composer_tray_pager);
        doneButton = (TextView) findViewById(R.id.composer_done_button);
        actionButton = (TextView) findViewById(R.id.composer_action_button);

        toolAdapter = new ComposerToolAdapter(toolAdapterManager.getMainToolbarItems(), this, -1);
        toolsList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        toolsList.setAdapter(toolAdapter);

        // Done notifies the listener first and deselects afterwards, so this view still holds the
        // selection while the listener runs.
        doneButton.setOnClickListener(v -> {
            if (toolsInteractionListener != null) {
                toolsInteractionListener.onDoneClicked();
            }
            onElementDeselected();
        });
        actionButton.setOnClickListener(v -> {
            if (toolsInteractionListener != null) {
                toolsInteractionListener.onProceedClicked();
            }
        });

        setInConversation(false);
        enableDisableActionButton();
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public void setToolsInteractionListener(ComposerTooltrayListener toolsInteractionListener) {
        this.toolsInteractionListener = toolsInteractionListener;
    }

    /**
     * In a conversation the action button sends the yubl; otherwise it goes on to the export
     * screen.
     */
    public void setInConversation(boolean inConversation) {
        this.inConversation = inConversation;
        actionButton.setText(inConversation ? R.string.composer_tools_send : R.string.composer_tools_next);
    }

    /**
     * The old subscription is dropped before subscribing, so calling this again moves the
     * subscriber to the new yubl instead of leaving it on two.
     */
    public void setYublData(YublComposerView yublView, String conversationId, String yublId) {
        this.yublView = yublView;
        this.conversationId = conversationId;
        this.yublId = yublId;
        this.yublDataSet = true;
        Model.unsubscribe(yublSubscriber);
        Model.yubls().subscribeToYubl(conversationId, yublId, yublSubscriber);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-subscribes after a detach removed the subscription; unsubscribing first keeps a
        // repeated attach from registering twice.
        if (yublDataSet) {
            Model.unsubscribe(yublSubscriber);
            Model.yubls().subscribeToYubl(conversationId, yublId, yublSubscriber);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unsubscribing before the detach completes stops model events from reaching a view that
        // is off screen.
        Model.unsubscribe(yublSubscriber);
        super.onDetachedFromWindow();
    }

    /**
     * The action button is enabled only once the yubl holds something worth sending.
     */
    public void enableDisableActionButton() {
        // For example, a yubl view that has a wrapper but no changes yet gives false, so the
        // button is drawn at half alpha and cannot be pressed.
        boolean enabled = yublView != null && yublView.getYublWrapper() != null && yublView.isYublModified();
        actionButton.setEnabled(enabled);
        actionButton.setAlpha(enabled ? 1f : 0.5f);
    }

    @Nullable
    public ComposerToolAdapter.ToolName getSelectedToolName() {
        return toolAdapter.getSelectedToolName();
    }

    /**
     * With an empty tool list nothing is selected and no tray opens.
     */
    public void selectFirstTool() {
        List<ToolItem> items = toolAdapter.getItems();
        if (!items.isEmpty()) {
            toolAdapter.selectItem(items.get(0));
        }
    }

    public void resetToolsToDefault() {
        resetToolsToDefault(false);
    }

    /**
     * Deselects the tool and closes the tray; with closeKeyboard the soft keyboard is hidden too.
     */
    public void resetToolsToDefault(boolean closeKeyboard) {
        // Deselection comes first so that the adapter's selection and the closed tray agree. The
        // keyboard is hidden only when the selected element is a TextView.
        toolAdapter.deselectSelectedItem();
        closeToolTray();
        if (closeKeyboard) {
            hideKeyboard();
        }
    }

    public void hideToolbar() {
        toolbar.setVisibility(GONE);
    }

    public void showToolbar() {
        toolbar.setVisibility(VISIBLE);
    }

    public void closeToolTray() {
        trayList.setVisibility(GONE);
        trayPager.setVisibility(GONE);
    }

    public void closeTrayAndKeyboard() {
        closeToolTray();
        hideKeyboard();
    }

    /**
     * 0 while the tray is closed.
     */
    public int trayHeight() {
        // If the pager is visible its height is used; otherwise the list's height, or 0 when the
        // list is hidden too. For example, a visible 240 px colour grid gives 240.
        View tray = trayPager.getVisibility() == VISIBLE ? trayPager : trayList;
        return tray.getVisibility() == VISIBLE ? tray.getHeight() : 0;
    }

    /**
     * An open tray is closed by back, and its tool deselected.
     */
    public boolean consumeBackButton() {
        // Only an open tray consumes back; with no tray open, false leaves the press to the caller
        // even while a tool is selected.
        if (trayList.getVisibility() == VISIBLE || trayPager.getVisibility() == VISIBLE) {
            resetToolsToDefault();
            return true;
        }
        return false;
    }

    /**
     * The sticker tray's pager refreshes its recents page with it; without one, the recents are
     * read again, as another manager may have added to them since.
     */
    public void addPackElementToRecents(@NonNull PackElement packElement) {
        PagerAdapter adapter = trayPager.getAdapter();
        // Recents go through the pager only when its adapter supports them, which happens when the
        // sticker tray opened it. For the button tray, or with no pager adapter, a new
        // RecentElementsManager records the element.
        if (adapter instanceof TrayItemsPagerAdapter && ((TrayItemsPagerAdapter) adapter).isRecentsSupported()) {
            ((TrayItemsPagerAdapter) adapter).addPackElementToRecents(packElement);
        } else {
            new RecentElementsManager(getContext()).addPackElement(packElement);
        }
    }

    @Override
    public void onElementSelected(IYublElementView element) {
        selectedElementView = element;
        ElementWrapper elementWrapper = element.getElementWrapper();
        List<ToolItem> items;
        // A text element gets the text editing tools, any other element the tools built from its
        // wrapper, and a view without a wrapper the main tools.
        if (elementWrapper != null && "text".equals(elementWrapper.getElement().getType())) {
            items = toolAdapterManager.getTextEditToolbarItems();
        } else if (elementWrapper != null) {
            items = toolAdapterManager.getElementToolbarItems(elementWrapper);
        } else {
            items = toolAdapterManager.getMainToolbarItems();
        }
        // The old selection is cleared before the items are replaced and any open tray is closed,
        // so no tray stays open for a tool that is no longer listed.
        toolAdapter.deselectSelectedItem();
        toolAdapter.setItems(items);
        closeToolTray();
        doneButton.setVisibility(VISIBLE);
        actionButton.setVisibility(GONE);
    }

    @Override
    public void onElementEdited() {
        enableDisableActionButton();
    }

    @Override
    public void onElementDeselected() {
        selectedElementView = null;
        toolAdapter.deselectSelectedItem();
        // Returns to the main tools, shows the action button and recomputes its enabled state,
        // since editing may have changed the yubl.
        toolAdapter.setItems(toolAdapterManager.getMainToolbarItems());
        closeToolTray();
        doneButton.setVisibility(GONE);
        actionButton.setVisibility(VISIBLE);
        enableDisableActionButton();
    }

    @Override
    public void setDelegateView(DelegateView view) {
        this.delegateView = view;
    }

    @Override
    public void onToolButtonClicked(ToolItem toolItem, int adapterPosition) {
        // Each tray tool acts as a toggle on isSelected: a selected tool opens its tray and an
        // unselected one closes it.
        switch (toolItem.getToolName()) {
            case STICKER:
                if (toolItem.isSelected()) {
                    // Packs arrive in a model callback, so the tray is opened through post on the
                    // view's UI thread. openPackTray checks the selection again because the tool
                    // may have been put away in the meantime.
                    Model.resources().getPacks(new CallbackSubscriber<Packs>() {
                        @Override
                        public void onUpdate(Uri uri, Packs packs) {
                            post(() -> openPackTray(toolItem, packs));
                        }
                    });
                } else {
                    closeToolTray();
                }
                break;
            case BUTTON:
                if (toolItem.isSelected()) {
                    Model.resources().getButtons(new CallbackSubscriber<Pack>() {
                        @Override
                        public void onUpdate(Uri uri, Pack buttons) {
                            // The single button pack is wrapped in a one-item Packs, so the button
                            // tray shows one page.
                            post(() -> openPackTray(toolItem, new Packs(Collections.singletonList(buttons))));
                        }
                    });
                } else {
                    closeToolTray();
                }
                break;
            case FONT:
                if (toolItem.isSelected()) {
                    // The element's font_name, or "" when it has none, is passed as the selected
                    // font.
                    ComposerFontAdapter fontAdapter = new ComposerFontAdapter(getContext(), YublTextUtils.getAllFonts(getContext()), this);
                    Element element = getSelectedElement();
                    if (element != null) {
                        fontAdapter.setSelectedFont(PropertyUtils.asString(element.properties().get("font_name"), ""));
                    }
                    openTray(fontAdapter, new LinearLayoutManager(getContext()));
                } else {
                    closeToolTray();
                }
                break;
            case TEXT_COLOUR:
            case BUTTON_COLOUR:
                if (toolItem.isSelected()) {
                    // Both colour tools share one grid; onColourClicked tells them apart by the
                    // selected tool name.
                    openTray(new ComposerColourAdapter(getContext(), this), new GridLayoutManager(getContext(), TRAY_ITEMS_PER_ROW));
                } else {
                    closeToolTray();
                }
                break;
            // Alignment tools change the selected element at once and open no tray, so an open
            // tray is left as it is.
            case ALIGN_CENTRE:
                updateSelectedElement("justification", "center", "text_alignment_changed");
                break;
            case ALIGN_LEFT:
                updateSelectedElement("justification", "left", "text_alignment_changed");
                break;
            case ALIGN_RIGHT:
                updateSelectedElement("justification", "right", "text_alignment_changed");
                break;
            case KEYBOARD:
                closeToolTray();
                // The keyboard is shown only when the selected element is a TextView; for any
                // other element the tray is closed and nothing else happens.
                if (selectedElementView instanceof TextView) {
                    InputUtils.showSoftKeyboard((TextView) selectedElementView);
                }
                break;
            default:
                closeToolTray();
                break;
        }

        // The listener hears of every click, including deselecting clicks and alignment changes,
        // after this view has acted on it.
        if (toolsInteractionListener != null) {
            toolsInteractionListener.onButtonClicked(toolItem);
        }
    }

    @Override
    public void onFontClicked(String font) {
        updateSelectedElement("font_name", font, "text_font_changed");
    }

    /**
     * The text colour tool colours the text; the button colour tool colours the background.
     */
    @Override
    public void onColourClicked(int colour) {
        Element element = getSelectedElement();
        if (element == null) {
            return;
        }
        // For example, with BUTTON_COLOUR selected the colour goes to background_color; with
        // TEXT_COLOUR or any other tool it goes to color. Both send text_color_changed.
        boolean isBackground = getSelectedToolName() == ComposerToolAdapter.ToolName.BUTTON_COLOUR;
        PropertyUtils.setOrUpdateColor(element.properties(), isBackground ? "background_color" : "color", colour);
        notifyElementChanged(element, "text_color_changed");
    }

    @Nullable
    private Element getSelectedElement() {
        // Null when nothing is selected or the view has no wrapper; callers then skip the change.
        if (selectedElementView == null || selectedElementView.getElementWrapper() == null) {
            return null;
        }
        return selectedElementView.getElementWrapper().getElement();
    }

    private void updateSelectedElement(String key, String value, String event) {
        Element element = getSelectedElement();
        if (element != null) {
            PropertyUtils.setOrUpdate(element.properties(), key, value);
            notifyElementChanged(element, event);
        }
    }

    /**
     * The update re-renders the element view; the event tells the yubl that the element changed.
     */
    private void notifyElementChanged(Element element, String event) {
        // The element's uri carries both the changed element and the event name. The action button
        // is then re-checked, since the change may make the yubl sendable.
        Uri elementUri = Model.elements().getUriForElement(element.getId());
        Model.notify(elementUri, element);
        Model.notifyEvent(elementUri, event);
        enableDisableActionButton();
    }

    /**
     * A page per pack; the sticker tray starts with the recent stickers, or with the first pack
     * while there are none. Packs that arrive after the tool was put away are not shown.
     */
    private void openPackTray(ToolItem toolItem, Packs packs) {
        // Guards the asynchronous path: if the tool was deselected before the packs arrived,
        // nothing opens.
        if (!toolItem.isSelected()) {
            return;
        }
        TrayItemsPagerAdapter adapter = new TrayItemsPagerAdapter(fragmentManager, packs);
        if (toolItem.getToolName() == ComposerToolAdapter.ToolName.STICKER) {
            adapter.enableRecents(getContext());
        }
        // Closing first hides the list tray, so only the pager shows.
        closeToolTray();
        trayPager.setAdapter(adapter);
        // In the sticker tray page 0 is the recents page, and with no recent stickers the pager
        // starts on page 1, the first pack. The button tray has no recents and starts on page 0.
        trayPager.setCurrentItem(adapter.isRecentsSupported() && adapter.getRecentElementsManager().getPackElements().isEmpty() ? 1 : 0);
        trayPager.setVisibility(VISIBLE);
    }

    /**
     * The one list serves both fonts and colours by swapping the layout manager along with the
     * adapter; the pager's visibility is not changed here.
     */
    private void openTray(RecyclerView.Adapter<?> adapter, RecyclerView.LayoutManager layoutManager) {
        trayList.setLayoutManager(layoutManager);
        trayList.setAdapter(adapter);
        trayList.setVisibility(VISIBLE);
    }

    private void hideKeyboard() {
        // Only a selected element that is a TextView gets the keyboard hidden; with none selected,
        // nothing happens.
        if (selectedElementView instanceof TextView) {
            InputUtils.hideSoftKeyboard((TextView) selectedElementView);
        }
    }
}
