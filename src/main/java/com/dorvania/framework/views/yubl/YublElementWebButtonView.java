/*
 * Renders a web-link button element inside a yubl view: an inflated layout is measured at a fixed
 * dimension resource, then scaled to a square half as wide as the parent view. setElementWrapper
 * subscribes to model updates for the element and picks a text color that contrasts with the
 * background. It then posts the asset action, transform and content update to the UI thread.
 * updateContent switches between the no-link and with-link layouts and shows the domain. It then
 * either reuses the stored "label" property or fetches the page title in a background task, which
 * writes the title back to the element. Touch, tap and long-tap handlers map points through the
 * element transform and claim only points inside the square.
 */
package com.dorvania.framework.views.yubl;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belladati.httpclientandroidlib.HttpEntity;
import com.belladati.httpclientandroidlib.HttpResponse;
import com.belladati.httpclientandroidlib.client.HttpClient;
import com.belladati.httpclientandroidlib.client.methods.HttpGet;
import com.belladati.httpclientandroidlib.impl.client.HttpClientBuilder;
import com.dorvania.app.utils.ViewUtils;
import com.dorvania.framework.ElementSubscriber;
import com.dorvania.framework.data.yubl.ConversationObjectWrapper;
import com.dorvania.framework.data.yubl.ElementWrapper;
import com.dorvania.framework.interaction.TouchData;
import com.dorvania.framework.interfaces.ITouchEventHandler;
import com.dorvania.framework.interfaces.IYublElementView;
import com.dorvania.framework.interfaces.YublRenderCallback;
import com.dorvania.framework.utils.YublTextUtils;
import com.dorvania.framework.utils.YublUtils;
import com.dorvania.framework.views.YublView;
import com.dorvania.framework.views.yubl.composer.ElementMarqueeView;
import com.dorvania.model.Element;
import com.dorvania.model.Model;
import com.dorvania.model.Property;
import com.dorvania.model.RemoteEvent;
import com.dorvania.model.Subscriber;
import com.dorvania.model.assets.Asset;
import com.dorvania.model.assets.Event;
import com.dorvania.model.toolbox.PropertyUtils;
import com.dorvania.yubl.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class YublElementWebButtonView extends FrameLayout implements IYublElementView, ITouchEventHandler
{
    private final String TAG = YublElementWebButtonView.class.getSimpleName();

    /**
     * Fraction of the parent YublView's measured width used as this view's side length; onMeasure
     * and scaleLayoutToFit both use it, e.g. a 1080px-wide parent gives a 540px square.
     */
    private final float BUTTON_SIZE_PERCENT = 0.5f;

    /**
     * Conversation wrapper, read only for its editing state when deciding whether to intercept
     * touches.
     */
    private ConversationObjectWrapper wrapper;

    private ElementWrapper     elementWrapper;
    /**
     * Last URL applied by updateContent after protocol normalisation; null until a URL is applied,
     * and compared with the incoming URL so the domain and title are refreshed only when the link
     * changes.
     */
    private String             url;
    /**
     * Sanitised page title from the last completed fetch.
     */
    private String             description;
    private YublView           yublView;
    private YublRenderCallback renderCallback;

    /**
     * Re-subscribed in setElementWrapper whenever the element id changes, and unsubscribed in
     * reset.
     */
    protected Subscriber<Element> elementSubscriber = new ElementSubscriber(this);

    /**
     * Container for the inflated layout, kept separate so it can be scaled on its own; hidden
     * until a background color property is present.
     */
    private ViewGroup webButtonView;
    private final TextView webLinkTextView;
    private final TextView descriptionTextView;
    /**
     * Backgrounds of the two layout variants; both are tinted by multiply with the element's
     * background color once one is known.
     */
    private       Drawable drawableNoLink;
    private       Drawable drawableWithLink;
    private       ImageView linkImageView;

    private int colorWhite;
    private int colorBlack;
    /**
     * White by default; switches to black only when the background color equals the white
     * resource, keeping text readable.
     */
    private int textColor;

    public YublElementWebButtonView(Context context, ConversationObjectWrapper wrapper)
    {
        super(context);

        this.wrapper = wrapper;
        // FrameLayout skips drawing by default; clearing the flag lets the invalidate calls below
        // redraw this view.
        setWillNotDraw(false);

        webButtonView = new FrameLayout(context);
        addView(webButtonView);

        inflate(context, R.layout.element_web_button, webButtonView);

        // Stays hidden until setElementWrapper sees a background color.
        webButtonView.setVisibility(GONE);

        webLinkTextView = (TextView) findViewById(R.id.element_web_button_domain);
        descriptionTextView = (TextView) findViewById(R.id.element_web_button_description);

        ImageView buttonBackgroundNoLink = (ImageView) findViewById(R.id.button_background);
        drawableNoLink = buttonBackgroundNoLink.getDrawable();

        ImageView buttonBackgroundWithLink = (ImageView) findViewById(R.id.button_background_with_link);
        drawableWithLink = buttonBackgroundWithLink.getDrawable();

        linkImageView = (ImageView) findViewById(R.id.link_icon_image_view);

        colorWhite = ContextCompat.getColor(context, R.color.white);
        colorBlack = ContextCompat.getColor(context, R.color.black);

        textColor = colorWhite;

        // Applies the default white to both texts and the link icon before any element is bound.
        updateTextView(webLinkTextView);
        updateTextView(descriptionTextView);
        updateLinkColor(textColor);
    }

    @Override
    public YublView getYublView()
    {
        return yublView;
    }

    @Override
    public void setYublView(YublView pView)
    {
        yublView = pView;
    }

    @Override
    public void reset()
    {
        yublView = null;
        // elementWrapper is dereferenced below, so reset requires an element to have been bound.
        Model.unsubscribe(elementSubscriber);

        elementWrapper.reset();
    }

    public String getUrl()
    {
        // Reads extras.address; returns null when no extras property exists, and falls back to the
        // empty default passed to asString when the address is absent.
        Property urlProp = elementWrapper.getElement().properties().get("extras");
        return urlProp != null ? PropertyUtils.asString(urlProp.asMap().get("address"), "") : null;
    }

    private void setUrl(String url)
    {
        // 1 creates the "extras" property as a map
        java.util.Map<String, Property> url_properties = PropertyUtils.getOrCreate(elementWrapper.getElement().properties(), "extras", 1);
        PropertyUtils.setOrUpdate(url_properties, "address", url);
    }

    @Override
    public ElementWrapper getElementWrapper()
    {
        return elementWrapper;
    }

    @Override
    public void setElementWrapper(@NonNull ElementWrapper elementWrapper)
    {
        // Re-subscribes only when binding a different element id, so rebinding the same element
        // keeps its subscription.
        if (this.elementWrapper == null || !this.elementWrapper.getId().equals(elementWrapper.getId()))
        {
            // subscribe to events
            Model.unsubscribe(elementSubscriber);
            Model.elements().subscribeToElement(elementWrapper.getId(), elementSubscriber);
        }

        this.elementWrapper = elementWrapper;
        final Element element = elementWrapper.getElement();
        final Property colorProp = element.properties().get("background_color");

        // E.g. a white background gives black text; any other color, or no color, gives white.
        textColor = (colorProp != null && colorProp.asColor() == colorWhite) ? colorBlack : colorWhite;

        updateTextView(webLinkTextView);
        updateTextView(descriptionTextView);
        updateLinkColor(textColor);

        // The URL is read now, on the calling thread, and applied later in the posted runnable.
        final String url = getUrl();

        // Posted to the view's message queue so the action, transform and content update run on
        // the UI thread after the current pass.
        post(new Runnable()
        {
            @Override
            public void run()
            {
                // do actions
                Asset asset = YublElementWebButtonView.this.elementWrapper.getAsset();

                if (asset != null)
                {
                    YublUtils.doAction(YublElementWebButtonView.this, asset, YublElementWebButtonView.this.elementWrapper.getState());
                }

                YublUtils.applyTransform(YublElementWebButtonView.this, element);

                updateContent(url);

                // The button is shown only when the element has a background color; the multiply
                // filter scales each drawable pixel by that color.
                if (colorProp != null)
                {
                    webButtonView.setVisibility(VISIBLE);

                    int color = colorProp.asColor();
                    drawableNoLink.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
                    drawableWithLink.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
                }
                else
                {
                    webButtonView.setVisibility(GONE);
                }

                // Re-runs onMeasure and onLayout so the new content is sized, scaled and
                // transformed.
                requestLayout();
                invalidate();
            }
        });
    }

    @Override
    public void onFirstView()
    {

    }

    @Override
    public Message getPostingErrorMessage()
    {
        String url = getUrl();
        if (TextUtils.isEmpty(url))
        {
            Message message = new Message();
            Resources res = getResources();
            message.title = res.getString(R.string.composer_error_title);
            message.message = res.getString(R.string.composer_error_message);

            return message;
        }

        return null;
    }

    @Override
    public boolean handleRemoteEvent(RemoteEvent event)
    {
        return false;
    }

    @Override
    public YublRenderCallback getRenderCallback()
    {
        return renderCallback;
    }

    @Override
    public void setRenderCallback(YublRenderCallback callback)
    {
        renderCallback = callback;
    }

    @Override
    public TouchData handleTouchEvent(float pX, float pY)
    {
        // Touches are claimed only while attached to a YublView and when the point, after undoing
        // the element transform, falls inside the measured square.
        boolean onButton = getYublView() != null && pointOnButton(pX, pY);

        return onButton ? new TouchData(this, "") : null;
    }

    @Override
    public TouchData handleTapEvent(float pX, float pY)
    {
        boolean onButton = getYublView() != null && pointOnButton(pX, pY);

        if (onButton)
        {
            Asset asset = elementWrapper.getAsset();

            if (asset != null)
            {
                // A tap runs the asset's MIDDLE event action before reporting an open_url touch.
                YublUtils.doAction(this, asset, Event.Type.MIDDLE);
            }

            requestLayout();
            invalidate();
        }

        return onButton ? new TouchData(this, "open_url") : null;
    }

    @Override
    public TouchData handleLongTapEvent(float pX, float pY)
    {
        // Unlike touch and tap, a long tap does not require an attached YublView.
        boolean onButton = pointOnButton(pX, pY);

        return onButton ? new TouchData(this, "open_url") : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        // Outside editing mode, touches pass through to the children.
        if (!wrapper.isEditing())
        {
            return false;
        }

        // Feeds the event to this view's own handler, then intercepts only when the element is
        // selected in the marquee composer.
        super.onTouchEvent(ev);

        return ElementMarqueeView.isSelected(elementWrapper.getElement());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int size = 0;
        YublView conversationView = getYublView();
        if (conversationView != null)
        {
            // Side length is half the parent's measured width, e.g. 1080 gives 540; it is zero
            // while detached.
            size = (int)(BUTTON_SIZE_PERCENT * conversationView.getMeasuredWidth());
        }
        setMeasuredDimension(size, size);

        // The inner layout is sized from a fixed dimension resource and fitted to the outer square
        // by scaleLayoutToFit rather than being measured to it.
        int buttonSize = getResources().getDimensionPixelSize(R.dimen.element_web_button_size);
        webButtonView.measure(buttonSize, buttonSize);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);

        // onLayout requires a bound element.
        Element element = elementWrapper.getElement();

        // so that our measured size matches our actual size
        int size = getResources().getDimensionPixelSize(R.dimen.element_web_button_size);
        webButtonView.layout(0, 0, size, size);

        Asset asset = elementWrapper.getAsset();
        if (asset != null)
        {
            // Reapplies the state action and transform after every layout pass, as the runnable
            // posted in setElementWrapper does.
            YublUtils.doAction(this, asset, elementWrapper.getState());
        }

        YublUtils.applyTransform(this, element);

        // Runs after the inner layout has been measured, because the scale divides by its measured
        // width.
        scaleLayoutToFit();
    }

    private String getTitle()
    {
        Property label = elementWrapper.getElement().properties().get("label");
        return label != null ? label.asString() : null;
    }

    private void setTitle(String text)
    {
        PropertyUtils.setOrUpdate(elementWrapper.getElement().properties(), "label", text);
    }

    /**
     * Maps the touch into local space through the element transform, then truncates to ints; e.g.
     * local (539.7, 10) is inside a 540 square, (540, 10) is not.
     */
    private boolean pointOnButton(float pX, float pY)
    {
        PointF point = YublUtils.getTransformedCoords(this, pX, pY);
        int x = (int) point.x;
        int y = (int) point.y;

        return x >= 0
                && y >= 0
                && x < getMeasuredWidth()
                && y < getMeasuredHeight();
    }

    /**
     * Scales the fixed-size inner layout from its top-left corner to fill the outer square; e.g. a
     * 540 outer side over a 180 inner width gives scale 3. With no YublView the width is 0, so the
     * content collapses.
     */
    private void scaleLayoutToFit()
    {
        float width = 0;
        YublView conversationView = getYublView();
        if (conversationView != null)
        {
            width = BUTTON_SIZE_PERCENT * conversationView.getMeasuredWidth();
        }

        float scale = width / webButtonView.getMeasuredWidth();
        webButtonView.setPivotX(0);
        webButtonView.setPivotY(0);
        webButtonView.setScaleX(scale);
        webButtonView.setScaleY(scale);
    }

    private void updateContent(@Nullable String pUrl)
    {
        // Does nothing until attached to a YublView, because the final event needs its
        // conversation and yubl ids.
        if (yublView == null)
        {
            return;
        }

        // An empty or null URL clears the label and shows the no-link variant.
        if (TextUtils.isEmpty(pUrl))
        {
            setTitle(null);
            findViewById(R.id.web_button_no_link).setVisibility(VISIBLE);
            findViewById(R.id.web_button_with_link).setVisibility(GONE);
        }
        else
        {
            findViewById(R.id.web_button_no_link).setVisibility(GONE);
            findViewById(R.id.web_button_with_link).setVisibility(VISIBLE);

            // Domain and title are refreshed only when the URL differs from the last applied one.
            if (!pUrl.equals(url))
            {
                pUrl = validateProtocol(pUrl);
                String title = null;

                TextView linkTextView = (TextView) findViewById(R.id.element_web_button_domain);

                linkTextView.setText(YublTextUtils.makeEmojiSafe(sanitizeDomain(pUrl)));

                // For the first URL applied to this view, a saved label is shown without a network
                // request.
                if (url == null)
                {
                    title = getTitle();

                    if (title != null)
                    {
                        TextView descriptionTextView = (TextView) findViewById(R.id.element_web_button_description);
                        descriptionTextView.setText(YublTextUtils.makeEmojiSafe(title));

                    }
                }

                // With no saved title, the label is cleared and the page is fetched; the fetch
                // result later writes the label through setTitle.
                if (title == null)
                {
                    setTitle(null);
                    getTitleFromUrl(pUrl);
                }
            }
        }

        // The field and the element's extras.address both get the normalised URL; on the empty
        // path they get the empty or null value.
        url = pUrl;
        setUrl(pUrl);

        // issue text_edited event
        Model.notifyEvent(Model.yubls().getUriForYubl(yublView.getConversationId(), yublView.getYublWrapper().getId()), "text_edited");
    }

    private String sanitizeDomain(@NonNull String pUrl)
    {
        Uri uri = Uri.parse(pUrl);
        String domain = uri.getHost().toLowerCase();

        if (domain.startsWith("www."))
        {
            domain = domain.substring(4);
        }

        return domain;
    }

    private String sanitizeTitle(String pTitle)
    {
        // "&amp;" is decoded last so "&amp;lt;" yields "&lt;", not "<"; "&nbsp;" goes first so
        // trim and whitespace collapsing see it.
        return pTitle.replace("&nbsp;", " ")
                     .trim()
                     .replaceAll("\\s+", " ")
                     .replace("&lt;", "<")
                     .replace("&gt;", ">")
                     .replace("&amp;", "&");
    }

    private String validateProtocol(@NonNull String pUrl)
    {
        String link = pUrl.trim();
        String linkTest = link.toLowerCase();
        if (!linkTest.startsWith("http://") && !linkTest.startsWith("https://"))
        {
            link = "http://" + link;
        }
        return link;
    }

    /**
     * Fetches the page in an AsyncTask while the description shows a loading string, then shows
     * the sanitised title and stores it as the label.
     */
    private void getTitleFromUrl(@NonNull String pUrl)
    {
        final String url = pUrl;
        // Must match the whole buffer, capturing the text of the first title element lazily;
        // DOTALL lets the title and the surrounding page span lines.
        final Pattern pattern = Pattern.compile("^.*?<title ?[^>]*>(.*?)</title>.*$", Pattern.DOTALL | Pattern.UNICODE_CASE);

        final TextView textView = (TextView) findViewById(R.id.element_web_button_description);

        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>()
        {
            @Override
            protected void onPreExecute()
            {
                textView.setText(getContext().getString(R.string.element_web_link_loading));
            }

            @Override
            protected String doInBackground(Void... params)
            {
                HttpClient client = HttpClientBuilder.create().build();

                HttpGet request;

                String title = null;

                // A URL the request constructor rejects returns null, which makes onPostExecute
                // reset the content to the no-link state.
                try
                {
                    request = new HttpGet(url);
                }
                catch (IllegalArgumentException e)
                {
                    return title;
                }

                // From here the URL itself is the fallback title if the connection fails or no
                // title element is found.
                title = url;

                InputStream inputStream = null;

                try
                {
                    HttpResponse response = client.execute(request);

                    HttpEntity entity = response.getEntity();
                    inputStream = entity.getContent();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
                    StringBuilder sb = new StringBuilder();

                    String line = null;

                    // The whole buffer is re-matched after each line, so reading stops as soon as
                    // the closing title tag arrives instead of downloading the rest of the page.
                    while ((line = reader.readLine()) != null)
                    {
                        sb.append(line).append("\n");

                        Matcher m = pattern.matcher(sb.toString());

                        if (m.matches())
                        {
                            title = m.group(1);

                            // Collapses runs of whitespace and newlines inside the title to single
                            // spaces.
                            title = title.replaceAll("\\s+", " ");

                            inputStream.close();
                            // Nulling the stream after closing keeps the finally block from
                            // closing it again.
                            inputStream = null;
                            break;
                        }
                    }
                }
                catch (IOException e)
                {
                    Log.w(TAG, "Connection failed:", e);
                }
                finally
                {
                    if (inputStream != null)
                    {
                        try
                        {
                            inputStream.close();
                        }
                        catch (IOException e)
                        {
                            Log.e(TAG, "Failed to close input stream:", e);
                        }
                    }
                }

                return title;
            }

            @Override
            protected void onPostExecute(String title)
            {
                // A null title means the URL could not form a request, so the element is reset to
                // the no-link state.
                if (title == null)
                {
                    updateContent(null);
                }
                else
                {
                    description = sanitizeTitle(title);
                    setTitle(description);
                    textView.setText(YublTextUtils.makeEmojiSafe(description));

                    // Signals resize_started for this element once the new text is shown.
                    Model.notifyEvent(Model.elements().getUriForElement(elementWrapper.getId()), "resize_started");
                }
            }
        };

        task.execute();
    }

    /**
     * Disables focus, haptic feedback and font padding, and applies the current textColor; called
     * again whenever textColor changes.
     */
    private void updateTextView(TextView textView)
    {
        textView.setHapticFeedbackEnabled(false);
        textView.setIncludeFontPadding(false);
        textView.setFocusable(false);
        textView.setFocusableInTouchMode(false);

        textView.setTextColor(textColor);
    }

    private void updateLinkColor(@ColorInt int color)
    {
        // Tints the link icon's current drawable with the given color and redraws the icon.
        linkImageView.setImageDrawable(ViewUtils.tintDrawable(linkImageView.getDrawable(), color));
        linkImageView.invalidate();
    }
}
