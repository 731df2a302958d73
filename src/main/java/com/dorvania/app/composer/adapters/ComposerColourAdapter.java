/*
 * Shows a list of round colour swatches taken from a colour array resource and reports the tapped
 * colour to a listener. Each cell is built in code as a square LinearLayout holding one
 * ImageButton whose background is an oval GradientDrawable. onBindViewHolder recolours that
 * drawable for the bound position, and the holder's click handler maps the holder's adapter
 * position back into the same colour array.
 */
package com.dorvania.app.composer.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.dorvania.yubl.R;

public class ComposerColourAdapter extends RecyclerView.Adapter<ComposerColourAdapter.ViewHolder>
{
    /**
     * The id is set on the button in onCreateViewHolder and looked up in the ViewHolder
     * constructor, so both must use this same value.
     */
    private static final int ID_BUTTON = 1;

    private int[] colours;
    private OnColourClickListener listener;

    public ComposerColourAdapter(Context context, OnColourClickListener listener)
    {
        this.listener = listener;
        // Read once here; getItemCount, binding and clicks all index this array by position.
        colours = context.getResources().getIntArray(R.array.tool_item_backgrounds);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        private ImageButton view;

        public ViewHolder(View itemView)
        {
            super(itemView);
            view = (ImageButton) itemView.findViewById(ID_BUTTON);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v)
        {
            // Looks up the holder's live adapter position at click time rather than a position
            // saved at bind time.
            if (listener != null)
                listener.onColourClicked(colours[getAdapterPosition()]);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        int horiPadding = parent.getResources().getDimensionPixelSize(R.dimen.composer_tooltray_padding);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        SquareLayout layout = new SquareLayout(parent.getContext());
        layout.setClipChildren(false);
        layout.setLayoutParams(params);
        // Padding only on the right and bottom leaves a gap between neighbouring cells without a
        // gap on the outer top and left edges.
        layout.setPadding(0, 0, horiPadding, horiPadding);
        // Blue is only a placeholder, since onBindViewHolder sets the real colour for every
        // position. The background must stay a GradientDrawable because binding casts
        // getBackground() to that type.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(Color.BLUE);
        ImageButton button = new ImageButton(parent.getContext());
        button.setLayoutParams(params);
        button.setId(ID_BUTTON);
        button.setPadding(1, 1, 1, 1);
        button.setBackground(drawable);
        layout.addView(button);
        return new ViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(ComposerColourAdapter.ViewHolder holder, int position)
    {
        int colour = colours[position];
        GradientDrawable drawable = (GradientDrawable) holder.view.getBackground();
        drawable.setColor(colour);
        // A white swatch gets a 1-pixel blue-grey outline so it shows against a light tray. Every
        // other colour resets the stroke to zero width, because a recycled holder may still carry
        // the outline from an earlier white binding.
        if (colour == ContextCompat.getColor(holder.view.getContext(), R.color.white))
            drawable.setStroke(1, ContextCompat.getColor(holder.view.getContext(), R.color.blueGrey));
        else
            drawable.setStroke(0, Color.TRANSPARENT);
    }

    @Override
    public int getItemCount()
    {
        return colours.length;
    }

    public interface OnColourClickListener
    {
        void onColourClicked(int colour);
    }

    private static class SquareLayout extends LinearLayout
    {
        public SquareLayout(Context context)
        {
            super(context);
        }

        // Height follows the width so each cell stays square
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
        {
            // The height spec passed in is ignored entirely.
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
    }
}
