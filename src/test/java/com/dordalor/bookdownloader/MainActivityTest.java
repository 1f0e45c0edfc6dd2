/*
 * Robolectric tests of the launcher list. They check that it shows the three books from the
 * resource arrays with their covers, and that tapping a row, its cover or its title opens
 * BookActivity with that book's extras. Only the first test runs a local server, which serves just
 * the first book's cover.
 */
package com.dordalor.bookdownloader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void listsTheBooksWithTheirCovers() throws Exception {
        // Only the first book's cover is served, so the other two rows' cover requests get a 404.
        HttpServer server = TestSupport.serve(Map.of("/covers/9780306406157.png", TestSupport.cover()));
        try {
            ListView list = Robolectric.setupActivity(MainActivity.class).findViewById(R.id.bookList);
            String[] titles = list.getResources().getStringArray(R.array.book_titles);
            assertEquals(3, list.getChildCount());
            for (int i = 0; i < 3; i++)
                assertEquals(titles[i], ((TextView) list.getChildAt(i).findViewById(R.id.bookTitle)).getText().toString());
            ImageView cover = list.getChildAt(0).findViewById(R.id.bookIcon);
            // Until the download finishes, the row shows the greenbook placeholder. Picasso then
            // replaces it with its own PicassoDrawable, which is matched by simple class name.
            assertEquals(R.drawable.greenbook, shadowOf(cover.getDrawable()).getCreatedFromResId());
            TestSupport.waitFor(() -> cover.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void tappingARowItsCoverOrItsTitleOpensItsBook() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        View row = ((ListView) main.findViewById(R.id.bookList)).getChildAt(1);
        // The row and both of its child views must each start the same intent, so every click is
        // checked on its own through getNextStartedActivity.
        for (View view : new View[] {row, row.findViewById(R.id.bookIcon), row.findViewById(R.id.bookTitle)}) {
            view.performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(new ComponentName(main, BookActivity.class), intent.getComponent());
            assertEquals("2", intent.getStringExtra("bookId"));
            assertEquals(main.getResources().getStringArray(R.array.book_descriptions)[1], intent.getStringExtra("bookDesc"));
            // Row 1 is the second book, so its id is 2 and its cover URL points at the local
            // server's covers path.
            assertEquals("http://localhost:8080/covers/9783064061026.png", intent.getStringExtra("bookThumb"));
            assertEquals("9783064061026", intent.getStringExtra("isbn"));
        }
    }
}
