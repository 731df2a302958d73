/*
 * Lists font names, drawing each name in its own typeface, highlights the selected font, and
 * reports taps to a listener. Rows are inflated from a layout, and bind gets each typeface from
 * YublTextUtils using a context held only weakly. setSelectedFont notifies just the previously
 * selected row and the newly selected row so that only those two are rebound.
 */
package com.dorvania.app.composer.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvania.framework.utils.YublTextUtils;
import com.dorvania.yubl.R;

import java.lang.ref.WeakReference;
import java.util.Arrays;

public class ComposerFontAdapter extends RecyclerView.Adapter<ComposerFontAdapter.ViewHolder>
{
    private static final int ID_TEXT = 1;

    private String[] fonts;
    private String selectedFont;
    /**
     * If the context has been collected, bind leaves the row showing whatever it was last bound
     * with.
     */
    private WeakReference<Context> contextRef;
    private OnFontClickListener listener;

    public ComposerFontAdapter(Context context, String[] fonts, OnFontClickListener listener)
    {
        this.contextRef = new WeakReference<>(context);
        this.fonts = fonts;
        this.listener = listener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        private TextView view;
        /**
         * Saved by bind and read by onClick, so a click reports the font from the most recent
         * binding.
         */
        private int position;

        public ViewHolder(View itemView)
        {
            super(itemView);
            view = (TextView) itemView;
            itemView.setOnClickListener(this);
        }

        public void bind(int position)
        {
            this.position = position;
            Context context = contextRef.get();
            if (context != null)
            {
                String font = fonts[position];
                view.setTypeface(YublTextUtils.getTypeface(context, font));
                view.setText(font);
                int backgroundColour;
                // Matching uses equals, so a null font is never highlighted. If the array holds
                // the same name twice, both rows are highlighted.
                if (font != null && font.equals(selectedFont))
                    backgroundColour = ContextCompat.getColor(context, R.color.composer_font_selected_background);
                else
                    backgroundColour = ContextCompat.getColor(context, android.R.color.transparent);
                // The background is set on every bind, selected or not, so a recycled row does not
                // keep an old highlight.
                itemView.setBackgroundColor(backgroundColour);
            }
        }

        @Override
        public void onClick(View v)
        {
            if (listener != null)
                listener.onFontClicked(fonts[position]);
        }
    }

    public void setSelectedFont(String font)
    {
        // indexOf finds only the first matching entry. For example, with fonts {"A","B","C"}, "A"
        // selected and a call of setSelectedFont("C"), rows 0 and 2 are notified. Selecting the
        // same font again notifies the same row twice.
        if (selectedFont != null)
        {
            int prevIndex = Arrays.asList(fonts).indexOf(selectedFont);
            if (prevIndex != -1)
                notifyItemChanged(prevIndex);
        }

        selectedFont = font;
        // A font that is not in the array gives -1, so no new row is notified.
        int newIndex = Arrays.asList(fonts).indexOf(selectedFont);
        if (newIndex != -1)
            notifyItemChanged(newIndex);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_font_composer, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
    {
        holder.bind(position);
    }

    @Override
    public int getItemCount()
    {
        // A null array shows an empty list.
        return fonts == null ? 0 : fonts.length;
    }

    public interface OnFontClickListener
    {
        void onFontClicked(String font);
    }
}
