/*
 * Sends a PATCH request to /case_annotations/{id}/ with the body setting as JSON. The server URL
 * comes from the config object on input port 0, or from ConfigPortObjectSpec.DEFAULT when the node
 * has no input port. The selected result-format mapper turns a successful response into a table.
 * When there is an input port, the config object is also passed through as a second output.
 * configure validates the settings and asks the same mapper for its table spec, so the output
 * layout is known before execution.
 */
package com.bratavan.nodes.openlegaldata.de.operation.caseannotationspartialupdate;

import com.bratavan.nodes.openlegaldata.de.Utils;
import com.bratavan.nodes.openlegaldata.de.port.ConfigPortObjectSpec;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.knime.core.data.DataTableSpec;
import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.CanceledExecutionException;
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.ExecutionMonitor;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeLogger;
import org.knime.core.node.NodeModel;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.port.PortType;

class CaseAnnotationsPartialUpdateNodeModel extends NodeModel {
	private final static NodeLogger LOGGER = NodeLogger.getLogger(CaseAnnotationsPartialUpdateNodeModel.class);

	/**
	 * Filled by loadValidatedSettingsFrom and read by configure and execute; it is the only state
	 * this model keeps.
	 */
	private final CaseAnnotationsPartialUpdateNodeSettings nodeSettings = new CaseAnnotationsPartialUpdateNodeSettings();

	protected CaseAnnotationsPartialUpdateNodeModel(PortType[] inPorts, PortType[] outPorts) {
		super(inPorts, outPorts);
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
		final ConfigPortObjectSpec configPortObjectSpec;
		// The node may be created with or without a config input port; with zero ports the
		// built-in default config is used.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}

		final String serverUrl = configPortObjectSpec.getUrl();
		String path = "/case_annotations/{id}/";
		// The id is turned into a string and encoded before substitution; for example, id 42
		// yields the path /case_annotations/42/.
		path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.id())));
		// The server URL and path are joined by plain concatenation, and HttpUrl.parse returns
		// null unless the result is a valid http or https URL.
		HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		final HttpUrl url = urlBuilder.build();

		RequestBody requestBody = RequestBody.create(new byte[0], null);
		// The editor text is sent unchanged with media type application/json; nothing here checks
		// that it is valid JSON.
		requestBody = RequestBody.create(nodeSettings.body(), MediaType.parse("application/json"));
		
		final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		// The config adds its own interceptors before the logging interceptor is registered.
		configPortObjectSpec.addInterceptors(clientBuilder);
		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(LOGGER::debug);
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		// At BODY level the request and response headers and bodies go to the debug log; the
		// Authorization header value is masked there.
		loggingInterceptor.redactHeader("Authorization");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		final OkHttpClient client = clientBuilder.build();

		final Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		
		exec.setProgress("Sending request");
		requestBuilder.method("PATCH", requestBody);
		// The accept header and the mapper below both use the same response type, so the mapper
		// parses the format that was requested.
		requestBuilder.header("accept", this.getResponseType());
		final Request request = requestBuilder.build();
		final Call call = client.newCall(request);

		exec.setProgress("Receiving response");
		final Response response = call.execute();
		// Any status outside 200–299 fails the node; for example, a 404 with body "Not found"
		// gives "Encountered HTTP status 404: Not found".
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			final String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}
		final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, this.getResponseType());
		// The number of outputs follows the number of inputs, matching the spec array built in
		// configure.
		if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		}
		return new PortObject[] { responseTable, inObjects[0] };
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		try {
			nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			// Any validation failure is replaced by this generic message, so the original detail
			// is not shown.
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}
		// The spec depends on both the chosen mapper and the response type, the same pair that
		// execute uses.
		final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(this.getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		}
		return new PortObjectSpec[] { responseSpec, inSpecs[0] };
	}

	@Override
	protected void loadInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
		// Nothing to do here.
	}

	@Override
	protected void saveInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
		// Nothing to do here.
	}

	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) {
		nodeSettings.saveSettingsTo(settings);
	}

	/**
	 * Accepts any settings; loadSettingsFrom substitutes defaults for missing keys instead of
	 * failing.
	 */
	@Override
	protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
	}

	@Override
	protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
		nodeSettings.loadSettingsFrom(settings);
	}

	@Override
	protected void reset() {
		// Nothing to do here.
	}

	/**
	 * The single source for both the accept header and the mapper's response type.
	 */
	private String getResponseType() {
		return nodeSettings.responseType();
	}
}
