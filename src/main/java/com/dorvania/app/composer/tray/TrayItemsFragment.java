/*
 * Shows one page of the tray as a three-column grid of pack elements. setData may arrive before or
 * after the view exists. The list is kept in a field and is either pushed into the adapter at once
 * or applied when onCreateView builds the adapter. An item decoration spaces the cells, with full
 * padding at the outer edges and half padding on each side between columns.
 */
package com.dorvania.app.composer.tray;

import android.app.Fragment;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvania.model.packs.PackElement;
import com.dorvania.yubl.R;

import java.util.List;

public class TrayItemsFragment extends Fragment {

    private final int ITEMS_PER_ROW = 3;
    private ComposerToolTrayAdapter adapter;
    /**
     * Last list passed to setData, kept so a call made before onCreateView is not lost.
     */
    private List<PackElement> packElements;

    public static TrayItemsFragment newInstance() {
        return new TrayItemsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_recyclerview, container, false);

        adapter = new ComposerToolTrayAdapter(getActivity());
        adapter.setItemsPerRow(ITEMS_PER_ROW);

        if (packElements != null) {
            adapter.setData(packElements);
        }

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.tool_tray_list);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), ITEMS_PER_ROW));

        final int padding = getResources().getDimensionPixelSize(R.dimen.composer_tooltray_padding);
        final int halfPadding = padding / 2;
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // The column comes from the adapter position; position 4 gives column 1, no top
                // offset because it is past the first row, and half padding on both sides.
                int position = parent.getChildAdapterPosition(view);

                int col = position % ITEMS_PER_ROW;
                outRect.top = position < ITEMS_PER_ROW ? padding : 0;
                // Half padding on each side of neighbouring cells adds up to one full padding
                // between columns, matching the outer edges.
                outRect.left = col == 0 ? padding : halfPadding;
                outRect.right = col == ITEMS_PER_ROW - 1 ? padding : halfPadding;
                outRect.bottom = padding;
            }
        });

        recyclerView.setAdapter(adapter);

        return rootView;
    }

    public void setData(List<PackElement> packElements) {
        this.packElements = packElements;

        // The adapter is null before onCreateView; in that case the stored list is applied there
        // instead.
        if (adapter != null) {
            adapter.setData(packElements);
        }
    }
}
