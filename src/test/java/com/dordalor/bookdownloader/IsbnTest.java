/*
 * Checks BookActivity.Isbn13to10 on three ISBN-13s: separators are ignored, and check values of 10
 * and 11 come out as X and 0.
 */
package com.dordalor.bookdownloader;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class IsbnTest {

    @Test
    public void isbn13to10AddsTheMod11CheckDigit() {
        assertEquals("0306406152", BookActivity.Isbn13to10("978-0-306-40615-7"));
        assertEquals("306406102X", BookActivity.Isbn13to10("978 3064061026"));
        assertEquals("3064061070", BookActivity.Isbn13to10("9783064061071"));
    }
}
