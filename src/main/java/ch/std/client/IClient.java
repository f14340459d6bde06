package ch.std.client;

/**
 * Contract for a client that opens and closes one network connection explicitly.
 */
public interface IClient {
        /** establishes a connection */
        void connect() throws ClientException;

        /** disconnect the network resource, the socket */
        void disconnect() throws ClientException;
}
