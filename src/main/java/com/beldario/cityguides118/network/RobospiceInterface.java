/*
 * Declares two lifecycle callbacks, start and stop, for implementing classes.
 */
package com.beldario.cityguides118.network;

public interface RobospiceInterface {

  public void onStart();
  public void onStop();

}
