/*
 * Sends one HTTP PUT with the configured JSON body to the cases path for the configured id, and
 * turns the reply into a table. The server URL and any extra client interceptors come from a
 * config spec on the first input port, or from ConfigPortObjectSpec.DEFAULT when the node has no
 * input ports. The result-format mapper and the response type drive both configure's output spec
 * and execute's table, so the two agree. When an input port exists, its object or spec is passed
 * through as a second output. All settings live in one settings object, filled by
 * loadValidatedSettingsFrom before configure and execute read it.
 */
package com.bratavan.nodes.openlegaldata.de.operation.casesupdate;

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

class CasesUpdateNodeModel extends NodeModel {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(CasesUpdateNodeModel.class);

	private final CasesUpdateNodeSettings nodeSettings;

	protected CasesUpdateNodeModel(PortType[] inPorts,
			PortType[] outPorts) {
		super(inPorts, outPorts);
		this.nodeSettings = new CasesUpdateNodeSettings();
	}

	@Override
	protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {

		final ConfigPortObjectSpec configPortObjectSpec;
		// The node may be built with or without an input port, and the port count alone decides
		// where the connection config comes from.
		if (this.getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}

		String serverUrl = configPortObjectSpec.getUrl();

		String path = "/cases/{id}/";

		// The id is encoded as a single path segment, so id 42 gives "/cases/42/", which is
		// appended directly to the server URL.
		path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(this.nodeSettings.id())));


		HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

		HttpUrl url = urlBuilder.build();


		RequestBody requestBody = RequestBody.create(new byte[0], null);

		// The body text is sent exactly as stored, with an application/json content type and no
		// checking in this class.
		requestBody = RequestBody.create(this.nodeSettings.body(), MediaType.parse("application/json"));

		OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();

		// The config spec adds its interceptors first; the logging interceptor is added after them
		// as a network interceptor.
		configPortObjectSpec.addInterceptors(clientBuilder);


		// Logs full request and response bodies at debug level, with the Authorization header
		// value redacted.
		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("Authorization");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);

		OkHttpClient client = clientBuilder.build();

		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");


		requestBuilder.method("PUT", requestBody);
		// The Accept header carries the same response type that is later handed to the mapper, so
		// the reply is parsed in the format that was requested.
		requestBuilder.header("accept", this.getResponseType());

		Request request = requestBuilder.build();


		Call call = client.newCall(request);

		exec.setProgress("Receiving response");

		// A blocking call on the execute thread.
		Response response = call.execute();

		// Any non-2xx status fails the node, for example "Encountered HTTP status 404: " followed
		// by the body text when the body is not empty.
		if (!response.isSuccessful()) {
			String message  = "Encountered HTTP status " + response.code();
			String responseString = response.body().string();
			if (responseString != null && !responseString.isEmpty()) {
				message += ": " + responseString;
			}
			throw new IOException(message);
		}

		BufferedDataTable responseTable = this.nodeSettings.getResponseMapper().getTable(exec, response, this.getResponseType());



		if (this.getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		} else {
			// Passes the input config through unchanged as the second output.
			return new PortObject[] { responseTable, inObjects[0]};
		}
	}

	@Override
	protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		try {
			// Every validation failure is replaced by one generic message telling the user to
			// configure the node.
			this.nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}
		DataTableSpec responseSpec = this.nodeSettings.getResponseMapper().getSpec(this.getResponseType());
		if (this.getNrInPorts() == 0) {
			return new PortObjectSpec[] {responseSpec};
		} else {
			return new PortObjectSpec[] {responseSpec, inSpecs[0]};
		}

	}


	@Override
	protected void loadInternals(File nodeInternDir, ExecutionMonitor exec)
	        throws IOException, CanceledExecutionException {

	}


	@Override
	protected void saveInternals(File nodeInternDir, ExecutionMonitor exec)
	        throws IOException, CanceledExecutionException {

	}

	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) {
		this.nodeSettings.saveSettingsTo(settings);
	}

	/**
	 * Accepts any stored values; loading falls back to defaults for missing keys instead.
	 */
	@Override
	protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {

	}

	@Override
	protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
		this.nodeSettings.loadSettingsFrom(settings);
	}

	@Override
	protected void reset() {

	}


	/**
	 * The configured MIME type, used both as the Accept header and as the mapper's format hint.
	 */
	private String getResponseType() {
		return this.nodeSettings.responseType();
	}


}
