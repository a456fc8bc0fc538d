/*
 * Builds the execute step of a node that sends one HTTP request with OkHttp and turns the response
 * into a table. The returned consumer reads the node parameters and takes the base URL and
 * interceptors from the optional config input port. It then fills path placeholders and query
 * parameters, builds the body for the chosen body type, and adds debug logging, fixed cookies and
 * headers. A failed status becomes an IOException, which is rethrown as a KNIMEException. On
 * success the response mapper writes port 0 and the config input is passed through to port 1,
 * which configure mirrors with specs only.
 */
package com.bratavan.nodes.openai.v1;

import com.bratavan.nodes.openai.v1.HttpRequestNodeParameters.BodyType;
import com.bratavan.nodes.openai.v1.HttpRequestNodeParameters.File;
import com.bratavan.nodes.openai.v1.port.ConfigPortObjectSpec;

import java.io.IOException;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;
import okhttp3.logging.HttpLoggingInterceptor.Level;

import org.knime.core.data.DataTableSpec;
import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.KNIMEException;
import org.knime.core.node.NodeLogger;
import org.knime.node.DefaultModel;

public final class HttpRequestNodeModel {

    /**
     * The consumer captures method and path. The path may hold placeholders of the form {name},
     * and the method is compared case-sensitively with GET and HEAD when the body is chosen.
     */
    public static DefaultModel.ExecuteConsumer buildExecute(final String method, final String path) {
        return (input, output) -> {
            final var config = (HttpRequestNodeParameters) input.getParameters();
            final var exec = input.getExecutionContext();
            // The logger is named per method and path, for example HttpRequestNodeModel[GET
            // /models], so each request node's debug output carries its own name.
            final var loggerName = String.format("%s[%s %s]", HttpRequestNodeModel.class.getName(), method, path);
            final var logger = NodeLogger.getLogger(loggerName);
            try {
                final ConfigPortObjectSpec nodeSpec;
                // Without an input port, the default spec supplies the base URL and interceptors.
                if (input.getInPortObjects().length == 0) {
                    nodeSpec = ConfigPortObjectSpec.DEFAULT;
                } else {
                    nodeSpec = (ConfigPortObjectSpec) input.getInPortObject(0).getSpec();
                }
                var finalPath = path;
                String encodedValue;
                // Each placeholder is replaced everywhere with the path-encoded value, and a null
                // value becomes "null". A placeholder with no matching parameter stays in the path
                // as written.
                for (final var p : config.getPathParams()) {
                    encodedValue = Utils.encodeUrlPathComponent(String.valueOf(p.value()));
                    finalPath = finalPath.replace(String.format("{%s}", p.name()), encodedValue);
                }
                var url = nodeSpec.getUrl();
                // The base URL and path are joined as plain text, so a base ending in /v1 and the
                // path /models give .../v1/models.
                var urlBuilder = HttpUrl.parse(url + finalPath).newBuilder();
                for (var p : config.getQueryParams()) {
                    // addQueryParameter encodes name and value. A repeated name adds a second
                    // parameter rather than replacing the first.
                    urlBuilder.addQueryParameter(p.name(), String.valueOf(p.value()));
                }
                final var httpUrl = urlBuilder.build();

                // The empty body remains for NONE with methods other than GET and HEAD. NONE sets
                // null for GET and HEAD because OkHttp's method() rejects a body for GET and
                // requires one for methods such as POST.
                RequestBody body = RequestBody.create(new byte[0], null);
                if (config.getBodyType() == BodyType.NONE && ("GET".equals(method) || "HEAD".equals(method))) {
                    body = null;
                } else if (config.getBodyType() == BodyType.FORM) {
                    final var builder = new FormBody.Builder();
                    for (final var p : config.getBodyParams()) {
                        builder.add(p.name(), String.valueOf(p.value()));
                    }
                    body = builder.build();
                } else if (config.getBodyType() == BodyType.MULTIPART) {
                    final var builder = new MultipartBody.Builder();
                    builder.setType(MultipartBody.FORM);
                    for (final var p : config.getBodyParams()) {
                        // File values become file parts whose filename and content come from
                        // Utils. Any other value becomes a text field through String.valueOf.
                        if (p.value() instanceof File v) {
                            builder.addFormDataPart(p.name(),
                                    v.getFilename(),
                                    v.getRequestBody());
                        } else {
                            builder.addFormDataPart(p.name(),
                                    String.valueOf(p.value()));
                        }
                    }
                    body = builder.build();
                } else if (config.getBodyType() == BodyType.JSON) {
                    // The JSON body is sent exactly as the parameter string holds it.
                    body = RequestBody.create(config.getJsonBody(), MediaType.parse("application/json"));
                }

                final var clientBuilder = new OkHttpClient().newBuilder();
                // The spec adds its own interceptors to the builder before the logging interceptor
                // is added.
                nodeSpec.addInterceptors(clientBuilder);

                final var logging = new HttpLoggingInterceptor(logger::debug);
                // Keep credentials out of the debug log
                logging.redactHeader("Authorization");
                if (config.getBodyType() == BodyType.MULTIPART) {
                    // Multipart requests are logged with headers only
                    logging.setLevel(Level.HEADERS);
                } else {
                    logging.setLevel(Level.BODY);
                }
                // As a network interceptor, logging sees the request as sent, including headers
                // that OkHttp adds itself.
                clientBuilder.addNetworkInterceptor(logging);

                // A cookie jar is installed only when cookies are configured. It ignores cookies
                // set by responses and sends the configured list with every request, scoped to
                // that request's host.
                if (!config.getCookieParams().isEmpty()) {
                    clientBuilder.cookieJar(new CookieJar() {
                        @Override
                        public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                            // Ignore, we use predefined cookies only
                        }

                        @Override
                        public List<Cookie> loadForRequest(HttpUrl url) {
                            return config.getCookieParams().stream()
                                    .map(c -> new Cookie.Builder().name(c.name()).value(String.valueOf(c.value())).domain(url.host()).build())
                                    .toList();
                        }
                    });
                }

                final var requestBuilder = new Request.Builder();
                // This call sets the body. For multipart the body is replaced below by a counting
                // wrapper around the same body.
                requestBuilder.method(method, body);
                requestBuilder.url(httpUrl);

                exec.setProgress("Sending request");
                if (config.getBodyType() == BodyType.MULTIPART) {
                    // Upload takes half of the node's progress. For example, 5,000,000 of
                    // 10,000,000 bytes written sets this sub-progress to 0.5, which is 0.25 of the
                    // whole, with a label showing both sizes.
                    final var uploadProgress = exec.createSubProgress(0.5);
                    requestBuilder.method(method, new CountingRequestBody(body, (bytesWritten, contentLength) -> {
                        uploadProgress.setProgress((double) bytesWritten / (double) contentLength,
                                () -> Utils.humanReadableByteCountSI(bytesWritten) + " / " + Utils.humanReadableByteCountSI(contentLength));
                    }));
                }

                // The accept header is sent only for a non-empty response type. Because header()
                // replaces any earlier value with the same name, a header parameter named Accept
                // overrides it, and among repeated header parameters the last one wins.
                if (config.getResponseType() != null && !config.getResponseType().isEmpty()) {
                    requestBuilder.header("accept", config.getResponseType());
                }
                for (var p : config.getHeaderParams()) {
                    requestBuilder.header(p.name(), String.valueOf(p.value()));
                }

                final var request = requestBuilder.build();
                final var httpClient = clientBuilder.build();

                final var call = httpClient.newCall(request);

                exec.setProgress("Receiving response");
                // execute() blocks until the response arrives. Network errors surface as
                // IOException and are converted below.
                final var response = call.execute();
                if (!response.isSuccessful()) {
                    var message = "Encountered HTTP status " + response.code();
                    // The whole error body goes into the message, so status 404 with body
                    // {"error":"x"} gives "Encountered HTTP status 404: {"error":"x"}".
                    var bodyString = response.body().string();
                    if (null != bodyString && !bodyString.isEmpty()) {
                        message += ": " + bodyString;
                    }
                    throw new IOException(message);
                }

                BufferedDataTable table = config.getResponseMapper().getTable(exec, response, config.getResponseType());
                output.setOutData(0, table);
                // The config object is forwarded only when the node has an input port, matching
                // the second spec set in configure.
                if (!(input.getInPortObjects().length == 0)) {
                    output.setOutData(1, input.getInPortObject(0));
                }
            } catch (IOException e) {
                // The I/O message becomes the node's error text, and the cause is kept.
                throw new KNIMEException(e.getMessage(), e);
            }
        };
    }

    /**
     * Derives the output specs without sending a request: the mapper's spec for the response type
     * goes to port 0, and the input config spec goes to port 1.
     */
    public static void configure(final DefaultModel.ConfigureInput input, final DefaultModel.ConfigureOutput output) {
        var config = (HttpRequestNodeParameters) input.getParameters();
        DataTableSpec tableSpec = config.getResponseMapper().getSpec(config.getResponseType());
        output.setOutSpec(0, tableSpec);
        if (!(input.getInPortSpecs().length == 0)) {
            output.setOutSpec(1, input.getInPortSpec(0));
        }
    }

    private HttpRequestNodeModel() {
        // NB: Utility class
    }
}
