/*
 * Static helpers for the node: turning a URL or local path into a request body, validating JSON
 * against an OpenAPI 3.0 schema resource, mapping media types to KNIME data types and reading a
 * response's media type. It also formats text: byte sizes, URL path components and word wrapping.
 * getKnimeDataType is the one mapping that ResponseTypeSelection uses to compare types and
 * SimpleResponseMapper uses to type its body column, so a change there affects both together.
 */
package com.bratavan.nodes.evatr;

import com.networknt.schema.InputFormat;
import com.networknt.schema.Schema;
import com.networknt.schema.SchemaRegistry;
import com.networknt.schema.SchemaRegistryConfig;
import com.networknt.schema.dialect.Dialects;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.knime.base.data.xml.SvgCellFactory;
import org.knime.core.data.DataType;
import org.knime.core.data.blob.BinaryObjectDataCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.image.png.PNGImageCellFactory;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.data.xml.XMLCellFactory;
import org.knime.core.util.FileUtil;

/**
 * Utils.
 *
 */
public final class Utils {

	/**
	 * Gets the filename from the given string value. The filename is assumed to be the string after the last "/",
	 * e.g. the last path segment of a URL.
	 *
	 * @param stringValue the string to get the filename from
	 * @return the filename
	 */
	public static String getFilename(String stringValue) {
		// Without a '/' lastIndexOf gives -1, so the whole string is returned; a trailing '/'
		// yields an empty name.
		return stringValue.substring(stringValue.lastIndexOf('/') + 1);
	}

	/**
	 * Creates a body from the file named by the given path location.
	 */
	public static RequestBody getRequestBody(final String stringValue) {
		// An unresolvable location throws before any body is created.
		var file = resolveFile(stringValue);
		// A name with no known extension gives a null content type, and the body is then sent
		// without a media type.
		var contentType = URLConnection.guessContentTypeFromName(file.getName());
		// For example, "chart.png" gives "image/png".
		var mediaType = contentType != null ? MediaType.parse(contentType) : null;
		return RequestBody.create(file, mediaType);
	}

	/**
	 * Resolves the given file path string into a file. File path might be either a URL or a local file.
	 */
	private static File resolveFile(final String filePath) {
		// Null fails immediately with a NullPointerException carrying this message.
		Objects.requireNonNull(filePath, "filePath was null");
		URL url;
		try { // if it's a valid URL we should be fine here
			// Only strings with a protocol Java recognises parse here; anything else falls through
			// to the local-file branch.
			url = new URL(filePath);
		} catch (MalformedURLException e) { // here we assume it's a file path
			// then must be a valid file
			var tmp = new File(filePath);
			// Relative paths are accepted too, as long as they name a readable regular file.
			if (tmp.isFile() && tmp.canRead()) { // the user has provided a (absolute) file path
				try {
					// Relative paths are made absolute against the working directory before
					// conversion.
					url = tmp.getAbsoluteFile().toURI().toURL();
				} catch (MalformedURLException err) {
					throw new IllegalArgumentException(err);
				}
			} else {
				throw new IllegalArgumentException("File/URL \"" + filePath
						+ "\" cannot be parsed as a URL or represents a non exising file location");
			}
		}
		// A null result is reported as IllegalStateException rather than returned.
		var resolvedFile = FileUtil.getFileFromURL(url);
		// A location that yields no file throws IllegalStateException.
		if (resolvedFile != null) {
			return resolvedFile;
		} else {
			throw new IllegalStateException("Could not resolve " + filePath);
		}
	}

	/**
	 * Validates a given JSON string against a given schema file.
	 *
	 * @param json json string
	 * @param schemaFile resource path of the json schema
	 * @param cls the class to use as reference for loading the schema file
	 * @return true if the JSON valid, false otherwise
	 */
	public static boolean validateJsonBySchema(String json, String schemaFile, Class<?> cls) {
		// Also false when validation itself could not run, because the error list then holds a
		// generic message.
		var errors = validateJsonBySchemaGetErrors(json, schemaFile, cls);
		// An empty error list is the only case that counts as valid.
		return errors.isEmpty();
	}


	/**
	 * Validates a given JSON string against a given schema file.
	 *
	 * @param json json string
	 * @param schemaFile resource path of the json schema
	 * @param cls the class to use as reference for loading the schema file
	 * @return a list with all errors encountered during validation
	 */
	public static List<String> validateJsonBySchemaGetErrors(String json, String schemaFile, Class<?> cls) {
		// These checks run before the try block, so null arguments throw NullPointerException
		// instead of becoming an error message.
		Objects.requireNonNull(json, "json was null");
		Objects.requireNonNull(schemaFile, "schemaFile was null");
		Objects.requireNonNull(cls, "cls was null");

		// Create the schema registry. This creates a schema registry that supports OpenAPI 3.0 specification.
		try (var stream = cls.getResourceAsStream(schemaFile)) {
			// The registry is rebuilt on every call. The English locale keeps the messages in one
			// language whatever the platform default is.
			SchemaRegistry schemaRegistry = SchemaRegistry.withDialect(Dialects.getOpenApi30(), builder -> builder
					.schemaRegistryConfig(SchemaRegistryConfig.builder().locale(Locale.ENGLISH).build()));
			// Any exception in this block, such as a schema that does not parse, ends in the catch
			// below.
			var schema = schemaRegistry.getSchema(stream);
			var errors = schema.validate(json, InputFormat.JSON);
			// Strip leading ": " from all errors
			return errors.stream().map(com.networknt.schema.Error::toString).map(msg -> msg.replaceAll("^: +", ""))
					.toList();
		} catch (Exception e) {
			// The exception itself is dropped, so callers see only this one message.
			return Collections
					.singletonList("Could not validate the JSON.");
		}
	}

	/**
	 * Formats the given byte count to a human-readable string.
	 *
	 * @param bytes the byte count to format
	 * @return the formatted string
	 */
	public static String humanReadableByteCountSI(long bytes) {
		// Values strictly between -1000 and 1000 are printed raw, e.g. 999 gives "999 B".
		if (-1000 < bytes && bytes < 1000) {
			// Negative values work the same way; for example, -5 gives "-5 B".
			return bytes + " B";
		}
		// The iterator starts on 'k', so values that skip the loop are shown in kB; for example,
		// 1_500 gives "1.5 kB".
		CharacterIterator ci = new StringCharacterIterator("kMGTPE");
		// The limit is 999_950 rather than 1_000_000 so that values which would round to "1000.0"
		// move up a unit. For example, 999_999 becomes 999 and 'M', giving "1.0 MB". Likewise,
		// 1_234_567 becomes 1234 and 'M', giving "1.2 MB".
		while (bytes <= -999_950 || bytes >= 999_950) {
			bytes /= 1000;
			ci.next();
		}
		// The loop leaves between 1_000 and 999_949 in bytes, and dividing by 1000.0 gives the
		// one-decimal value in the current unit.
		return String.format(Locale.ENGLISH, "%.1f %cB", bytes / 1000.0, ci.current());
	}

	public static String encodeUrlPathComponent(final String pathComponent) {
		// Null fails immediately, with a message that names the argument "name".
		Objects.requireNonNull(pathComponent, "name was null");
		try {
			// URLEncoder uses form encoding and writes a space as '+'. A literal '+' is already
			// "%2B", so this replace only turns spaces into "%20".
			return URLEncoder.encode(pathComponent, "utf8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this branch is not expected
			// to run.
			throw new IllegalStateException("utf8 encoding not supported", e);
		}
	}

	/**
	 * Reads the content of a resource file to a string.
	 *
	 * @param filename name of the resource file
	 * @param cls the class to use as reference for loading the resource file
	 * @return the content of the resource file
	 */
	public static String readToString(final String filename, final Class<?> cls) {
		// Both arguments are checked before the resource is opened.
		Objects.requireNonNull(filename, "filename was null");
		Objects.requireNonNull(cls, "cls was null");
		try (var stream = cls.getResourceAsStream(filename)) {
			// Only IOException is wrapped. The text is always decoded as UTF-8.
			return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			// The IOException is kept as the cause.
			throw new IllegalStateException("Could not read " + filename, e);
		}
	}

	/**
	 * Wraps a given string at the given line length.
	 *
	 * @param input input string
	 * @param lenghth line length
	 * @return resulting wrapped string
	 */
	public static String wrap(String input, int lenghth) {
		// An empty margin means each line is wrapped to the full length.
		return wrap(input, lenghth, "");
	}

	/**
	 * Wraps a given string at the given line length.
	 *
	 * @param input input string
	 * @param lineLength line length
	 * @param margin margin to add to each line
	 * @return resulting wrapped string
	 */
	public static String wrap(String input, int lineLength, String margin) {
		// For example, wrap("aa bb cc", 5) gives "aa bb", a line break and "cc": "bb" fits because
		// 2 + 2 is not greater than 5, and "cc" moves on because 5 + 2 is.
		var result = new StringBuilder();
		var lineLen = 0;
		// Words are never split, so a word longer than the width still takes a full line. Repeated
		// spaces yield empty words.
		for (var word : input.split(" ")) {
			// start a new line if the word would exceed the available width
			if (lineLen + word.length() > lineLength - margin.length()) {
				// The margin is written right after the line break, so every wrapped line is
				// indented.
				result.append("\n").append(margin);
				// lineLen counts the margin, so later width checks include it.
				lineLen = margin.length();
			} else {
				if (lineLen > 0) {
					result.append(" ");
					lineLen++;
				} else {
					// Only the very first word reaches this branch, and it gets the margin here.
					result.append(margin);
					lineLen = lineLen + margin.length();
				}
			}
			result.append(word);
			lineLen = lineLen + word.length();
		}
		return result.toString();
	}
	
	private Utils() {
		// should not be used
	}

	/**
	 * Determines the KNIME {@link DataType} to use for a cell containing a value with the given media type.
	 *
	 * @param mediaType the media type, may be null
	 * @return the matching KNIME data type, binary object if unknown
	 */
	public static DataType getKnimeDataType(final String mediaType) {
		// An unknown type is stored as binary, so no data is lost.
		if (mediaType == null) {
			return BinaryObjectDataCell.TYPE;
		}
		// Order matters here. SVG must be tested before the generic "xml" suffix. "text/xml" ends
		// up as XML, not as a string, because the suffix checks come before "text/".
		if ("image/png".equals(mediaType)) {
			// For example, "application/ld+json" gives JSON, "text/csv" gives a string and
			// "application/pdf" gives a binary object.
			return PNGImageCellFactory.TYPE;
		}
		if ("image/svg+xml".equals(mediaType)) {
			return SvgCellFactory.TYPE;
		}
		if (mediaType.endsWith("xml")) {
			return XMLCellFactory.TYPE;
		}
		if (mediaType.endsWith("json")) {
			return JSONCellFactory.TYPE;
		}
		if (mediaType.startsWith("text/")) {
			return StringCell.StringCellFactory.TYPE;
		}
		return BinaryObjectDataCell.TYPE;
	}

	/**
	 * Determines the mediaType of a Response.
	 *
	 * @param response the response to check
	 * @return the media type as "type/subtype", or null if the response has no content type
	 */
	public static String getResponseMediaType(Response response) {
		// The media type comes from the body's content type, not from a raw header string.
		var contentType = response.body().contentType();
		if (contentType == null) {
			// Null means no media type was detected; ResponseTypeSelection.resolve then skips its
			// mismatch check.
			return null;
		}
		// Parameters such as charset are dropped. A "+json" or "+xml" suffix stays in the subtype,
		// so getKnimeDataType still matches it.
		return contentType.type() + '/' + contentType.subtype(); // type + '/' + subtype + ('+' + suffix)?
	}

}
