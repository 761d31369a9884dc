/*
 * Joins connection and stream interfaces into one type, adding no members.
 */
package unnamed;

public interface MainShell extends Connection, StreamSource, StreamConnection, OutputStreamSource {
}
