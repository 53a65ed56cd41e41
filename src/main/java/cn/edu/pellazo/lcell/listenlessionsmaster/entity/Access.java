package cn.edu.pellazo.lcell.listenlessionsmaster.entity;

/**
 * Who may read a comment; sent by name.
 */
public enum Access {
    Public, Protected, Private
}
