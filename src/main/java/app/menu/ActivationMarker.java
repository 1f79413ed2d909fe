/*
 * Declares no members, so implementing it only marks a type.
 */
package app.menu;

public interface ActivationMarker {
}
