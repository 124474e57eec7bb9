/*
 * Declares an empty package-private interface, so implementing it requires no methods.
 */
package com.evtanix.plat.refreshlayout;

interface Refreshable {
}
