/*
 * Describes one section of a teaching design, with a name, a design link, an ordered list of
 * steps, a basic score and an optional recommendation reason. It owns its steps through a managed
 * Jackson reference, so steps are written inside the section. On reading, each step gets its
 * section back-link. A composite key of design id plus section id gives value equality but is not
 * built automatically.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.entity.beike;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonManagedReference;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TeachingDesignSection implements Serializable {

    /**
     * JSON-ignored and only set through setKey. Its id is separate from the id field below, and
     * nothing here keeps the two equal.
     */
    @JsonIgnore
    private TeachingDesignSectionKey key;

    private long id;

    private String name;

    private TeachingDesign design;

    /**
     * Managed side of the reference pair: the steps are written normally, omitted when the list is
     * null, and linked back to this section when read.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonManagedReference
    private List<SectionStep> steps;

    private int basicScore;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String recommendReason;

    public TeachingDesignSection() {
    }

    public TeachingDesignSection(String name) {
        this.name = name;
    }

    public TeachingDesignSectionKey getKey() {
        return key;
    }

    public void setKey(TeachingDesignSectionKey key) {
        this.key = key;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public TeachingDesign getDesign() {
        return design;
    }

    public void setDesign(TeachingDesign design) {
        this.design = design;
    }

    public List<SectionStep> getSteps() {
        return steps;
    }

    public void setSteps(List<SectionStep> steps) {
        this.steps = steps;
    }

    public int getBasicScore() {
        return basicScore;
    }

    public void setBasicScore(int basicScore) {
        this.basicScore = basicScore;
    }

    public String getRecommendReason() {
        return recommendReason;
    }

    public void setRecommendReason(String recommendReason) {
        this.recommendReason = recommendReason;
    }

    /**
     * 联合主键
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class TeachingDesignSectionKey implements Serializable {

        /**
         * A fixed serialVersionUID keeps serialized keys readable after compatible class changes.
         */
        private static final long serialVersionUID = -832436087307777863L;

        private String designId;

        private long id;

        public TeachingDesignSectionKey() {
        }

        public TeachingDesignSectionKey(String designId, long id) {
            this.designId = designId;
            this.id = id;
        }

        public String getDesignId() {
            return designId;
        }

        public void setDesignId(String designId) {
            this.designId = designId;
        }

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        @Override
        public boolean equals(Object other) {
            if (other == null) {
                return false;
            }

            if (this == other) {
                return true;
            }

            if (!(other instanceof TeachingDesignSectionKey)) {
                return false;
            }

            TeachingDesignSectionKey spk = (TeachingDesignSectionKey) other;

            // designId must be non-null on this key, or equals throws a NullPointerException.
            return (designId.equals(spk.getDesignId()) && id == spk.getId());
        }

        @Override
        public int hashCode() {
            // Long.hashCode folds the high and low 32 bits, giving 5 for id 5; with designId hash
            // h the result is 32h + 5, wrapping on int overflow.
            int hcode = designId.hashCode();
            hcode += hcode * 31 + Long.valueOf(id).hashCode();
            return hcode;
        }
    }

}
