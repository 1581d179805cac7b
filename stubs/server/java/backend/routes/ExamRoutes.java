/*
 * Part of the replacement of the app's backend (see backend.BackendServer): exams taken by code.
 * An exam row holds code, title, duration (milliseconds, as the app counts), show_score,
 * allow_correction and ending_time ("yyyy-MM-dd HH:mm:ss"); its questions are in exam_questions
 * and what users submit goes to exam_results.
 */
package backend.routes;

import backend.BackendServer;
import backend.BackendServer.Request;
import backend.BackendServer.Response;
import backend.Module;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.LocalDateTime;
import java.util.Comparator;
import java.util.List;

public class ExamRoutes implements Module {
    private BackendServer server;

    @Override
    public void register(BackendServer server) {
        this.server = server;
        server.get("/api/exam/get_exam/{userId}/{code}", this::getExam);
        server.route("*", "/api/exam/submit_exam", this::submitExam);
    }

    /** The exam with its questions, unless the code is unknown, the exam closed or already taken. */
    private Response getExam(Request request) {
        List<ObjectNode> exams = server.where("exams", "code", request.param("code"));
        if (exams.isEmpty()) return Response.answer(false, "No exam has this code.", null);
        ObjectNode exam = exams.get(0);
        String refusal = refusal(exam, request.param("userId"));
        if (refusal != null) return Response.answer(false, refusal, null);
        ObjectNode data = exam.deepCopy();
        ArrayNode questions = data.putArray("questions");
        List<ObjectNode> rows = server.where("exam_questions", "exam_id", exam.path("id").asInt());
        rows.sort(Comparator.comparingInt(row -> row.path("order").asInt()));
        for (ObjectNode row : rows) {
            ObjectNode question = questions.addObject();
            question.put("_id", row.path("id").asInt());
            question.put("_order", row.path("order").asInt());
            question.put("question", row.path("question").asText());
            question.put("text_format", row.path("text_format").asText("TEXT"));
            question.put("options", row.path("options").asText("null"));
            question.put("answer_index", row.path("answer_index").asInt());
            question.put("image", row.path("image").asText("null"));
            question.putArray("subs");
        }
        return Response.answer(true, "", data);
    }

    /** Records a user's result, refused when the exam is closed or the user already submitted. */
    private Response submitExam(Request request) {
        ObjectNode exam = server.find("exams", Integer.parseInt(request.field("exam_id", "0")));
        if (exam == null) return Response.answer(false, "No such exam.", null);
        String refusal = refusal(exam, request.field("user_id", "0"));
        if (refusal != null) return Response.answer(false, refusal, null);
        ObjectNode result = BackendServer.JSON.createObjectNode();
        result.put("exam_id", exam.path("id").asInt());
        result.put("user_id", Integer.parseInt(request.field("user_id", "0")));
        for (String field : new String[]{"score", "correct", "total", "answered"}) {
            result.put(field, Integer.parseInt(request.field(field, "0")));
        }
        result.put("answers", request.field("answers", ""));
        server.insert("exam_results", result);
        return Response.answer(true, "Result submitted.", null);
    }

    private String refusal(ObjectNode exam, String userId) {
        String ending = exam.path("ending_time").asText("");
        if (!ending.isEmpty() && LocalDateTime.parse(ending.replace(' ', 'T')).isBefore(LocalDateTime.now())) {
            return "This exam is closed.";
        }
        for (ObjectNode result : server.where("exam_results", "exam_id", exam.path("id").asInt())) {
            if (result.path("user_id").asText().equals(userId)) return "You have already submitted this exam.";
        }
        return null;
    }
}
