/*
 * Static helpers shared by the nodes: turning a path or URL string into an upload body for OkHttp,
 * checking JSON text against a JSON schema, formatting byte counts with SI prefixes, and
 * percent-encoding URL path segments. resolveFile does the path-to-file work behind
 * getRequestBody, and parseJson serves both sides of validateJsonBySchema. The class holds no
 * state and cannot be instantiated.
 */
package com.bratavan.nodes.worldnewsapi.v1;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.fge.jsonschema.core.exceptions.ProcessingException;
import com.github.fge.jsonschema.main.JsonSchemaFactory;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.Locale;
import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.knime.core.util.FileUtil;

public final class Utils {
	/**
	 * Returns the text after the last '/'. When there is no '/', lastIndexOf gives -1, so the
	 * substring starts at 0 and the whole string comes back; "dir/a.txt" gives "a.txt".
	 */
	public static String getFilename(final String stringValue) {
		return stringValue.substring(stringValue.lastIndexOf('/') + 1);
	}

	/**
	 * Resolves the string to a local file and wraps the file itself as the body, with a media type
	 * guessed from the file.
	 */
	public static RequestBody getRequestBody(final String stringValue) throws IOException {
		var file = resolveFile(stringValue);
		var contentType = Files.probeContentType(file.toPath());
		// the content type cannot always be determined
		return RequestBody.create(contentType == null ? null : MediaType.parse(contentType), file);
	}

	/**
	 * Accepts either a URL or a plain path. A plain path must name an existing, readable regular
	 * file and is turned into an absolute file URL; otherwise an IllegalArgumentException is
	 * thrown. The URL is then mapped to a local file by FileUtil, and a null result becomes an
	 * IllegalStateException.
	 */
	private static File resolveFile(final String filePath) {
		Objects.requireNonNull(filePath, "filePath was null");
		URL url;
		try {
			url = new URL(filePath);
		} catch (MalformedURLException e) {
			var candidateFile = new File(filePath);
			if (candidateFile.isFile() && candidateFile.canRead()) {
				try {
					url = candidateFile.getAbsoluteFile().toURI().toURL();
				} catch (MalformedURLException malformedUrlException) {
					throw new IllegalArgumentException(malformedUrlException);
				}
			} else {
				throw new IllegalArgumentException("File/URL \"" + filePath
						+ "\" cannot be parsed as a URL or represents a non exising file location");
			}
		}
		var resolvedFile = FileUtil.getFileFromURL(url);
		if (resolvedFile == null) {
			throw new IllegalStateException("Could not resolve " + filePath);
		}
		return resolvedFile;
	}

	/**
	 * Validates the given JSON according to the given JSON schema.
	 */
	public static boolean validateJsonBySchema(final String json, final String schema) {
		Objects.requireNonNull(json, "json was null");
		Objects.requireNonNull(schema, "schema was null");
		// Any parse or schema-processing failure returns false instead of throwing, so callers
		// cannot tell malformed input from a document that fails the schema.
		try {
			final var schemaFactory = JsonSchemaFactory.byDefault();
			final var jsonSchema = schemaFactory.getJsonSchema(parseJson(schema));
			final var report = jsonSchema.validate(parseJson(json));
			return report.isSuccess();

		} catch (final JsonMappingException e) {
			return false;
		} catch (final JsonProcessingException e) {
			return false;
		} catch (final ProcessingException e) {
			return false;
		}
	}

	/**
	 * Parses any JSON text into a tree; it is used for both the schema and the document.
	 */
	private static JsonNode parseJson(final String schema) throws JsonProcessingException, JsonMappingException {
		return new ObjectMapper().readValue(schema, JsonNode.class);
	}

	/**
	 * Returns the given number of bytes as a human readable string.
	 */
	public static String humanReadableByteCountSI(long bytes) {
		// Values strictly between -1000 and 1000 print unscaled, e.g. 512 gives "512 B".
		if (-1000 < bytes && bytes < 1000) {
			return bytes + " B";
		}
		final CharacterIterator ci = new StringCharacterIterator("kMGTPE");
		// Each division by 1000 moves one prefix up from 'k'. The 999_950 bound keeps rounding
		// from printing "1000.0 kB": 999_950 becomes 999 and prints "1.0 MB", while 999_949 stays
		// and prints "999.9 kB". Likewise, 1_500_000 becomes 1500 and prints "1.5 MB".
		while (bytes <= -999_950 || bytes >= 999_950) {
			bytes /= 1000;
			ci.next();
		}
		return String.format(Locale.ENGLISH, "%.1f %cB", bytes / 1000.0, ci.current());
	}

	public static String encodeUrlPathComponent(final String pathComponent) {
		Objects.requireNonNull(pathComponent, "name was null");
		try {
			// URLEncoder produces form encoding, where a space becomes '+'. Swapping that for %20
			// gives path encoding, so "a b" becomes "a%20b". A literal '+' in the input is already
			// encoded as %2B and is unaffected.
			return URLEncoder.encode(pathComponent, "utf8").replace("+", "%20");
		} catch (final UnsupportedEncodingException e) {
			throw new IllegalStateException("utf8 encoding not supported", e);
		}
	}

	private Utils() {
		// no instances
	}

}
