/*
 * Fetches the profiles of one list from a remote REST API with a single GET request and turns the
 * response into a data table. The connection config comes from the input port's spec, or from a
 * default when the node has no input port. execute builds the URL from the enabled settings, adds
 * the config's interceptors and a debug logging interceptor, sends the call, and passes a
 * successful response to the settings' response mapper. configure validates the settings and
 * predicts the same output layout, so the two methods must stay in step on ports.
 */
package com.bratavan.nodes.klaviyo.operation.getprofilesforlist;

import com.bratavan.nodes.klaviyo.Utils;
import com.bratavan.nodes.klaviyo.port.ConfigPortObjectSpec;

import java.io.IOException;
import java.util.Arrays;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.knime.core.data.DataTableSpec;
import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeLogger;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.port.PortType;
import org.knime.core.webui.node.impl.WebUINodeConfiguration;
import org.knime.core.webui.node.impl.WebUINodeModel;

class GetProfilesForListNodeModel extends WebUINodeModel<GetProfilesForListNodeSettings> {

	private final static NodeLogger LOGGER = NodeLogger.getLogger(GetProfilesForListNodeModel.class);

	protected GetProfilesForListNodeModel(final WebUINodeConfiguration configuration) {
		super(configuration, GetProfilesForListNodeSettings.class);
	}

	protected GetProfilesForListNodeModel(final PortType[] inPortTypes, final PortType[] outPortTypes) {
		super(inPortTypes, outPortTypes, GetProfilesForListNodeSettings.class);
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
			final GetProfilesForListNodeSettings modelSettings) throws Exception {

		// With no input port the node uses the default config; otherwise port 0's spec is cast to
		// ConfigPortObjectSpec, so any other spec type there throws ClassCastException.
		final ConfigPortObjectSpec configPortObjectSpec;
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}

		final String baseUrl = configPortObjectSpec.getUrl();
		String path = "/api/lists/{id}/profiles";

		// The id is encoded by Utils before substitution, and String.valueOf turns a null id into
		// the literal text null.
		path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));

		final String urlString = baseUrl + path;
		// HttpUrl.parse returns null for a malformed URL, so a bad configured base URL fails here
		// with a NullPointerException.
		final HttpUrl.Builder urlBuilder = HttpUrl.parse(urlString).newBuilder();

		// Each optional parameter is added only when its flag is exactly TRUE, so a null flag
		// counts as off. Array settings repeat the parameter once per entry: two selected fields a
		// and b give fields[profile]=a&fields[profile]=b.
		if (Boolean.TRUE.equals(modelSettings.additionalFieldsProfileEnabled)) {
			Arrays.stream(modelSettings.additionalFieldsProfile)
					.forEach(p -> urlBuilder.addQueryParameter("additional-fields[profile]", p.text));
		}

		if (Boolean.TRUE.equals(modelSettings.fieldsProfileEnabled)) {
			Arrays.stream(modelSettings.fieldsProfile).forEach(p -> urlBuilder.addQueryParameter("fields[profile]", p.text));
		}

		if (Boolean.TRUE.equals(modelSettings.filterEnabled)) {
			urlBuilder.addQueryParameter("filter", String.valueOf(modelSettings.filter));
		}

		if (Boolean.TRUE.equals(modelSettings.pageCursorEnabled)) {
			urlBuilder.addQueryParameter("page[cursor]", String.valueOf(modelSettings.pageCursor));
		}

		if (Boolean.TRUE.equals(modelSettings.pageSizeEnabled)) {
			urlBuilder.addQueryParameter("page[size]", String.valueOf(modelSettings.pageSize));
		}

		if (Boolean.TRUE.equals(modelSettings.sortEnabled)) {
			urlBuilder.addQueryParameter("sort", String.valueOf(modelSettings.sort));
		}

		final HttpUrl url = urlBuilder.build();

		// GET must carry no body, because OkHttp rejects a non-null body for GET.
		final RequestBody body = null;

		final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();

		configPortObjectSpec.addInterceptors(clientBuilder);

		// Logs full request and response bodies at debug level while masking the Authorization
		// header value.
		final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("Authorization");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		final OkHttpClient client = clientBuilder.build();
		final okhttp3.Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);

		exec.setProgress("Sending request");
		requestBuilder.method("GET", body);
		// The accept header uses the same response type that the mapper later parses, so the
		// requested and parsed formats match.
		requestBuilder.header("accept", modelSettings.getResponseType());
		requestBuilder.header("revision", String.valueOf(modelSettings.revision));

		final Request request = requestBuilder.build();
		final Call call = client.newCall(request);

		exec.setProgress("Receiving response");
		final Response response = call.execute();

		// A non-2xx status aborts execution with the status code and, when non-empty, the response
		// body text.
		if (!response.isSuccessful()) {
			String statusMessage = "Encountered HTTP status " + response.code();
			final String responseBody = response.body().string();
			if (responseBody != null && !responseBody.isEmpty()) {
				statusMessage += ": " + responseBody;
			}
			throw new IOException(statusMessage);
		}

		final BufferedDataTable responseTable = modelSettings.getResponseMapper().getTable(exec, response,
				modelSettings.getResponseType());

		// Mirrors configure: with an input port, the incoming config object is forwarded as a
		// second output.
		if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		} else {
			return new PortObject[] { responseTable, inObjects[0] };
		}
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
			final GetProfilesForListNodeSettings modelSettings) throws InvalidSettingsException {

		// Validation runs first, so invalid settings stop configuration with
		// InvalidSettingsException before any spec is built.
		modelSettings.validateSettings();
		final DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());

		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		} else {
			return new PortObjectSpec[] { responseSpec, inSpecs[0] };
		}
	}

}
