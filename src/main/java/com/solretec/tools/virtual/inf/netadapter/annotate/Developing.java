package com.solretec.tools.virtual.inf.netadapter.annotate;

/**
 * for developing,not a best implement,please change it when other people want to use it
 */
public @interface Developing {
	/**
	 * Marks a type as unfinished; it has no retention set, so it is not visible at runtime.
	 */
	String description() default "Developing";
}
