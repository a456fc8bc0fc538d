/*
 * Sends one HTTP GET to the contact-list endpoint and turns the reply into a KNIME table.
 * configure validates the settings and publishes the table spec taken from the chosen response
 * mapper. execute reads the server URL and client interceptors from the incoming config spec,
 * builds the URL from listId and the optional date filters, sends the request with OkHttp and
 * hands the response to the same mapper. nodeSettings is filled only by loadValidatedSettingsFrom,
 * so configure and execute both see the last saved settings.
 */
package com.bratavan.nodes.brevo.v3.operation.getlist;

import com.bratavan.nodes.brevo.v3.Utils;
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

/**
 * This is the model implementation of GetList.
 */
class GetListNodeModel extends NodeModel {

	/* Logger. */
	private static final NodeLogger LOGGER = NodeLogger.getLogger(GetListNodeModel.class);

	/* Node settings. */
	private final GetListNodeSettings nodeSettings = new GetListNodeSettings();

	/**
	 * Constructor for the node model.
	 */
	protected GetListNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
		super(inPorts, outPorts);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {

		/* Get configuration object spec. */
		final ConfigPortObjectSpec configPortObjectSpec;
		// With no input port, the default config spec supplies the server URL and interceptors.
		if(getNrInPorts() == 0){
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		}else{
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}
		
		/* Build URL. */
		String serverUrl = configPortObjectSpec.getUrl();
		String path = "/contacts/lists/{listId}";
		// The int id is encoded before it replaces the placeholder. For example, listId 7 gives
		// /contacts/lists/7, which is appended to the server URL.
		path = path.replace("{listId}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.listId())));
		HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		// Each date becomes a query parameter only while its enabled flag is set; otherwise it is
		// left out even when text is stored.
		if(nodeSettings.startDateEnabled()){
			urlBuilder.addQueryParameter("startDate", String.valueOf(nodeSettings.startDate()));
		}
		if(nodeSettings.endDateEnabled()){
			urlBuilder.addQueryParameter("endDate", String.valueOf(nodeSettings.endDate()));
		}
		HttpUrl url = urlBuilder.build();
		
		/* Request body. */
		RequestBody requestBody = null;

		/* HTTP client. */
		final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		
		/* Add interceptors from configuration object. */
		configPortObjectSpec.addInterceptors(clientBuilder);
		
		/* Logging interceptor. */
		final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor((String message) -> {LOGGER.debug(message);} );
		// BODY level logs headers and full bodies at debug level; redacting api-key keeps that
		// header's value out of the log.
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("api-key");
		// As a network interceptor it logs the request as it is sent over the connection.
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		final OkHttpClient client = clientBuilder.build();
		
		/* Build request. */
		final Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");
		// GET is given a null body because OkHttp rejects a request body on GET.
		requestBuilder.method("GET", requestBody);
		// The accept header and the mapper both use getResponseType, so the reply is parsed as the
		// same JSON type that was requested.
		requestBuilder.header("accept", getResponseType());
		final Request request = requestBuilder.build();
		final Call call = client.newCall(request);
		
		/* Get response. */
		exec.setProgress("Receiving response");
		Response response = call.execute();
		// Any unsuccessful status fails the node with the status and body text, for example
		// "Encountered HTTP status 404: {...}"; an empty body leaves only the status.
		if(!response.isSuccessful()) {
    		String message = "Encountered HTTP status " + response.code();
			final String body = response.body().string();
    		if(body != null && !body.isEmpty()) {
    			message += ": " + body;
    		}
			throw new IOException(message);
    	}
		final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

		/* Return. */
		if(getNrInPorts() == 0){
			return(new PortObject[]{responseTable});
		}else {
			// The input config object is forwarded unchanged on the second port.
			return(new PortObject[]{responseTable, inObjects[0]});
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs)
			throws InvalidSettingsException {
		
		/* Validate node settings. */
		try {
			nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			// Any validation failure is replaced by a generic request to configure the node.
			throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
		}
		
		/* Response table spec. */
		final DataTableSpec responseSpec =nodeSettings.getResponseMapper().getSpec(getResponseType());
		
		/* Return. */
		if(getNrInPorts() == 0){
			return(new PortObjectSpec[]{responseSpec});
		}else {
			// Spec order matches execute's output: the table spec first, then the input spec
			// passed through.
			return(new PortObjectSpec[]{responseSpec, inSpecs[0]});
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
		
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
		
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) {
		nodeSettings.saveSettingsTo(settings);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
		// Keys missing from the stored settings fall back to defaults inside loadSettingsFrom.
		nodeSettings.loadSettingsFrom(settings);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void reset() {

	}

	/**
	 * Fixed media type, used by the accept header, by the spec in configure and by the table
	 * mapping in execute.
	 */
	private String getResponseType() {
		return "application/json";
	}
}
