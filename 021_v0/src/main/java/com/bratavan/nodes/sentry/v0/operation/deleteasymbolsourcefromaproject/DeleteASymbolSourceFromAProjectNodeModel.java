/*
 * Sends a DELETE request. execute reads the server URL and HTTP interceptors from the incoming
 * configuration spec, fills the path and id query parameter from the settings, calls the server
 * with OkHttp and turns a successful response into a table with the selected response mapper.
 * configure validates the settings and predicts the output specs with that same mapper, so
 * configure and execute must return ports in the same order. Settings reach the model only through
 * saveSettingsTo and loadValidatedSettingsFrom.
 */
package com.bratavan.nodes.sentry.v0.operation.deleteasymbolsourcefromaproject;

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

class DeleteASymbolSourceFromAProjectNodeModel extends NodeModel {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(DeleteASymbolSourceFromAProjectNodeModel.class);

	private final DeleteASymbolSourceFromAProjectNodeSettings nodeSettings =
			new DeleteASymbolSourceFromAProjectNodeSettings();


	protected DeleteASymbolSourceFromAProjectNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
		super(inPorts, outPorts);
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec)
			throws Exception {

		ConfigPortObjectSpec configPortObjectSpec;
		// With no input port the default configuration spec supplies the URL and interceptors;
		// otherwise the spec of the first input does.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}

		String serverUrl = configPortObjectSpec.getUrl();

		String path =
    			"/api/0/projects/{organization_id_or_slug}/{project_id_or_slug}/symbol-sources/";

		// Each value goes through the path encoder before substitution; organization "my-org" and
		// project "web" give /api/0/projects/my-org/web/symbol-sources/.
		path = path.replace("{organization_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.organizationIdOrSlug())));
		path = path.replace("{project_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.projectIdOrSlug())));

		HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

		// The id is sent as a query parameter rather than in the path; with id "42" the URL ends
		// in symbol-sources/?id=42.
		urlBuilder.addQueryParameter("id", String.valueOf(nodeSettings.id()));
		HttpUrl url = urlBuilder.build();

		// The DELETE is sent without a body; OkHttp accepts a null body for this method.
		RequestBody requestBody = null;

		OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();

		configPortObjectSpec.addInterceptors(clientBuilder);

		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		// keep credentials out of the debug log
		loggingInterceptor.redactHeader("Authorization");
		// As a network interceptor it logs the request as sent on the wire, after any application
		// interceptors added above have run.
		clientBuilder.addNetworkInterceptor(loggingInterceptor);

		OkHttpClient client = clientBuilder.build();
		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);


		// Sending request
		exec.setProgress("Sending request");
		requestBuilder.method("DELETE", requestBody);


		Request request = requestBuilder.build();
		Call call = client.newCall(request);
		exec.setProgress("Receiving response");
		Response response = call.execute();

		// Fail for non-2xx status
		if(!response.isSuccessful()) {
			// Example: a 404 with body {"detail":"Not found"} fails with "Encountered HTTP status
			// 404: {"detail":"Not found"}"; an empty body leaves only the status.
			String message = "Encountered HTTP status " + response.code();
			String bodyString = response.body().string();
	        if(bodyString != null && !bodyString.isEmpty()) {
	        	message += ": " + bodyString;
	        }
			throw new IOException(message);
		}

		// Map response
		BufferedDataTable responseTable =
		nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

		// The incoming configuration is passed on unchanged, so downstream nodes can reuse the
		// same connection setup.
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
		} catch (InvalidSettingsException e) {
			// The field-specific message is replaced by a generic prompt here; the dialog shows
			// the specific message when saving.
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}

		DataTableSpec responseSpec =
				nodeSettings.getResponseMapper().getSpec(getResponseType());


		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		} else {
			return new PortObjectSpec[] { responseSpec, inSpecs[0] };
		}
	}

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
		// Settings are loaded without checks because validateSettings(NodeSettingsRO) accepts
		// everything; missing values surface later in configure.
		nodeSettings.loadSettingsFrom(settings);
	}

	@Override
	protected void reset() {
	}

	private String getResponseType() {
		return "";
	}

}
