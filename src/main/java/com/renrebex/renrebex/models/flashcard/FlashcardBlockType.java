package com.renrebex.renrebex.models.flashcard;

/**
 * How a flashcard block is drawn: plain text, a web page, an image by name, or math.
 */
public enum FlashcardBlockType {
    TEXT, MATH, HTML, IMAGE
}
