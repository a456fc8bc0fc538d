/*
 * KNIME node model that sends a single HTTP PUT to /annotation_labels/{id}/ with the JSON body
 * from the settings and turns the reply into a table. The server comes from the optional config
 * input port, or from ConfigPortObjectSpec.DEFAULT when the node has no input. configure checks
 * the settings and gets the output table spec from the chosen response mapper. execute builds an
 * OkHttp client with the port's interceptors plus a debug logger, sends the request, fails on any
 * non-2xx status and maps the response through the same mapper. When an input port exists, its
 * object is passed through as a second output.
 */
package com.bratavan.nodes.openlegaldata.de.operation.annotationlabelsupdate;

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

class AnnotationLabelsUpdateNodeModel extends NodeModel {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(AnnotationLabelsUpdateNodeModel.class);

	/**
	 * Filled by loadValidatedSettingsFrom and read by configure and execute.
	 */
	private final AnnotationLabelsUpdateNodeSettings nodeSettings = new AnnotationLabelsUpdateNodeSettings();

	protected AnnotationLabelsUpdateNodeModel(PortType[] inPorts, PortType[] outPorts) {
		super(inPorts, outPorts);
	}

	@Override
	protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
		ConfigPortObjectSpec configPortObjectSpec;
		// With no input port the built-in default config is used. Otherwise the config is the spec
		// of the first input object.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}

		String serverUrl = configPortObjectSpec.getUrl();
		String path = "/annotation_labels/{id}/";
		// The id is turned into text and path-encoded before substitution. For example, id 42
		// gives "/annotation_labels/42/", which is then appended directly to the server URL.
		path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.id())));
		HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		HttpUrl url = urlBuilder.build();

		RequestBody requestBody = RequestBody.create(new byte[] {}, null);
		// The body text is sent unchanged with media type application/json.
		requestBody = RequestBody.create(nodeSettings.body(), MediaType.parse("application/json"));

		OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		configPortObjectSpec.addInterceptors(clientBuilder);
		// Request and response bodies go to the node's debug log, with the Authorization header
		// value redacted. As a network interceptor it sees the request as it actually goes out.
		HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
		httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		httpLoggingInterceptor.redactHeader("Authorization");
		clientBuilder.addNetworkInterceptor(httpLoggingInterceptor);
		OkHttpClient client = clientBuilder.build();

		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");
		requestBuilder.method("PUT", requestBody);
		// The Accept header and the mapper below use the same response type, so the table is
		// parsed in the format that was requested.
		requestBuilder.header("accept", getResponseType());
		Request request = requestBuilder.build();

		Call call = client.newCall(request);
		exec.setProgress("Receiving response");
		// Synchronous call that blocks until the response arrives.
		Response response = call.execute();
		// For a failure, the response body is appended to the message when it is non-empty. For
		// example, a 404 with an empty body gives "Encountered HTTP status 404".
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			String details = response.body().string();
			if (details != null && !details.isEmpty()) {
				message += ": " + details;
			}
			throw new IOException(message);
		}

		BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response,
				getResponseType());
		// The number of outputs matches what configure returned for the same port setup.
		if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		} else {
			return new PortObject[] { responseTable, inObjects[0] };
		}
	}

	@Override
	protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		// Any validation failure is replaced with a generic message, so the node reports that it
		// is unconfigured until a result format is set.
		try {
			nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
		}

		// The spec depends only on the settings, so downstream nodes see the columns before
		// execution.
		DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		} else {
			return new PortObjectSpec[] { responseSpec, inSpecs[0] };
		}
	}

	@Override
	protected void loadInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
		// Nothing to load.
	}

	@Override
	protected void saveInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
		// Nothing to save.
	}

	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) {
		nodeSettings.saveSettingsTo(settings);
	}

	/**
	 * Nothing is checked here. Missing keys fall back to defaults in the settings'
	 * loadSettingsFrom.
	 */
	@Override
	protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
		// Nothing to validate.
	}

	@Override
	protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
		nodeSettings.loadSettingsFrom(settings);
	}

	@Override
	protected void reset() {
		// Nothing to reset.
	}

	private String getResponseType() {
		return nodeSettings.responseType();
	}
}
