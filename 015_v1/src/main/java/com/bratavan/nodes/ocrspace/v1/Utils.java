/*
 * Helpers for the node code: turning a file path or URL into an OkHttp request body, checking JSON
 * text against a JSON schema loaded from the classpath, formatting byte counts, encoding URL path
 * segments and reading classpath resources as text. Each method is static and needs no set-up.
 * Local file access goes through resolveFile, which getRequestBody uses before it builds the body.
 */
package com.bratavan.nodes.ocrspace.v1;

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

  /**
   * Keeps everything after the last '/', so "a/b/c.txt" gives "c.txt"; with no slash, lastIndexOf
   * returns -1 and the whole string comes back.
   */
  public static String getFilename(final String stringValue) {
    return stringValue.substring(stringValue.lastIndexOf('/') + 1);
  }

  /**
   * Resolves the path to a local file and guesses its content type from the file itself; when
   * Files.probeContentType cannot tell, the body is sent with no media type.
   */
  @SuppressWarnings("null")
  public static RequestBody getRequestBody(final String stringValue) throws IOException {
    final File file = resolveFile(stringValue);
    String contentType = Files.probeContentType(file.toPath());
    return RequestBody.create(file, contentType == null ? null : MediaType.parse(contentType));
  }

  /**
   * Tries the string as a URL first; only if that fails is it taken as a plain path, which must
   * then name an existing readable file. Either way the URL goes to KNIME's
   * FileUtil.getFileFromURL, and a null result is turned into an IllegalStateException.
   */
  private static File resolveFile(final String filePath) {
    Objects.requireNonNull(filePath, "filePath was null");

    URL url;
    try {
      url = new URL(filePath);
    } catch (final MalformedURLException e) {
      final File tmp = new File(filePath);
      if (tmp.isFile() && tmp.canRead()) {
        try {
          url = tmp.getAbsoluteFile().toURI().toURL();
        } catch (final MalformedURLException e1) {
          throw new IllegalArgumentException(e1);
        }
      } else {
        throw new IllegalArgumentException(
            "File/URL \"" + filePath + "\" cannot be parsed as a URL or represents a non exising file location");
      }
    }

    final File resolvedFile = FileUtil.getFileFromURL(url);
    if (resolvedFile == null) {
      throw new IllegalStateException("Could not resolve " + filePath);
    }
    return resolvedFile;
  }


  /**
   * The schema is read from a resource relative to cls, then the JSON text is parsed and checked
   * against it; every listed parse, schema or I/O exception gives false instead of propagating.
   */
  @SuppressWarnings("unused")
  public static boolean validateJsonBySchema(final String json, final String schemaFile, final Class<?> cls) {
    Objects.requireNonNull(json, "json was null");
    Objects.requireNonNull(schemaFile, "schemaFile was null");
    Objects.requireNonNull(cls, "cls was null");


    // The catch clauses run from the most specific exception type to IOException, their common
    // supertype, as Java requires.
    try (final InputStream stream = cls.getResourceAsStream(schemaFile)) {
      final JsonSchemaFactory schemaFactory = JsonSchemaFactory.byDefault();
      final JsonNode schemaTree = new ObjectMapper().readValue(stream, JsonNode.class);
      final JsonSchema jsonSchema = schemaFactory.getJsonSchema(schemaTree);

      @SuppressWarnings("null")
      ProcessingReport report = jsonSchema.validate(parseJson(json));
      return report.isSuccess();
    } catch (JsonMappingException e) {
      // ignore
      return false;
    } catch (JsonProcessingException e) {
      // ignore
      return false;
    } catch (ProcessingException e) {
      // ignore
      return false;
    } catch (IOException e) {
      // ignore
      return false;
    }
  }

  private static JsonNode parseJson(final String schema) throws JsonProcessingException, JsonMappingException {
    return new ObjectMapper().readValue(schema, JsonNode.class);
  }

  /**
   * Divides by 1000 once per unit step, moving along "kMGTPE". For 1_234_567 the loop runs once,
   * giving 1234 and 'M', then 1.234 is printed as "1.2 MB".
   */
  @SuppressWarnings("null")
  public static String humanReadableByteCountSI(long bytes) {
    if (-1000 < bytes && bytes < 1000) {
      return bytes + " B";
    }
    CharacterIterator ci = new StringCharacterIterator("kMGTPE");
    // The limit is 999_950 rather than 1_000_000 so that rounding never prints "1000.0 kB":
    // 999_950 becomes 999 and prints as "1.0 MB".
    while (bytes <= -999_950 || bytes >= 999_950) {
        bytes /= 1000;
        ci.next();
    }
    return String.format(Locale.ENGLISH, "%.1f %cB", bytes / 1000.0, ci.current());
}

  /**
   * URLEncoder uses form encoding, so "a b+c" first becomes "a+b%2Bc"; real plus signs are already
   * %2B, so only the spaces turn into "%20", giving "a%20b%2Bc".
   */
  public static String encodeUrlPathComponent(final String pathComponent) {
    Objects.requireNonNull(pathComponent, "name was null");

    // spaces are encoded as "%20" instead of "+" so the result can be used as a path element
    try {
      return URLEncoder.encode(pathComponent, "utf8").replace("+", "%20");
    } catch (UnsupportedEncodingException e) {
      // not expected to happen.
      throw new IllegalStateException("utf8 encoding not supported", e);
    }
  }

  /**
   * Reads a resource relative to cls and decodes it as UTF-8; an IOException is rethrown
   * unchecked.
   */
  public static String readToString(final String filename, final Class<?> cls) {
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
