/*
 * Supplies the fixed version string that the queue polling requests append as a parameter.
 */
package com.evtanix.plat.kaihu.pa.activity;

public class AppVersion {

  public static String getVersion(){
    return "5.2.1";
  }
}
