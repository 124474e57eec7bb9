/*
 * Empty marker interface; implementing it adds no methods to UmsRequestFactory.
 */
package app.stat;

public interface RequestFactory{
}
