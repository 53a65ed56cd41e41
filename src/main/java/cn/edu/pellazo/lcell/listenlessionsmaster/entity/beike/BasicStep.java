/*
 * Describes one teaching step by section id, step id and name, plus a composite StepKey built from
 * a revision id, the section id and the step id. The key and the revision id are left out of JSON.
 * They are joined to the plain fields by genetateId, which must run after the three values are
 * set. StepKey gives value equality, so steps can be matched or looked up by revision, section and
 * step together.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.entity.beike;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BasicStep implements Serializable {

    /**
     * Excluded from JSON, so after deserialization it is null until genetateId, setKey or the
     * three-argument constructor supplies it.
     */
    @JsonIgnore
    private StepKey key;

    private int sectionId;

    private int id;

    private String name;

    /**
     * Also JSON-ignored, so it is null after reading JSON; set it before genetateId, or the key
     * will hold a null revision and its equals and hashCode will throw.
     */
    @JsonIgnore
    private String revisionId;

    public BasicStep() {
    }

    /**
     * Fills only the key; the sectionId, id and revisionId fields keep 0, 0 and null, so getId()
     * returns 0 even though the key holds stepId.
     */
    public BasicStep(String revisionId, int sectionId, int stepId) {
        this.key = new StepKey(revisionId, sectionId, stepId);
    }

    public String getRevisionId() {
        return revisionId;
    }

    public void setRevisionId(String revisionId) {
        this.revisionId = revisionId;
    }

    /**
     * Builds the key from the current revisionId, sectionId and id only when no key exists yet.
     * Later changes to those fields are not carried into an existing key.
     */
    public void genetateId() {
        if (key == null) {
            key = new StepKey(revisionId, sectionId, id);
        }
    }

    public StepKey getKey() {
        return key;
    }

    public void setKey(StepKey key) {
        this.key = key;
    }

    public int getSectionId() {
        return sectionId;
    }

    public void setSectionId(int sectionId) {
        this.sectionId = sectionId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Value key over revisionId, sectionId and stepId. Its setters change the hash, so a key must
     * not be changed while it sits in a hash-based map or set.
     */
    public static class StepKey implements Serializable {
        /**
         * A fixed serialVersionUID keeps serialized keys readable after class changes that leave
         * the fields compatible.
         */
        private static final long serialVersionUID = -2545714875567703307L;

        private String revisionId;

        private int sectionId;

        private int stepId;

        public StepKey() {
        }

        public StepKey(String revisionId, int sectionId, int stepId) {
            this.revisionId = revisionId;
            this.sectionId = sectionId;
            this.stepId = stepId;
        }

        public String getRevisionId() {
            return revisionId;
        }

        public void setRevisionId(String revisionId) {
            this.revisionId = revisionId;
        }

        public int getSectionId() {
            return sectionId;
        }

        public void setSectionId(int sectionId) {
            this.sectionId = sectionId;
        }

        public int getStepId() {
            return stepId;
        }

        public void setStepId(int stepId) {
            this.stepId = stepId;
        }

        @Override
        public boolean equals(Object other) {
            if (other == null) {
                return false;
            }

            if (this == other) {
                return true;
            }

            if (!(other instanceof StepKey)) {
                return false;
            }

            StepKey spk = (StepKey) other;

            // revisionId is dereferenced directly, so it must be non-null on this key or a
            // NullPointerException is thrown.
            return revisionId.equals(spk.getRevisionId())
                    && sectionId == spk.getSectionId()
                    && stepId == spk.getStepId();
        }

        @Override
        public int hashCode() {
            // With h as the revisionId hash, sectionId 2 and stepId 3: each step computes hcode*32
            // + n, so the result is 32h+2 and then 1024h+67. The int arithmetic wraps silently on
            // overflow.
            int hcode = revisionId.hashCode();
            hcode += hcode * 31 + Integer.valueOf(sectionId).hashCode();
            hcode += hcode * 31 + Integer.valueOf(stepId).hashCode();
            return hcode;
        }
    }
}
