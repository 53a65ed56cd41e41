package cn.edu.pellazo.lcell.listenlessionsmaster.pensmart;

/**
 * The dots a pen wrote into one area of the notebook, as NoteDotsUtil files them by input code. NoteDotsUtil only
 * keeps them in lists, so they have no members of their own here.
 */
public class Dots {
}
