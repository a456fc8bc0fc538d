/*
 * Sends one GET request to the /laws/search/ endpoint of the server named by the connection
 * configuration and turns the response into a table. configure validates the settings and asks the
 * selected ResponseMapper for the output spec. execute builds the URL from the settings and sends
 * the request through an OkHttp client that has the configuration's interceptors and a debug
 * logger. It then hands a successful response to the same mapper. When the node has an input port,
 * its configuration object is passed through as a second output.
 */
package com.bratavan.nodes.openlegaldata.de.operation.lawssearchlist;

import com.bratavan.nodes.openlegaldata.de.port.ConfigPortObjectSpec;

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
 * This is the model implementation of LawsSearchList.
 * Search Laws
 *
 */
class LawsSearchListNodeModel extends NodeModel {

    // the logger instance
    private static final NodeLogger LOGGER = NodeLogger.getLogger(LawsSearchListNodeModel.class);

    private final LawsSearchListNodeSettings nodeSettings = new LawsSearchListNodeSettings();

    protected LawsSearchListNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
    	super(inPorts, outPorts);
    }

	/** {@inheritDoc} */
	@Override
	protected PortObject[] execute(final PortObject[] inObjects,
			final ExecutionContext exec) throws Exception {

		// With no input port, the built-in default configuration supplies the server URL and
		// interceptors. Otherwise the spec of the incoming configuration object is used.
		final ConfigPortObjectSpec configPortObjectSpec = getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT : (ConfigPortObjectSpec)inObjects[0].getSpec();
        final String serverUrl = configPortObjectSpec.getUrl();
        final String path = "/laws/search/";
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		// Text is always sent. Each optional parameter is added only when its enabled flag is set,
		// so a disabled page of 0 sends no page parameter at all.
		urlBuilder.addQueryParameter("text", String.valueOf(nodeSettings.text()));
		if (nodeSettings.facetModelNameEnabled()) {
			urlBuilder.addQueryParameter("facet_model_name", String.valueOf(nodeSettings.facetModelName()));
		}
		if (nodeSettings.bookCodeEnabled()) {
			urlBuilder.addQueryParameter("book_code", String.valueOf(nodeSettings.bookCode()));
		}
		if (nodeSettings.pageEnabled()) {
			urlBuilder.addQueryParameter("page", String.valueOf(nodeSettings.page()));
		}
		if (nodeSettings.pageSizeEnabled()) {
			urlBuilder.addQueryParameter("page_size", String.valueOf(nodeSettings.pageSize()));
		}
		 final HttpUrl url = urlBuilder.build();
		final RequestBody requestBody = null;
		final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		// The configuration's interceptors are registered before the logger. Because the logger is
		// a network interceptor, it sees the request as it goes on the wire, with the
		// Authorization header masked.
		configPortObjectSpec.addInterceptors(clientBuilder);
		final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
		// BODY level writes headers and full request and response bodies, all at debug level.
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("Authorization");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		final OkHttpClient client = clientBuilder.build();

		final Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");
		// This is a GET with a null body, since OkHttp rejects a non-null body for GET.
		requestBuilder.method("GET", requestBody);
		// The accept header carries the chosen response type, and the mapper later receives the
		// same type so that it parses the matching format.
		requestBuilder.header("accept", getResponseType());
		final Request request = requestBuilder.build();

		final Call call = client.newCall(request);
		exec.setProgress("Receiving response");
		final Response response = call.execute();

		// Any non-2xx status fails the node. For example, a 404 with the body {"detail":"x"} gives
		// "Encountered HTTP status 404: {"detail":"x"}", while an empty body leaves only the
		// status in the message.
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			final String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}

		final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

		// Output order matches configure: the table comes first, then the passed-through
		// configuration.
		if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		} else {
			return new PortObject[] { responseTable, inObjects[0] };
		}
		
	}

	/** {@inheritDoc} */
	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		// Any validation failure is replaced by one generic message, so the specific reason, such
		// as a missing Text or Result Format, is not shown.
		try {
			nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}

		// The spec comes from the selected mapper for the current response type, so downstream
		// nodes see the columns before execution.
		final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		} else {
			return new PortObjectSpec[] { responseSpec, inSpecs[0] };
		}
		
	}

	/** {@inheritDoc} */
	@Override
	protected void loadInternals(final File internDir,
			final ExecutionMonitor exec) throws IOException,
			CanceledExecutionException {
	}

	/** {@inheritDoc} */
	@Override
	protected void saveInternals(final File internDir,
			final ExecutionMonitor exec) throws IOException,
			CanceledExecutionException {
	}

	/** {@inheritDoc} */
	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) {
		nodeSettings.saveSettingsTo(settings);
	}

	/** {@inheritDoc} */
	@Override
	protected void validateSettings(final NodeSettingsRO settings)
			throws InvalidSettingsException {
	}

	/** {@inheritDoc} */
	@Override
	protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
		// Settings are loaded without checks here. Missing keys fall back to defaults in
		// loadSettingsFrom, and the required values are checked later in configure.
		nodeSettings.loadSettingsFrom(settings);
	}

	/** {@inheritDoc} */
	@Override
	protected void reset() {
	}

	/**
	 * Returns the MIME type that is used both for the accept header and by the mapper.
	 */
	private String getResponseType() {
		return nodeSettings.responseType();
	}

}
