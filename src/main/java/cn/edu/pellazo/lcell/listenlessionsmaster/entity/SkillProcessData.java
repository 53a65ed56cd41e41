/*
 * Groups the data for a skill-process view: a nested bean with percent and count tables, a times
 * value, a radio name, two-level integer data, two-level process names and a flat list of question
 * names. It carries no Jackson annotations, so the mapper's default settings decide how unknown
 * JSON fields are handled when it is read.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.entity;

import java.util.List;

public class SkillProcessData {

    private AllDatasBean allDatas;
    private int times;
    private String radioName;
    /**
     * A two-level list; nothing here checks its shape against processNames or questionNames, so
     * whoever fills this object has to keep the lists aligned.
     */
    private List<List<Integer>> myDatas;
    private List<List<String>> processNames;
    private List<String> questionNames;

    public AllDatasBean getAllDatas() {
        return allDatas;
    }

    public void setAllDatas(AllDatasBean allDatas) {
        this.allDatas = allDatas;
    }

    public int getTimes() {
        return times;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    public String getRadioName() {
        return radioName;
    }

    public void setRadioName(String radioName) {
        this.radioName = radioName;
    }

    public List<List<Integer>> getMyDatas() {
        return myDatas;
    }

    public void setMyDatas(List<List<Integer>> myDatas) {
        this.myDatas = myDatas;
    }

    public List<List<String>> getProcessNames() {
        return processNames;
    }

    public void setProcessNames(List<List<String>> processNames) {
        this.processNames = processNames;
    }

    public List<String> getQuestionNames() {
        return questionNames;
    }

    public void setQuestionNames(List<String> questionNames) {
        this.questionNames = questionNames;
    }

    /**
     * Pairs two two-level integer tables, percent and count; this bean does not check that they
     * have matching sizes, and either may be null when unset.
     */
    public static class AllDatasBean {
        private List<List<Integer>> percent;
        private List<List<Integer>> count;

        public List<List<Integer>> getPercent() {
            return percent;
        }

        public void setPercent(List<List<Integer>> percent) {
            this.percent = percent;
        }

        public List<List<Integer>> getCount() {
            return count;
        }

        public void setCount(List<List<Integer>> count) {
            this.count = count;
        }
    }
}
