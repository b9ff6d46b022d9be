package com.priterel.cubebox.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Wraps a grid adapter and inserts a header row before each section. Header rows span the whole
 * grid width; every other row is created and bound by the wrapped adapter at its own position.
 */
public class SectionedGridRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    // Header rows use type 0; the wrapped adapter's types are shifted up by one.
    private static final int SECTION_TYPE = 0;

    private final Context mContext;
    private final int mSectionResourceId;
    private final int mTextResourceId;
    private final RecyclerView.Adapter mBaseAdapter;
    /**
     * Keyed by the header's position in this adapter.
     */
    private final SparseArray<Section> mSections = new SparseArray<>();

    /**
     * The recycler view must already have its GridLayoutManager, whose span lookup is replaced so
     * headers fill a whole row. Changes reported by baseAdapter refresh this adapter too.
     */
    public SectionedGridRecyclerViewAdapter(Context context, int sectionResourceId, int textResourceId,
                                            RecyclerView recyclerView, RecyclerView.Adapter baseAdapter) {
        mContext = context;
        mSectionResourceId = sectionResourceId;
        mTextResourceId = textResourceId;
        mBaseAdapter = baseAdapter;

        // Any change in the wrapped adapter can move every later row, so the whole list is
        // refreshed. Header positions are not recomputed, so setSections must be called again when
        // items move.
        mBaseAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }
        });

        final GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A header takes every column, e.g. 3 of 3. Each item takes 1.
                return isSectionHeaderPosition(position) ? layoutManager.getSpanCount() : 1;
            }
        });
    }

    public static class Section {
        int firstPosition;
        int sectionedPosition;
        CharSequence title;

        /**
         * firstPosition is the wrapped adapter's position of the section's first item.
         */
        public Section(int firstPosition, CharSequence title) {
            this.firstPosition = firstPosition;
            this.title = title;
        }
    }

    static class SectionViewHolder extends RecyclerView.ViewHolder {
        TextView title;

        SectionViewHolder(View view, int textResourceId) {
            super(view);
            title = (TextView) view.findViewById(textResourceId);
        }
    }

    /**
     * Replaces all headers. Sections may come in any order; each header is placed before the item
     * at its firstPosition, e.g. sections at 0 and 3 put headers at positions 0 and 4.
     */
    public void setSections(Section[] sections) {
        mSections.clear();

        // This sorts the caller's array in place. Sorting must come first, because each header's
        // offset is the number of headers before it.
        Arrays.sort(sections, new Comparator<Section>() {
            @Override
            public int compare(Section o, Section o1) {
                return Integer.compare(o.firstPosition, o1.firstPosition);
            }
        });

        int offset = 0;
        for (Section section : sections) {
            // Two sections with the same firstPosition give two consecutive headers, e.g.
            // firstPosition 2 twice gives headers 2 and 3, both before that item.
            section.sectionedPosition = section.firstPosition + offset;
            // append suits this loop because sectionedPosition only grows along the sorted array.
            mSections.append(section.sectionedPosition, section);
            ++offset;
        }

        notifyDataSetChanged();
    }

    /**
     * The wrapped adapter's position for a row of this adapter, or RecyclerView.NO_POSITION for a
     * header row.
     */
    public int sectionedPositionToPosition(int sectionedPosition) {
        if (isSectionHeaderPosition(sectionedPosition)) {
            return RecyclerView.NO_POSITION;
        }

        // Each header before the row takes one off. With headers at 0 and 4, row 5 maps to 5 - 2 =
        // 3.
        int offset = 0;
        for (int i = 0; i < mSections.size(); i++) {
            // SparseArray keeps its keys in ascending order, so the first header after the row
            // ends the count.
            if (mSections.valueAt(i).sectionedPosition > sectionedPosition) {
                break;
            }
            --offset;
        }
        return sectionedPosition + offset;
    }

    public boolean isSectionHeaderPosition(int position) {
        return mSections.get(position) != null;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == SECTION_TYPE) {
            View view = LayoutInflater.from(mContext).inflate(mSectionResourceId, parent, false);
            return new SectionViewHolder(view, mTextResourceId);
        }
        // This undoes the +1 shift that getItemViewType applies.
        return mBaseAdapter.onCreateViewHolder(parent, viewType - 1);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (isSectionHeaderPosition(position)) {
            ((SectionViewHolder) holder).title.setText(mSections.get(position).title);
        } else {
            // The holder came from the wrapped adapter's onCreateViewHolder, because the view type
            // of this position is not SECTION_TYPE.
            mBaseAdapter.onBindViewHolder(holder, sectionedPositionToPosition(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        return isSectionHeaderPosition(position)
                ? SECTION_TYPE
                : mBaseAdapter.getItemViewType(sectionedPositionToPosition(position)) + 1;
    }

    @Override
    public int getItemCount() {
        // One extra row per header.
        return mBaseAdapter.getItemCount() + mSections.size();
    }
}
