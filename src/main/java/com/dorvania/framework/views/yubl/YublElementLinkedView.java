/*
 * Hosts one child element view per linked element of its ElementWrapper and keeps those children
 * in step with the model. setElementWrapper subscribes to model updates for the element id, then
 * posts a check. That check rebuilds the children through the factory when their count differs,
 * reorders them when only the order differs, and otherwise hands each child its new wrapper by
 * index. setYublView must be called before a rebuild can happen, since resetChildViews does
 * nothing without a YublView. Touch, tap and long-tap events go to the children from the topmost
 * down, and the first hit comes back as a TouchData for this view carrying that child's element.
 */
package com.dorvania.framework.views.yubl;

import android.content.Context;
import android.graphics.PointF;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dorvania.app.analytics.Analytics;
import com.dorvania.framework.ElementSubscriber;
import com.dorvania.framework.data.yubl.ConversationObjectWrapper;
import com.dorvania.framework.data.yubl.ElementWrapper;
import com.dorvania.framework.exceptions.YublRenderException;
import com.dorvania.framework.factory.YublElementViewFactory;
import com.dorvania.framework.interaction.TouchData;
import com.dorvania.framework.interfaces.ITouchEventHandler;
import com.dorvania.framework.interfaces.IYublElementView;
import com.dorvania.framework.interfaces.YublRenderCallback;
import com.dorvania.framework.views.YublView;
import com.dorvania.model.Element;
import com.dorvania.model.Model;
import com.dorvania.model.Property;
import com.dorvania.model.Subscriber;
import com.dorvania.model.toolbox.PropertyUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

abstract public class YublElementLinkedView extends FrameLayout implements IYublElementView, ITouchEventHandler, YublRenderCallback {
    private final String TAG = YublElementLinkedView.class.getSimpleName();

    /**
     * Wrapper of the element whose linked elements become this view's children; it stays null
     * until setElementWrapper is first called, and reset, onMeasure and the child-update methods
     * dereference it.
     */
    protected ElementWrapper elementWrapper;
    protected YublRenderCallback renderCallback;
    protected YublView yublView;
    /**
     * One subscription handle per view, created with the view, so each subscribeToElement can be
     * undone by Model.unsubscribe before subscribing to a different id or on reset.
     */
    protected Subscriber<Element> elementSubscriber = new ElementSubscriber(this);
    /**
     * Child views created by resetChildViews; destroyChildViews resets exactly these, and
     * removeView and removeAllViews drop entries so that a removed child is not reset a second
     * time later.
     */
    private List<IYublElementView> childViews = new ArrayList<>();

    protected ConversationObjectWrapper wrapper;
    private Analytics analytics;

    /**
     * Constructor
     *
     * @param context    the activity Context
     * @param wrapper    the ConversationObjectWrapper
     * @param analytics  the analytics object
     */
    public YublElementLinkedView(@NonNull Context context, @NonNull ConversationObjectWrapper wrapper, @NonNull Analytics analytics) {
        super(context);
        this.wrapper = wrapper;
        this.analytics = analytics;
    }

    @Override
    public void onFirstView() {
        // do nothing
    }

    @Override
    public YublView getYublView() {
        return yublView;
    }

    @Override
    public void setYublView(YublView view) {
        yublView = view;
        // Each element child gets the same YublView, and through its own setYublView passes it on
        // to any children it hosts.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child instanceof IYublElementView) {
                ((IYublElementView)child).setYublView(view);
            }
        }
    }

    @Override
    public ElementWrapper getElementWrapper() {
        return elementWrapper;
    }

    @Override
    public void setElementWrapper(ElementWrapper elementWrapper) {
        // Resubscribes only when the id changes: a wrapper carrying the same id keeps the existing
        // subscription, though the field is still replaced below with the new object. A null
        // argument would throw here on getId.
        if (this.elementWrapper == null ||
                !elementWrapper.getId().equals(this.elementWrapper.getId())) {
            Model.unsubscribe(elementSubscriber);
            this.elementWrapper = elementWrapper;
            Model.elements().subscribeToElement(this.elementWrapper.getId(), elementSubscriber);
        }

        this.elementWrapper = elementWrapper;
        // The child update is posted rather than run inline, so it runs later on the UI thread
        // against whatever wrapper is stored at that moment.
        post(new Runnable() {
            @Override
            public void run() {
                updateChildViewsIfDataChanged();
            }
        });
    }

    @Override
    public void removeAllViews()
    {
        // Old children are reset before they are detached, and the tracking list is cleared so
        // that a later destroyChildViews does not reset them again.
        destroyChildViews();
        childViews.clear();
        super.removeAllViews();
    }

    @Override
    public void reset() {
        // Clears any animation, drops the model subscription, and resets every tracked child and
        // the wrapper, which must be non-null. Children stay attached. The YublView is cleared, so
        // rebuilds are skipped until setYublView is called again.
        setAnimation(null);
        Model.unsubscribe(elementSubscriber);
        destroyChildViews();
        elementWrapper.reset();
        yublView = null;
    }

    @Override
    public TouchData handleTouchEvent(float pX, float pY) {
        Element selectedElement = null;

        // Children are visited from the last index, which is drawn on top, so overlapping children
        // resolve to the topmost. Every child must implement ITouchEventHandler or the cast fails,
        // and a hit counts only when the returned TouchData names an element view.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);

            TouchData data = ((ITouchEventHandler) child).handleTouchEvent(pX, pY);
            if (data != null) {
                IYublElementView childView = data.getYublElementView();
                if (childView != null) {
                    selectedElement = childView.getElementWrapper().getElement();
                    break;
                }
            }
        }

        TouchData touchData;
        if (selectedElement == null) {
            touchData = null;
        } else {
            // The result names this view as the handler, with the hit child's element under
            // child_element and the original coordinates under x and y; null means no child was
            // hit.
            touchData = new TouchData(this);
            PropertyUtils.setOrUpdate(touchData, "child_element", selectedElement);
            PropertyUtils.setOrUpdate(touchData, "x", pX);
            PropertyUtils.setOrUpdate(touchData, "y", pY);
        }
        return touchData;
    }

    @Override
    public TouchData handleTapEvent(float pX, float pY) {
        Element selectedElement = null;

        // Same topmost-first search as handleTouchEvent, asking each child for a tap instead.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);

            TouchData data = ((ITouchEventHandler) child).handleTapEvent(pX, pY);
            if (data != null) {
                IYublElementView childView = data.getYublElementView();
                if (childView != null) {
                    selectedElement = childView.getElementWrapper().getElement();
                    break;
                }
            }
        }

        TouchData touchData;
        if (selectedElement == null) {
            touchData = null;
        } else {
            touchData = new TouchData(this);
            PropertyUtils.setOrUpdate(touchData, "child_element", selectedElement);
            PropertyUtils.setOrUpdate(touchData, "x", pX);
            PropertyUtils.setOrUpdate(touchData, "y", pY);
        }
        return touchData;
    }

    @Override
    public TouchData handleLongTapEvent(float pX, float pY) {
        Element selectedElement = null;

        // Same topmost-first search, asking each child for a long tap.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);

            TouchData data = ((ITouchEventHandler) child).handleLongTapEvent(pX, pY);
            if (data != null) {
                IYublElementView childView = data.getYublElementView();
                if (childView != null) {
                    selectedElement = childView.getElementWrapper().getElement();
                    break;
                }
            }
        }

        TouchData touchData;
        if (selectedElement == null) {
            touchData = null;
        } else {
            touchData = new TouchData(this);
            PropertyUtils.setOrUpdate(touchData, "child_element", selectedElement);
            PropertyUtils.setOrUpdate(touchData, "x", pX);
            PropertyUtils.setOrUpdate(touchData, "y", pY);
        }
        return touchData;
    }

    @Override
    public YublRenderCallback getRenderCallback() {
        return renderCallback;
    }

    @Override
    public void setRenderCallback(YublRenderCallback callback) {
        renderCallback = callback;
    }

    @Override
    public void onRenderComplete() {
    }

    @Override
    public void onRenderFailed(YublRenderException exception) {
        // Forwards render failures from children to this view's own callback, which must have been
        // set; completion is not forwarded.
        renderCallback.onRenderFailed(exception);
    }

    @Override
    public void removeView(View view)
    {
        // Element views are reset and dropped from the tracking list before they are detached;
        // other views are only detached.
        if (view instanceof IYublElementView) {
            IYublElementView elementView = (IYublElementView) view;
            elementView.reset();
            childViews.remove(elementView);
        }
        super.removeView(view);
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // Layout params are replaced on every attach, so this view fills its FrameLayout parent
        // whatever params it was added with.
        setLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Width and height from the element properties are percentages of the parent's measured
        // size. For example, a size of 50 by 25 inside a parent measured at 400 by 800 gives
        // exactly 200 by 200 pixels.
        PointF size = PropertyUtils.getWidthAndHeight(elementWrapper.getElement().properties());
        View parent = (View) getParent();

        // If the element defines a size, measure it as a percentage of the parent's size
        if (size != null && parent != null && parent.getWidth() != 0) {

            // The condition tests the parent's laid-out width, so before the parent has been laid
            // out the incoming specs pass through unchanged; once it has been, its measured size
            // is the base.
            float parentsWidth = parent.getMeasuredWidth();
            float parentsHeight = parent.getMeasuredHeight();

            int newWidth = (int) (size.x * parentsWidth / 100);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(newWidth, MeasureSpec.EXACTLY);
            int newHeight = (int) (size.y * parentsHeight / 100);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(newHeight, MeasureSpec.EXACTLY);

            setMeasuredDimension(newWidth, newHeight);
            // super.onMeasure still runs with the exact specs so that the children get measured,
            // and it records the same size that was set just above.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

    }

    private void setLayout()
    {
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setLayoutParams(param);
    }

    private void updateChildViewsIfDataChanged()
    {
        List<ElementWrapper> linkedElements = elementWrapper.getLinkedElements();
        int elementsCount = linkedElements.size();

        // The three outcomes exclude each other: a count mismatch rebuilds every child, a matching
        // count in the wrong order only reorders, and otherwise each child gets its new wrapper.
        // For example, three linked elements over two children rebuild, while [A, B] over children
        // showing [B, A] reorders.
        if (getChildCount() != elementsCount) {
            resetChildViews();
        } else if (!areChildViewsOrdered()) {
            // Reordering is posted once more, so it runs after the current message, and no
            // wrappers are pushed to the children in this pass.
            post(new Runnable() {
                @Override
                public void run()
                {
                    reorderChildViews();
                }
            });
        } else {
            updateChildViews();
        }
    }

    private void updateChildViews()
    {
        List<ElementWrapper> linkedElements = elementWrapper.getLinkedElements();

        // Pairs wrappers and children by index, which is sound only once the order check has
        // passed; children that are not element views are skipped.
        for (int i = 0; i < linkedElements.size(); i++) {
            ElementWrapper elementWrapper = linkedElements.get(i);
            View view = getChildAt(i);
            if (view instanceof IYublElementView) {
                ((IYublElementView) view).setElementWrapper(elementWrapper);
            }
        }
    }

    private boolean areChildViewsOrdered()
    {
        List<ElementWrapper> linkedElements = elementWrapper.getLinkedElements();

        // Children that are not element views are not compared, and a child without a wrapper
        // counts as out of order.
        for (int i = 0; i < linkedElements.size(); i++) {
            ElementWrapper elementWrapper = linkedElements.get(i);
            View view = getChildAt(i);
            if (view instanceof IYublElementView) {
                ElementWrapper viewElementWrapper = ((IYublElementView) view).getElementWrapper();
                if (viewElementWrapper == null || !viewElementWrapper.getId().equals(elementWrapper.getId())) {
                    return false;
                }
            }
        }
        return true;
    }

    private void reorderChildViews()
    {
        List<ElementWrapper> linkedElements = elementWrapper.getLinkedElements();

        // Bringing each view to the front in list order leaves the children in list order. For
        // example, children [B, A, C] with list [A, B, C] go to [B, C, A], then [C, A, B], then
        // [A, B, C]. Only the order changes; no new wrappers are pushed. An element without a view
        // rebuilds every child instead.
        for (int i = 0; i < linkedElements.size(); i++) {
            ElementWrapper elementWrapper = linkedElements.get(i);
            View view = findElementViewForElement(elementWrapper.getId());
            if (view != null) {
                bringChildToFront(view);
            } else {
                resetChildViews();
                return;
            }
        }
    }

    private View findElementViewForElement(String elementId)
    {
        // Searches from the top child down and returns the first view whose wrapper id matches, so
        // with duplicate ids the topmost wins; returns null when no child holds the id.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View view = getChildAt(i);
            if (view instanceof IYublElementView) {
                ElementWrapper elementWrapper = ((IYublElementView) view).getElementWrapper();
                if (elementWrapper != null && elementWrapper.getId().equals(elementId)) {
                    return view;
                }
            }
        }
        return null;
    }

    private void resetChildViews()
    {
        YublView yublView = getYublView();
        // Without a YublView nothing is built or notified; once setYublView has been called, the
        // next setElementWrapper reaches this path again if the counts differ.
        if (yublView == null) {
            return;
        }

        List<ElementWrapper> linkedElements = elementWrapper.getLinkedElements();
        int elementsCount = linkedElements.size();
        // An empty linked list leaves the existing children in place and sends the element_deleted
        // event for this element instead.
        if (elementsCount == 0) {
            notifyYublOnElementEvent("element_deleted");
        } else {
            // Iterate over a copy of the linked elements while the child views are rebuilt.
            List<ElementWrapper> localElements = new ArrayList<>(linkedElements.size());
            localElements.addAll(linkedElements);

            // Old children are reset, untracked and detached before the new ones are created, so
            // the child count then matches the list.
            removeAllViews();
            for (ElementWrapper thisElementWrapper: localElements) {
                IYublElementView childView = YublElementViewFactory.createYublElementView(getContext(),
                        yublView, thisElementWrapper, this, analytics);

                addView((View) childView);
                childViews.add(childView);
            }
        }
    }

    private void destroyChildViews()
    {
        // Only resets the children; removeAllViews clears the list itself afterwards, while reset
        // leaves it filled.
        for (IYublElementView childView : childViews) {
            childView.reset();
        }
    }

    private void notifyYublOnElementEvent(@NonNull String event) {
        YublView yublView = getYublView();
        if (yublView == null) {
            return;
        }

        // The event is addressed to the URI of the yubl shown in the YublView and carries this
        // view's current element under the key element.
        Uri yublUri = Model.yubls().getUriForYubl(yublView.getConversationId(), yublView.getYublWrapper().getId());
        Map<String, Property> data = new HashMap<>(1);
        data.put("element", new Property(getElementWrapper().getElement()));
        Model.notifyEvent(yublUri, event, data);
    }
}
