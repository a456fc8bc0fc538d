/*
 * Wraps another request body and, after each chunk reaches the underlying sink, reports the
 * running byte count and the total to a Listener. Content type and length come unchanged from the
 * wrapped body.
 */
package com.bratavan.nodes.stirlingpdf.v1;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * A request body that reports how many of its bytes have been written.
 */
public class CountingRequestBody extends RequestBody {

	/**
	 * Receives the progress of the upload.
	 */
	@FunctionalInterface
	public interface Listener {

		void onRequestProgress(long bytesWritten, long contentLength);
	}

	private final RequestBody delegate;

	private final Listener listener;

	public CountingRequestBody(final RequestBody delegate, final Listener listener) {
		this.delegate = delegate;
		this.listener = listener;
	}

	@Override
	public MediaType contentType() {
		return delegate.contentType();
	}

	@Override
	public long contentLength() throws IOException {
		return delegate.contentLength();
	}

	@Override
	public void writeTo(final BufferedSink sink) throws IOException {
		// Read once per write, so every callback in one upload reports the same total.
		final long contentLength = contentLength();
		final BufferedSink countingSink = Okio.buffer(new ForwardingSink(sink) {

			private long bytesWritten;

			@Override
			public void write(final Buffer source, final long byteCount) throws IOException {
				super.write(source, byteCount);
				bytesWritten += byteCount;
				listener.onRequestProgress(bytesWritten, contentLength);
			}
		});
		delegate.writeTo(countingSink);
		// Without this flush, bytes left in the buffer would never reach the sink, and the last
		// progress callback would not fire.
		countingSink.flush();
	}
}
