/*
 * Declares an activity extending BaseActivity with no members of its own.
 */
package com.example.risenstapp.activity;

public class For extends BaseActivity {
}
