/*
 * Builds flashcards from slides by reading the local StudyMaterialStore. Each slide yields one
 * card: the front comes from the slide's question or its title, and the back comes from stored
 * article blocks, which become text, HTML, math or image blocks according to their format.
 * buildSlideTitles returns titles in the same order, so index i of both lists refers to the same
 * slide.
 */
package com.renrebex.renrebex.helpers.study_material;

import android.content.Context;

import com.renrebex.renrebex.models.flashcard.Flashcard;
import com.renrebex.renrebex.models.flashcard.FlashcardBlock;
import com.renrebex.renrebex.models.flashcard.FlashcardBlockType;
import com.renrebex.renrebex.models.material.StudyMaterialSlide;
import com.renrebex.renrebex.models.material.Study_material_article_block;
import com.renrebex.renrebex.models.material.question.Study_material_question;

import java.util.ArrayList;

import app.database.StudyMaterialStore;

/**
 * Turns a presentation's slides into flashcards, one per slide in order. A QUESTION slide is its
 * first question, shaped as QuestionList shapes its cards; any other slide shows its title and
 * flips to the slide's blocks.
 */
public class FlashcardBuilder {

    public ArrayList<Flashcard> buildFlashcards(Context context, ArrayList<StudyMaterialSlide> slides) {
        StudyMaterialStore store = new StudyMaterialStore(context);
        ArrayList<Flashcard> flashcards = new ArrayList<>();
        for (StudyMaterialSlide slide : slides) {
            Flashcard flashcard = new Flashcard();
            ArrayList<FlashcardBlock> blocks = new ArrayList<>();
            ArrayList<Study_material_article_block> articleBlocks;
            // Only QUESTION slides query the store; if no question comes back, the slide takes the
            // title branch like any other slide.
            Study_material_question question = "QUESTION".equals(slide.getType()) ? store.getFirstQuestionOfSlide(slide.getId()) : null;
            if (question != null) {
                // Null, the literal text "null" and blank names all count as no image, so no empty
                // image block is added.
                if (question.getImage() != null && !question.getImage().equals("null") && !question.getImage().trim().equals("")) {
                    blocks.add(new FlashcardBlock(question.getImage(), FlashcardBlockType.IMAGE));
                }
                blocks.add(new FlashcardBlock(question.getQuestion(), blockType(question.getText_format())));
                flashcard.setOptions(question.getOptions());
                flashcard.setAnswer(question.getAnswer_index());
                // A question card's back holds the article blocks stored against the question's
                // id, not the slide's own blocks.
                articleBlocks = store.getArticleBlocksForQuestion("0", String.valueOf(question.get_id()));
            } else {
                blocks.add(new FlashcardBlock(slide.getTitle(), FlashcardBlockType.TEXT));
                articleBlocks = store.getArticleBlocksForSlide(slide.getId());
            }
            flashcard.setBlocks(blocks);
            ArrayList<FlashcardBlock> answerBlocks = new ArrayList<>();
            for (Study_material_article_block articleBlock : articleBlocks) {
                // Only format "TEXT" becomes a text-like block; every other format is treated as
                // an image and uses the block's image name.
                answerBlocks.add(articleBlock.getFormat().equals("TEXT")
                        ? new FlashcardBlock(articleBlock.getText_body(), blockType(articleBlock.getText_format()))
                        : new FlashcardBlock(articleBlock.getImage_name(), FlashcardBlockType.IMAGE));
            }
            flashcard.setAnswerBlocks(answerBlocks);
            flashcards.add(flashcard);
        }
        return flashcards;
    }

    /**
     * Titles come in the same order as buildFlashcards, one per slide, QUESTION slides included.
     */
    public ArrayList<String> buildSlideTitles(ArrayList<StudyMaterialSlide> slides) {
        ArrayList<String> titles = new ArrayList<>();
        for (StudyMaterialSlide slide : slides) {
            titles.add(slide.getTitle());
        }
        return titles;
    }

    /**
     * As the question screens draw text: "TEXT" and "HTML" as such, any other format as math.
     */
    private FlashcardBlockType blockType(String textFormat) {
        // A null format also ends as MATH, because the equals calls are made on the constants.
        if ("TEXT".equals(textFormat)) return FlashcardBlockType.TEXT;
        return "HTML".equals(textFormat) ? FlashcardBlockType.HTML : FlashcardBlockType.MATH;
    }
}
