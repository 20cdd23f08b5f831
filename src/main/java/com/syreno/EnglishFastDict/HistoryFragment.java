/*
 * Lists the lookup history in a ListView backed by historyList, which the adapter shares with the
 * fragment. onCreateView builds the adapter and list, and onStart reloads the list from the
 * "setting" preferences each time the fragment starts. A tap builds an Intent for
 * WordMeaningActivity, either by dictionary index or, for entries stored with the online prefix,
 * as an online lookup.
 */
package com.syreno.EnglishFastDict;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Shows the words looked up, newest first, from the "history" preference that
 * WordMeaningActivity writes, and opens a word's meaning when it is tapped.
 */
public class HistoryFragment extends Fragment implements AdapterView.OnItemClickListener {

    private final ArrayList<String> historyList = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history, container, false);
        // The adapter keeps a reference to historyList, so refreshList changes that list in place
        // instead of replacing it.
        mAdapter = new ArrayAdapter<String>(inflater.getContext(), android.R.layout.simple_list_item_1, historyList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                ((TextView) row.findViewById(android.R.id.text1)).setTextColor(Color.BLACK);
                return row;
            }
        };
        ListView listView = view.findViewById(android.R.id.list);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        TextView txtEmptyHistory = view.findViewById(R.id.txtEmptyHistory);
        txtEmptyHistory.setTextColor(Color.GRAY);
        // While historyList is empty, the list shows txtEmptyHistory in its place.
        listView.setEmptyView(txtEmptyHistory);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        refreshList();
    }

    protected void refreshList() {
        // If the adapter is not made yet or the fragment has no activity, nothing is reloaded and
        // the list keeps its contents.
        if (mAdapter == null || getActivity() == null) {
            return;
        }
        historyList.clear();
        String str = getActivity().getSharedPreferences("setting", Context.MODE_PRIVATE).getString("history", "");
        // An empty string means no history has been saved yet. A value that fails to deserialize
        // leaves the list empty, because the IOException is ignored.
        if (str.length() > 0) {
            try {
                historyList.addAll((ArrayList<String>) ObjectSerializer.deserialize(str));
            } catch (IOException ignored) {
            }
        }
        // The list was changed directly rather than through the adapter, so the adapter must be
        // told before the rows redraw.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String word = historyList.get(position);
        Intent meaningIntent = new Intent(getActivity(), WordMeaningActivity.class);
        // Entries that start with WordSearchFragment.ONLINE_PREFIX are online lookups. The prefix
        // is stripped and Integer.MAX_VALUE is passed as the index, matching what
        // MainActivity.openWord sends for words the dictionary lacks.
        if (word.startsWith(WordSearchFragment.ONLINE_PREFIX)) {
            meaningIntent.putExtra(WordMeaningActivity.WORD_INDEX_PARAM, Integer.MAX_VALUE);
            meaningIntent.putExtra(WordMeaningActivity.WORD_ONLINE_PARAM, word.substring(WordSearchFragment.ONLINE_PREFIX.length()));
        } else {
            // Other entries are looked up again by word, so the index comes from the dictionary as
            // it is now.
            EFDDictionary dict = MainActivity.getDictionaryInstance(getContext().getApplicationContext());
            meaningIntent.putExtra(WordMeaningActivity.WORD_INDEX_PARAM, dict.getIndexForWord(word));
        }
        startActivity(meaningIntent);
    }
}
