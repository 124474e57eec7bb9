/*
 * Marker class with no fields or methods.
 */
package com.evtanix.facecapture.result;

public class EmptyModel {
}
