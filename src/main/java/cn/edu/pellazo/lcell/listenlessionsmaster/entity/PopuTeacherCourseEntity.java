/*
 * Declares an empty class with no fields, constructors or methods.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.entity;

public class PopuTeacherCourseEntity {
}
