/*
 * Marks a class as a holder of actions; the Controller meta-annotation lets Spring scanning
 * register it as a bean, and subclasses inherit the mark.
 */
package cn.selronia.airserver.action.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.stereotype.Controller;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Controller // 加注解默认会被spring扫描
@Inherited
public @interface ActionController
{
    String[] value() default {};
}
