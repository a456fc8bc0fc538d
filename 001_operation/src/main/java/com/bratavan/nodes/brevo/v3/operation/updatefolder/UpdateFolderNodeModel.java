/*
 * Performs one contact-folder update per execution. It sends a PUT request with the JSON body held
 * in the settings to the folder path under the server URL from the incoming config spec, then
 * turns the response into a table through the selected response mapper. Configure validates the
 * settings and reports the mapper's table spec. Both methods pass the incoming config on as a
 * second output when an input port exists.
 */
package com.bratavan.nodes.brevo.v3.operation.updatefolder;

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
 * Node model for the update folder node; sends a PUT request for a contact folder.
 */
class UpdateFolderNodeModel extends NodeModel {

	private static final NodeLogger LOGGER = NodeLogger
			.getLogger(UpdateFolderNodeModel.class);

	private final UpdateFolderNodeSettings nodeSettings = new UpdateFolderNodeSettings();

	protected UpdateFolderNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
    	// Without an input port, the default config spec supplies the server URL and interceptors;
    	// otherwise the spec of the first input object is used.
    	final ConfigPortObjectSpec configPortObjectSpec = getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT : (ConfigPortObjectSpec) inObjects[0].getSpec();

		final String serverUrl = configPortObjectSpec.getUrl();
    	final String path = "/contacts/folders/{folderId}";
    	// The id is turned into a string and path-encoded before substitution, so folder id 42
    	// yields "/contacts/folders/42". That path is appended directly to the server URL.
    	String uri = path.replace("{folderId}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.folderId())));
		// HttpUrl.parse returns null when the joined string is not a valid http or https URL, and
		// newBuilder would then throw NullPointerException.
		HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + uri).newBuilder();
		HttpUrl url = urlBuilder.build();
		RequestBody requestBody = RequestBody.create(new byte[0], null);
		requestBody = RequestBody.create(nodeSettings.body(), MediaType.parse("application/json"));
		OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		configPortObjectSpec.addInterceptors(clientBuilder);
		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		// Logging at BODY level writes full headers and bodies to the debug log, so the api-key
		// header is masked there.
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
   		// Any status outside 200 to 299 ends execution with an IOException. A non-empty response
   		// body is appended, for example "Encountered HTTP status 404: " followed by the body text.
   		if (!response.isSuccessful()) {
   			String message = "Encountered HTTP status " + response.code();
   			String bodyString = response.body().string();
   			if(bodyString != null && !bodyString.isEmpty()) {
   				message += ": " + bodyString;
   			}
   			throw new IOException(message);
		}
    	final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
    	// The output array must match the port count: either the table alone, or the table
    	// followed by the unchanged config input.
    	if(getNrInPorts() == 0) {
    		return new PortObject[] { responseTable };
    	} else {
    		return new PortObject[] { responseTable, inObjects[0] };
    	}
    }

    /**
     * {@inheritDoc}
     */
    @Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
			nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			// The original message is replaced by a generic prompt, so an unconfigured node asks
			// to be configured rather than naming the field.
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}
    	// getSpec is called with the same mapper and response type that execute passes to
    	// getTable.
    	DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
    	if(getNrInPorts() == 0) {
    		return new PortObjectSpec[] { responseSpec };
    	} else {
    		return new PortObjectSpec[] { responseSpec, inSpecs[0] };
    	}
    }

    /**
     * {@inheritDoc}
     */
    @Override
	protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
	protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
	protected void saveSettingsTo(final NodeSettingsWO settings) {
    	nodeSettings.saveSettingsTo(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
	protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
	protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
    	nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {
    }

	private String getResponseType() {
		return "";
	}
}
