package cn.edu.pellazo.lcell.listenlessionsmaster.entity.event;

import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Scale;

/**
 * Posted on the EventBus when a scale is chosen or created.
 */
public class EventScale {
    private Scale scale;

    public Scale getScale() {
        return scale;
    }

    public void setScale(Scale scale) {
        this.scale = scale;
    }
}
