/*
 * Robolectric tests of the book page on a complete details answer: the filled views and their
 * links, the share action, and how often the interstitial ad is shown. For each test, a local
 * server from TestSupport answers the one ISBN and its cover. TestSupport.open brings the page up
 * and waits until its progress dialog is dismissed.
 */
package com.dordalor.bookdownloader;

import static com.dordalor.bookdownloader.TestSupport.link;
import static com.dordalor.bookdownloader.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.method.LinkMovementMethod;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BookActivityTest {

    private static final String ISBN = "9780306406157";
    private HttpServer server;

    @Before
    public void serve() throws Exception {
        // The answer carries every field the page reads, and its image points at the same server,
        // so the cover download can finish within the test.
        server = TestSupport.serve(Map.of(
                "/books/" + ISBN, ("{\"error\":\"0\",\"title\":\"Numbers\",\"authors\":\"Ann Lee\",\"desc\":\"All about numbers.\","
                        + "\"isbn13\":\"" + ISBN + "\",\"image\":\"http://localhost:8080/covers/numbers.png\"}").getBytes(),
                "/covers/numbers.png", TestSupport.cover()));
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void showsTheDetailsTheCoverAndLinksThatOpenTheirUrls() throws Exception {
        BookActivity book = TestSupport.open(ISBN);
        ImageView cover = book.findViewById(R.id.singleBookIcon);
        TestSupport.waitFor(() -> cover.getDrawable() != null);
        assertEquals("Numbers", text(book, R.id.singleBookTitle));
        assertEquals("Ann Lee", text(book, R.id.singleBookAuthor));
        assertEquals("All about numbers.", text(book, R.id.singleBookDescription));
        assertEquals(book.getString(R.string.BOOK_DISCLAIMER), text(book, R.id.disclaimer));
        TextView buy = book.findViewById(R.id.buyLink), download = book.findViewById(R.id.downloadLink);
        assertEquals("Buy Online", buy.getText().toString());
        // Both links use the ISBN-10 of the answer's ISBN-13. Dropping 978 and the check digit
        // leaves 030640615; weighted 10 down to 2, its digits sum to 130, 130 mod 11 is 9, and 11
        // minus 9 gives the check digit 2.
        assertEquals(book.getString(R.string.BOOK_ISBN_SEARCH_URL) + "0306406152/ref=as_li_tl?ie=UTF8&tag=example-20&creativeASIN=0306406152", link(buy).getURL());
        assertEquals("Download PDF", download.getText().toString());
        assertEquals(book.getString(R.string.BOOK_ISBN_DOWNLOAD_URL) + "0306406152-ebook.htm", link(download).getURL());
        // Each link must be clickable through LinkMovementMethod, and clicking its URLSpan must
        // start an ACTION_VIEW intent for exactly the span's URL.
        for (TextView view : new TextView[] {buy, download}) {
            assertTrue(view.getMovementMethod() instanceof LinkMovementMethod);
            link(view).onClick(view);
            Intent opened = shadowOf(book).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals(Uri.parse(link(view).getURL()), opened.getData());
        }
    }

    @Test
    public void shareSendsTheTitleAndTheDownloadUrl() throws Exception {
        BookActivity book = TestSupport.open(ISBN);
        RoboMenu menu = new RoboMenu();
        book.onCreateOptionsMenu(menu);
        assertEquals("Share", menu.findItem(1).getTitle().toString());
        book.onOptionsItemSelected(menu.findItem(1));
        Intent chooser = shadowOf(book).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the ACTION_SEND intent as its EXTRA_INTENT. Its subject is the book
        // title, and its text is the download URL the page shows.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Numbers", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(link(book.findViewById(R.id.downloadLink)).getURL(), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theInterstitialShowsOnEveryThirdOpening() throws Exception {
        // Robolectric gives each test a fresh application, so this counter starts unset.
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("INTSADS", 0);
        // The three openings store 2, 3 and then 1. InterstitialAd logs under its tag only when
        // show is called, which is expected only on the opening that stores 1.
        for (int stored : new int[] {2, 3, 1}) {
            TestSupport.open(ISBN);
            assertEquals(stored, prefs.getInt("COUNTER_INTERSTITIAL_ADS", 0));
            // ShadowLog keeps the logs of earlier openings within the test, so this check holds
            // only because the opening that shows the ad is the last of the three.
            assertEquals(stored == 1, !ShadowLog.getLogsForTag("InterstitialAd").isEmpty());
        }
    }
}
