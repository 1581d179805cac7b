package app.studymaterial.tasks;

/**
 * A screen that looks up special codes and fetches exams by their code: the space screen and the
 * home. SpecialCodeDetailsTask, ProcessSpecialCodeTask and ExamDetailTask run on either.
 */
public interface CodeScreen {
    /** Shows the screen's progress view while a task runs, or hides it once the task is done. */
    void showProgress(boolean shown);

    /** Starts StudyMaterialState.studyMaterialExam. */
    void startExam();
}
