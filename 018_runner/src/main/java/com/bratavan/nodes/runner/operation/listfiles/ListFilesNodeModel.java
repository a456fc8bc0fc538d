/*
 * Lists files from the server with a GET on the "/file" endpoint and turns the reply into a table.
 * execute reads the base URL and the interceptors from the config port spec, or from a default
 * spec when the node has no input port. It adds each query field only when its enable flag is set,
 * builds an OkHttp client, sends the request and hands the body to the response mapper selected in
 * the settings. configure asks the same mapper for the output spec without contacting the server,
 * and both methods return the same port layout.
 */
package com.bratavan.nodes.runner.operation.listfiles;

import com.bratavan.nodes.runner.port.ConfigPortObjectSpec;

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
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeLogger;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.port.PortType;
import org.knime.core.webui.node.impl.WebUINodeConfiguration;
import org.knime.core.webui.node.impl.WebUINodeModel;

class ListFilesNodeModel extends WebUINodeModel<ListFilesNodeSettings> {

	/**
	 * Receives the HTTP trace lines written by the logging interceptor, at debug level.
	 */
	private static final NodeLogger LOGGER = NodeLogger.getLogger(ListFilesNodeModel.class);

	protected ListFilesNodeModel(WebUINodeConfiguration configuration) {
		super(configuration, ListFilesNodeSettings.class);
	}

	protected ListFilesNodeModel(PortType[] inPorts, PortType[] outPorts) {
		super(inPorts, outPorts, ListFilesNodeSettings.class);
	}

	/**
	 * Runs synchronously on the calling thread, and any non-2xx status aborts the node with an
	 * IOException.
	 */
	@Override
	protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec, final ListFilesNodeSettings modelSettings) throws Exception {
		// get config
		final ConfigPortObjectSpec config = getNrInPorts() == 0
			? ConfigPortObjectSpec.DEFAULT
			: (ConfigPortObjectSpec) inObjects[0].getSpec();
		final String serverUrl = config.getUrl();

		// construct URL
		final String path = "/file";
		final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		// Disabled fields are left off the URL rather than sent empty. With only sort enabled and
		// set to "-size", the URL ends in "/file?sort=-size". addQueryParameter encodes each
		// value.
		if(modelSettings.typeEnabled) urlBuilder.addQueryParameter("type", String.valueOf(modelSettings.type));
		if(modelSettings.qEnabled) urlBuilder.addQueryParameter("q", String.valueOf(modelSettings.q));
		if(modelSettings.projectEnabled) urlBuilder.addQueryParameter("project", String.valueOf(modelSettings.project));
		if(modelSettings.sortEnabled) urlBuilder.addQueryParameter("sort", String.valueOf(modelSettings.sort));

		final HttpUrl url = urlBuilder.build();

		// construct body
		final RequestBody body = null;

		// construct client
		final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		// The config's interceptors go on the builder before the logger, and the logger is added
		// as a network interceptor so it logs the request as it goes over the wire.
		config.addInterceptors(clientBuilder);
		final HttpLoggingInterceptor logger = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        // BODY level logs full request and response bodies, and redacting Authorization keeps that
        // header's value out of the debug log.
        logger.setLevel(HttpLoggingInterceptor.Level.BODY);
        logger.redactHeader("Authorization");
		clientBuilder.addNetworkInterceptor(logger);
		
		final OkHttpClient client = clientBuilder.build();

		// construct request
		final Request.Builder requestBuilder = new Request.Builder();

		// set URL
		requestBuilder.url(url);

		// set body
		exec.setProgress("Sending request");
		// OkHttp rejects a non-null body for GET, which is why body stays null.
		requestBuilder.method("GET", body);
		
		// set header
		requestBuilder.header("accept", modelSettings.getResponseType());

		final Request request = requestBuilder.build();
		final Call call = client.newCall(request);

		// execute request
		exec.setProgress("Receiving response");
		// Blocks until the response headers arrive.
		final Response response = call.execute();

		if (!response.isSuccessful()) {
			// Builds the message from the status and the body. A 404 with body "not found" yields
			// "Encountered HTTP status 404: not found", and an empty body leaves only the status.
			var errorMessage = "Encountered HTTP status " + response.code();
			var errorBody = response.body().string();
			if (errorBody != null && !errorBody.isEmpty()) {
				errorMessage += ": " + errorBody;
			} 
			throw new IOException(errorMessage);
		}

		// The mapper reads the response according to the fixed response type that was also sent as
		// the accept header.
		BufferedDataTable responseTable = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());

		// With a config input, the config object is passed through unchanged as the second output.
		if (getNrInPorts() == 0) {
			return new PortObject[]{responseTable};
		} else {
			return new PortObject[]{responseTable, inObjects[0]};
		}
	}

	@Override
	protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs, ListFilesNodeSettings modelSettings) throws InvalidSettingsException {
		// Rejects an empty result format before the mapper lookup, which would otherwise fail on
		// it.
		modelSettings.validateSettings();

		DataTableSpec tableSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
		// Must mirror the port layout of execute, or downstream specs and actual outputs would
		// disagree.
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[]{tableSpec};
		} else {
			return new PortObjectSpec[]{tableSpec, inSpecs[0]};
		}
	}

}
