/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.evtanix.plat.kaihu.view;

class EmptyStubT {
}
