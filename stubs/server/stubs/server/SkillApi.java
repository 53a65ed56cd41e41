// Stand-in for the lessons backend (not available here): the questioning-skill questions (S11), and
// a lesson's radio process-scale answers (R6) counted now over the submissions (listProcessScale)
// of every record held for the lesson, and over the token user's own.
package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

final class SkillApi {

    private final State state;

    SkillApi(State state) {
        this.state = state;
    }

    void register(Router router) {
        router.add("GET", StubServer.API_PATH + "/tingke/skill/question", call -> call.json(200, state.skillQuestions()));
        router.add("GET", StubServer.API_PATH + "/shangke/lesson/{lessonId}/process/datas", this::processDatas);
    }

    /**
     * R6: for each question of the lesson's radio scale, how often each option was chosen by all
     * listeners (count, and percent of their submissions) and by the user; only SkillProcessData's keys.
     */
    private void processDatas(Call call) throws IOException {
        List<JsonNode> all = new ArrayList<>();
        List<JsonNode> mine = new ArrayList<>();
        for (JsonNode record : state.recordsOf(call.vars.get("lessonId"))) {
            boolean own = call.token.userId.equals(record.path("creatorId").asText(record.path("listenerId").asText()));
            List<JsonNode> radios = ReportApi.radioAnswers(record);
            all.addAll(radios);
            if (own) {
                mine.addAll(radios);
            }
        }
        ObjectNode data = Call.JSON.createObjectNode();
        ObjectNode allDatas = data.putObject("allDatas");
        ArrayNode percent = allDatas.putArray("percent");
        ArrayNode count = allDatas.putArray("count");
        data.put("times", mine.size());
        data.put("radioName", all.isEmpty() ? "" : all.get(0).path("name").asText());
        ArrayNode myDatas = data.putArray("myDatas");
        ArrayNode processNames = data.putArray("processNames");
        ArrayNode questionNames = data.putArray("questionNames");
        for (JsonNode question : all.isEmpty() ? Call.JSON.createArrayNode() : all.get(0).path("question")) {
            questionNames.add(question.path("name").asText());
            ArrayNode names = processNames.addArray();
            ArrayNode allCounts = count.addArray();
            ArrayNode shares = percent.addArray();
            ArrayNode myCounts = myDatas.addArray();
            for (JsonNode option : question.path("options")) {
                names.add(option.path("name").asText());
                int chosen = chosen(all, option);
                allCounts.add(chosen);
                shares.add(Math.round(chosen * 100f / all.size()));
                myCounts.add(chosen(mine, option));
            }
        }
        call.json(200, data);
    }

    /** How many of these submissions checked the option (by its id). */
    private static int chosen(List<JsonNode> scales, JsonNode option) {
        int chosen = 0;
        for (JsonNode scale : scales) {
            for (JsonNode question : scale.path("question")) {
                for (JsonNode answer : question.path("options")) {
                    if (answer.path("checked").asBoolean() && answer.path("id").asText().equals(option.path("id").asText())) {
                        chosen++;
                    }
                }
            }
        }
        return chosen;
    }
}
