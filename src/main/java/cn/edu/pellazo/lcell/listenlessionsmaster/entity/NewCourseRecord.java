package cn.edu.pellazo.lcell.listenlessionsmaster.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The listening record that LoginService.postCr uploads to tingke/courses: the same record as
 * CourseRecord, which the app posts to that path everywhere else.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NewCourseRecord extends CourseRecord {
}
