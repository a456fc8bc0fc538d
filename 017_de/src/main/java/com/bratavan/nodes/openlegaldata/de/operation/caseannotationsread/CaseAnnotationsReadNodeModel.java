/*
 * Executes a single GET request for one case annotation and turns the response into a data table.
 * The server URL and any extra interceptors come from the config port spec, or from
 * ConfigPortObjectSpec.DEFAULT when the node has no input port. The request path is built from the
 * configured id, and the accept header is set to the configured response type. A non-2xx status
 * raises an IOException. The selected ResponseMapper converts the response in execute and also
 * derives the output spec in configure. When a config input exists, it is passed through unchanged
 * as the second output.
 */
package com.bratavan.nodes.openlegaldata.de.operation.caseannotationsread;

import com.bratavan.nodes.openlegaldata.de.Utils;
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

class CaseAnnotationsReadNodeModel extends NodeModel {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(CaseAnnotationsReadNodeModel.class);

	private final CaseAnnotationsReadNodeSettings nodeSettings = new CaseAnnotationsReadNodeSettings();

	protected CaseAnnotationsReadNodeModel(PortType[] inPorts, PortType[] outPorts) {
		super(inPorts, outPorts);
	}

	@Override
	protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
		ConfigPortObjectSpec configPortObjectSpec;
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}

		String serverUrl = configPortObjectSpec.getUrl();

		String path = "/case_annotations/{id}/";
		// The id is encoded as a path segment; for example, id 42 gives "/case_annotations/42/".
		path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.id())));

		// Plain string concatenation, so the server URL must not end in a slash or the path gets a
		// double slash.
		HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		HttpUrl url = urlBuilder.build();

		// A GET must carry no body; OkHttp rejects a non-null body for this method.
		RequestBody requestBody = null;

		OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		configPortObjectSpec.addInterceptors(clientBuilder);

		// Registered as a network interceptor, so it logs the request as actually sent, including
		// headers added by earlier interceptors, with the Authorization value masked. Full bodies
		// go to the debug log.
		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("Authorization");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);

		OkHttpClient client = clientBuilder.build();

		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");
		requestBuilder.method("GET", requestBody);
		// Selects the wire format, for example "application/xml"; the same string is passed to the
		// mapper below so it can parse accordingly.
		requestBuilder.header("accept", getResponseType());
		Request request = requestBuilder.build();

		Call call = client.newCall(request);
		exec.setProgress("Receiving response");
		Response response = call.execute();

		// isSuccessful is false outside 200–299; for example, a 404 with body text yields
		// "Encountered HTTP status 404: <body>".
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}

		// Resolved by identifier at run time; if no mapper matches the stored format,
		// getResponseMapper throws NoSuchElementException.
		BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response,
				getResponseType());

		if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		}
		return new PortObject[] { responseTable, inObjects[0] };
	}

	@Override
	protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		try {
			nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			// Any validation failure is replaced by one generic message that tells the user to
			// open the dialog.
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}

		DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		}
		return new PortObjectSpec[] { responseSpec, inSpecs[0] };
	}

	@Override
	protected void loadInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
		// no internals to load
	}

	@Override
	protected void saveInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
		// no internals to save
	}

	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) {
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
		// settings are validated in configure
	}

	@Override
	protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
		nodeSettings.loadSettingsFrom(settings);
	}

	@Override
	protected void reset() {
		// no internals to reset
	}

	private String getResponseType() {
		return nodeSettings.responseType();
	}
}
