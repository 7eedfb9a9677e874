/*
 * Declares an empty class with no fields or methods.
 */
package com.garvira.sportal.secid;

public class SPSecIDUnique {
}
