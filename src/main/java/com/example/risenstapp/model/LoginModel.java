/*
 * Holds a login response: String status flags plus user and support maps.
 */
package com.example.risenstapp.model;

import java.util.Map;

public class LoginModel {

  public String success;
  public String error;
  public String verified;
  public String authenticated;
  public Map<String,String> user;
  public Map<String,String> support;

}
