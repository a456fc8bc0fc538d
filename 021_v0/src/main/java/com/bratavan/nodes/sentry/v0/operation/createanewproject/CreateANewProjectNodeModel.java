/*
 * Creates a project under an organization and team by sending a POST request, then turns the
 * response into a table. configure validates the settings and derives the output spec from the
 * selected response mapper. execute takes the server URL and client interceptors from the incoming
 * config spec, fills in the path template, posts the JSON body, and hands the response to the same
 * mapper. One settings object, filled through loadValidatedSettingsFrom, is shared by both
 * methods.
 */
package com.bratavan.nodes.sentry.v0.operation.createanewproject;

import com.bratavan.nodes.sentry.v0.Utils;
import com.bratavan.nodes.sentry.v0.port.ConfigPortObjectSpec;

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

class CreateANewProjectNodeModel extends NodeModel {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(CreateANewProjectNodeModel.class);

	/**
	 * Filled by loadValidatedSettingsFrom and read by configure and execute. The model never
	 * changes it.
	 */
	private final CreateANewProjectNodeSettings nodeSettings;

	protected CreateANewProjectNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
		super(inPorts, outPorts);
		nodeSettings = new CreateANewProjectNodeSettings();
		}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
		ConfigPortObjectSpec configPortObjectSpec;
		// With no input port, the default config spec supplies the URL and interceptors; otherwise
		// the spec of the connected config port does.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
			}
		else {
			configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
			}
		String serverUrl = configPortObjectSpec.getUrl();
		// Each placeholder is replaced by the path-encoded setting. For values that need no
		// escaping, organization "acme" and team "backend" give
		// "/api/0/teams/acme/backend/projects/". String.valueOf turns a null setting into the text
		// "null" instead of failing at this point.
		String path = "/api/0/teams/{organization_id_or_slug}/{team_id_or_slug}/projects/";
		path = path.replace("{organization_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.organizationIdOrSlug())));
		path = path.replace("{team_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.teamIdOrSlug())));
		// HttpUrl.parse returns null for text it cannot parse, so a malformed server URL fails
		// here with a NullPointerException.
		HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		HttpUrl url = urlBuilder.build();
		RequestBody requestBody = RequestBody.create(new byte[0], null);
		requestBody = RequestBody.create(nodeSettings.body(), MediaType.parse("application/json"));
		final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		// The config spec attaches its own interceptors before the logging interceptor is added.
		configPortObjectSpec.addInterceptors(clientBuilder);
		// BODY level logs full request and response bodies at debug level. As a network
		// interceptor it sees the request as actually sent.
		final HttpLoggingInterceptor loggingInterceptor =
				new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		// keep credentials out of the debug log
		loggingInterceptor.redactHeader("Authorization");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		OkHttpClient client = clientBuilder.build();
		final Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");
		requestBuilder.method("POST", requestBody);
		// The same media type is passed to the mapper below, so the way the table is parsed
		// matches what was requested.
		requestBuilder.header("accept", getResponseType());
		Request request = requestBuilder.build();
		Call call = client.newCall(request);
		exec.setProgress("Receiving response");
		// This blocks until the response arrives. Connection errors surface as IOException and
		// fail the node.
		Response response = call.execute();
		// For a non-2xx status, the message includes the code and any body text. For example, a
		// 403 with body {"detail":"x"} gives "Encountered HTTP status 403: {"detail":"x"}".
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			final String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
				}
			throw new IOException(message);
			}
		// The mapper reads the response body to build the table.
		BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response,
				getResponseType());
		// The output array length must match the factory's output ports; the config input is
		// forwarded unchanged as the second output.
		if (getNrInPorts() == 0) {
			return new PortObject[] {responseTable};
			}
		return new PortObject[] {responseTable, inObjects[0]};
		}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		// Any specific validation message is replaced by one generic prompt to configure the node.
		try {
			nodeSettings.validateSettings();
			}
		catch (final InvalidSettingsException ex) {
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
			}
		// The spec comes from the mapper alone, without contacting the server, so downstream nodes
		// can be configured before this node runs.
		final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] {responseSpec};
			}
		return new PortObjectSpec[] {responseSpec, inSpecs[0]};
		}

	@Override
	protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {
		// Do nothing
		}

	@Override
	protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {
		// Do nothing
		}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) {
		nodeSettings.saveSettingsTo(settings);
		}

	/**
	 * No checks happen at load time; the values are validated in configure instead.
	 */
	@Override
	protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
		// Do nothing
		}

	@Override
	protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
		nodeSettings.loadSettingsFrom(settings);
		}

	@Override
	protected void reset() {
		// Do nothing
		}

	/**
	 * A single media type serves both as the accept header and as the format the mapper parses.
	 */
	private String getResponseType() {
		return "application/json";
		}

	}
