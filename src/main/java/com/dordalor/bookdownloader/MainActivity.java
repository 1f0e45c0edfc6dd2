/*
 * Builds the launcher's book list from five parallel string arrays in the app resources and shows
 * it in a ListView through BookAdapter, using the book_row layout. Entry i of each array makes up
 * book i.
 */
package com.dordalor.bookdownloader;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: lists the books of res/values/arrays.xml through BookAdapter.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Resources res = getResources();
        String[] ids = res.getStringArray(R.array.book_ids);
        String[] titles = res.getStringArray(R.array.book_titles);
        String[] descriptions = res.getStringArray(R.array.book_descriptions);
        String[] covers = res.getStringArray(R.array.book_covers);
        String[] isbns = res.getStringArray(R.array.book_isbns);

        List<Book> books = new ArrayList<>();
        // The id array sets the count. A shorter other array throws
        // ArrayIndexOutOfBoundsException, and extra entries in longer arrays are ignored.
        for (int i = 0; i < ids.length; i++) {
            books.add(new Book(ids[i], titles[i], descriptions[i], covers[i], isbns[i]));
        }

        ListView listView = findViewById(R.id.bookList);
        listView.setAdapter(new BookAdapter(this, R.layout.book_row, books));
    }
}
