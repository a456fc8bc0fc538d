/*
 * Static helpers for building requests: they turn a URL or local file path into an OkHttp request
 * body with a probed content type, check JSON text against a JSON schema, format byte counts with
 * SI units and percent-encode one URL path segment. getRequestBody depends on resolveFile, which
 * tries the string as a URL first and falls back to a readable local file. validateJsonBySchema
 * parses both of its strings through parseJson. The helpers share no state, and the private
 * constructor stops the class from being instantiated.
 */
package com.bratavan.nodes.newsapi.v2;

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

    public static String getFilename(final String stringValue) {
        // With no slash, lastIndexOf returns -1 and the whole string comes back; "a/b/c.txt" gives
        // "c.txt" and "c.txt" stays "c.txt".
        return stringValue.substring(stringValue.lastIndexOf('/') + 1);
    }

    public static RequestBody getRequestBody(final String stringValue) throws IOException {
        final File file = resolveFile(stringValue);
        // probeContentType can return null when it cannot tell the type, and the body is then
        // created with no media type.
        final String contentType = Files.probeContentType(file.toPath());
        return RequestBody.create(contentType == null ? null : MediaType.parse(contentType), file);
    }

    private static File resolveFile(final String filePath) {
        Objects.requireNonNull(filePath, "filePath was null");
        URL url;
        try {
            // A string that parses as a URL is taken as it is, without checking that anything
            // exists there; only a malformed URL leads to the local-file fallback.
            url = new URL(filePath);
        } catch (final MalformedURLException e) {
            final File tmp = new File(filePath);
            // The fallback accepts a plain path only if it names a readable regular file, so
            // directories and missing paths raise IllegalArgumentException.
            if (tmp.isFile() && tmp.canRead()) {
                try {
                    url = tmp.getAbsoluteFile().toURI().toURL();
                } catch (final MalformedURLException e1) {
                    throw new IllegalArgumentException(e1);
                }
            } else {
                throw new IllegalArgumentException(
                        "File/URL \"" + filePath //
                                + "\" cannot be parsed as a URL or represents a non exising file location");
            }
        }

        final File resolvedFile = FileUtil.getFileFromURL(url);
        // A null from FileUtil means the URL could not be turned into a File, which is reported as
        // IllegalStateException instead of being returned.
        if (resolvedFile == null) {
            throw new IllegalStateException("Could not resolve " + filePath);
        }
        return resolvedFile;
    }

    public static boolean validateJsonBySchema(final String json, final String schema) {
        Objects.requireNonNull(json, "json was null");
        Objects.requireNonNull(schema, "schema was null");
        try {
            // A new factory and schema are built on every call. Parse and schema-processing
            // failures return false instead of throwing, while null inputs still throw
            // NullPointerException.
            final JsonSchemaFactory schemaFactory = JsonSchemaFactory.byDefault();
            final JsonSchema jsonSchema = schemaFactory.getJsonSchema(parseJson(schema));
            final ProcessingReport report = jsonSchema.validate(parseJson(json));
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
     * The parameter is named schema, but the method parses the JSON document as well as the
     * schema.
     */
    private static JsonNode parseJson(final String schema) throws JsonProcessingException, JsonMappingException {
        return new ObjectMapper().readValue(schema, JsonNode.class);
    }

    public static String humanReadableByteCountSI(long bytes) {
        // Values strictly between -1000 and 1000 are printed without scaling, so 999 gives "999
        // B".
        if (-1000 < bytes && bytes < 1000) {
            return bytes + " B";
        }
        final CharacterIterator ci = new StringCharacterIterator("kMGTPE");
        // Each division moves one unit up while the value stays in the thousands for the final
        // /1000.0. So 1_500_000 becomes 1500 at "M", giving "1.5 MB". The bound 999_950 stops a
        // "1000.0" result: 999_949 gives "999.9 kB", and 999_950 becomes 999, giving "1.0 MB".
        while (bytes <= -999_950 || bytes >= 999_950) {
            bytes /= 1000;
            ci.next();
        }
        return String.format(Locale.ENGLISH, "%.1f %cB", bytes / 1000.0, ci.current());
    }

    public static String encodeUrlPathComponent(final String pathComponent) {
        Objects.requireNonNull(pathComponent, "name was null");
        try {
            // URLEncoder does form encoding, which turns spaces into '+'. A literal '+' is already
            // encoded as %2B, so the replace changes only spaces, and "a b+c" becomes "a%20b%2Bc".
            return URLEncoder.encode(pathComponent, "utf8") //
                    .replace("+", "%20");
        } catch (final UnsupportedEncodingException e) {
            throw new IllegalStateException("utf8 encoding not supported", e);
        }
    }

    private Utils() {
    };
}
