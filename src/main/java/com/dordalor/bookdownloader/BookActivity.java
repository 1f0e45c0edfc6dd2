/*
 * Shows one book's details. The activity reads the book's id, description, thumbnail and ISBN from
 * its launching intent, and counts openings in shared preferences to decide whether to show an
 * interstitial ad. It then starts GetBookDetails on the thread pool, which fetches JSON for the
 * ISBN and posts a runnable that fills the views and builds buy and download links from the
 * ISBN-10 form returned by Isbn13to10. The title and download URL it stores in bookTitle and
 * bookUrl feed the Share menu item, and progressDialog is shared by the task and onDestroy.
 */
package com.dordalor.bookdownloader;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class BookActivity extends Activity{

    private WebView webview;

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Created in GetBookDetails.onPreExecute and dismissed in onPostExecute or onDestroy; it is
     * null until the first load starts.
     */
    ProgressDialog progressDialog;

    /**
     * The first four are filled from the intent extras in onCreate; bookTitle and bookUrl stay
     * null until the details are parsed, so Share sends null subject and text before that.
     */
    String bookId, bookDesc, bookThumb, bookIsbn, bookUrl, bookTitle;


    private InterstitialAd mInterstitialAd;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_single_book_layout);
        webview = new WebView(BookActivity.this);
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        AdView adview = findViewById(R.id.adView);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        AdRequest adRequest = new AdRequest.Builder().build();

        mInterstitialAd.loadAd(adRequest);
        adview.loadAd(adRequest);


        // Show the interstitial ad on every third opening
        SharedPreferences prefs = getSharedPreferences("INTSADS", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // The count is read with a default of 1 and cycles 1, 2, 3: the first opening reads 1 and
        // stores 2, the second reads 2 and stores 3, and the third reads 3, arms the ad and stores
        // 1 again.
        int counter = prefs.getInt("COUNTER_INTERSTITIAL_ADS",1);
        if (counter == 3) {
            counter = 1;
            // The ad is shown from the load callback because loadAd above only starts an
            // asynchronous load.
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    mInterstitialAd.show();
                }
            });
        }
        else
        {
            counter = counter + 1;
        }
        editor.putInt("COUNTER_INTERSTITIAL_ADS", counter);
        // commit writes synchronously, so the new count is saved before onCreate goes on.
        editor.commit();

        bookId = getIntent().getStringExtra("bookId");
        bookDesc = getIntent().getStringExtra("bookDesc");
        bookThumb = getIntent().getStringExtra("bookThumb");
        bookIsbn = getIntent().getStringExtra("isbn");

        // The thread pool executor lets this task run without waiting behind tasks queued on the
        // default serial executor.
        new GetBookDetails(BookActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bookIsbn);

    }

    @Override
    protected void onDestroy() {
        // The dialog's window goes with the activity, for example on rotation, so a load still
        // running must not be left to dismiss it later.
        if (progressDialog != null)
            progressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Item id 1 is the id onOptionsItemSelected checks for Share.
        menu.add(Menu.NONE, 1, Menu.NONE, "Share");

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 1) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, bookTitle);
            // bookUrl is the same download URL that the Download PDF link uses.
            sendIntent.putExtra(Intent.EXTRA_TEXT, bookUrl);
            BookActivity.this.startActivity(Intent.createChooser(sendIntent, "Share download link via"));
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Hyphens and spaces are removed first. A shorter value than 12 digits, such as an ISBN-10, is
     * returned as it is. Example: 978-0-306-40615-7 gives base 030640615, weighted sum
     * 0·1+3·2+0·3+6·4+4·5+0·6+6·7+1·8+5·9 = 145, and 145 mod 11 = 2, so the result is 0306406152.
     */
    public static String Isbn13to10(String value) {
        // A null value throws NullPointerException here, and a non-digit among the nine kept
        // characters makes parseInt below throw NumberFormatException.
        String ordinary_isbn13 = value.replace("-","").replace(" ","");
        if (ordinary_isbn13.length() < 12)
            return ordinary_isbn13;

        // Strip off the 3-digit prefix and the ISBN-13 check digit
        String base_isbn = ordinary_isbn13.substring(3,12);
        int checkDigit = 0;

        // Weights run from 1 to 9, left to right, over the nine kept digits.
        for (int i=0;i<base_isbn.length();i++) {
            checkDigit = checkDigit + Integer.parseInt(String.valueOf(base_isbn.charAt(i)))*(i+1);
        }
        System.out.println(checkDigit);
        // A remainder of 10 is written as X.
        checkDigit = checkDigit % 11;
        if(checkDigit == 0){
            base_isbn=base_isbn+"0";
        }else if(checkDigit == 10){
            base_isbn=base_isbn+"X";
        }else{
            base_isbn = base_isbn+checkDigit;
        }
        return base_isbn;
    }

    /**
     * Shows a blocking dialog, downloads and parses the details off the UI thread, and hands every
     * view update to runOnUiThread, because views may only be touched on the UI thread.
     */
    private class GetBookDetails extends AsyncTask<String, Integer, Void> {

        private Context context;

        public GetBookDetails(Context context){
            this.context=context;
        }

        @Override
        protected void onPreExecute() {
            // The dialog is indeterminate and not cancelable, so the user waits until
            // onPostExecute or onDestroy dismisses it.
            progressDialog = ProgressDialog.show(BookActivity.this,"Loading...", "Fetching the details, please wait...", false, false);
        }

        @Override
        protected Void doInBackground(String... params) {
            InputStream in = null;
            BufferedReader reader = null;
            StringBuffer sbResult = new StringBuffer();
            String line = "";

            String isbn = params[0];

            try
            {
                // The ISBN from the intent is appended to the base URL held in the string
                // resources.
                String bookurltoload = getString(R.string.BOOK_DETAILS_API_URL)+isbn;
                Log.d("URL",bookurltoload);
                URL url = new URL(bookurltoload);

                in = url.openStream();
                reader = new BufferedReader(new InputStreamReader(in));


                // readLine drops line breaks, so the body is joined into one string; JSON parsing
                // does not need them.
                while((line = reader.readLine())!= null)
                {
                    sbResult.append(line);
                }

                Log.i("bookdetails ", sbResult.toString());

                try {
                    JSONObject jobj = new JSONObject(sbResult.toString());
                    // getString throws JSONException when the response has no error key, which
                    // sends control to the toast below; the key's value is only logged.
                    String errorcode = jobj.getString("error");
                    Log.i("book", errorcode);

                    // Each missing key falls back to the value from the intent, except authors,
                    // which falls back to an empty string; bookTitle has no intent source, so a
                    // missing title keeps its current value.
                    final String title = jobj.has("title") ? jobj.getString("title") : bookTitle ;
                    final String description = jobj.has("desc") ? jobj.getString("desc") : bookDesc;
                    final String imageUrl = jobj.has("image") ? jobj.getString("image") : bookThumb;
                    final String bookAuthorName = jobj.has("authors") ? jobj.getString("authors") : "";
                    final String bookISBN = jobj.has("isbn13") ? jobj.getString("isbn13") : bookIsbn;
                    bookTitle = title;
                    // The values the runnable needs are captured as final locals, and the views
                    // are touched only when it runs on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ImageView imageView = findViewById(R.id.singleBookIcon);
                            new DownloadImageTask(imageView)
                                    .execute(imageUrl);
                            TextView txtView = findViewById(R.id.singleBookTitle);
                            txtView.setText(title);

                            TextView descView = findViewById(R.id.singleBookDescription);
                            descView.setText(description);
                            descView.setMovementMethod(new ScrollingMovementMethod());

                            TextView authorView = findViewById(R.id.singleBookAuthor);
                            authorView.setText(bookAuthorName);

                            TextView buyLinkView = findViewById(R.id.buyLink);
                            // This runs on the UI thread, so an exception from Isbn13to10 here
                            // falls outside the catch blocks of doInBackground.
                            String buylink = "<a href=\""+ getString(R.string.BOOK_ISBN_SEARCH_URL)+Isbn13to10(bookISBN)+"/ref=as_li_tl?ie=UTF8&tag=example-20&creativeASIN="+Isbn13to10(bookISBN)+"\">Buy Online</a>";
                            Log.i("LINK",buylink);
                            // Html.fromHtml turns the anchor into a URLSpan, and
                            // LinkMovementMethod makes that span open when tapped.
                            buyLinkView.setText(Html.fromHtml(buylink));
                            buyLinkView.setMovementMethod(LinkMovementMethod.getInstance());

                            TextView downloadLinkView = findViewById(R.id.downloadLink);
                            String downloadlink = "<a href=\""+ getString(R.string.BOOK_ISBN_DOWNLOAD_URL)+Isbn13to10(bookISBN)+"-ebook.htm\">Download PDF</a>";
                            downloadLinkView.setText(Html.fromHtml(downloadlink));
                            downloadLinkView.setMovementMethod(LinkMovementMethod.getInstance());

                            // Kept in a field so the Share item can send it.
                            bookUrl = getString(R.string.BOOK_ISBN_DOWNLOAD_URL)+Isbn13to10(bookISBN)+"-ebook.htm";

                            TextView disclaimerText = findViewById(R.id.disclaimer);
                            disclaimerText.setText(getString(R.string.BOOK_DISCLAIMER));
                        }
                    });
                }catch (JSONException e){
                    Log.e("Error", "Error creating json");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(BookActivity.this, "Could not read the book details, please try again.", Toast.LENGTH_LONG).show();
                        }
                    });
                }

            }
            catch (MalformedURLException e1)
            {
                // MalformedURLException is a subclass of IOException, so its clause has to come
                // before the IOException one or the compiler rejects it as unreachable.
                Log.e("Error", "URL is malformed");
            }
            catch (IOException e2)
            {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(BookActivity.this, "Please check your internet connection and try again.", Toast.LENGTH_LONG).show();
                    }
                });
                Log.e("Error", "Error reading url");
            }
            catch (Exception e)
            {
                // Any other exception thrown in this method is only logged; the user sees no
                // message, and onPostExecute still dismisses the dialog.
                Log.e("Error", e.getMessage());
            }
            finally
            {
                try
                {
                    // Closing the reader also closes the stream, and closing an already closed
                    // stream has no effect, so closing both is harmless.
                    if (in != null)
                        in.close();
                    if (reader != null)
                        reader.close();
                }
                catch (Exception e)
                {
                    Log.e("Error", e.getMessage());
                }
            }
            // The method returns normally whatever was caught, so onPostExecute always runs.
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            progressDialog.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread after doInBackground, whether the load succeeded or failed.
            progressDialog.dismiss();
        }
    }

    /**
     * Link handling for subclasses: it maps a touch to a character offset and passes the URL of a
     * link at that offset to onLinkClick instead of opening it.
     */
    private abstract class TextViewLinkHandler extends LinkMovementMethod
    {
        @Override
        public boolean onTouchEvent(TextView widget, Spannable text, MotionEvent event)
        {
            if (event.getAction() != MotionEvent.ACTION_UP)
                return super.onTouchEvent(widget, text, event);
            // Touch coordinates are relative to the view, so padding is subtracted and scroll
            // added to get layout coordinates; for example, x 120 with left padding 16 and scrollX
            // 0 gives 104.
            int x = (int) event.getX();
            int y = (int) event.getY();
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();
            x += widget.getScrollX();
            y += widget.getScrollY();
            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);
            // A zero-width range at the offset returns the spans that cover that character.
            URLSpan[] link = text.getSpans(off, off, URLSpan.class);

            if (link.length != 0)
                onLinkClick(link[0].getURL());
            // Every up event is consumed, even when no link is under it.
            return true;
        }

        public abstract void onLinkClick(String url);
    }
}
