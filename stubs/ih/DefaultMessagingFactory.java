/*
 * Stand-in for the support-chat SDK's messaging factory (an outside SDK that can't be had here):
 * the object initialize takes to build the chat client.
 */
package ih;

public final class DefaultMessagingFactory {
}
