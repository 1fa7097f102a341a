// Stand-in for the network library's Response: status code and body bytes.
package anetwork.channel;

public interface Response {
    int getStatusCode();

    byte[] getBytedata();
}
