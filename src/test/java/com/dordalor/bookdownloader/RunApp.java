/*
 * Prints what a user would see: the titles in the launcher list, then the page of one tapped book
 * and its share text. The tapped row's intent is replayed into TestSupport.open, which waits for
 * the details lookup to end before anything is read. No server is started here, so the page shows
 * whatever answers at the API URL.
 */
package com.dordalor.bookdownloader;

import static com.dordalor.bookdownloader.TestSupport.link;
import static com.dordalor.bookdownloader.TestSupport.text;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

/**
 * The host's part of `bash stubs/run [row]`, not a test: it opens the app as a person would, taps
 * the row given as -Dbook (0 by default) and prints what the list and the book page show.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ListView list = main.findViewById(R.id.bookList);
        for (int i = 0; i < list.getChildCount(); i++)
            System.out.println(i + ": " + ((TextView) list.getChildAt(i).findViewById(R.id.bookTitle)).getText());

        // -Dbook picks the row, and a missing or non-numeric value gives 0. An index at or past
        // the row count makes getChildAt return null, so performClick throws.
        list.getChildAt(Integer.getInteger("book", 0)).performClick();
        BookActivity book = TestSupport.open(shadowOf(main).getNextStartedActivity());
        System.out.println("\nTitle: " + text(book, R.id.singleBookTitle));
        System.out.println("Author: " + text(book, R.id.singleBookAuthor));
        System.out.println("Description: " + text(book, R.id.singleBookDescription));
        System.out.println("Buy Online: " + link(book.findViewById(R.id.buyLink)).getURL());
        System.out.println("Download PDF: " + link(book.findViewById(R.id.downloadLink)).getURL());
        System.out.println("Disclaimer: " + text(book, R.id.disclaimer));

        RoboMenu menu = new RoboMenu();
        book.onCreateOptionsMenu(menu);
        // Menu item 1 is the share action; its chooser wraps the ACTION_SEND intent that is
        // printed.
        book.onOptionsItemSelected(menu.findItem(1));
        Intent send = shadowOf(book).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        System.out.println("Share: " + send.getStringExtra(Intent.EXTRA_SUBJECT) + " | " + send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
