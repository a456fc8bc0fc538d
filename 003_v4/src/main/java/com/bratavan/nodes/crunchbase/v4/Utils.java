/*
 * Static helpers for the node code: turning a URL or local path into an OkHttp request body with a
 * guessed media type, checking JSON against a JSON Schema on the classpath, formatting SI byte
 * counts, percent-encoding path parts and reading classpath text. The helpers keep no state, and
 * the private constructor blocks instances.
 */
package com.bratavan.nodes.crunchbase.v4;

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
 * Class containing utility methods.
 *
 */
public final class Utils {


    /**
     * Return the filename from the given path (i.e. everything after the last slash)
     * @param filePath the path
     * @return the filename
     */
    public static String getFilename(final String filePath) {
        // Only '/' is a separator; with none, lastIndexOf gives -1 and the whole string comes
        // back, so "a/b/c.txt" gives "c.txt".
        return filePath.substring(filePath.lastIndexOf('/') + 1);
    }

    public static RequestBody getRequestBody(String filePath) throws IOException {

        File file = resolveFile(filePath);

        // MediaType
        String contentType = Files.probeContentType(file.toPath());

        // probeContentType may return null when it cannot guess a type; the body then gets no
        // media type rather than parsing null.
        return RequestBody.create(file, contentType == null ? null : MediaType.parse(contentType));
    }

    /**
     * A string that parses as a URL is used as is; otherwise it must name a readable regular file,
     * whose absolute path becomes a file URL. Both routes end in FileUtil.getFileFromURL, and a
     * null result from it becomes IllegalStateException.
     */
    private static File resolveFile(String filePath) {
        Objects.requireNonNull(filePath, "filePath was null");

        URL url;
        try {
            // check if filePath is valid URL
            url = new URL(filePath);
        } catch (MalformedURLException e) {
            // check if it is a file
            var tmpFile = new File(filePath);
            if (!tmpFile.isFile() || !tmpFile.canRead()) {
                throw new IllegalArgumentException(
                    "File/URL \"" + filePath + "\" cannot be parsed as a URL or represents a non exising file location");
            }

            try {
                url = tmpFile.getAbsoluteFile().toURI().toURL();
            } catch (MalformedURLException e1) {
                throw new IllegalArgumentException(e1);
            }
        }

        // solve the URL reference to a file
        File resolvedFile = FileUtil.getFileFromURL(url);

        if (resolvedFile == null) {
            throw new IllegalStateException("Could not resolve " + filePath);
        }

        return resolvedFile;
    }

    /**
     * True only when the schema resource, found relative to cls, and the json both parse and the
     * json meets the schema; parse, schema or I/O failures give false, but null arguments throw.
     */
    public static boolean validateJsonBySchema(String json, String schemaFile, final Class<?> cls) {
        Objects.requireNonNull(json, "json was null");
        Objects.requireNonNull(schemaFile, "schemaFile was null");
        Objects.requireNonNull(cls, "cls was null");
        try (final InputStream schemaStream = cls.getResourceAsStream(schemaFile)) {
            final JsonSchemaFactory factory = JsonSchemaFactory.byDefault();
            JsonNode jsonNode = new ObjectMapper().readValue(schemaStream, JsonNode.class);

            JsonSchema schema = factory.getJsonSchema(jsonNode);
            ProcessingReport validationReport = schema.validate(parseJson(json));
            return validationReport.isSuccess();

        } catch (JsonMappingException e) {
            // Both Jackson exceptions extend IOException, so they must be caught before it; every
            // branch returns false.
            return false;
        } catch (JsonProcessingException e) {
            return false;
        } catch (ProcessingException e) {
            return false;
        } catch (IOException e) {
            return false;
        }
    }

    private static JsonNode parseJson(String str) throws JsonProcessingException, JsonMappingException {
        ObjectMapper objMapper = new ObjectMapper();
        return objMapper.readValue(str, JsonNode.class);
    }

    /**
     * Within ±999 the count prints as bytes; otherwise it is divided by 1000 per step as the
     * iterator moves along the unit letters. The 999_950 bound stops a value from rounding to
     * 1000.0: 1_234_567 becomes 1234 with 'M', giving "1.2 MB", and 999_999 gives "1.0 MB", not
     * "1000.0 kB".
     */
    public static String humanReadableByteCountSI(long bytes) {
        if (-1000 < bytes && bytes < 1000) {
            return bytes + " B";
        }
        CharacterIterator ci = new StringCharacterIterator("kMGTPE");
        while (bytes <= -999_950 || bytes >= 999_950) {
            bytes /= 1000;
            ci.next();
        }
        return String.format(Locale.ENGLISH, "%.1f %cB", bytes / 1000.0, ci.current());
    }


    /**
     * URLEncoder turns spaces into '+', which are swapped here for %20; a literal '+' was already
     * encoded as %2B, so "a b+c" becomes "a%20b%2Bc".
     */
    public static String encodeUrlPathComponent(final String name) {
        Objects.requireNonNull(name, "name was null");
        try {
            return URLEncoder //
                .encode(name, "utf8") //
                .replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException("utf8 encoding not supported", e);
        }
    }

    /**
     * Reads the classpath resource, found relative to cls, fully as UTF-8; I/O errors become
     * IllegalStateException.
     */
    public static String readToString(String filename, final Class<?> cls) {
        Objects.requireNonNull(filename, "filename was null");
        Objects.requireNonNull(cls, "cls was null");
        try (final InputStream stream = cls.getResourceAsStream(filename)) {
            return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("Could not read " + filename, e);
        }

    }

    private Utils() {
    }
}
