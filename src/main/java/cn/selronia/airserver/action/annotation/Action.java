/*
 * Marks a method with one or more string keys, kept at runtime so the keys can be read by
 * reflection.
 */
package cn.selronia.airserver.action.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Action
{
    String[] value();
}
