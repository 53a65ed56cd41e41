// Stand-in for the lessons backend (not available here): a lesson's diagnosis report (R1-R5), computed
// now from what State holds for the lesson under "lessonReports": the listeners' scale scores, the ST
// samples (one "S" or "T" each 30 s), the Flanders codes (one 1-10 each 3 s), the questions asked by
// type and the TPACK elements' seconds.
package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

final class ReportApi {

    private static final String LESSON = StubServer.API_PATH + "/app/report/lessons/{id}";

    private final State state;

    ReportApi(State state) {
        this.state = state;
    }

    void register(Router router) {
        router.add("GET", LESSON, call -> answer(call, this::analysis));
        router.add("GET", LESSON + "/st/ratio/linechart", call -> answer(call, ReportApi::st));
        router.add("GET", LESSON + "/skill/data", call -> answer(call, ReportApi::skill));
        router.add("GET", LESSON + "/tpack/data", call -> answer(call, ReportApi::tpack));
        router.add("GET", LESSON + "/flds/ratio/linechart", call -> answer(call, ReportApi::flanders));
    }

    private interface Report {
        ObjectNode of(JsonNode lesson);
    }

    private void answer(Call call, Report report) throws IOException {
        JsonNode lesson = state.lessonReport(call.vars.get("id"));
        if (lesson == null) {
            call.error(404, "not_found", "no lesson " + call.vars.get("id"));
        } else {
            call.json(200, report.of(lesson));
        }
    }

    /** R1: the listeners' average per scale item and in total, with the other reports' findings. */
    private ObjectNode analysis(JsonNode lesson) {
        ObjectNode report = Call.JSON.createObjectNode();
        Map<String, double[]> items = new LinkedHashMap<>();
        double total = 0;
        for (JsonNode record : lesson.path("records")) {
            for (JsonNode score : record.path("scores")) {
                double[] sum = items.computeIfAbsent(score.path("itemName").asText(), k -> new double[3]);
                sum[0] += score.path("score").asDouble();
                sum[1] += score.path("max").asDouble();
                sum[2]++;
                total += score.path("score").asDouble();
            }
        }
        int listeners = lesson.path("records").size();
        report.put("listeners", listeners);
        report.put("averageScore", listeners == 0 ? 0 : round(total / listeners));
        ArrayNode list = report.putArray("items");
        for (Map.Entry<String, double[]> item : items.entrySet()) {
            list.addObject().put("name", item.getKey())
                    .put("average", round(item.getValue()[0] / item.getValue()[2]))
                    .put("max", round(item.getValue()[1] / item.getValue()[2]));
        }
        ObjectNode st = st(lesson);
        report.put("stType", st.path("type").asText());
        report.put("questions", lesson.path("questions").size());
        report.put("teacherTalk", flanders(lesson).path("teacher").asDouble());
        return report;
    }

    /** R2: Rt (teacher share) and Ch (changes per sample) after each minute, and the lesson's type. */
    private static ObjectNode st(JsonNode lesson) {
        String samples = lesson.path("st").asText();
        ObjectNode report = Call.JSON.createObjectNode();
        ArrayNode rows = report.putArray("stTRatio");
        int teacher = 0;
        int runs = 0;
        for (int i = 0; i < samples.length(); i++) {
            teacher += samples.charAt(i) == 'T' ? 1 : 0;
            runs += i == 0 || samples.charAt(i) != samples.charAt(i - 1) ? 1 : 0;
            if (i % 2 == 1 || i == samples.length() - 1) {
                rows.addArray().add(String.valueOf((i + 2) / 2))
                        .add(String.valueOf(round((double) teacher / (i + 1))))
                        .add(String.valueOf(round((double) (runs - 1) / (i + 1))));
            }
        }
        double rt = samples.isEmpty() ? 0 : round((double) teacher / samples.length());
        double ch = samples.isEmpty() ? 0 : round((double) (runs - 1) / samples.length());
        report.put("rt", rt);
        report.put("ch", ch);
        report.put("type", samples.isEmpty() ? "" : rt >= 0.7 ? "讲授型" : rt <= 0.3 ? "练习型" : ch >= 0.4 ? "对话型" : "混合型");
        return report;
    }

    /** R3: the questions asked, counted by type. */
    private static ObjectNode skill(JsonNode lesson) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (JsonNode question : lesson.path("questions")) {
            counts.merge(question.asText(), 1, Integer::sum);
        }
        ObjectNode report = Call.JSON.createObjectNode();
        report.put("hasData", !counts.isEmpty());
        report.put("total", lesson.path("questions").size());
        ArrayNode types = report.putArray("types");
        counts.forEach((type, count) -> types.addObject().put("name", type).put("value", count));
        return report;
    }

    /** R4: each TPACK element's time and share of the observed time. */
    private static ObjectNode tpack(JsonNode lesson) {
        double seconds = 0;
        for (JsonNode element : lesson.path("tpack")) {
            seconds += element.path("seconds").asDouble();
        }
        ObjectNode report = Call.JSON.createObjectNode();
        report.put("hasData", seconds > 0);
        ArrayNode elements = report.putArray("elements");
        for (JsonNode element : lesson.path("tpack")) {
            elements.addObject().put("name", element.path("element").asText())
                    .put("value", element.path("seconds").asInt())
                    .put("percent", round(element.path("seconds").asDouble() / seconds));
        }
        return report;
    }

    /** R5: teacher talk (codes 1-7), student talk (8-9) and silence (10), overall and minute by minute. */
    private static ObjectNode flanders(JsonNode lesson) {
        String[] codes = lesson.path("flanders").asText().isEmpty() ? new String[0] : lesson.path("flanders").asText().split(",");
        ObjectNode report = Call.JSON.createObjectNode();
        if (codes.length == 0) {
            return report;
        }
        int[] all = new int[3];
        int[] minute = new int[3];
        ArrayNode line = report.putArray("line");
        for (int i = 0; i < codes.length; i++) {
            int code = Integer.parseInt(codes[i].trim());
            int kind = code <= 7 ? 0 : code <= 9 ? 1 : 2;
            all[kind]++;
            minute[kind]++;
            if (i % 20 == 19 || i == codes.length - 1) {
                int n = minute[0] + minute[1] + minute[2];
                line.addArray().add(i / 20 + 1).add(round((double) minute[0] / n)).add(round((double) minute[1] / n));
                minute = new int[3];
            }
        }
        report.put("teacher", round((double) all[0] / codes.length));
        report.put("student", round((double) all[1] / codes.length));
        report.put("silence", round((double) all[2] / codes.length));
        return report;
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }
}
