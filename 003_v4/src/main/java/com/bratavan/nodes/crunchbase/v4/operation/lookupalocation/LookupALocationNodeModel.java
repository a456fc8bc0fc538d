/*
 * Sends one GET request to the location entity endpoint and turns the response into a table.
 * configure validates the settings and reports the output spec of the chosen mapper; execute takes
 * the server URL and interceptors from the incoming config port spec, builds the URL from the
 * entity id and the enabled optional parameters, sends the request with a debug logger, and passes
 * a successful response to that mapper. The incoming config is forwarded unchanged as a second
 * output. One settings instance is shared by load, save, configure and execute.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookupalocation;

import com.bratavan.nodes.crunchbase.v4.Utils;
import com.bratavan.nodes.crunchbase.v4.port.ConfigPortObjectSpec;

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
 * Node model of the "LookupALocation" node.
 */
class LookupALocationNodeModel extends NodeModel {

	/**
	 * Receives the HTTP traffic logged at debug level.
	 */
	private static final NodeLogger LOGGER = NodeLogger.getLogger(LookupALocationNodeModel.class);

    /**
     * Filled only by loadValidatedSettingsFrom; configure and execute read it.
     */
    private final LookupALocationNodeSettings nodeSettings = new LookupALocationNodeSettings();

    protected LookupALocationNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
        final ConfigPortObjectSpec configPortObjectSpec;
        // Without an input port, the default config supplies the URL and interceptors.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        }
        else {
            configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
        }
        final String serverUrl = configPortObjectSpec.getUrl();
        String path = "/entities/locations/{entity_id}";
        // String.valueOf turns a null entity id into the text "null"; the id is encoded as a path
        // component before replacing the placeholder.
        path = path.replace("{entity_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.entityId())));
        // HttpUrl.parse returns null for an invalid URL, so a malformed server URL fails here with
        // a NullPointerException.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl+path).newBuilder();
        // A parameter is added only when its flag is set; an enabled parameter whose text is null
        // is sent as "null".
        if (nodeSettings.fieldIdsEnabled()) {
            urlBuilder.addQueryParameter("field_ids", String.valueOf(nodeSettings.fieldIds()));
        }
        if (nodeSettings.cardIdsEnabled()) {
            urlBuilder.addQueryParameter("card_ids", String.valueOf(nodeSettings.cardIds()));
        }
        final HttpUrl url = urlBuilder.build();
        // OkHttp rejects a GET with a non-null body, so the body stays null.
        final RequestBody requestBody = null;
        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // Interceptors from the config port are registered first; the logging one is a network
        // interceptor, so it sees the request as actually sent.
        configPortObjectSpec.addInterceptors(clientBuilder);				
		
		final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> {
			LOGGER.debug(logMessage);
		});
		// BODY level logs headers and bodies; the user key header is redacted so its value stays
		// out of the log.
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("X-cb-user-key");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		
		final OkHttpClient client = clientBuilder.build();
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);
        // The accept header and the mapper both use getResponseType, so the requested and parsed
        // types agree.
        requestBuilder.header("accept", getResponseType());
        Request request = requestBuilder.build();
        final Call call = client.newCall(request);

        exec.setProgress("Receiving response");
        final Response response = call.execute();
        // For a non-2xx status the body text is appended to the message, e.g. "Encountered HTTP
        // status 404: ..."; with an empty body only the status is reported.
        if (!response.isSuccessful()) {
        	String message = "Encountered HTTP status " + response.code();
			final String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}
		
        // The mapper chosen by the stored format converts the response into the output table.
        BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        // The number of outputs matches the number of ports: the table alone, or the table plus
        // the forwarded config.
        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        } else {
            return new PortObject[]{responseTable, inObjects[0]};
        }
    }

    /**
     * Any validation error is replaced by one generic message; the spec comes from the same mapper
     * execute uses, so downstream nodes see the columns before execution.
     */
    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            this.nodeSettings.validateSettings();
        }
        catch (InvalidSettingsException ex) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }
        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
        }
    }

    /**
     * Nothing besides settings is stored, so loading and saving internals do nothing.
     */
    @Override
    protected void loadInternals(File nodeInternDir, ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {}

    @Override
    protected void saveInternals(File nodeInternDir, ExecutionMonitor exec)
        throws IOException, CanceledExecutionException {}

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Accepts any stored settings; missing values are caught later in configure.
     */
    @Override
    protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {}

    @Override
    protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {}

	/**
	 * Single response type, shared by the accept header, the mapper's spec and its table.
	 */
	private String getResponseType() {
		return "application/json";
	}

}
