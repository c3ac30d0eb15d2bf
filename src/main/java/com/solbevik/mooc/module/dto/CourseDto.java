/*
 * One row of table DTO_COURSE: a text primary key that joins course and user id, and the course
 * JSON in column "value". genId builds the key by string concatenation, so genId(12L, 7L) gives
 * "12-7".
 */
package com.solbevik.mooc.module.dto;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "DTO_COURSE")
public class CourseDto implements Serializable {
    private static final long serialVersionUID = -5878437254711274958L;

    @DatabaseField(columnName = PRIMARY_COLUMN_NAME, id = true)
    private String id;

    @DatabaseField(columnName = "value")
    public String jsonValue;

    public static final String PRIMARY_COLUMN_NAME = "id";

    public static String genId(final Long courseId, final Long userId) {
        return courseId + "-" + userId;
    }

    public void setId(final Long courseId, final Long userId) {
        this.id = CourseDto.genId(courseId, userId);
    }

    public String getId() {
        return id;
    }

}
