/*
 * Runs the node: it posts the configured JSON body to a vector store's file_batches endpoint and
 * turns the HTTP response into an output table. Settings arrive through loadValidatedSettingsFrom
 * into a private settings instance. configure validates them and derives the output spec from the
 * chosen response mapper, and execute later builds the URL, client and request from that same
 * instance. An optional first input port carries a ConfigPortObjectSpec with the server URL and
 * client interceptors. When that port is present, its object is also passed through unchanged as
 * the second output.
 */
package com.bratavan.nodes.openai.v1.operation.createvectorstorefilebatch;

import com.bratavan.nodes.openai.v1.Utils;
import com.bratavan.nodes.openai.v1.port.ConfigPortObjectSpec;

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

class CreateVectorStoreFileBatchNodeModel extends NodeModel {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(CreateVectorStoreFileBatchNodeModel.class);

	private final CreateVectorStoreFileBatchNodeSettings nodeSettings = new CreateVectorStoreFileBatchNodeSettings();

	protected CreateVectorStoreFileBatchNodeModel(PortType[] inPorts, PortType[] outPorts) {
		super(inPorts, outPorts);
	}

	@Override
	protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
		ConfigPortObjectSpec configPortObjectSpec;
		// Without an input port, the node falls back to ConfigPortObjectSpec.DEFAULT for the base
		// URL and interceptors.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}
		// create request
		var serverUrl = configPortObjectSpec.getUrl();
		String path = "/vector_stores/{vector_store_id}/file_batches";
		// The id goes through Utils.encodeUrlPathComponent before it replaces the placeholder. For
		// example, id vs_1 gives /vector_stores/vs_1/file_batches, appended to the server URL.
		path = path.replace("{vector_store_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.vectorStoreId())));
		// HttpUrl.parse returns null for a base URL it cannot parse, and newBuilder then fails
		// with a NullPointerException.
		var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		HttpUrl url = urlBuilder.build();

		RequestBody requestBody = RequestBody.create(new byte[0], null);
		// The body text from the settings is sent unchanged with an application/json media type.
		requestBody = RequestBody.create(nodeSettings.body(), MediaType.parse("application/json"));

		// create client
		var clientBuilder = new OkHttpClient().newBuilder();
		// Interceptors from the config spec are added first. The logging interceptor is a network
		// interceptor, so it logs the request as actually sent, including headers those
		// interceptors add.
		configPortObjectSpec.addInterceptors(clientBuilder);
		var loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
		// BODY level logs full request and response bodies, but only at debug level through the
		// node logger.
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		// keep credentials out of the debug log
		loggingInterceptor.redactHeader("Authorization");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		OkHttpClient client = clientBuilder.build();
		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");
		requestBuilder.method("POST", requestBody);
		// The accept header and the mapper call below both use getResponseType, so the table is
		// built for the same media type that was requested.
		requestBuilder.header("accept", getResponseType());
		requestBuilder.header("OpenAI-Beta", String.valueOf(nodeSettings.openAIBeta()));

		Request request = requestBuilder.build();
		final Call call = client.newCall(request);
		exec.setProgress("Receiving response");
		Response response = call.execute();
		// Any non-2xx status becomes an IOException with the code and, if present, the response
		// text, e.g. "Encountered HTTP status 404: {...}".
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}
		// The mapper selected by the stored identifier reads the response into the output table.
		BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		} else {
			return new PortObject[] { responseTable, inObjects[0] };
		}
	}

	@Override
	protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		try {
			nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			// Any specific validation message is replaced by a generic prompt to configure the
			// node.
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}
		DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
		// The spec array mirrors execute's output: the response table, plus the input spec passed
		// through when a port exists.
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		} else {
			return new PortObjectSpec[] { responseSpec, inSpecs[0] };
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

	private String getResponseType() {
		return "application/json";
	}

}
