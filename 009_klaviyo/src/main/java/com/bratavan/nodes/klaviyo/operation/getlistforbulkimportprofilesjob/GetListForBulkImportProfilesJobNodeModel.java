/*
 * Sends one GET request that lists what is attached to a profile bulk import job, and turns the
 * response into a KNIME table. Connection details come from an optional config input port, or from
 * a default when the node has no input. The job id and the optional field filters from the
 * settings build the URL. configure and execute choose the outputs the same way: the mapped table
 * first, then, if there is an input, the config port passed through, so the declared specs match
 * the returned objects.
 */
package com.bratavan.nodes.klaviyo.operation.getlistforbulkimportprofilesjob;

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

class GetListForBulkImportProfilesJobNodeModel
		extends WebUINodeModel<GetListForBulkImportProfilesJobNodeSettings> {

	private static final NodeLogger LOGGER = NodeLogger
			.getLogger(GetListForBulkImportProfilesJobNodeModel.class);

	protected GetListForBulkImportProfilesJobNodeModel(
			final WebUINodeConfiguration configuration) {
		super(configuration, GetListForBulkImportProfilesJobNodeSettings.class);
	}

	protected GetListForBulkImportProfilesJobNodeModel(
			final PortType[] inPortTypes, final PortType[] outPortTypes) {
		super(inPortTypes, outPortTypes,
				GetListForBulkImportProfilesJobNodeSettings.class);
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects,
			final ExecutionContext exec,
			final GetListForBulkImportProfilesJobNodeSettings modelSettings)
			throws Exception {
		// With no input port there is nothing to read, so the default spec supplies the server URL
		// and the interceptors.
		final ConfigPortObjectSpec configPortObjectSpec = getNrInPorts() == 0
				? ConfigPortObjectSpec.DEFAULT
				: (ConfigPortObjectSpec) inObjects[0].getSpec();
		final var serverUrl = configPortObjectSpec.getUrl();
		var path = "/api/profile-bulk-import-jobs/{id}/lists";
		// The id is path-encoded before it is substituted, so it stays one path segment; id "abc"
		// gives "/api/profile-bulk-import-jobs/abc/lists".
		path = path.replace("{id}",
				Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));
		final HttpUrl.Builder urlBuilder = HttpUrl
				.parse(serverUrl + path).newBuilder();
		// Each selected value becomes its own repeated fields[list] query parameter; when the
		// toggle is off, none is added even though fieldsList keeps its default entry.
		if (modelSettings.fieldsListEnabled) {
			Arrays.stream(modelSettings.fieldsList).forEach(value -> {
				urlBuilder.addQueryParameter("fields[list]", value.text);
			});
		}
		final HttpUrl url = urlBuilder.build();
		RequestBody requestBody = null;

			final OkHttpClient.Builder httpClientBuilder = new OkHttpClient()
					.newBuilder();
			// Interceptors from the config spec go in first; logging is added as a network
			// interceptor so it sees the request as finally sent.
			configPortObjectSpec.addInterceptors(httpClientBuilder);
			final HttpLoggingInterceptor logging = new HttpLoggingInterceptor(
					msg -> LOGGER.debug(msg));
			logging.setLevel(HttpLoggingInterceptor.Level.BODY);
			// Body-level logging would otherwise write the Authorization header into the debug
			// log.
			logging.redactHeader("Authorization");
			httpClientBuilder.addNetworkInterceptor(logging);
			final OkHttpClient client = httpClientBuilder.build();

			final Request.Builder requestBuilder = new Request.Builder();
			requestBuilder.url(url);
			exec.setProgress("Sending request");
			requestBuilder.method("GET", requestBody);
			requestBuilder.header("accept", modelSettings.getResponseType());
			requestBuilder.header("revision", String.valueOf(modelSettings.revision));
			final var request = requestBuilder.build();

			final var call = client.newCall(request);
			exec.setProgress("Receiving response");
			final var response = call.execute();
			// Any status outside 200–299 fails the node, with the response body appended when it
			// is non-empty.
			if (!response.isSuccessful()) {
				var message = "Encountered HTTP status " + response.code();
				final var body = response.body().string();
				if (body != null && !body.isEmpty()) {
					message += ": " + body;
				}
				throw new IOException(message);
			}
			// The mapper chosen by Result Format builds the table for the same media type that was
			// sent in the accept header.
			final var portObject = modelSettings.getResponseMapper().getTable(exec,
					response, modelSettings.getResponseType());

			// Return the result
			if (getNrInPorts() == 0) {
				return new PortObject[] { portObject };
			}

			// The incoming config port object is forwarded as the second output.
			return new PortObject[] { portObject, inObjects[0] };
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
			final GetListForBulkImportProfilesJobNodeSettings modelSettings)
			throws InvalidSettingsException {
		// Validation runs at configure time, so a missing Id, Revision or Result Format stops the
		// node before any request is sent.
		modelSettings.validateSettings();

		final var spec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { spec };
		}

		return new PortObjectSpec[] { spec, inSpecs[0]};
	}

}
