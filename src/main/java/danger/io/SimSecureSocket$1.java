/*
 * Holds a final reference to the SimSecureSocket passed in.
 */
package danger.io;

final class SimSecureSocket$1 {
    final SimSecureSocket secureSocket;

    SimSecureSocket$1( SimSecureSocket socket) {
        secureSocket = socket;
    }
}
