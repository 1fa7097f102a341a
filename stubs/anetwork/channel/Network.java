// Stand-in for the network library's Network: sends a Request and answers its Response.
package anetwork.channel;

public interface Network {
    Response syncSend(Request request, Object context);
}
