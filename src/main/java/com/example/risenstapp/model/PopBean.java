/*
 * Holds a plain id and name pair, both Strings.
 */
package com.example.risenstapp.model;

public class PopBean {

  public String id;
  public String name;
}
