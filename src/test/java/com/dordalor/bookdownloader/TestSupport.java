package com.dordalor.bookdownloader;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** What the tests share: the book API on the port of BOOK_DETAILS_API_URL, and opening a book page. */
class TestSupport {

    static final String DESC = "Description from the list";
    static final String THUMB = "http://localhost:8080/covers/thumb.png";

    static byte[] cover() throws IOException {
        return Files.readAllBytes(Paths.get("stubs/api/covers/9780306406157.png"));
    }

    /** Answers each path of the map with its body, and every other path with a 404. */
    static HttpServer serve(Map<String, byte[]> answers) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
        server.createContext("/", exchange -> {
            byte[] body = answers.get(exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null)
                exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    /** Opens BookActivity with the extras that BookAdapter sets. */
    static BookActivity open(String isbn) throws InterruptedException {
        return open(new Intent(RuntimeEnvironment.getApplication(), BookActivity.class)
                .putExtra("bookId", "7").putExtra("bookDesc", DESC).putExtra("bookThumb", THUMB).putExtra("isbn", isbn));
    }

    /** Opens BookActivity with this intent and waits until its progress dialog is dismissed. */
    static BookActivity open(Intent intent) throws InterruptedException {
        BookActivity book = Robolectric.buildActivity(BookActivity.class, intent).setup().get();
        waitFor(() -> !book.progressDialog.isShowing());
        return book;
    }

    /** Runs the main looper until done holds, for ten seconds at most. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            if (done.getAsBoolean())
                return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The link in a view's text. */
    static URLSpan link(TextView view) {
        return ((Spanned) view.getText()).getSpans(0, view.length(), URLSpan.class)[0];
    }
}
