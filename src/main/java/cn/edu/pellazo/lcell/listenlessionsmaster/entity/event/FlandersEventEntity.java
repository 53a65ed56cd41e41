/*
 * Mutable event holder for a ProcessScale and a free-form type string; both stay null until their
 * setters run, and nothing is validated.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.entity.event;

import cn.edu.pellazo.lcell.listenlessionsmaster.entity.ProcessScale;

public class FlandersEventEntity {
    ProcessScale processScale;
    String type;
    public void setProcessScale(ProcessScale processScale) {
        this.processScale = processScale;
    }

    public ProcessScale getProcessScale() {
        return processScale;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
