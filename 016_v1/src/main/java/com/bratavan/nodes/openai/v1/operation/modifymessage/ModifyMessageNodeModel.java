/*
 * Runs the node by sending one HTTP POST to "<server URL>/threads/<thread id>/messages/<message
 * id>" with the configured JSON body and an OpenAI-Beta header, then turning the response into a
 * table with the selected response mapper. The node may have no input port or a single config
 * input port. With an input port, that port's spec supplies the server URL and extra client
 * interceptors, and the input object is passed through as a second output. configure mirrors that
 * output shape using the mapper's spec. All settings live in one settings object that the
 * framework fills through loadValidatedSettingsFrom.
 */
package com.bratavan.nodes.openai.v1.operation.modifymessage;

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

/**
 * Model of the Modify Message node.
 * Sends an HTTP request.
 *
 */
class ModifyMessageNodeModel extends NodeModel {
	
	/**
	 * Receives the full HTTP request and response logging at debug level.
	 */
	private static final NodeLogger LOGGER = NodeLogger.getLogger(ModifyMessageNodeModel.class);
	
	private final ModifyMessageNodeSettings nodeSettings = new ModifyMessageNodeSettings();

	/**
	 * The port arrays decide whether a config input exists; execute and configure both branch on
	 * getNrInPorts.
	 */
	protected ModifyMessageNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
		super(inPorts, outPorts);
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
		ConfigPortObjectSpec configPortObjectSpec;
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			// Assumes the first input carries a ConfigPortObjectSpec; a different spec type fails
			// this cast with ClassCastException.
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}
		
		String serverUrl = configPortObjectSpec.getUrl();
		String path = "/threads/{thread_id}/messages/{message_id}";
		// Each placeholder is replaced by the encoded id. String.valueOf turns a null id into the
		// text "null", but configure's validation rejects null ids first.
		path = path.replace("{thread_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.threadId())));
		path = path.replace("{message_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.messageId())));
		// HttpUrl.parse returns null for text that is not an http or https URL, and newBuilder on
		// that null throws NullPointerException.
		HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		HttpUrl url = urlBuilder.build();
		RequestBody requestBody = null; // Media representation to send to the server
		requestBody = RequestBody.create(new byte[0], null);
		// The configured body text is sent unchanged, with content type application/json.
		requestBody = RequestBody.create(nodeSettings.body(), MediaType.parse("application/json"));
		
		OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		configPortObjectSpec.addInterceptors(clientBuilder);
		// BODY level logs headers and bodies of both the request and the response.
		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		// Keeps the Authorization header value out of the debug log.
		loggingInterceptor.redactHeader("Authorization");
		// Added as a network interceptor, it logs the request as sent on the wire, including
		// headers added by application interceptors.
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		
		OkHttpClient client = clientBuilder.build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("POST", requestBody);
		// Uses the same type that is later passed to the mapper, so the requested format and the
		// parsed format agree.
		requestBuilder.header("accept", getResponseType());
		requestBuilder.header("OpenAI-Beta", String.valueOf(nodeSettings.openAIBeta()));
        Request request = requestBuilder.build();
        Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // Blocks until the response arrives; a connection failure surfaces as an IOException from
        // this call.
        Response response = call.execute();
        // Any non-2xx status fails the node. For example, a 404 with a non-empty body gives
        // "Encountered HTTP status 404: " followed by that body.
        if (!response.isSuccessful()) {
        	String message = "Encountered HTTP status " + response.code();
        	String bodyString = response.body().string();
        	if (bodyString != null && !bodyString.isEmpty()) {
            	message += ": " + bodyString;
            }
            throw new IOException(message);
        }

		BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

		if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		}
		// The config input is forwarded unchanged on the second port, next to the response table.
		return new PortObject[] { responseTable, inObjects[0] };
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		try {
			nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			// Every specific validation message is replaced by this single generic one when the
			// node is configured.
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}
		
		DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
		
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		}
		return new PortObjectSpec[] { responseSpec, inSpecs[0] };
	}

	@Override
	protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {
		// no internal data
	}

	@Override
	protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {
		// no internal data
	}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) {
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
		// Incoming settings are accepted without checks here; the checks happen in configure
		// through nodeSettings.validateSettings.
		return;
	}

	@Override
	protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
		nodeSettings.loadSettingsFrom(settings);
	}

	@Override
	protected void reset() {
		// no internal data
	}

	/**
	 * A fixed value used for the accept header and for both the getTable and getSpec calls.
	 */
	private String getResponseType() {
		return "application/json";
	}
}
