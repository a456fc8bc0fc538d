/*
 * Sends one GET request to a server's laws endpoint and turns the reply into a KNIME table, with
 * the server URL and client interceptors taken from an optional config input port. configure
 * checks the settings and asks the chosen response mapper for the output spec. execute builds the
 * URL from the enabled query options, sends the request with debug logging, and hands the response
 * to that same mapper. When an input port exists, its object is passed through unchanged as a
 * second output, so configure and execute return arrays of the same shape.
 */
package com.bratavan.nodes.openlegaldata.de.operation.lawslist;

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

class LawsListNodeModel extends NodeModel {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(LawsListNodeModel.class);

	private final LawsListNodeSettings nodeSettings = new LawsListNodeSettings();

	protected LawsListNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
		super(inPorts, outPorts);
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
		final ConfigPortObjectSpec configPortObjectSpec;
		// With no input port the node falls back to ConfigPortObjectSpec.DEFAULT; otherwise the
		// first input object's spec supplies the server URL and interceptors.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}

		// build URL
		final String serverUrl = configPortObjectSpec.getUrl();
		final String path = "/laws/";

		final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		// Each query parameter is added only when its enabled flag is set, so limit 10 and offset
		// 20, both enabled, give "?limit=10&offset=20". String.valueOf turns a null string value
		// into the text "null".
		if (nodeSettings.bookIdEnabled()) {
			urlBuilder.addQueryParameter("book_id", String.valueOf(nodeSettings.bookId()));
		}
		if (nodeSettings.bookLatestEnabled()) {
			urlBuilder.addQueryParameter("book__latest", String.valueOf(nodeSettings.bookLatest()));
		}
		if (nodeSettings.bookRevisionDateEnabled()) {
			urlBuilder.addQueryParameter("book__revision_date", String.valueOf(nodeSettings.bookRevisionDate()));
		}
		if (nodeSettings.limitEnabled()) {
			urlBuilder.addQueryParameter("limit", String.valueOf(nodeSettings.limit()));
		}
		if (nodeSettings.offsetEnabled()) {
			urlBuilder.addQueryParameter("offset", String.valueOf(nodeSettings.offset()));
		}

		final HttpUrl url = urlBuilder.build();

		// build request body
		RequestBody requestBody = null;

		// build HTTP client
		final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		// The config interceptors are added as application interceptors. The logging interceptor
		// is added as a network interceptor, so it logs the request as actually sent, after those
		// interceptors have run.
		configPortObjectSpec.addInterceptors(clientBuilder);
		final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> {
			LOGGER.debug(message);
		});
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		// BODY level logs headers and full bodies at debug level, so the Authorization header
		// value is masked in that output.
		loggingInterceptor.redactHeader("Authorization");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		final OkHttpClient client = clientBuilder.build();

		// build request
		final Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");
		// GET is paired with the null body, because OkHttp rejects a request body on GET.
		requestBuilder.method("GET", requestBody);
		// The accept header is set to the same response type that is later passed to the mapper to
		// parse the body.
		requestBuilder.header("accept", getResponseType());
		final Request request = requestBuilder.build();

		// make request
		final Call call = client.newCall(request);
		exec.setProgress("Receiving response");
		final Response response = call.execute();
		// Any status outside 2xx fails the node with the code and any body text, for example
		// "Encountered HTTP status 404: ..." instead of producing an empty table.
		if (!response.isSuccessful()) {
			var message = "Encountered HTTP status " + response.code();
			var bodyString = response.body().string();
			if ((bodyString != null) && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}
		// The mapper is looked up by the stored result format, so the table here has the same
		// layout configure reported.
		final var responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

		if (getNrInPorts() == 0) {
			return new PortObject[] {
					responseTable
			};
		} else {
			return new PortObject[] {
					responseTable, inObjects[0]
			};
		}
	}

	@Override
	protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {
		// No internals to load.
	}

	@Override
	protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {
		// No internals to save.
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs)
			throws InvalidSettingsException {
		// Any validation error is replaced by one generic message that asks the user to configure
		// the node.
		try {
			this.nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}
		// The spec comes from the same mapper and response type that execute uses, so the promised
		// and delivered tables match.
		var responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] {
					responseSpec
			};
		} else {
			return new PortObjectSpec[] {
					responseSpec, inSpecs[0]
			};
		}
	}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) {
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
		// no additional validation
	}

	@Override
	protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
		nodeSettings.loadSettingsFrom(settings);
	}

	@Override
	protected void reset() {
		// no internals to reset
	}

	private String getResponseType() {
		return this.nodeSettings.responseType();
	}

}
