package com.bratavan.nodes.spoonacular;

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

/**
 * Utils. Provides common and convenient methods used by the other java classes
 *
 */
public final class Utils {

    /**
     * Extract the filename from path
     *
     * @param path
     *            path
     * @return the filename
     */
    public static String getFilename(final String path) {
        // Text after the last '/'. A path without '/' comes back whole, and a path ending in '/'
        // gives an empty string.
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * Get request body
     *
     * @param path
     *            as a string
     *
     * @return the request body
     */
    public static RequestBody getRequestBody(final String path) throws IOException {
        // Goes through resolveFile, so both URLs and existing local file paths are accepted.
        final File f = resolveFile(path);
        final String contentType = Files.probeContentType(f.toPath());

        return RequestBody.create(f, contentType == null ? null : MediaType.parse(contentType));
    }

    /**
     * Tries the string as a URL first. Only if that fails is it taken as a local path, which must
     * name an existing, readable regular file. A string that parses as a URL is not checked here.
     */
    private static File resolveFile(final String filePath) {
        Objects.requireNonNull(filePath, "filePath was null");

        URL url = null;
        try {
            url = new URL(filePath);
        } catch (final MalformedURLException e) {
            // ignore, we'll just assume it's a file path
            final File tmp = new File(filePath);
            if (tmp.isFile() && tmp.canRead()) {
                try {
                    url = tmp.getAbsoluteFile().toURI().toURL();
                } catch (final MalformedURLException ex) {
                    // unlikely to happen
                    throw new IllegalArgumentException(ex);
                }
            } else {
                throw new IllegalArgumentException("File/URL \"" + filePath
                        + "\" cannot be parsed as a URL or represents a non exising file location");
            }
        }

        // A null result from FileUtil is turned into an IllegalStateException below, so callers
        // never get null.
        final File resolvedFile = FileUtil.getFileFromURL(url);

        if (resolvedFile == null) {
            throw new IllegalStateException("Could not resolve " + filePath);
        }

        return resolvedFile;
    }

    /**
     * Checks if the given json string is valid by the given json schema file
     *
     * @param json
     *            json to be validate
     * @param schemaFile
     *            the json schema file
     * @param cls
     *            the class used to load the schema resource
     * @return true if the json is valid
     */
    public static boolean validateJsonBySchema(final String json, final String schemaFile, final Class<?> cls) {
        Objects.requireNonNull(json, "json was null");
        Objects.requireNonNull(schemaFile, "schemaFile was null");
        Objects.requireNonNull(cls, "cls was null");

        // The schema is read and compiled again on every call. The resource is looked up relative
        // to cls.
        try (final InputStream is = cls.getResourceAsStream(schemaFile)) {
            final JsonSchemaFactory factory = JsonSchemaFactory.byDefault();
            final ObjectMapper mapper = new ObjectMapper();
            final JsonNode schemaInJSON = mapper.readValue(is, JsonNode.class);
            final JsonSchema schema = factory.getJsonSchema(schemaInJSON);

            final ProcessingReport report = schema.validate(parseJson(json));

            // False can mean invalid JSON, but also an unreadable schema or a parse or processing
            // error. Every such failure is caught below and reported as false.
            return report.isSuccess();
        } catch (final JsonMappingException e) {
            return false;
        } catch (final JsonProcessingException e) {
            return false;
        } catch (final ProcessingException e) {
            return false;
        } catch (final IOException e) {
            return false;
        }
    }

    private static JsonNode parseJson(final String schema) throws JsonProcessingException, JsonMappingException {
        final ObjectMapper mapper = new ObjectMapper();
        return mapper.readValue(schema, JsonNode.class);
    }

    /**
     * Format the byte count with SI units
     *
     * @param bytes
     *            the byte count
     * @return the formatted string
     */
    public static String humanReadableByteCountSI(long bytes) {
        // Values between -999 and 999 are printed as a plain integer with no decimal.
        if (-1000 < bytes && bytes < 1000) {
            return bytes + " B";
        }
        final CharacterIterator ci = new StringCharacterIterator("kMGTPE");
        // 999950 is the point where a value would round to "1000.0" in the current unit, so it
        // moves up one unit instead. 999,949 gives "999.9 kB" and 999,950 gives "1.0 MB".
        // 1,234,567 divides once to 1234 and prints "1.2 MB".
        while (bytes <= -999950 || bytes >= 999950) {
            bytes /= 1000;
            ci.next();
        }
        return String.format(Locale.ENGLISH, "%.1f %cB", bytes / 1000.0, ci.current());
    }

    /**
     * Encode a string to be used in URL path components.
     *
     * This method is similar to {@link URLEncoder#encode(String, String)} but
     * the latter replaces spaces with '+' instead of with %20.
     *
     * @param pathComponent
     *            a path component of the API.
     * @return the path component encoded.
     */
    public static String encodeUrlPathComponent(final String pathComponent) {
        Objects.requireNonNull(pathComponent, "name was null");
        final String name;
        try {
            // URLEncoder has already turned a literal '+' into %2B, so this replace only touches
            // spaces. "a b+c" becomes "a+b%2Bc" and then "a%20b%2Bc".
            name = URLEncoder.encode(pathComponent, "utf8").replace("+", "%20");
        } catch (final UnsupportedEncodingException e) {
            throw new IllegalStateException("utf8 encoding not supported", e);
        }
        return name;
    }

    /**
     * A helper method that reads the content of the given filename into a
     * string
     *
     * @param filename
     *            the filename
     * @param cls
     *            the class used to load the resource
     * @return a {@link String} of the read content
     */
    public static String readToString(final String filename, final Class<?> cls) {
        Objects.requireNonNull(filename, "filename was null");
        Objects.requireNonNull(cls, "cls was null");
        // As with Class.getResourceAsStream, a name without a leading '/' is looked up in cls's
        // package. The content is always decoded as UTF-8.
        try (InputStream resource = cls.getResourceAsStream(filename)) {
            return new String(resource.readAllBytes(), StandardCharsets.UTF_8);
        } catch (final IOException ex) {
            throw new IllegalStateException("Could not read " + filename, ex);
        }
    }

    /**
     *
     * Utility class.
     *
     */
    private Utils() {
    }
}
