/*
 * Package-private class with no members, state or behavior.
 */
package app.net.client;

class ReservedMarker
{
}
