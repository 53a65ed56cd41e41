package cn.edu.pellazo.lcell.listenlessionsmaster.entity;

/**
 * Posted on the EventBus when a process scale's answers are saved, so the screens below close.
 */
public class ScaleTag {
}
