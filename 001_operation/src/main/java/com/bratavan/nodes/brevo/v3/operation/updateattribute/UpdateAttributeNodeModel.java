/*
 * Updates a contact attribute with one HTTP PUT. The base URL and the client interceptors come
 * from the incoming configuration spec. The category and name are encoded into the path and the
 * JSON body comes from the settings. A non-successful status becomes an IOException; otherwise the
 * selected response mapper turns the response into a table. configure validates the settings
 * loaded by loadValidatedSettingsFrom and derives the output specs from the same mapper, and both
 * configure and execute forward the config input unchanged as a second output.
 */
package com.bratavan.nodes.brevo.v3.operation.updateattribute;

import com.bratavan.nodes.brevo.v3.Utils;
import com.bratavan.nodes.brevo.v3.port.ConfigPortObjectSpec;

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

/**
 * <p>Node model that updates a contact attribute by sending a PUT request.</p>
 */
class UpdateAttributeNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(UpdateAttributeNodeModel.class);

	private final UpdateAttributeNodeSettings nodeSettings = new UpdateAttributeNodeSettings();

    protected UpdateAttributeNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
	}

	@Override
	protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
		// Without an input port the default spec supplies the URL; the factory shown always
		// creates one input port.
		ConfigPortObjectSpec configPortObjectSpec = getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT : (ConfigPortObjectSpec) inObjects[0].getSpec();

		String serverUrl = configPortObjectSpec.getUrl();
		String path = "/contacts/attributes/{attributeCategory}/{attributeName}";
		// Each placeholder is swapped for its encoded value; for example category "normal" and
		// name "FIRSTNAME" give "/contacts/attributes/normal/FIRSTNAME". String.valueOf turns a
		// null into the text "null".
		path = path.replace("{attributeCategory}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.attributeCategory())));
		path = path.replace("{attributeName}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.attributeName())));
		// HttpUrl.parse accepts only absolute http or https URLs, so the spec's URL must include
		// the scheme.
		HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

		HttpUrl url = urlBuilder.build();

		RequestBody requestBody;
		requestBody = RequestBody.create(new byte[]{}, null);
		// The body text is sent unchanged as application/json; configure has already checked it
		// against the JSON schema.
		requestBody = RequestBody.create(nodeSettings.body(), MediaType.parse("application/json"));

		OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		// The spec adds its own interceptors first; the logger below is a network interceptor, so
		// it logs the request as it finally goes out.
		configPortObjectSpec.addInterceptors(clientBuilder);

		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> {
			LOGGER.debug(message);
		});
		// BODY level logs headers and full bodies at debug level, and the api-key header value is
		// masked in that output.
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("api-key");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);

		OkHttpClient client = clientBuilder.build();

		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);

		exec.setProgress("Sending request");
		requestBuilder.method("PUT", requestBody);

		Request request = requestBuilder.build();
		Call call = client.newCall(request);

		exec.setProgress("Receiving response");
		Response response = call.execute();
		// The error message carries the status and any body text, for example "Encountered HTTP
		// status 400: {...}".
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}

        // The same mapper and response type as in configure are used here, so the table matches
        // the advertised spec.
        BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		} else {
			// The config object is forwarded so downstream nodes can reuse the same connection
			// settings.
			return new PortObject[] { responseTable, inObjects[0] };
		}
	}

	@Override
	protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		try {
			// Any validation failure is replaced by a generic prompt to configure the node, so the
			// specific reason is not shown here.
			nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
		}
		// The output table spec comes from the selected mapper before anything runs.
		DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		} else {
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
	}

	/**
	 * The node keeps no state between runs, so there is nothing to load or save here.
	 */
	@Override
	protected void loadInternals(File nodeInternDir, ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {
	}
	
	@Override
	protected void saveInternals(File nodeInternDir, ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {
	}

	@Override
	protected void saveSettingsTo( NodeSettingsWO settings) {
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
	}

	@Override
	protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
		nodeSettings.loadSettingsFrom(settings);
	}

	@Override
	protected void reset() {
	}

    private String getResponseType() {
        
        return "";
    }

}
