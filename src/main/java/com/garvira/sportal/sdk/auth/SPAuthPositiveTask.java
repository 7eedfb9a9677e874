/*
 * Abstract Runnable that only stores a text value given at construction.
 */
package com.garvira.sportal.sdk.auth;

public abstract class SPAuthPositiveTask implements Runnable {
	public CharSequence         mText = null;
	public SPAuthPositiveTask(CharSequence value) { mText = value; }
}
