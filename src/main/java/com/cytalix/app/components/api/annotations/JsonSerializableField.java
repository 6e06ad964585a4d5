/*
 * Marks a field for JSONSerializable.deserialize with its JSON key and conversion type; RUNTIME
 * retention is what lets getAnnotation see it.
 */
package com.cytalix.app.components.api.annotations;

import com.cytalix.app.components.api.JSONSerializable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface JsonSerializableField {

    public static enum Type {
        JSON_OBJECT, JSON_ARRAY, INT, LONG, BOOLEAN, DOUBLE, STRING, HASH_MAP
    };

    String name();

    Type type() default Type.JSON_OBJECT;

    /**
     * Read only for JSON_ARRAY fields, together with arraytypeclass, which matters only when
     * arraytype is JSON_OBJECT.
     */
    Type arraytype() default Type.JSON_OBJECT;

    Class<? extends JSONSerializable> arraytypeclass() default  JSONSerializable.class;
}
