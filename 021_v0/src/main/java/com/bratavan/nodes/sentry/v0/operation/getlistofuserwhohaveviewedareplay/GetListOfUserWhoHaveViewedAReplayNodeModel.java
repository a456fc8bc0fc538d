/*
 * Sends one HTTP GET to the replay viewed-by path and turns the response into a table. configure
 * checks the stored settings and derives the output table spec from the chosen response mapper.
 * execute takes the server URL and client interceptors from the incoming config port spec, fills
 * the three path placeholders, sends the request and hands the response to that same mapper. The
 * incoming config object is returned unchanged as the second output so later nodes can use the
 * same connection settings. Settings arrive only through loadValidatedSettingsFrom, and the node
 * keeps no internal state to save or reset.
 */
package com.bratavan.nodes.sentry.v0.operation.getlistofuserwhohaveviewedareplay;

import com.bratavan.nodes.sentry.v0.Utils;
import com.bratavan.nodes.sentry.v0.port.ConfigPortObjectSpec;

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

class GetListOfUserWhoHaveViewedAReplayNodeModel extends NodeModel {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(GetListOfUserWhoHaveViewedAReplayNodeModel.class);

	/**
	 * Written by loadValidatedSettingsFrom, read by configure and execute.
	 */
	private final GetListOfUserWhoHaveViewedAReplayNodeSettings nodeSettings = new GetListOfUserWhoHaveViewedAReplayNodeSettings();

	protected GetListOfUserWhoHaveViewedAReplayNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
		super(inPorts, outPorts);
	}

	@Override
	protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
		// nothing to do
	}

	@Override
	protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
		// nothing to do
	}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) {
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
		// nothing to do
	}

	@Override
	protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
		nodeSettings.loadSettingsFrom(settings);
	}

	@Override
	protected void reset() {
		// nothing to do
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
		final ConfigPortObjectSpec configPortObjectSpec;
		// Without an input port the default spec is used; otherwise the spec of the first input
		// object supplies the URL and interceptors.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}

		String serverUrl = configPortObjectSpec.getUrl();

		String path = "/api/0/projects/{organization_id_or_slug}/{project_id_or_slug}/replays/{replay_id}/viewed-by/";

		// Each setting goes through Utils.encodeUrlPathComponent before it replaces its
		// placeholder; String.valueOf turns a null setting into the text null instead of throwing.
		path = path.replace("{organization_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.organizationIdOrSlug())));
		
		path = path.replace("{project_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.projectIdOrSlug())));
		
		path = path.replace("{replay_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.replayId())));
		
		// HttpUrl.parse returns null when the joined string is not a valid http or https URL, and
		// newBuilder then fails with a NullPointerException.
		HttpUrl u = HttpUrl.parse(serverUrl + path);
		HttpUrl.Builder urlBuilder = u.newBuilder();
  
  
		HttpUrl url = urlBuilder.build();
		// OkHttp rejects a request body on GET, so the body passed to method must stay null.
		RequestBody requestBody = null;

		OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		configPortObjectSpec.addInterceptors(clientBuilder);
		// The logging interceptor is added as a network interceptor, so it logs the request as
		// actually sent, after any application interceptors have run; at BODY level it logs
		// headers and full bodies at debug level.
		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		// keep credentials out of the debug log
		loggingInterceptor.redactHeader("Authorization");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		OkHttpClient client = clientBuilder.build();

		Request.Builder requestBuilder = new Request.Builder();

		requestBuilder = requestBuilder.url(url);

		exec.setProgress("Sending request");
		requestBuilder = requestBuilder.method("GET", requestBody);

		// Same media type that is later handed to the mapper, so the requested format and the
		// parsed format agree.
		requestBuilder = requestBuilder.header("accept", getResponseType());

		Request request = requestBuilder.build();
		Call call = client.newCall(request);

		exec.setProgress("Receiving response");
		// Blocks until the response arrives; network failures surface as IOException from this
		// call.
		Response response = call.execute();

		// Any status outside 200–299 fails the node: the code and any body text go into the
		// message, e.g. a 404 with body Not found gives "Encountered HTTP status 404: Not found".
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
		} else {
			return new PortObject[] { responseTable, inObjects[0] };
		}
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		try {
			nodeSettings.validateSettings();
		} catch (final InvalidSettingsException e) {
			// The original message naming the missing field is replaced by this generic one.
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}
		
		// The spec comes from the same mapper and media type execute uses, so configure's
		// prediction matches the table execute produces.
		final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		} else {
			return new PortObjectSpec[] { responseSpec, inSpecs[0] };
		}
	}

	private String getResponseType() {
		return "application/json";
	}

}
