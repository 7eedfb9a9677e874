/*
 * An empty public class with no fields, constructors or methods.
 */
package com.example.risenstapp.api;

public class Api {
}
