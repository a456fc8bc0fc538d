/*
 * Static, stateless helpers: they turn a path or URL string into a local file and an OkHttp
 * request body, validate JSON against an OpenAPI 3.0 schema read from the classpath, format byte
 * counts and URL path segments, read resources, wrap text, and map a response media type to a
 * KNIME cell type. getResponseMediaType yields the bare type/subtype string that getKnimeDataType
 * tests.
 */
package com.bratavan.nodes.library.scopus;

import com.networknt.schema.Error;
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

public final class Utils {

  /**
   * With no '/' lastIndexOf is -1, so the whole string is returned; "docs/a.pdf" gives "a.pdf".
   */
  public static String getFilename(final String stringValue) {
    return stringValue.substring(stringValue.lastIndexOf('/') + 1);
  }

  public static RequestBody getRequestBody(final String stringValue) {
    File file = resolveFile(stringValue);
    // Guessed from the file extension only; an unknown extension gives null, and the body then
    // carries no media type.
    String contentType = URLConnection.guessContentTypeFromName(file.getName());
    MediaType mediaType = contentType != null ? MediaType.parse(contentType) : null;
    return RequestBody.create(file, mediaType);
  }

  /**
   * A string that is not a valid URL is tried as a path, which must name an existing readable
   * file: "/data/a.pdf" has no protocol, so new URL throws and the path becomes an absolute file:
   * URL.
   */
  private static File resolveFile(final String filePath) {
    Objects.requireNonNull(filePath, "filePath was null");

    URL url;
    try {
      url = new URL(filePath);
    } catch (MalformedURLException e) {
      var tmp = new File(filePath);
      if (tmp.isFile() && tmp.canRead()) {
        try {
          url = tmp.getAbsoluteFile().toURI().toURL();
        } catch (MalformedURLException e1) {
          // cannot happen
          throw new IllegalArgumentException(e1);
        }
      } else {
        throw new IllegalArgumentException(
            "File/URL \"" + filePath + "\" cannot be parsed as a URL or represents a non exising file location");
      }
    }

    // null means the URL does not map to a local file, which is reported as IllegalStateException.
    var resolvedFile = FileUtil.getFileFromURL(url);
    if (resolvedFile == null) {
      throw new IllegalStateException("Could not resolve " + filePath);
    }
    return resolvedFile;
  }

  public static boolean validateJsonBySchema(final String json, final String schemaFile, final Class<?> cls) {
    var errors = validateJsonBySchemaGetErrors(json, schemaFile, cls);
    return errors.isEmpty();
  }

  public static List<String> validateJsonBySchemaGetErrors(final String json, final String schemaFile,
      final Class<?> cls) {
    Objects.requireNonNull(json, "json was null");
    Objects.requireNonNull(schemaFile, "schemaFile was null");
    Objects.requireNonNull(cls, "cls was null");
    try (var stream = cls.getResourceAsStream(schemaFile)) {
      // Built per call with an English locale so the message text does not follow the system
      // default.
      SchemaRegistry schemaRegistry = SchemaRegistry.withDialect(Dialects.getOpenApi30(),
          builder -> builder.schemaRegistryConfig(SchemaRegistryConfig.builder().locale(Locale.ENGLISH).build()));
      Schema schema = schemaRegistry.getSchema(stream);
      List<Error> errors = schema.validate(json, InputFormat.JSON);
      // Each message loses a leading colon-and-spaces prefix, so ": x" becomes "x".
      return errors.stream().map(Error::toString) //
          .map(msg -> msg.replaceAll("^: +", "")) //
          .toList();
    } catch (Exception e) {
      // Any failure to load the schema or to validate ends here, so validateJsonBySchema then
      // returns false.
      return Collections.singletonList("Could not validate the JSON.");
    }
  }

  public static String humanReadableByteCountSI(final long bytes) {
    if (-1000 < bytes && bytes < 1000) {
      return bytes + " B";
    }
    var ci = new StringCharacterIterator("kMGTPE");
    var cur = bytes;
    // Each step divides by 1000 and moves one prefix on from 'k'. The 999_950 bound avoids "1000.0
    // kB": 999_950 becomes 999, printed "1.0 MB"; 1_500_000 becomes 1500, printed "1.5 MB".
    // Long.MAX_VALUE stops at 'E'.
    while (cur <= -999_950 || cur >= 999_950) {
      cur /= 1000;
      ci.next();
    }
    return String.format(Locale.ENGLISH, "%.1f %cB", cur / 1000.0, ci.current());
  }

  public static String encodeUrlPathComponent(final String pathComponent) {
    Objects.requireNonNull(pathComponent, "name was null");
    try {
      // URLEncoder form-encodes spaces as '+' and a literal '+' as %2B, so the replace rewrites
      // only spaces: "a b+c" gives "a%20b%2Bc".
      return URLEncoder.encode(pathComponent, "utf8").replace("+", "%20");
    } catch (UnsupportedEncodingException e) {
      // should never happen
      throw new IllegalStateException("utf8 encoding not supported", e);
    }
  }

  public static String readToString(final String filename, final Class<?> cls) {
    Objects.requireNonNull(filename, "filename was null");
    Objects.requireNonNull(cls, "cls was null");
    try (var stream = cls.getResourceAsStream(filename)) {
      return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
    } catch (IOException e) {
      throw new IllegalStateException("Could not read " + filename, e);
    }
  }

  public static String wrap(final String input, final int length) {
    return wrap(input, length, "");
  }

  /**
   * Greedy wrap: a word moves to a new line when the current length plus the word exceeds length
   * minus the margin width. Every line starts with margin, which lineLength counts. "aaa bbb cc"
   * with length 7 gives "aaa bbb\ncc".
   */
  public static String wrap(final String input, final int length, final String margin) {
    var result = new StringBuilder();
    var lineLength = 0;
    for (String word : input.split(" ")) {
      if (lineLength + word.length() > length - margin.length()) {
        // break line
        result.append("\n").append(margin);
        lineLength = margin.length();
      } else if (lineLength > 0) {
        // separator
        result.append(" ");
        lineLength++;
      } else {
        // first word in line
        result.append(margin);
        lineLength += margin.length();
      }

      result.append(word);
      lineLength += word.length();
    }

    return result.toString();
  }

  /**
   * Order matters: SVG is checked before the xml suffix, and both suffixes before text/, so
   * "text/xml" maps to XML. null and unmatched types fall back to binary.
   */
  public static DataType getKnimeDataType(final String mediaType) {
    if (mediaType == null) {
      return BinaryObjectDataCell.TYPE;
    }
    if ("image/png".equals(mediaType)) {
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
   * Drops parameters: "application/json; charset=utf-8" gives "application/json"; a response with
   * no content type gives null.
   */
  public static String getResponseMediaType(final Response response) {
    MediaType contentType = response.body().contentType();
    if (contentType == null) {
      return null;
    }
    return contentType.type() + "/" + contentType.subtype();
  }

  private Utils() {
    // utility
  }
}
