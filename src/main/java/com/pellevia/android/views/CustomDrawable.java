/*
 * Declares an empty class; it has no fields or methods.
 */
package com.pellevia.android.views;

public class CustomDrawable {
}
