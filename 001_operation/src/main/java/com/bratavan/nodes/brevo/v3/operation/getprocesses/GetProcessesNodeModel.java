/*
 * Sends a GET request to the /processes path of the server named by the incoming configuration
 * spec and turns the JSON reply into a table. execute builds the URL from the enabled query
 * options. It then builds an OkHttp client from the config's interceptors plus a debug logger,
 * sends the request and hands the response to the selected ResponseMapper. configure produces the
 * matching table spec in advance. Settings move in and out through a GetProcessesNodeSettings
 * instance, and no internal state is kept between runs.
 */
package com.bratavan.nodes.brevo.v3.operation.getprocesses;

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

class GetProcessesNodeModel extends NodeModel {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(GetProcessesNodeModel.class);

	private final GetProcessesNodeSettings nodeSettings = new GetProcessesNodeSettings();

    protected GetProcessesNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
		super(inPorts, outPorts);
	}

	@Override
	protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {

        // Port configuration
        ConfigPortObjectSpec configPortObjectSpec;
        // With no input port the built-in default config is used. Otherwise the first input's spec
        // supplies the URL and the interceptors.
        if (this.getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        String serverUrl = configPortObjectSpec.getUrl();

        String path = "/processes";

        String requestUrl = serverUrl + path;

        // HttpUrl.parse returns null for a URL it cannot parse, so an unparsable server URL ends
        // in a NullPointerException here. Only enabled options become query parameters: with limit
        // 10 and sort desc enabled, the URL ends in /processes?limit=10&sort=desc.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(requestUrl).newBuilder();
		if (nodeSettings.limitEnabled())
			urlBuilder.addQueryParameter("limit", String.valueOf(nodeSettings.limit()));
		if (nodeSettings.offsetEnabled())
			urlBuilder.addQueryParameter("offset", String.valueOf(nodeSettings.offset()));
		if (nodeSettings.sortEnabled())
			urlBuilder.addQueryParameter("sort", String.valueOf(nodeSettings.sort()));
        HttpUrl url = urlBuilder.build();

        // Construct the request body
        RequestBody requestBody = null;

        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The config's interceptors are added first. The logger added below is a network
        // interceptor placed after them, so it sees the request with their headers applied.
        configPortObjectSpec.addInterceptors(clientBuilder);

		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(msg -> LOGGER.debug(msg));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		// BODY level writes full requests and responses to the debug log, with the api-key header
		// value masked.
		loggingInterceptor.redactHeader("api-key");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);

        OkHttpClient client = clientBuilder.build();

        // Construct the request
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        // OkHttp requires a GET to have a null body, which requestBody is.
        requestBuilder.method("GET", requestBody);
        requestBuilder.header("accept", this.getResponseType());
        Request request = requestBuilder.build();
		Call call = client.newCall(request);

        // Execute request
        exec.setProgress("Receiving response");
        Response response = call.execute();
        // Any non-2xx status fails the node with an IOException naming the code and, when
        // non-empty, the response body, e.g. "Encountered HTTP status 401: <body>".
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // Process the response body
        BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, this.getResponseType());

        // Return output(s)
		if (this.getNrInPorts() == 0) {
			return new PortObject[]{responseTable};
		} else {
			// The input config object is returned unchanged as the second output, so later nodes
			// can reuse it.
			return new PortObject[]{responseTable, inObjects[0]};
		}
	}

	@Override
	protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		try {
			// Any validation message is replaced with a generic prompt to configure the node.
			nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}
		// The spec comes from the same mapper and media type that execute uses, so the configured
		// and executed table layouts agree.
		DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(this.getResponseType());
		if (this.getNrInPorts() == 0) {
			return new PortObjectSpec[]{responseSpec};
		} else {
			return new PortObjectSpec[]{responseSpec, inSpecs[0]};
		}
	}

	@Override
	protected void loadInternals(File nodeInternDir, ExecutionMonitor exec)
		throws IOException, CanceledExecutionException {
		// NOOP
	}

	@Override
	protected void saveInternals(File nodeInternDir, ExecutionMonitor exec)
		throws IOException, CanceledExecutionException {
		// NOOP
	}

	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) {
		nodeSettings.saveSettingsTo(settings);
	}

	/**
	 * Accepts everything. Missing keys fall back to defaults when loading, and the format check
	 * runs in configure.
	 */
	@Override
	protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
		// NOOP
	}

	@Override
	protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
		nodeSettings.loadSettingsFrom(settings);
	}

    @Override
    protected void reset() {
		// NOOP
	}

	/**
	 * Used both as the accept header and as the type the mapper parses and describes.
	 */
	private String getResponseType() {
		return "application/json";
	}
}
