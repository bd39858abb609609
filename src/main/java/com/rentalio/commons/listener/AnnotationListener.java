/*
 * Empty marker interface; implementing it requires no methods.
 */
package com.rentalio.commons.listener;

public interface AnnotationListener {
}
