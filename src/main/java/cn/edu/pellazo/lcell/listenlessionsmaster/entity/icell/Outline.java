/*
 * Tree node in a hierarchy: each node has an id and name, a link up to its parent, an iterable of
 * children and a depth level. For JSON, only id, name and non-empty children are written. The five
 * int constants are plain values; nothing in this class checks level against them.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.entity.icell;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Outline implements Serializable {

	private String id;
	private String name;
	/**
	 * Parent is skipped in JSON because writing it would lead the serializer from child to parent
	 * and back to child without end.
	 */
	@JsonIgnore
	private Outline parent;
	/**
	 * Children are left out of JSON when null or empty.
	 */
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	private Iterable<Outline> children;
	@JsonIgnore
	private int level;
	
	/**
	 * One shared root instance with id "0", so setters called on it change it for every user.
	 */
	public static final Outline ROOT = new Outline("0", "root");
	
	public static final int SCHOOL = 1;
	public static final int SUBJECT = 2;
	public static final int PUBLISHER = 3;
	public static final int GRADE = 4;
	public static final int COURSE = 5;
	
	
	public Outline() {
	}
	
	public Outline(String id, String name) {
		this.id = id;
		this.name = name;
	}
	
	public static Outline getROOT() {
		return ROOT;
	}
	
	public static int getSCHOOL() {
		return SCHOOL;
	}
	
	public static int getSUBJECT() {
		return SUBJECT;
	}
	
	public static int getPUBLISHER() {
		return PUBLISHER;
	}
	
	public static int getGRADE() {
		return GRADE;
	}
	
	public static int getCOURSE() {
		return COURSE;
	}
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public Outline getParent() {
		return parent;
	}
	public void setParent(Outline parent) {
		this.parent = parent;
	}
	public Iterable<Outline> getChildren() {
		return children;
	}
	public void setChildren(Iterable<Outline> children) {
		this.children = children;
	}
	public int getLevel() {
		return level;
	}
	public void setLevel(int level) {
		this.level = level;
	}
}
