/*
 * Runs one GET request against the webhooks endpoint of the server named in the incoming
 * configuration and turns the response into a table. configure validates the settings and predicts
 * the output spec from the chosen response mapper. execute builds the URL from the enabled query
 * parameters, adds the configuration's interceptors plus a debug logger, sends the request and
 * maps a successful response. The configuration is passed through to the second output so later
 * nodes can reuse it.
 */
package com.bratavan.nodes.brevo.v3.operation.getwebhooks;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObjectSpec;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.HttpUrl;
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

class GetWebhooksNodeModel extends NodeModel {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(GetWebhooksNodeModel.class);

	private final GetWebhooksNodeSettings nodeSettings;

	protected GetWebhooksNodeModel(PortType[] inPorts, PortType[] outPorts) {
		super(inPorts, outPorts);
		nodeSettings = new GetWebhooksNodeSettings();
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
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
	}

	@Override
	protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
		nodeSettings.loadSettingsFrom(settings);
	}

	@Override
	protected void reset() {
	}

	@Override
	protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
		ConfigPortObjectSpec configPortObjectSpec;
		// With no input port, the built-in default configuration supplies the server URL and
		// interceptors.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}
		// Prepare the request
		var serverUrl = configPortObjectSpec.getUrl();
        var path = "/webhooks";
		// Example: with type enabled as "inbound" and sort enabled as "desc", the URL becomes
		// serverUrl + "/webhooks?type=inbound&sort=desc"; disabled parameters are left out
		// entirely. If the joined string is not a valid http or https URL, HttpUrl.parse returns
		// null and newBuilder throws NullPointerException.
		HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        if (nodeSettings.typeEnabled()) {
			urlBuilder.addQueryParameter("type", String.valueOf(nodeSettings.type()));
        }
        if (nodeSettings.sortEnabled()) {
			urlBuilder.addQueryParameter("sort", String.valueOf(nodeSettings.sort()));
        }
        HttpUrl url = urlBuilder.build();
        RequestBody requestBody = null;
		// Execute the request
		var clientBuilder = new OkHttpClient().newBuilder();
		// The configuration's own interceptors go on first. The logger is added as a network
		// interceptor, so it logs the request as sent over the wire, after any application
		// interceptors have run.
		configPortObjectSpec.addInterceptors(clientBuilder);
		var loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		// BODY level logs headers and bodies at debug level; the value of the api-key header is
		// replaced in the log output.
		loggingInterceptor.redactHeader("api-key");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		var client = clientBuilder.build();
        Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");
		// GET is given a null body, as OkHttp rejects a body on GET.
		requestBuilder.method("GET", requestBody);
		requestBuilder.header("accept", getResponseType());
        Request request = requestBuilder.build();
        Call call = client.newCall(request);
		exec.setProgress("Receiving response");
        Response response = call.execute();
		// Any non-2xx status becomes an IOException carrying the code and, if present, the body
		// text, for example "Encountered HTTP status 401: {...}". This fails the node.
		if (!response.isSuccessful()) {
			var message = "Encountered HTTP status " + response.code();
			var bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		} else {
			// The same fixed "application/json" type is sent in the accept header and handed to
			// the mapper, so the request and the parsing agree on the format.
			var responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
			if (getNrInPorts() == 0) {
				return new PortObject[] {responseTable};
			} else {
				return new PortObject[] {responseTable, inObjects[0]};
			}
		}
	}

	@Override
	protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		try {
			nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			// Any validation message is replaced with a generic prompt to configure the node.
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}
		// The output spec comes from the same mapper and response type that execute uses, so the
		// table predicted here matches the one produced.
		DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] {responseSpec};
		} else {
			return new PortObjectSpec[] {responseSpec, inSpecs[0]};
		}
	}

	private String getResponseType() {
		return "application/json";
	}

}
