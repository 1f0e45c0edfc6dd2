/*
 * Binds Book items to list rows. getView inflates a row, or reuses a recycled one through the
 * ViewHolder stored in its tag, then loads the icon with Picasso and sets the title. Taps on the
 * icon, the title or the row all open BookActivity, passing the book's id, description, icon URL
 * and ISBN as extras under the keys BookActivity reads.
 */
package com.dordalor.bookdownloader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

public class BookAdapter extends ArrayAdapter<Book> {

    List<Book> bookList;
    int layoutResource;
    Context context;

    public BookAdapter(Context context, int resource, List<Book> books) {
        super(context, resource, books);
        this.bookList = books;
        this.layoutResource = resource;
        this.context = context;

    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        View rowView = view;

        final Book currentBook = bookList.get(position);

        ViewHolder holder;

        if(view == null){
            holder = new ViewHolder();
            // The cast requires the adapter's context to be an Activity; any other Context throws
            // ClassCastException.
            Activity activity = (Activity) context;
            LayoutInflater inflater = activity.getLayoutInflater();
            rowView = inflater.inflate(layoutResource,parent,false);
            holder.imgView = rowView.findViewById(R.id.bookIcon);
            holder.textView = rowView.findViewById(R.id.bookTitle);
            holder.imgUrl = "";
            rowView.setTag(holder);
        }else{
            holder = (ViewHolder) rowView.getTag();
            // A recycled row still shows the previous book's icon, so it is reset to the
            // placeholder before the new load.
            holder.imgView.setImageResource(R.drawable.greenbook);
        }

        // In this adapter imgUrl is only set to an empty string, so the load runs unless the
        // book's icon URL is empty.
        if (!holder.imgUrl.equals(currentBook.getBookIconUrl())) {
            Picasso.with(context).load(currentBook.getBookIconUrl())
                    .placeholder(R.drawable.greenbook)
                    .resize(300, 300)
                    .into(holder.imgView);
        }

        holder.textView.setText(currentBook.getBookTitle());

        // Listeners are replaced on every bind, so a recycled row opens the book now at this
        // position rather than the one it showed before.
        holder.imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startBookActivity(currentBook.getBookId(),currentBook.getBookDescription(),currentBook.getBookIconUrl(),currentBook.getBookIsbn());

            }
        });

        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startBookActivity(currentBook.getBookId(),currentBook.getBookDescription(),currentBook.getBookIconUrl(),currentBook.getBookIsbn());
            }
        });

        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startBookActivity(currentBook.getBookId(),currentBook.getBookDescription(),currentBook.getBookIconUrl(),currentBook.getBookIsbn());
            }
        });


        return rowView;

    }

    private void startBookActivity(String id, String desc, String thumb, String isbn){

        Intent intent = new Intent(context, BookActivity.class);
        // These keys must match the getStringExtra names in BookActivity.onCreate; the ISBN goes
        // under isbn.
        intent.putExtra("bookId", id);
        intent.putExtra("bookDesc", desc);
        intent.putExtra("bookThumb", thumb);
        intent.putExtra("isbn", isbn);
        context.startActivity(intent);
    }

    static class ViewHolder{
        ImageView imgView;
        TextView textView;
        String imgUrl;
    }
}
