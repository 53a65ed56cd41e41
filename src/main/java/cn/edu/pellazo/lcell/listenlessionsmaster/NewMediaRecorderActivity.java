/*
 * Declares an empty class with no fields, methods or declared supertype.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

public class NewMediaRecorderActivity  {
}
