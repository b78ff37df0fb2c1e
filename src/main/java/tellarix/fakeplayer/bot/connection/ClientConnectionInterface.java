/*
 * Implemented by ConnectionMixin, whose setChannel writes the connection's channel field directly.
 */
package tellarix.fakeplayer.bot.connection;

import io.netty.channel.Channel;

/** Mixed into every connection: lets a bot's connection take its own channel. */
public interface ClientConnectionInterface {
    void setChannel(Channel channel);
}
