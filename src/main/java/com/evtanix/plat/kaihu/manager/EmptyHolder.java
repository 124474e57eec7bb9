/*
 * Package-private class with no fields, methods or behavior.
 */
package com.evtanix.plat.kaihu.manager;

class EmptyHolder {
}
