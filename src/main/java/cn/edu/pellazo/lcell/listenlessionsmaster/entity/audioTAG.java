/*
 * Holds one package-private integer tag with no getter or setter.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.entity;

public class audioTAG {
    int tag;
}
