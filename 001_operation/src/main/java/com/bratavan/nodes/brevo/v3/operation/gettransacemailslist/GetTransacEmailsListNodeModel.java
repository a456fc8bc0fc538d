/*
 * Sends one HTTP GET for the email list to the server named in the incoming config and turns the
 * reply into a table. execute puts only the enabled settings into the query string. It builds an
 * OkHttp client with the config's interceptors plus a debug logger, and fails with an IOException
 * on an unsuccessful status. configure and execute ask the chosen response mapper for output with
 * the same JSON media type, so the spec announced at configure time matches the table produced.
 * The input config object is passed on unchanged as the second output.
 */
package com.bratavan.nodes.brevo.v3.operation.gettransacemailslist;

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

class GetTransacEmailsListNodeModel extends NodeModel {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(GetTransacEmailsListNodeModel.class);

	private final GetTransacEmailsListNodeSettings nodeSettings = new GetTransacEmailsListNodeSettings();

	protected GetTransacEmailsListNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
		super(inPorts, outPorts);
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
		final ConfigPortObjectSpec configPortObjectSpec;
		// With no input port, a default config is used, and the output array shrinks to the table
		// alone, matching configure.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}
		final String serverUrl = configPortObjectSpec.getUrl();
		final String path = "/smtp/emails";
		HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		// Each filter becomes a query parameter only when its checkbox was ticked. The URL builder
		// percent-encodes the value.
		if (nodeSettings.emailEnabled()) {
			urlBuilder.addQueryParameter("email", String.valueOf(nodeSettings.email()));
		}
		if (nodeSettings.templateIdEnabled()) {
			urlBuilder.addQueryParameter("templateId", String.valueOf(nodeSettings.templateId()));
		}
		if (nodeSettings.messageIdEnabled()) {
			urlBuilder.addQueryParameter("messageId", String.valueOf(nodeSettings.messageId()));
		}
		if (nodeSettings.startDateEnabled()) {
			urlBuilder.addQueryParameter("startDate", String.valueOf(nodeSettings.startDate()));
		}
		if (nodeSettings.endDateEnabled()) {
			urlBuilder.addQueryParameter("endDate", String.valueOf(nodeSettings.endDate()));
		}
		if (nodeSettings.sortEnabled()) {
			urlBuilder.addQueryParameter("sort", String.valueOf(nodeSettings.sort()));
		}
		if (nodeSettings.limitEnabled()) {
			urlBuilder.addQueryParameter("limit", String.valueOf(nodeSettings.limit()));
		}
		if (nodeSettings.offsetEnabled()) {
			urlBuilder.addQueryParameter("offset", String.valueOf(nodeSettings.offset()));
		}
		final HttpUrl url = urlBuilder.build();
		// A GET must have no body, and OkHttp's method() rejects a non-null body for GET.
		final RequestBody requestBody = null;
		final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		configPortObjectSpec.addInterceptors(clientBuilder);
		// Every log line is routed to the node's debug log. Level BODY records the headers and the
		// full request and response bodies.
		final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		// The value of the api-key header is masked in the logged output.
		loggingInterceptor.redactHeader("api-key");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		final OkHttpClient client = clientBuilder.build();
		final Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");
		requestBuilder.method("GET", requestBody);
		// Asks for the same media type that the mapper is later told to parse.
		requestBuilder.header("accept", getResponseType());
		final Request request = requestBuilder.build();
		final Call call = client.newCall(request);
		exec.setProgress("Receiving response");
		// This blocks until the response headers arrive, or throws an IOException if the call
		// fails.
		final Response response = call.execute();
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			// string() reads the whole error body and closes it. A 400 reply with a JSON error
			// body, for example, yields "Encountered HTTP status 400: " followed by that JSON.
			final String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}
		// The chosen mapper reads the successful response body into a table, using the same media
		// type as the request.
		final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response,
			getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		}
		return new PortObject[] { responseTable, inObjects[0] };
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		// Any validation failure is replaced by one generic message telling the user to configure
		// the node.
		try {
			nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
		}
		// The spec comes from the same mapper and media type as execute, so downstream nodes see
		// the columns before the node runs.
		final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		}
		return new PortObjectSpec[] { responseSpec, inSpecs[0] };
	}

	/**
	 * Nothing is stored beyond the settings, so there are no internals to load or save.
	 */
	@Override
	protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {
	}

	@Override
	protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {
	}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) {
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
	}

	@Override
	protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
		this.nodeSettings.loadSettingsFrom(settings);
	}

	@Override
	protected void reset() {
	}

	/**
	 * This one constant drives the accept header, the mapper's table and the configured spec.
	 */
	private String getResponseType() {
		return "application/json";
	}
}
