/*
 * Sends one configured HTTP request for a node and turns the response into an output table, after
 * checking the settings at configure time. execute builds the URL from the config spec's server
 * URL, the path and the query params, and builds the body by body type. It sets up an OkHttp
 * client with the spec's interceptors, logging and optional cookies, sends the request and hands
 * the response to the chosen mapper. configure validates the parameters and predicts the output
 * specs. Both copy an optional input port through to output 1, and format is the one place param
 * values become text.
 */
package com.bratavan.nodes.library.scopus;

import com.bratavan.nodes.library.scopus.port.ConfigPortObjectSpec;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.knime.core.data.DataTableSpec;
import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.ExecutionMonitor;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.KNIMEException;
import org.knime.core.node.NodeLogger;
import org.knime.node.DefaultModel;

/**
 * Holds only static entry points, and the private constructor below keeps it from being
 * instantiated.
 */
public final class HttpRequestNodeModel {

	/**
	 * Runs the request synchronously on the calling thread. Port 0 receives the mapped table, and
	 * port 1 receives the input port object when one is connected.
	 */
	public static void execute(final DefaultModel.ExecuteInput input, final DefaultModel.ExecuteOutput output) throws KNIMEException {

		final HttpRequestNodeParameters.HttpRequestParams requestParams = ((HttpRequestNodeParameters) input.getParameters()).getRequestParams();
		final ExecutionContext exec = input.getExecutionContext();
		// The logger name embeds method and path, e.g. GET and /search give a name ending in "[GET
		// /search]", so each request's log lines can be told apart.
		final String loggerName = String.format("%s[%s %s]", HttpRequestNodeModel.class.getName(), requestParams.getMethod(),
				requestParams.getPath());

		final NodeLogger logger = NodeLogger.getLogger(loggerName);
		try {
			final ConfigPortObjectSpec configPortObjectSpec;
			// With no input port connected, the default config spec supplies the server URL and
			// the interceptors.
			if (input.getInPortObjects().length == 0) {
				configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
			} else {
				// This assumes the spec of port 0 is a ConfigPortObjectSpec, and any other spec
				// type fails here with ClassCastException.
				configPortObjectSpec = (ConfigPortObjectSpec) input.getInPortObject(0).getSpec();
			}

			String assignedPath = requestParams.getPath();
			for (final HttpRequestNodeParameters.Param pathParam : requestParams.getParams(HttpRequestNodeParameters.ParamType.PATH)) {
				// Every literal "{name}" occurrence is replaced by the value passed through
				// Utils.encodeUrlPathComponent. Placeholders with no matching PATH param stay in
				// the path unchanged.
				assignedPath = assignedPath.replace(String.format("{%s}", pathParam.name()),
						Utils.encodeUrlPathComponent(format(pathParam)));
			}

			// Trailing slashes are stripped, e.g. a base ending in "api//" becomes "api", so a
			// path starting with "/" does not produce a double slash.
			final String serverUrl = configPortObjectSpec.getUrl().replaceAll("/+$", "");
			// HttpUrl.parse yields null for text it cannot parse, so a bad server URL or path ends
			// in a NullPointerException here, not a KNIMEException.
			final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + assignedPath).newBuilder();
			for (final HttpRequestNodeParameters.Param queryParam : requestParams.getParams(HttpRequestNodeParameters.ParamType.QUERY)) {
				// addQueryParameter encodes name and value, and a repeated name is added as a
				// second pair, not replaced.
				urlBuilder.addQueryParameter(queryParam.name(), format(queryParam));
			}
			final HttpUrl url = urlBuilder.build();

			// OkHttp needs a non-null body for methods such as POST or PUT. So BodyType NONE with
			// those methods sends zero bytes instead.
			RequestBody body = RequestBody.create(new byte[0], null);

			// With NONE and any method other than GET or HEAD, the empty body created above is
			// kept.
			if (requestParams.getBodyType() == HttpRequestNodeParameters.BodyType.NONE && methodPermitsNoBody(requestParams.getMethod())) {
				// Means no body. --> GET, HEAD
				body = null;
			} else if (requestParams.getBodyType() == HttpRequestNodeParameters.BodyType.FORM) {
				final FormBody.Builder bodyBuilder = new FormBody.Builder();
				for (final HttpRequestNodeParameters.Param bodyParam : requestParams.getParams(HttpRequestNodeParameters.ParamType.BODY)) {
					bodyBuilder.add(bodyParam.name(), format(bodyParam));
				}
				body = bodyBuilder.build();
			} else if (requestParams.getBodyType() == HttpRequestNodeParameters.BodyType.MULTIPART) {
				final MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
				// The FORM type sends multipart/form-data, whereas the builder's default type is
				// multipart/mixed.
				bodyBuilder.setType(MultipartBody.FORM);
				for (final HttpRequestNodeParameters.Param bodyParam : requestParams.getParams(HttpRequestNodeParameters.ParamType.BODY)) {
					final Object value = bodyParam.value();
					// Only File values become file parts, with filename and body taken from Utils.
					// Every other value is sent as text through format.
					if (value instanceof HttpRequestNodeParameters.File fileValue) {
						bodyBuilder.addFormDataPart(bodyParam.name(), fileValue.getFilename(), fileValue.getRequestBody());
					} else {
						bodyBuilder.addFormDataPart(bodyParam.name(), format(bodyParam));
					}
				}
				body = bodyBuilder.build();
			} else if (requestParams.getBodyType() == HttpRequestNodeParameters.BodyType.JSON) {
				// RequestBody.create on a String encodes it as UTF-8 when the media type names no
				// charset.
				body = RequestBody.create(requestParams.getJsonBody(), MediaType.parse("application/json"));
			}

			final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
			// The config spec adds its interceptors to this builder. The client itself is built
			// only after the logging interceptor and cookie jar are added.
			configPortObjectSpec.addInterceptors(clientBuilder);

			// As a network interceptor it logs the headers actually sent, including ones added by
			// other interceptors, which is why the key headers and query parameter are redacted.
			final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logger::debug);
			loggingInterceptor.redactHeader("X-ELS-APIKey");
			loggingInterceptor.redactHeader("Authorization");
			loggingInterceptor.redactQueryParams("apiKey");
			// Multipart requests are logged at HEADERS level only, so uploaded file contents never
			// reach the debug log.
			if (requestParams.getBodyType() == HttpRequestNodeParameters.BodyType.MULTIPART) {
				loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
			} else {
				loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
			}
			clientBuilder.addNetworkInterceptor(loggingInterceptor);
			// The jar is installed only when cookie params exist. It discards cookies set by
			// responses and sends the configured cookies on every request the client makes.
			if (!requestParams.getParams(HttpRequestNodeParameters.ParamType.COOKIE).isEmpty()) {
				clientBuilder.cookieJar(new CookieJar() {
					@Override
					public void saveFromResponse(final HttpUrl url, final List<Cookie> cookies) {
						return;
					}

					@Override
					public List<Cookie> loadForRequest(final HttpUrl url) {
						return requestParams.getParams(HttpRequestNodeParameters.ParamType.COOKIE).stream()
								.map(p -> new Cookie.Builder().domain(url.host()).name(p.name()).value(format(p)).build()).toList();
					}
				});
			}

			final Request.Builder requestBuilder = new Request.Builder();
			// The method is first set with the plain body. For multipart it is replaced below by
			// the counting wrapper around that same body.
			requestBuilder.method(requestParams.getMethod(), body);
			requestBuilder.url(url);

			exec.setProgress("Sending request");
			if (requestParams.getBodyType() == HttpRequestNodeParameters.BodyType.MULTIPART) {
				// The upload fills half of the node's progress range. The fraction is bytesWritten
				// / contentLength, e.g. 512 of 1024 bytes reports 0.5 within that half.
				final ExecutionMonitor uploadProgress = exec.createSubProgress(0.5);
				requestBuilder.method(requestParams.getMethod(), new CountingRequestBody(body, (bytesWritten, contentLength) -> uploadProgress.setProgress((double) bytesWritten / contentLength,
						() -> Utils.humanReadableByteCountSI(bytesWritten) + " / " + Utils.humanReadableByteCountSI(contentLength))));
			}

			final ResponseTypeSelection responseTypeSelection = requestParams.getResponseTypeSelection();
			// This is set before the header params because header() replaces earlier values. A
			// header param named "accept" therefore wins.
			if (responseTypeSelection.getAcceptHeader() != null) {
				requestBuilder.header("accept", responseTypeSelection.getAcceptHeader());
			}

			for (final HttpRequestNodeParameters.Param headerParam : requestParams.getParams(HttpRequestNodeParameters.ParamType.HEADER)) {
				// header() replaces earlier values of the same name, so among params with a
				// repeated name the last one wins.
				requestBuilder.header(headerParam.name(), format(headerParam));
			}

			final Request request = requestBuilder.build();

			final OkHttpClient client = clientBuilder.build();
			final Call call = client.newCall(request);
			exec.setProgress("Receiving response");
			// try-with-resources closes the response and its body even when mapping throws.
			try (final Response response = call.execute()) {
				// A non-2xx status becomes an IOException carrying the status and any body text.
				// The outer catch turns it into a KNIMEException.
				if (!response.isSuccessful()) {
					String message = "Encountered HTTP status " + response.code();
					// The whole error body is read into memory to build the message.
					final String bodyString = response.body().string();
					if (bodyString != null && !bodyString.isEmpty()) {
						message += ": " + bodyString;
					}
					throw new IOException(message);
				}

				// The type is taken from the actual response, because the selection may allow
				// alternatives to the configured type.
				final String responseType = responseTypeSelection.resolve(response);

				// The mapper reads the body while the response is still open, so the table must be
				// complete before this block closes it.
				final BufferedDataTable responseTable = requestParams.getResponseMapper().getTable(exec, response, responseType);
				output.setOutData(0, responseTable);

				// general mechanism to provide the input port as a secondary optional output for retaining data
				if (input.getInPortObjects().length > 0) {
					output.setOutData(1, input.getInPortObject(0));
				}
			}

		} catch (final IOException e) {
			// Only IOException is translated. Runtime exceptions such as ClassCastException pass
			// through unchanged.
			throw new KNIMEException(e.getMessage(), e);
		}
	}

	/**
	 * Throws InvalidSettingsException when validation fails or when the mapper rejects the
	 * statically known response type.
	 */
	public static void configure(final DefaultModel.ConfigureInput input, final DefaultModel.ConfigureOutput output)
			throws InvalidSettingsException {
		final HttpRequestNodeParameters params = (HttpRequestNodeParameters) input.getParameters();
		params.validate();

		final HttpRequestNodeParameters.HttpRequestParams requestParams = params.getRequestParams();

		final ResponseMapper responseMapper = requestParams.getResponseMapper();
		final String responseType = requestParams.getResponseTypeSelection().getKnown();

		// Only a statically known type can be checked at configure time. A null type is resolved
		// from the response during execute.
		if (responseType != null && !responseMapper.supportsResponseType(responseType)) {
			throw new InvalidSettingsException(
					String.format("“%s” does not support the response type “%s”.", responseMapper.label(), responseType));
		}

		// getSpec is called even when the type is null, so mappers must accept a null type here.
		final DataTableSpec responseSpec = responseMapper.getSpec(responseType);
		// If the mapper cannot predict its spec, output 0 is left without a spec until execution.
		if (responseSpec != null) {
			output.setOutSpec(0, responseSpec);
		}

		// general mechanism to provide the input port as a secondary optional output for retaining data
		if (input.getInPortSpecs().length > 0) {
			output.setOutSpec(1, input.getInPortSpec(0));
		}
	}

	/**
	 * Doubles use plain notation with "." regardless of locale and at most 16 fraction digits,
	 * e.g. 1.0E-5 gives "0.00001" and 3.0 gives "3". Timestamps include their offset. Anything
	 * else, including null, goes through String.valueOf.
	 */
	private static String format(final HttpRequestNodeParameters.Param param) {
		final Object value = param.value();
		if (value instanceof ZonedDateTime zonedDateTimeValue) {
			return zonedDateTimeValue.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME);
		} else if (value instanceof Double) {
			// Beyond 16 fraction digits, DecimalFormat rounds with its default HALF_EVEN mode.
			final DecimalFormat formatter = new DecimalFormat("0.################", new DecimalFormatSymbols(Locale.US));
			return formatter.format(value);
		} else {
			return String.valueOf(value);
		}
	}

	/**
	 * Only GET and HEAD may omit the body. The comparison is case-sensitive.
	 */
	private static boolean methodPermitsNoBody(final String method) {
		// For example "get" returns false, so a lowercase get with BodyType NONE is sent with the
		// empty body.
		if ("GET".equals(method) || "HEAD".equals(method)) {
			return true;
		} else {
			return false;
		}
	}

	private HttpRequestNodeModel() {
		// noop
	}

}
