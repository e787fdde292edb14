package com.tormedex.framelibrary.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * View的注入注解
 * <br/>
 *
 * 用法：在需要注入view的Activity、Fragment、或其他实体类中的任意view声明的前面加上<br/>
 *     @ViewInject(viewId = R.id.xxxx)
 *
 * 示例：TextView tv_test;
 *         @ViewInject(viewId = R.id.tv_test) TextView tv_test;
 *
 */

@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {

    // Ids of 0 or less are skipped, so the default leaves the field untouched; runtime retention
    // lets the base classes read it by reflection.
    int viewId() default 0;
}
