package com.renrebex.renrebex.models.flashcard;

/**
 * One piece of a flashcard side. For IMAGE the text is the image name.
 */
public class FlashcardBlock {
    String text;
    FlashcardBlockType type;

    public FlashcardBlock(String text, FlashcardBlockType type) {
        this.text = text;
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public FlashcardBlockType getType() {
        return type;
    }
}
