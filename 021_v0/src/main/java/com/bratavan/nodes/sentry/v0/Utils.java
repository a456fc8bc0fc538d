/*
 * Static helpers that keep no state: turning a path or URL string into an OkHttp request body for
 * a local file, checking JSON text against a JSON Schema read from the class path, formatting byte
 * counts with SI prefixes, percent-encoding URL path segments and reading class-path resources as
 * UTF-8 text.
 */
package com.bratavan.nodes.sentry.v0;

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

  public static String getFilename(final String stringValue) {
    // lastIndexOf gives -1 when there is no slash, so the whole string is returned;
    // "dir/sub/a.txt" gives "a.txt", and a string ending in '/' gives an empty name.
    return stringValue.substring(stringValue.lastIndexOf('/') + 1);
  }

  public static RequestBody getRequestBody(final String stringValue) throws IOException {
    final File file = resolveFile(stringValue);

    // An unknown file type gives a null content type; the file is then sent without a media type.
    final String contentType = Files.probeContentType(file.toPath());

    return RequestBody.create(file, contentType == null ? null : MediaType.parse(contentType));
  }

  private static File resolveFile(final String filePath) {
    Objects.requireNonNull(filePath, "filePath was null");

    URL url;
    try {
      // A string that parses as a URL is used as is, skipping the readable-file check that plain
      // paths get below.
      url = new URL(filePath);
    } catch (MalformedURLException e) {
      final File tmp = new File(filePath);
      if (tmp.isFile() && tmp.canRead()) {
        try {
          url = tmp.getAbsoluteFile().toURI().toURL();
        } catch (MalformedURLException urlError) {
          throw new IllegalArgumentException(urlError);
        }
      } else {
        throw new IllegalArgumentException(
            "File/URL \"" + filePath + "\" cannot be parsed as a URL or represents a non exising file location");
      }
    }

    // FileUtil maps the URL from either branch to a File; a null result is turned into an
    // exception instead of being returned.
    final File result = FileUtil.getFileFromURL(url);
    if (result == null) {
      throw new IllegalStateException("Could not resolve " + filePath);
    }
    return result;
  }

  public static boolean validateJsonBySchema(
      final String json,
      final String schemaFile,
      final Class<?> cls) {
    Objects.requireNonNull(json, "json was null");
    Objects.requireNonNull(schemaFile, "schemaFile was null");
    Objects.requireNonNull(cls, "cls was null");

    // The schema is looked up relative to cls, so a leading slash names an absolute resource path.
    try (InputStream schemaStream = cls.getResourceAsStream(schemaFile)) {
      final JsonSchemaFactory factory = JsonSchemaFactory.byDefault();
      final JsonNode schemaNode = new ObjectMapper().readValue(schemaStream, JsonNode.class);
      final JsonSchema schema = factory.getJsonSchema(schemaNode);
      // Any failure while reading the schema, parsing the JSON or validating ends in one of the
      // catches below and yields false, the same answer as a report with errors.
      final ProcessingReport report = schema.validate(parseJson(json));
      return report.isSuccess();
    } catch (JsonMappingException e) {
      // invalidate format
      return false;
    } catch (JsonProcessingException e) {
      // invalidate format
      return false;
    } catch (ProcessingException e) {
      // invalidate format
      return false;
    } catch (IOException e) {
      // invalidate format
      return false;
    }
  }

  private static JsonNode parseJson(final String json)
      throws JsonProcessingException, JsonMappingException {

    return new ObjectMapper().readValue(json, JsonNode.class);

  }

  public static String humanReadableByteCountSI(final long pBytes) {
    final String result;

    if ((-1000 < pBytes) && (pBytes < 1000)) {
      result = pBytes + " B";
    } else {
      long bytes = pBytes;
      final CharacterIterator ci = new StringCharacterIterator("kMGTPE");
      // Each pass divides by 1000 and moves to the next prefix, starting at k. The 999_950 bound
      // keeps the later division from rounding to "1000.0": 1_500_000 passes once to 1500 and M,
      // giving "1.5 MB", while 999_949 stays put and prints "999.9 kB". Division truncates toward
      // zero, so negative counts mirror positive ones.
      while ((bytes <= -999_950) || (bytes >= 999_950)) {
        bytes /= 1000;
        ci.next();
      }

      final double value = bytes / 1000.0;

      // Locale.ENGLISH keeps the decimal separator a dot whatever the default locale is.
      result = String.format(Locale.ENGLISH, "%.1f %cB", value, ci.current());
    }

    return result;
  }

  public static String encodeUrlPathComponent(final String pathComponent) {
    Objects.requireNonNull(pathComponent, "name was null");

    try {
      // URLEncoder uses form encoding and writes spaces as '+'. A literal '+' in the input is
      // already escaped to %2B, so swapping '+' for %20 only touches spaces: "a b+c" becomes
      // "a%20b%2Bc".
      return URLEncoder.encode(pathComponent, "utf8").replace("+", "%20");
    } catch (UnsupportedEncodingException e) {
      // cannot happen
      throw new IllegalStateException("utf8 encoding not supported", e);
    }
  }

  public static String readToString(final String filename, final Class<?> cls) {
    Objects.requireNonNull(filename, "filename was null");
    Objects.requireNonNull(cls, "cls was null");

    try {
      try (final InputStream inputStream = cls.getResourceAsStream(filename)) {
        return new String(inputStream.readAllBytes(), StandardCharsets.UTF_8);
      }
    } catch (IOException e) {
      throw new IllegalStateException("Could not read " + filename, e);
    }
  }
}
