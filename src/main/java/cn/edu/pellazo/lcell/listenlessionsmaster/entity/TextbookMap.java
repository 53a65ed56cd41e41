/*
 * Binds five nested textbook levels from JSON, each an Item that pairs an int id with a name.
 * Jackson builds every Item through its implicit no-argument constructor and setters, and both
 * classes skip keys they don't know. Item implements Serializable as well, since Java
 * serialization of a map walks into each Item and would fail on a non-serializable one.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Where a unit sits in the textbooks: period, subject, publisher, semester and the course itself.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TextbookMap implements Serializable {

    /**
     * Each level stays null when the JSON leaves it out, so check it before calling getId or
     * getName on it.
     */
    private Item period;
    private Item subject;
    private Item publisher;
    private Item semester;
    private Item course;

    public Item getPeriod() {
        return period;
    }

    public void setPeriod(Item period) {
        this.period = period;
    }

    public Item getSubject() {
        return subject;
    }

    public void setSubject(Item subject) {
        this.subject = subject;
    }

    public Item getPublisher() {
        return publisher;
    }

    public void setPublisher(Item publisher) {
        this.publisher = publisher;
    }

    public Item getSemester() {
        return semester;
    }

    public void setSemester(Item semester) {
        this.semester = semester;
    }

    public Item getCourse() {
        return course;
    }

    public void setCourse(Item course) {
        this.course = course;
    }

    /**
     * One level of the textbook path: a numbered id and its name.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Item implements Serializable {

        /**
         * A primitive int, so a missing or null id in the JSON leaves 0, which can't be told apart
         * from a real id of 0.
         */
        private int id;
        private String name;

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
    }
}
