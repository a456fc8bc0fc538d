/*
 * Sends one HTTP GET to the WhatsApp event statistics path of a server URL and turns the JSON
 * reply into a KNIME table. The server URL and any extra interceptors come from a config spec: the
 * one on the optional input port, or a default one when the node has no input ports. Query
 * parameters come from GetWhatsappEventReportNodeSettings. The same settings object supplies the
 * response mapper used in both configure and execute, so the announced output spec and the
 * produced table come from one mapper. When a config port is present, its object is passed through
 * unchanged as a second output.
 */
package com.bratavan.nodes.brevo.v3.operation.getwhatsappeventreport;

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

class GetWhatsappEventReportNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetWhatsappEventReportNodeModel.class);
	
	/**
	 * Filled by loadValidatedSettingsFrom, then read by configure for the mapper and by execute
	 * for query values.
	 */
	private final GetWhatsappEventReportNodeSettings nodeSettings = new GetWhatsappEventReportNodeSettings();

	protected GetWhatsappEventReportNodeModel(final PortType[] inPorts, final PortType[] outPorts) {

		super(inPorts, outPorts);
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {

		// With zero input ports the default config is used; otherwise port 0's spec is cast, so
		// that port must carry a ConfigPortObjectSpec.
		final ConfigPortObjectSpec configPortObjectSpec = getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT : (ConfigPortObjectSpec)inObjects[0].getSpec();

		final String serverUrl = configPortObjectSpec.getUrl();
        String path = "/whatsapp/statistics/events";
        // The path is joined by plain string concatenation, so a server URL ending in /v3 yields
        // .../v3/whatsapp/statistics/events; HttpUrl.parse returns null for a string it cannot
        // parse, and newBuilder would then throw a NullPointerException.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

    	// Each parameter is added only when its enabled flag is set, so disabled ones are left out
    	// of the query entirely; values go out as their String.valueOf text and OkHttp
    	// percent-encodes them.
    	if (this.nodeSettings.limitEnabled()) {
    		urlBuilder.addQueryParameter("limit", String.valueOf(this.nodeSettings.limit()));
    	}

    	if (this.nodeSettings.offsetEnabled()) {
    		urlBuilder.addQueryParameter("offset", String.valueOf(this.nodeSettings.offset()));
    	}

    	if (this.nodeSettings.startDateEnabled()) {
    		urlBuilder.addQueryParameter("startDate", String.valueOf(this.nodeSettings.startDate()));
    	}

    	if (this.nodeSettings.endDateEnabled()) {
    		urlBuilder.addQueryParameter("endDate", String.valueOf(this.nodeSettings.endDate()));
    	}

    	if (this.nodeSettings.daysEnabled()) {
    		urlBuilder.addQueryParameter("days", String.valueOf(this.nodeSettings.days()));
    	}

    	if (this.nodeSettings.contactNumberEnabled()) {
    		urlBuilder.addQueryParameter("contactNumber", String.valueOf(this.nodeSettings.contactNumber()));
    	}

    	if (this.nodeSettings.eventEnabled()) {
    		urlBuilder.addQueryParameter("event", String.valueOf(this.nodeSettings.event()));
    	}

    	if (this.nodeSettings.sortEnabled()) {
    		urlBuilder.addQueryParameter("sort", String.valueOf(this.nodeSettings.sort()));
    	}

    	final HttpUrl url = urlBuilder.build();

    	// Stays null because OkHttp rejects a non-null body on a GET request.
    	RequestBody requestBody = null;

    	final OkHttpClient httpClient = new OkHttpClient();
    	OkHttpClient.Builder httpClientBuilder = httpClient.newBuilder();
        // The config spec adds its interceptors first; logging is then added as a network
        // interceptor, so it logs the request as actually sent, including headers set by earlier
        // interceptors.
        configPortObjectSpec.addInterceptors(httpClientBuilder);

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(msg -> {
        	LOGGER.debug(msg);
        });

        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        // Full bodies are logged at debug level, but the api-key header's value is masked in that
        // output.
        logging.redactHeader("api-key");

        httpClientBuilder.addNetworkInterceptor(logging);
        final OkHttpClient client = httpClientBuilder.build();

		final Request.Builder httpRequestBuilder = new Request.Builder();
		httpRequestBuilder.url(url);
		exec.setProgress("Sending request");
		httpRequestBuilder.method("GET", requestBody);
		// Asks for JSON, the same type the mapper is later told to parse.
		httpRequestBuilder.header("accept", getResponseType());
		final Request httpRequest = httpRequestBuilder.build();
        final Call httpCall = client.newCall(httpRequest);
		exec.setProgress("Receiving response");
        // Blocks until the response arrives; connection failures surface as IOException.
        final Response httpResponse = httpCall.execute();

        // Any non-2xx status aborts the node, for example "Encountered HTTP status 401: " followed
        // by the error body when that body is non-empty.
        if (!httpResponse.isSuccessful()) {
            String errorMessage = "Encountered HTTP status " + httpResponse.code();
            final String errorResponse = httpResponse.body().string();

            if (errorResponse != null && !errorResponse.isEmpty()) {
            	errorMessage += ": " + errorResponse;
            }

        	throw new IOException(errorMessage);
        }

        // Reached only for a successful response; the mapper reads the body and builds the output
        // table.
        final BufferedDataTable responseTable = this.nodeSettings.getResponseMapper().getTable(exec, httpResponse, getResponseType());

    	// The output layout mirrors configure: the table alone, or the table followed by the
    	// unchanged config object.
    	if (getNrInPorts() == 0) {

    		return new PortObject[] { responseTable };
    	}
    	else {

    		return new PortObject[] { responseTable, inObjects[0] };
    	}
	}

	@Override
	protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {

		// Any validation failure is replaced by one generic message, so the original exception's
		// text does not reach the user.
		try {
			this.nodeSettings.validateSettings();
		}
		catch (InvalidSettingsException e) {
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}

		// The spec comes from the same mapper lookup that execute uses, so a format with no
		// matching mapper already fails here.
		final DataTableSpec responseSpec = this.nodeSettings.getResponseMapper().getSpec(getResponseType());

    	if (getNrInPorts() == 0) {

    		return new PortObjectSpec[] { responseSpec };
    	}
    	else {

    		return new PortObjectSpec[] { responseSpec, inSpecs[0] };
    	}
	}

	@Override
	protected void loadInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {

	}

	@Override
	protected void saveInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {

	}

	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) {

		this.nodeSettings.saveSettingsTo(settings);
	}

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
     * Fixed to JSON; used both as the accept header and as the type passed to the mapper.
     */
    private String getResponseType() {

		return  "application/json";
	}

}
