/*
 * Exposes the app's custom permission names as string constants, grouped so other code can refer
 * to them at compile time.
 */
package com.obtatro.efaceboard.deskless;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
  /**
   * Each value here begins with the application id followed by a permission suffix.
   */
  public static final class permission {
    public static final String C2D_MESSAGE="com.obtatro.efaceboard.deskless.permission.C2D_MESSAGE";
    public static final String MESSAGE="com.obtatro.efaceboard.deskless.push.permission.MESSAGE";
    public static final String MIPUSH_RECEIVE="com.obtatro.efaceboard.deskless.permission.MIPUSH_RECEIVE";
  }
}
