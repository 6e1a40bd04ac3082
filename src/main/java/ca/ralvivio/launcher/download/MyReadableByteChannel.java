package ca.ralvivio.launcher.download;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;

/**
 * Hands every call on to the wrapped channel, so a subclass can watch or hold up its reads.
 */
public class MyReadableByteChannel implements ReadableByteChannel {
	private final ReadableByteChannel channel;

	public MyReadableByteChannel(ReadableByteChannel channel) {
		this.channel = channel;
	}

	@Override
	public int read(ByteBuffer dst) throws IOException {
		return channel.read(dst);
	}

	@Override
	public boolean isOpen() {
		return channel.isOpen();
	}

	@Override
	public void close() throws IOException {
		channel.close();
	}
}
