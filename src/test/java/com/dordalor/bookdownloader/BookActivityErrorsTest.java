/*
 * Robolectric tests of how BookActivity behaves when the details lookup gives an incomplete
 * answer, fails, or is slow. Each test gets a fresh local server from TestSupport and opens the
 * book page for one ISBN through TestSupport.open, which waits until the progress dialog is
 * dismissed. It then checks the views, the toast or the dialogs.
 */
package com.dordalor.bookdownloader;

import static com.dordalor.bookdownloader.TestSupport.link;
import static com.dordalor.bookdownloader.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.CountDownLatch;

/** The error paths of the book page's details lookup. */
@RunWith(RobolectricTestRunner.class)
public class BookActivityErrorsTest {

    private HttpServer server;

    @Before
    public void serve() throws Exception {
        // The three answers differ in what they omit: the first lacks the error field, the second
        // has no description, image or ISBN fields, and the third has only a title. Any ISBN not
        // listed here gets a 404.
        server = TestSupport.serve(Map.of(
                "/books/9780306406157", "{\"title\":\"Numbers\",\"authors\":\"Ann Lee\"}".getBytes(),
                "/books/9783064061026", "{\"error\":\"0\",\"title\":\"Whales\",\"authors\":\"Ann Lee\"}".getBytes(),
                "/books/0306406152", "{\"error\":\"0\",\"title\":\"Numbers\"}".getBytes(),
                "/covers/thumb.png", TestSupport.cover()));
    }

    @After
    public void stop() {
        // Stopping with no delay frees port 8080 for the next test's server.
        server.stop(0);
    }

    @Test
    public void anAnswerWithoutErrorLeavesTheViewsUnfilled() throws Exception {
        // This answer has a title and authors but no error field, and the page is expected to fill
        // nothing from it.
        BookActivity book = TestSupport.open("9780306406157");
        assertEquals("", text(book, R.id.singleBookTitle));
        assertEquals("", text(book, R.id.singleBookAuthor));
        assertEquals("", text(book, R.id.downloadLink));
    }

    @Test
    public void missingFieldsFallBackToTheExtras() throws Exception {
        BookActivity book = TestSupport.open("9783064061026");
        ImageView cover = book.findViewById(R.id.singleBookIcon);
        // The answer has no image, so the cover comes from the bookThumb extra, which is served at
        // /covers/thumb.png.
        TestSupport.waitFor(() -> cover.getDrawable() != null);
        assertEquals("Whales", text(book, R.id.singleBookTitle));
        assertEquals(TestSupport.DESC, text(book, R.id.singleBookDescription));
        // With no isbn13 in the answer, the link uses the ISBN-10 of the requested ISBN-13:
        // 9783064061026 gives 306406102X.
        assertEquals(book.getString(R.string.BOOK_ISBN_DOWNLOAD_URL) + "306406102X-ebook.htm", link(book.findViewById(R.id.downloadLink)).getURL());
    }

    @Test
    public void aFailedRequestShowsTheToast() throws Exception {
        TestSupport.open("9783064061071");
        assertEquals("Please check your internet connection and try again.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anIsbn10WithoutIsbn13InTheAnswerIsUsedAsItIs() throws Exception {
        BookActivity book = TestSupport.open("0306406152");
        assertEquals(book.getString(R.string.BOOK_ISBN_DOWNLOAD_URL) + "0306406152-ebook.htm", link(book.findViewById(R.id.downloadLink)).getURL());
    }

    @Test
    public void rotatingWhileLoadingClosesTheOldDialog() throws Exception {
        CountDownLatch answer = new CountDownLatch(1);
        // This more specific path takes over from the catch-all handler and holds the answer until
        // the latch opens, so the request is still pending when the page is recreated.
        server.createContext("/books/9783064061071", exchange -> {
            try {
                answer.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        ActivityController<BookActivity> page = Robolectric.buildActivity(BookActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BookActivity.class).putExtra("isbn", "9783064061071")).setup();
        ProgressDialog old = page.get().progressDialog;
        try {
            page.recreate();
            assertFalse(old.isShowing());
        } finally {
            // Opening the latch in finally lets the held request end with its 404 even if the
            // assertion fails.
            answer.countDown();
        }
        // The recreated page looks up the same ISBN and is held too, so the test only ends after
        // that request also gets its 404.
        TestSupport.waitFor(() -> !page.get().progressDialog.isShowing());
    }
}
