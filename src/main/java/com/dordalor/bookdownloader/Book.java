/*
 * Immutable holder for one book's five strings: id, title, description, cover URL and ISBN.
 * MainActivity builds one per entry of its resource arrays, and the constructor does no checks, so
 * the getters return whatever values were passed in.
 */
package com.dordalor.bookdownloader;

/**
 * One book of the list: what BookAdapter shows in a row and hands on to BookActivity.
 */
public class Book {

    private final String bookId, bookTitle, bookDescription, bookIconUrl, bookIsbn;

    public Book(String bookId, String bookTitle, String bookDescription, String bookIconUrl, String bookIsbn) {
        this.bookId = bookId;
        this.bookTitle = bookTitle;
        this.bookDescription = bookDescription;
        this.bookIconUrl = bookIconUrl;
        this.bookIsbn = bookIsbn;
    }

    public String getBookId() {
        return bookId;
    }

    public String getBookTitle() {
        return bookTitle;
    }

    public String getBookDescription() {
        return bookDescription;
    }

    public String getBookIconUrl() {
        return bookIconUrl;
    }

    public String getBookIsbn() {
        return bookIsbn;
    }
}
