/*
 * Static helpers for the node's HTTP and JSON work: turning a path or URL string into a file
 * upload body, checking JSON against a schema loaded from the classpath, formatting byte counts
 * with SI units, percent-encoding URL path parts and reading classpath text resources.
 * getRequestBody resolves its argument through resolveFile before it builds the body. The class
 * keeps no state and cannot be instantiated.
 */
package com.bratavan.nodes.spotify.v1;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.fge.jsonschema.core.exceptions.ProcessingException;
import com.github.fge.jsonschema.core.report.ProcessingReport;
import com.github.fge.jsonschema.main.JsonSchema;
import com.github.fge.jsonschema.main.JsonSchemaFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.Locale;
import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.knime.core.util.FileUtil;

public final class Utils {

    private Utils() {
    }

    /**
     * Returns everything after the last '/', e.g. "music/a/track.mp3" gives "track.mp3". With no
     * '/' the index is -1, so the whole string is returned.
     */
    public static String getFilename(String stringValue) {

        return stringValue.substring(stringValue.lastIndexOf('/') + 1);
    }

    /**
     * The body streams the resolved file. When no content type can be probed, the body carries no
     * media type instead of failing.
     */
    public static RequestBody getRequestBody(String stringValue) throws IOException {

        File file = resolveFile(stringValue);

        String contentType = Files.probeContentType(file.toPath());

        return RequestBody.create(file, contentType == null ? null : MediaType.parse(contentType));
    }

    /**
     * A string that parses as a URL is used directly; otherwise it must name an existing readable
     * file, whose absolute path becomes a file URL. Either way KNIME's FileUtil turns the URL into
     * a local File, and a null result is raised as IllegalStateException.
     */
    private static File resolveFile(String filePath) {

        Objects.requireNonNull(filePath, "filePath was null");

        final File resolvedFile;
        URL url;

        try {
            url = new URL(filePath);
        } catch (MalformedURLException e) {
            File tmp = new File(filePath);
            if (tmp.isFile() && tmp.canRead()) {
                try {
                    url = tmp.getAbsoluteFile().toURI().toURL();
                } catch (MalformedURLException e1) {
                    throw new IllegalArgumentException(e1);
                }
            } else {
                throw new IllegalArgumentException("File/URL \"" + filePath
                        + "\" cannot be parsed as a URL or represents a non exising file location");
            }
        }
        resolvedFile = FileUtil.getFileFromURL(url);
        if (resolvedFile == null) {
            throw new IllegalStateException("Could not resolve " + filePath);
        }
        return resolvedFile;
    }

    /**
     * Validates a JSON (given as string) against a JSON-schema<br>
     *
     * @param json       The JSON to verify
     * @param schemaFile the JSON schema file, relative to the given class!
     * @param cls        a class to read the relative schema file (via {@code cls.getResourceAsStream(schemaFile)})
     * @return true if the JSON is valid and conforms to the schema
     */
    public static boolean validateJsonBySchema(final String json, final String schemaFile, final Class<?> cls) {
        Objects.requireNonNull(json, "json was null");
        Objects.requireNonNull(schemaFile, "schemaFile was null");
        Objects.requireNonNull(cls, "cls was null");

        // Every parse, schema-processing or I/O failure below is reported as false, so callers
        // cannot tell invalid JSON from an unreadable schema.
        try (final InputStream is = cls.getResourceAsStream(schemaFile);) {

            final JsonSchemaFactory factory = JsonSchemaFactory.byDefault();
            final JsonNode node = new ObjectMapper().readValue(is, JsonNode.class);

            final JsonSchema schema = factory.getJsonSchema(node);
            final ProcessingReport report = schema.validate(parseJson(json));

            return report.isSuccess();
        } catch (JsonMappingException jsonMappingException) {
            return false;
        } catch (JsonProcessingException jsonProcessingException) {
            return false;
        } catch (ProcessingException processingException) {
            return false;
        } catch (IOException ioException) {
            return false;
        }
    }

    private static JsonNode parseJson(final String schema) throws JsonProcessingException, JsonMappingException {
        return new ObjectMapper().readValue(schema, JsonNode.class);
    }

    /**
     * Example: 1,234,567 lies outside ±1000, so the loop divides once to 1234 and moves to 'M',
     * giving "1.2 MB". The threshold is 999,950 rather than 1,000,000 so values that would round
     * to "1000.0" move up a unit, e.g. 999,950 becomes 999 and prints "1.0 MB".
     */
    public static String humanReadableByteCountSI(long bytes) {
        if (-1000 < bytes && bytes < 1000) {
            return bytes + " B";
        }
        final CharacterIterator ci = new StringCharacterIterator("kMGTPE");
        while (bytes <= -999_950 || bytes >= 999_950) {
            bytes /= 1000;
            ci.next();
        }
        return String.format(Locale.ENGLISH, "%.1f %cB", bytes / 1000.0, ci.current());
    }


    /**
     * URLEncoder does form encoding and writes spaces as '+'; the replacement gives path-style
     * "%20", e.g. "my song" becomes "my%20song". A literal '+' in the input is already encoded as
     * "%2B", so the replacement does not touch it.
     */
    public static String encodeUrlPathComponent(final String pathComponent) {
        Objects.requireNonNull(pathComponent, "name was null");

        try {
            return URLEncoder.encode(pathComponent, "utf8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException("utf8 encoding not supported", e);
        }
    }

    /**
     * Reads the whole resource, found relative to cls, as UTF-8 text. Read failures become
     * IllegalStateException.
     */
    public static String readToString(final String filename, final Class<?> cls) {
        Objects.requireNonNull(filename, "filename was null");
        Objects.requireNonNull(cls, "cls was null");

        try (final InputStream is = cls.getResourceAsStream(filename)) {
            return new String(is.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("Could not read " + filename, e);
        }
    }
}
