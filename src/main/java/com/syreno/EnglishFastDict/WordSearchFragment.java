/*
 * Shows a scrolling list of dictionary words that holds only a window of entries at a time,
 * reading slices from the shared dictionary instance on demand. Each resume reopens the list at
 * the first history entry, or at "a" when history is empty, through searchForWord, which sets
 * firstWordIndex, the dictionary index of list row 0. The scroll listener slides that window
 * forward or back by half its size when the bottom or top row comes into view. The click handler
 * adds firstWordIndex to the tapped row to open WordMeaningActivity at that dictionary index, so
 * firstWordIndex and wordList are the state all three paths share.
 */
package com.syreno.EnglishFastDict;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WordSearchFragment extends ListFragment {

    protected static String ONLINE_PREFIX = "🌐 ";
    private ArrayAdapter<String> adapter;
    private List<String> wordList;

    private static final int NUMBER_WORD_SHOW = 100;
    private static final int HALF_NUMBER_WORD_SHOW = NUMBER_WORD_SHOW / 2;
    /**
     * Dictionary index of the word in list row 0; each row maps to firstWordIndex plus its
     * position, so this must move whenever wordList is refilled from a new start.
     */
    private int firstWordIndex = 0;
    private boolean bHasSelectFirstItemForFirstTime = false;
    String searchText = null;

    public WordSearchFragment() {
        bHasSelectFirstItemForFirstTime = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_word_search, container, false);

        wordList = new ArrayList<String>();
        // The adapter wraps wordList itself, so every change to that list must be followed by
        // notifyDataSetChanged before the view sees it; rows are drawn with black text.
        adapter = new ArrayAdapter<String>(inflater.getContext(), android.R.layout.simple_list_item_1, wordList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView textView = (TextView) view.findViewById(android.R.id.text1);
                textView.setTextColor(Color.BLACK);
                return view;
            }
        };
        setListAdapter(adapter);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (getActivity() != null && getActivity().getCurrentFocus() != null) {
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                }

                // Example: with firstWordIndex 250, tapping row 3 opens dictionary index 253.
                int wordListIndex = position + firstWordIndex;
                // The blank rows that pad the list past the last word open nothing.
                if (wordList.get(position).isEmpty()) {
                    return;
                }
                Log.d("EFD", "Item click on " + wordList.get(position) + " index = " + wordListIndex);
                Log.v("EFD", getActivity().toString());
                WordMeaningActivity.selectedTabIndex = 0;
                Intent intent = new Intent(getActivity(), WordMeaningActivity.class);

                intent.putExtra(WordMeaningActivity.WORD_INDEX_PARAM, wordListIndex);
                startActivity(intent);
            }
        });

        // The list holds a window of NUMBER_WORD_SHOW words that shifts by half a window
        // whenever the bottom or top of the list is reached.
        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            // onScroll fires many times per row, so the window is only moved when the first
            // visible row has changed since the last call.
            private int lastFirstVisibleItem = 0;
            // Set once the tail of the dictionary has been added, so hitting the bottom again does
            // not append the tail a second time; cleared when the top is reached.
            private boolean bReachedEndOfWord = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any change of scroll state hides the soft keyboard.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                View currentView = getActivity().getCurrentFocus();
                if (imm != null && currentView != null) {
                    imm.hideSoftInputFromWindow(currentView.getWindowToken(), 0);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem != lastFirstVisibleItem) {
                    // True when the last visible row is the last row the list holds.
                    if (firstVisibleItem + visibleItemCount == totalItemCount) {
                        Log.d("dict", "End of table reached");
                        EFDDictionary dict = MainActivity.getDictionaryInstance(getContext().getApplicationContext());
                        if (dict != null && !bReachedEndOfWord) {
                            // The window holds NUMBER_WORD_SHOW + 1 words, so it already ends at the
                            // last word when firstWordIndex + NUMBER_WORD_SHOW is the last index.
                            if (firstWordIndex + NUMBER_WORD_SHOW + 1 < dict.getTotalWordInDictionary()) {
                                // Near the end the remaining words are appended rather than
                                // sliding the window. Example: with 1000 words and firstWordIndex
                                // 860, 860 + 50 + 100 = 1010 is at least 1000, so words 961 to 999
                                // go after the current rows and firstWordIndex stays 860.
                                if (firstWordIndex + HALF_NUMBER_WORD_SHOW + NUMBER_WORD_SHOW >= dict.getTotalWordInDictionary()) {
                                    bReachedEndOfWord = true;
                                    String endOfWordArray[] = dict.readWords(firstWordIndex + NUMBER_WORD_SHOW + 1, dict.getTotalWordInDictionary() - 1);
                                    for (int i = 0; i < endOfWordArray.length; ++i) {
                                        wordList.add(endOfWordArray[i]);
                                    }
                                    adapter.notifyDataSetChanged();
                                    return;
                                } else {
                                    // Otherwise the window slides forward by half; if fewer than
                                    // NUMBER_WORD_SHOW words lie past the new window's end, it
                                    // reads through to the last word and marks the end as reached.
                                    firstWordIndex += HALF_NUMBER_WORD_SHOW;

                                    int endWordIndex = 0;
                                    if (dict.getTotalWordInDictionary() - (firstWordIndex + NUMBER_WORD_SHOW) < NUMBER_WORD_SHOW) {
                                        endWordIndex = dict.getTotalWordInDictionary() - 1;
                                        bReachedEndOfWord = true;
                                    }

                                    if (endWordIndex == 0) {
                                        endWordIndex = firstWordIndex + NUMBER_WORD_SHOW;
                                    }

                                    String newWordArray[] = dict.readWords(firstWordIndex, endWordIndex);
                                    wordList.clear();
                                    for (int i = 0; i < newWordArray.length; ++i) {
                                        wordList.add(newWordArray[i]);
                                    }

                                    adapter.notifyDataSetChanged();
                                    // Keeps the word that was at the bottom at the bottom: old row
                                    // 100 is new row 50, so with 10 visible rows selecting row 41
                                    // shows rows 41 to 50.
                                    int scrollTo = HALF_NUMBER_WORD_SHOW - visibleItemCount + 1;
                                    view.setSelection(scrollTo);
                                }
                            }
                        }
                    }

                    if (firstVisibleItem == 0) {
                        Log.d("dict", "Top of table reached");
                        // Leaving the end means a later bottom hit must slide or append again.
                        bReachedEndOfWord = false;
                        EFDDictionary dict = MainActivity.getDictionaryInstance(getContext().getApplicationContext());
                        if (dict != null) {
                            if (firstWordIndex != 0) {
                                // Slides back by half a window, clamping at 0; overrun keeps, as a
                                // negative count, how far the slide fell short of a full half.
                                firstWordIndex -= HALF_NUMBER_WORD_SHOW;
                                int overrun = 0;

                                if (firstWordIndex < 0) {
                                    overrun = firstWordIndex;
                                    firstWordIndex = 0;
                                }


                                String newWordArray[] = dict.readWords(firstWordIndex, firstWordIndex + NUMBER_WORD_SHOW);
                                wordList.clear();
                                for (int i = 0; i < newWordArray.length; ++i) {
                                    wordList.add(newWordArray[i]);
                                }

                                adapter.notifyDataSetChanged();
                                // The word that was in row 0 now sits at row 50 + overrun, and the
                                // row just below it is selected. Example: firstWordIndex 30
                                // becomes 0 with overrun -20, so the old top word is row 30 and
                                // row 31 is selected.
                                int scrollTo = HALF_NUMBER_WORD_SHOW + overrun + 1;
                                view.setSelection(scrollTo);

                            }
                        }
                    }
                }


                // Updated on every call, including those that did not move the window.
                lastFirstVisibleItem = firstVisibleItem;
            }
        });

        super.onViewCreated(view, savedInstanceState);
    }


    @Override
    public void onResume() {
        // The history preference holds a serialized ArrayList of searched words whose first entry
        // is used to reopen the list; an unreadable value is treated as an empty history.
        SharedPreferences sharedPref = getActivity().getSharedPreferences("setting", Context.MODE_PRIVATE);

        String history = sharedPref.getString("history", "");
        ArrayList<String> historyList;
        if (history.length() > 0) {
            try {
                historyList = (ArrayList<String>) ObjectSerializer.deserialize(history);
            } catch (IOException e) {
                historyList = new ArrayList<String>();
            }
        }
        else {
            historyList = new ArrayList<>();
        }
        if (historyList.size() > 0) {
            String searchWord = historyList.get(0);
            // Entries carrying ONLINE_PREFIX have it stripped so the plain word is searched in the
            // local dictionary.
            if (searchWord.startsWith(ONLINE_PREFIX)) {
                searchWord = searchWord.substring(ONLINE_PREFIX.length());
            }
            searchForWord(searchWord);
            Log.d("EFD", "Recently word is " + searchWord);
        }
        else {
            searchForWord("a");
            Log.d("EFD", "No recently word... use a");
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // With these cleared, any later searchForWord call returns at its null check.
        adapter = null;
        wordList = null;
        super.onDestroy();
    }

    protected void searchForWord(String searchText) {
        if (wordList == null || adapter == null) {
            return;
        }
        Log.v("EFD", "search for word " + searchText);
        EFDDictionary dict = MainActivity.getDictionaryInstance(getContext().getApplicationContext());
        if (dict != null) {
            // Starting one word before the match leaves the match in row 1 with its predecessor
            // above it.
            firstWordIndex = dict.getIndexForWord(searchText) - 1;
            Log.v("EFD", "Found at index " + firstWordIndex);
            String[] newWordArray = dict.readWords(firstWordIndex, firstWordIndex + NUMBER_WORD_SHOW);
            wordList.clear();
            Collections.addAll(wordList, newWordArray);
            // Pads with blank rows so the list keeps NUMBER_WORD_SHOW rows near the end. Example:
            // 1000 words and firstWordIndex 950 leave 50 words, so 50 blank rows are added, which
            // the click handler ignores.
            if (dict.getTotalWordInDictionary() - firstWordIndex < NUMBER_WORD_SHOW) {
                int numberLess = NUMBER_WORD_SHOW - (dict.getTotalWordInDictionary() - firstWordIndex);
                for (int i = 0; i < numberLess; ++i) {
                    wordList.add("");
                }
            }
            adapter.notifyDataSetChanged();
            Log.d("EFD", "First word index is " + firstWordIndex);
            // A match at dictionary index 0 gives firstWordIndex -1; it is then set to 0 and row 0
            // selected, so row positions again map straight to dictionary indexes.
            if (firstWordIndex >= 0) {
                setSelection(1);
            }
            else {
                firstWordIndex = 0;
                setSelection(0);
            }
        }
    }

}
