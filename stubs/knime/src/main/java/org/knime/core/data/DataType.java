/*
 * Stand-in for the KNIME API (not KNIME's code): a column type. Each type knows how to turn text (and
 * bytes) into its value, so its cell factory creates checked cells from strings and streams.
 */
package org.knime.core.data;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Optional;
import java.util.function.Function;

import org.knime.core.node.ExecutionContext;

public final class DataType {

	private static final MissingCell MISSING = new MissingCell(null);

	private final String name;

	private final Function<String, Object> parser;

	private final Function<byte[], Object> decoder;

	private final Factory factory = new Factory();

	private DataType(final String name, final Function<String, Object> parser, final Function<byte[], Object> decoder) {
		this.name = name;
		this.parser = parser;
		this.decoder = decoder;
	}

	/** A type whose values are read from text; a stream is read as UTF-8 text. */
	public static DataType textType(final String name, final Function<String, Object> parser) {
		return new DataType(name, parser, bytes -> parser.apply(new String(bytes, StandardCharsets.UTF_8)));
	}

	/** A type whose values are bytes; text is taken as its UTF-8 bytes. */
	public static DataType binaryType(final String name, final Function<byte[], Object> decoder) {
		return new DataType(name, text -> decoder.apply(text.getBytes(StandardCharsets.UTF_8)), decoder);
	}

	public static DataCell getMissingCell() {
		return MISSING;
	}

	public Optional<DataCellFactory> getCellFactory(final ExecutionContext exec) {
		// Always gives this type's factory and ignores exec. KNIME gives an empty Optional for a
		// type that has no registered cell factory.
		return Optional.of(factory);
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}

	private final class Factory implements DataCellFactory.FromString, DataCellFactory.FromInputStream {

		@Override
		public DataType getDataType() {
			return DataType.this;
		}

		@Override
		public DataCell createCell(final String input) {
			// Every cell made here is a ValueCell, while KNIME's factories return the type's own
			// cell class.
			return new ValueCell(DataType.this, parser.apply(input));
		}

		@Override
		public DataCell createCell(final InputStream input) throws IOException {
			return new ValueCell(DataType.this, decoder.apply(input.readAllBytes()));
		}
	}

	/** A cell created by a type's factory. */
	public static final class ValueCell extends DataCell {

		private final DataType type;

		private final Object value;

		ValueCell(final DataType type, final Object value) {
			this.type = type;
			this.value = value;
		}

		public DataType getType() {
			return type;
		}

		public Object getValue() {
			return value;
		}

		@Override
		public String toString() {
			return value instanceof byte[] bytes ? "<" + bytes.length + " bytes>" : String.valueOf(value);
		}
	}
}
