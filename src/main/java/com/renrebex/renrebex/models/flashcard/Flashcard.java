package com.renrebex.renrebex.models.flashcard;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A card with a question side (blocks, and options as "//A//x//B//y") and an answer side (the
 * 1-based option answer, 0 for none, and answer blocks).
 */
public class Flashcard {
    ArrayList<FlashcardBlock> blocks = new ArrayList<>();
    ArrayList<FlashcardBlock> answerBlocks = new ArrayList<>();
    String options;
    int answer;

    public ArrayList<FlashcardBlock> getBlocks() {
        return blocks;
    }

    public void setBlocks(ArrayList<FlashcardBlock> blocks) {
        this.blocks = blocks;
    }

    public ArrayList<FlashcardBlock> getAnswerBlocks() {
        return answerBlocks;
    }

    public void setAnswerBlocks(ArrayList<FlashcardBlock> answerBlocks) {
        this.answerBlocks = answerBlocks;
    }

    public int getAnswer() {
        return answer;
    }

    public void setAnswer(int answer) {
        this.answer = answer;
    }

    public void setOptions(String options) {
        this.options = options;
    }

    /**
     * The options without their markers; none when options are null or "null".
     */
    public String[] getOptionsArray() {
        if (options == null || options.equals("null")) {
            return new String[0];
        }
        String[] parts = options.split("(//[a-iA-I]+//)");
        return parts.length > 1 ? Arrays.copyOfRange(parts, 1, parts.length) : parts;
    }

    public String getOptionAnswer() {
        return getOptionsArray()[answer - 1];
    }

    /**
     * Options are drawn like the question text, the last block that is not an image.
     */
    public FlashcardBlockType getOptionBlockType() {
        FlashcardBlockType type = FlashcardBlockType.TEXT;
        for (FlashcardBlock block : blocks) {
            if (block.getType() != FlashcardBlockType.IMAGE) {
                type = block.getType();
            }
        }
        return type;
    }
}
