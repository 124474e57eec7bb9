/*
 * An empty package-private class with no fields or methods.
 */
package log.appender;

class EmptyMarker
{
}
