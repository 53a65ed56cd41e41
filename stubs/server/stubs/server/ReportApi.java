// Stand-in for the lessons backend (not available here): a lesson's diagnosis report (R1-R5),
// computed now from the records held for the lesson (State.recordsOf) as the app uploads them:
// the scale scores of their evaluations, the S-T samples and the Flanders codes that the two tools
// leave in optionResults (processScale.scaleType "st" or "flds"), the questions asked, typed by the
// option chosen for the first question of each radio process-scale answer (listProcessScale), and
// the TPACK elements' seconds ("tpack": [{element, seconds}], which no tool of the app writes).
package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

final class ReportApi {

    private static final String LESSON = StubServer.API_PATH + "/app/report/lessons/{id}";
    /** The Flanders code of the first option of each of the tool's questions 6-9, less one. */
    private static final int[] FLANDERS_OFFSET = {0, 4, 7, 10};

    private final State state;

    ReportApi(State state) {
        this.state = state;
    }

    void register(Router router) {
        router.add("GET", LESSON, call -> answer(call, ReportApi::analysis));
        router.add("GET", LESSON + "/st/ratio/linechart", call -> answer(call, ReportApi::st));
        router.add("GET", LESSON + "/skill/data", call -> answer(call, ReportApi::skill));
        router.add("GET", LESSON + "/tpack/data", call -> answer(call, ReportApi::tpack));
        router.add("GET", LESSON + "/flds/ratio/linechart", call -> answer(call, ReportApi::flanders));
    }

    private interface Report {
        ObjectNode of(List<JsonNode> records);
    }

    /** A lesson without records has an empty report; one that the server doesn't know is not found. */
    private void answer(Call call, Report report) throws IOException {
        String id = call.vars.get("id");
        List<JsonNode> records = state.recordsOf(id);
        if (records.isEmpty() && state.lesson(id) == null) {
            call.error(404, "not_found", "no lesson " + id);
        } else {
            call.json(200, report.of(records));
        }
    }

    /** R1: the listeners' average per scale item (1-5, -1 counted as 3) and in total, with the other reports' findings. */
    private static ObjectNode analysis(List<JsonNode> records) {
        Map<String, double[]> items = new LinkedHashMap<>();
        double total = 0;
        int scored = 0;
        for (JsonNode record : records) {
            JsonNode evaluation = record.path("evaluation");
            Set<String> parents = new HashSet<>();
            evaluation.path("scores").forEach(score -> parents.add(score.path("itemParentId").asText()));
            for (JsonNode score : evaluation.path("scores")) {
                if (!parents.contains(score.path("scaleItemId").asText())) {
                    double[] sum = items.computeIfAbsent(score.path("itemName").asText(), k -> new double[2]);
                    sum[0] += score.path("score").asInt() == -1 ? 3 : score.path("score").asInt();
                    sum[1]++;
                }
            }
            if (evaluation.path("totalScore").asInt() > 0) {
                total += evaluation.path("totalScore").asInt();
                scored++;
            }
        }
        ObjectNode report = Call.JSON.createObjectNode();
        report.put("listeners", records.size());
        report.put("averageScore", scored == 0 ? 0 : round(total / scored));
        ArrayNode list = report.putArray("items");
        for (Map.Entry<String, double[]> item : items.entrySet()) {
            list.addObject().put("name", item.getKey()).put("average", round(item.getValue()[0] / item.getValue()[1])).put("max", 5);
        }
        report.put("stType", st(records).path("type").asText());
        report.put("questions", questionTypes(records).values().stream().mapToInt(Integer::intValue).sum());
        report.put("teacherTalk", flanders(records).path("teacher").asDouble());
        return report;
    }

    /** The optionResults ({options: [the option id], seconds}) that the record's tool of this type left, in order. */
    private static List<JsonNode> results(JsonNode record, String scaleType) {
        List<JsonNode> results = new ArrayList<>();
        if (scaleType.equals(record.path("processScale").path("scaleType").asText())) {
            record.path("optionResults").forEach(results::add);
        }
        return results;
    }

    /** The minute (1 for the first) in which a result was taken. */
    private static int minute(JsonNode result) {
        return Math.max(1, (result.path("seconds").asInt() + 59) / 60);
    }

    /**
     * R2: Rt (teacher share) and Ch (changes per sample) of all S-T samples up to the end of each
     * minute, and the lesson's type.
     */
    private static ObjectNode st(List<JsonNode> records) {
        // per record, after each minute: T samples, changes, samples
        List<List<int[]>> sums = new ArrayList<>();
        int minutes = 0;
        for (JsonNode record : records) {
            List<int[]> after = new ArrayList<>();
            int[] sum = new int[3];
            String last = null;
            for (JsonNode result : results(record, "st")) {
                String kind = result.path("options").path(0).asText();
                if (!kind.equals("question5-option-1") && !kind.equals("question5-option-2")) {
                    continue;
                }
                while (after.size() < minute(result) - 1) {
                    after.add(sum.clone());
                }
                sum[0] += kind.equals("question5-option-2") ? 1 : 0;
                sum[1] += last != null && !last.equals(kind) ? 1 : 0;
                sum[2]++;
                last = kind;
            }
            if (sum[2] > 0) {
                after.add(sum);
                sums.add(after);
                minutes = Math.max(minutes, after.size());
            }
        }
        ObjectNode report = Call.JSON.createObjectNode();
        ArrayNode rows = report.putArray("stTRatio");
        int[] all = new int[3];
        for (int m = 0; m < minutes; m++) {
            all = new int[3];
            for (List<int[]> after : sums) {
                int[] sum = after.get(Math.min(m, after.size() - 1));
                for (int i = 0; i < 3; i++) {
                    all[i] += sum[i];
                }
            }
            if (all[2] > 0) {
                rows.addArray().add(String.valueOf(m + 1)).add(String.valueOf(round((double) all[0] / all[2])))
                        .add(String.valueOf(round((double) all[1] / all[2])));
            }
        }
        double rt = all[2] == 0 ? 0 : round((double) all[0] / all[2]);
        double ch = all[2] == 0 ? 0 : round((double) all[1] / all[2]);
        report.put("rt", rt);
        report.put("ch", ch);
        report.put("type", all[2] == 0 ? "" : rt >= 0.7 ? "讲授型" : rt <= 0.3 ? "练习型" : ch >= 0.4 ? "对话型" : "混合型");
        return report;
    }

    /** The radio process-scale answers that the record holds (not the S-T or Flanders scale it may list). */
    static List<JsonNode> radioAnswers(JsonNode record) {
        List<JsonNode> answers = new ArrayList<>();
        for (JsonNode scale : record.path("listProcessScale")) {
            String type = scale.path("scaleType").asText();
            if (!type.equals("st") && !type.equals("flds")) {
                answers.add(scale);
            }
        }
        return answers;
    }

    /** Each radio answer is a question asked, of the type chosen for the scale's first question. */
    private static Map<String, Integer> questionTypes(List<JsonNode> records) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (JsonNode record : records) {
            for (JsonNode answer : radioAnswers(record)) {
                for (JsonNode option : answer.path("question").path(0).path("options")) {
                    if (option.path("checked").asBoolean()) {
                        counts.merge(option.path("name").asText(), 1, Integer::sum);
                    }
                }
            }
        }
        return counts;
    }

    /** R3: the questions asked, counted by type. */
    private static ObjectNode skill(List<JsonNode> records) {
        Map<String, Integer> counts = questionTypes(records);
        ObjectNode report = Call.JSON.createObjectNode();
        report.put("hasData", !counts.isEmpty());
        report.put("total", counts.values().stream().mapToInt(Integer::intValue).sum());
        ArrayNode types = report.putArray("types");
        counts.forEach((type, count) -> types.addObject().put("name", type).put("value", count));
        return report;
    }

    /** R4: each TPACK element's time over the records and its share of the observed time. */
    private static ObjectNode tpack(List<JsonNode> records) {
        Map<String, Integer> seconds = new LinkedHashMap<>();
        for (JsonNode record : records) {
            for (JsonNode element : record.path("tpack")) {
                seconds.merge(element.path("element").asText(), element.path("seconds").asInt(), Integer::sum);
            }
        }
        double total = seconds.values().stream().mapToInt(Integer::intValue).sum();
        ObjectNode report = Call.JSON.createObjectNode();
        report.put("hasData", total > 0);
        ArrayNode elements = report.putArray("elements");
        seconds.forEach((name, value) -> elements.addObject().put("name", name).put("value", value).put("percent", round(value / total)));
        return report;
    }

    /**
     * R5: teacher talk (codes 1-7), student talk (8-10) and silence or other (11-13), overall and
     * minute by minute. The tool's option "question{6-9}-option-{n}" is code FLANDERS_OFFSET + n.
     */
    private static ObjectNode flanders(List<JsonNode> records) {
        Map<Integer, int[]> minutes = new TreeMap<>();
        int[] all = new int[3];
        for (JsonNode record : records) {
            for (JsonNode result : results(record, "flds")) {
                String[] id = result.path("options").path(0).asText().substring("question".length()).split("-option-");
                int code = FLANDERS_OFFSET[Integer.parseInt(id[0]) - 6] + Integer.parseInt(id[1]);
                int kind = code <= 7 ? 0 : code <= 10 ? 1 : 2;
                all[kind]++;
                minutes.computeIfAbsent(minute(result), m -> new int[3])[kind]++;
            }
        }
        ObjectNode report = Call.JSON.createObjectNode();
        int codes = all[0] + all[1] + all[2];
        if (codes == 0) {
            return report;
        }
        ArrayNode line = report.putArray("line");
        minutes.forEach((minute, kinds) -> {
            int n = kinds[0] + kinds[1] + kinds[2];
            line.addArray().add(minute).add(round((double) kinds[0] / n)).add(round((double) kinds[1] / n));
        });
        report.put("teacher", round((double) all[0] / codes));
        report.put("student", round((double) all[1] / codes));
        report.put("silence", round((double) all[2] / codes));
        return report;
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }
}
