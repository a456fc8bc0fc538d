/* Stand-in for the KNIME API (not KNIME's code): a view's page; keeps the supplier of its content. */
package org.knime.core.webui.page;

import java.util.Objects;
import java.util.function.Supplier;

public final class Page {

	private final Supplier<String> content;

	private final String relativePath;

	private Page(final Supplier<String> content, final String relativePath) {
		this.content = content;
		this.relativePath = relativePath;
	}

	public static Builder create() {
		return new Builder();
	}

	/** Computes the content (calls the supplier). */
	public String getContent() {
		return content.get();
	}

	public String getRelativePath() {
		return relativePath;
	}

	public static final class Builder {

		private Builder() {
		}

		public ContentBuilder fromString(final Supplier<String> content) {
			return new ContentBuilder(Objects.requireNonNull(content, "content"));
		}
	}

	public static final class ContentBuilder {

		private final Supplier<String> content;

		private ContentBuilder(final Supplier<String> content) {
			this.content = content;
		}

		public Page relativePath(final String relativePath) {
			return new Page(content, relativePath);
		}
	}
}
