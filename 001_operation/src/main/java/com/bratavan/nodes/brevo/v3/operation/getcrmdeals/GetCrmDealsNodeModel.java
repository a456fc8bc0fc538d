/*
 * Sends one GET request for CRM deals and turns the reply into a KNIME table. The server URL and
 * any client interceptors come from the config spec on the first input port, or from
 * ConfigPortObjectSpec.DEFAULT when the node has no input port. Query parameters come from
 * GetCrmDealsNodeSettings, which loadValidatedSettingsFrom fills and which configure and execute
 * read. The same settings choose the response mapper that builds both the output spec and the
 * table. When an input port exists, its object is passed through unchanged on the second output
 * port.
 */
package com.bratavan.nodes.brevo.v3.operation.getcrmdeals;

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

class GetCrmDealsNodeModel extends NodeModel {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(GetCrmDealsNodeModel.class);

	/**
	 * The single settings holder shared by configure, execute and the save and load hooks; loading
	 * overwrites its fields, and the reference itself is never reassigned.
	 */
	private final GetCrmDealsNodeSettings nodeSettings = new GetCrmDealsNodeSettings();

    protected GetCrmDealsNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
		final String serverUrl;
		final ConfigPortObjectSpec configPortObjectSpec;
		// The port count, not the input content, decides where the config comes from, and the same
		// test later decides how many outputs are returned.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}
		serverUrl = configPortObjectSpec.getUrl();
		final String path = "/crm/deals";

		// The path is appended as plain text to the configured URL, so a base ending in /v3 gives
		// a request URL ending in /v3/crm/deals.
		final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		// Each parameter is added only when its enabled flag is set, and always in this order; for
		// example, with offset 20 and limit 50 enabled and the rest off, the query is
		// ?offset=20&limit=50.
		if (nodeSettings.filtersAttributesDealNameEnabled()) {
			urlBuilder.addQueryParameter("filters[attributes.deal_name]", String.valueOf(nodeSettings.filtersAttributesDealName()));
		}
		if (nodeSettings.filtersLinkedCompaniesIdsEnabled()) {
			urlBuilder.addQueryParameter("filters[linkedCompaniesIds]", String.valueOf(nodeSettings.filtersLinkedCompaniesIds()));
		}
		if (nodeSettings.filtersLinkedContactsIdsEnabled()) {
			urlBuilder.addQueryParameter("filters[linkedContactsIds]", String.valueOf(nodeSettings.filtersLinkedContactsIds()));
		}
		if (nodeSettings.offsetEnabled()) {
			urlBuilder.addQueryParameter("offset", String.valueOf(nodeSettings.offset()));
		}
		if (nodeSettings.limitEnabled()) {
			urlBuilder.addQueryParameter("limit", String.valueOf(nodeSettings.limit()));
		}
		if (nodeSettings.sortEnabled()) {
			urlBuilder.addQueryParameter("sort", String.valueOf(nodeSettings.sort()));
		}
		final HttpUrl url = urlBuilder.build();
		// This stays null because OkHttp rejects a request body on a GET.
		RequestBody requestBody = null;

		final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		// The config spec registers its interceptors first, and the logging interceptor below is
		// then added as a network interceptor.
		configPortObjectSpec.addInterceptors(clientBuilder);
		final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(msg -> LOGGER.debug(msg));
		// At BODY level, full request and response bodies are written to the debug log, and
		// redactHeader keeps the value of the api-key header out of those lines.
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("api-key");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		final OkHttpClient client = clientBuilder.build();
		final Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");
		requestBuilder.method("GET", requestBody);
		// The Accept value comes from getResponseType, which is also passed to the mapper, so the
		// requested format and the parsed format are the same.
		requestBuilder.header("accept", getResponseType());
		final Request request = requestBuilder.build();

		final Call call = client.newCall(request);

		exec.setProgress("Receiving response");
		final Response response = call.execute();

		// Any status outside 200–299 fails the node, and a non-empty reply body is appended to the
		// message, as in "Encountered HTTP status 401: ..." followed by the body text.
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			final String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}

		// The mapper selected by the resultFormat setting reads the successful response and builds
		// the output table.
		final BufferedDataTable responseTable =
			nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

		if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		} else {
			return new PortObject[] { responseTable, inObjects[0] };
		}
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		try {
			// Any validation failure is reported with one generic message, and the original text
			// is dropped.
			nodeSettings.validateSettings();
		} catch (final InvalidSettingsException e) {
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}
		// The output spec is built from the settings alone, before any request, using the same
		// mapper and response type that execute uses.
		final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] {responseSpec};
		} else {
			return new PortObjectSpec[] {responseSpec, inSpecs[0]};
		}
    }

    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
        // Nothing to do here.
    }

    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
        // Nothing to do here.
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
        // Nothing to do here.
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        // Overwrites every field of the shared settings holder.
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
        // Nothing to do here.
    }

	/**
	 * The single media type used both for the Accept header and for the mapper's spec and table.
	 */
	private String getResponseType() {
		return "application/json";
	}

}
