/*
 * Shows one page of emoji icons in a ten-column grid and reports each tap as a local broadcast.
 * newInstance stores the page number and icon ids in the arguments, and onCreate reads them back.
 * onCreateView passes the icons to an EmojiAdapter, whose click callback sends an "IMOGIES" intent
 * with the tapped position and the page number.
 */
package com.talritro.pixart.collage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talritro.pixart.R;
import com.talritro.pixart.adapter.EmojiAdapter;

public class EmojiSubFragment extends Fragment {

    RecyclerView recyclerView;
    EmojiAdapter adapter;
    int[] emojis;
    int mainIndex;

    /**
     * index is the page number, and emojis holds the icon ids for that page. The "main" and
     * "imoji" keys must match the ones read in onCreate.
     */
    public static EmojiSubFragment newInstance(int index, int[] emojis) {
        EmojiSubFragment fragment = new EmojiSubFragment();
        Bundle b = new Bundle();
        b.putInt("main", index);
        b.putIntArray("imoji", emojis);
        fragment.setArguments(b);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments, mainIndex stays 0 and emojis stays null, and emojis is then
            // passed to the adapter as it is.
            mainIndex = getArguments().getInt("main");
            emojis = getArguments().getIntArray("imoji");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_emoji_sub, container, false);
        recyclerView = view.findViewById(R.id.recycle_emoji);
        // With ten columns, adapter position 23 sits in the third row, fourth column.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 10));
        adapter = new EmojiAdapter(getActivity(), emojis);
        recyclerView.setAdapter(adapter);
        adapter.setOnEmojiClickListener(new EmojiAdapter.OnEmojiClickListener() {
            @Override
            public void onItemClick(int position) {
                // "pos" carries the adapter position given to onItemClick, and "main" carries this
                // page's number. A receiver needs both values to tell apart icons at the same
                // position on different pages.
                Intent intent = new Intent("IMOGIES");
                intent.putExtra("pos", position);
                intent.putExtra("main", mainIndex);
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
            }
        });
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

}
