/*
 * Sends an HTTP DELETE for one contact attribute and turns the response into a table. execute
 * takes the base URL and interceptors from the incoming config spec. It fills the category and
 * name into the path, sends the request synchronously and fails on any non-2xx status. Otherwise
 * it hands the response to the mapper selected in the settings and forwards the config object.
 * configure validates the same settings object and asks that mapper for the output spec, so both
 * methods depend on the settings loaded through loadValidatedSettingsFrom.
 */
package com.bratavan.nodes.brevo.v3.operation.deleteattribute;

import com.bratavan.nodes.brevo.v3.Utils;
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

/**
 * This is the model implementation of DeleteAttribute.
 *
 */
class DeleteAttributeNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(DeleteAttributeNodeModel.class);

    /**
     * Filled by loadValidatedSettingsFrom and read by both configure and execute.
     */
    private final DeleteAttributeNodeSettings nodeSettings = new DeleteAttributeNodeSettings();

    /**
     * Constructor for the node model.
     */
    protected DeleteAttributeNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {

    	final ConfigPortObjectSpec configPortObjectSpec;
		// With no input port the model falls back to ConfigPortObjectSpec.DEFAULT. The factory
		// declares one input, so there the spec comes from inObjects[0].
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}

		final String serverUrl = configPortObjectSpec.getUrl();
        String path = "/contacts/attributes/{attributeCategory}/{attributeName}";

        // Each placeholder is replaced by its value encoded with Utils.encodeUrlPathComponent. For
        // example, category "global" and name "X" give "/contacts/attributes/global/" followed by
        // the encoded "X". String.valueOf turns a null value into "null".
        path = path.replace("{attributeCategory}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.attributeCategory())));
        path = path.replace("{attributeName}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.attributeName())));

        // HttpUrl.parse returns null for a string it cannot parse, in which case newBuilder fails
        // with a NullPointerException.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        final HttpUrl url = urlBuilder.build();

        // OkHttp accepts a null body for DELETE, so the request carries no content.
        final RequestBody requestBody = null;
        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
    	loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
    	// BODY level logs headers and bodies at debug level; redacting api-key keeps that header's
    	// value out of the log.
    	loggingInterceptor.redactHeader("api-key");
        // As a network interceptor the logger sees the request as sent, including headers added
        // earlier in the chain.
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

		// sending request
        final OkHttpClient client = clientBuilder.build();
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("DELETE", requestBody);
        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);

        exec.setProgress("Receiving response");
        // Blocks until the server responds or the call fails with an IOException.
        final Response response = call.execute();

		// isSuccessful covers status codes 200 to 299. Any other status becomes an IOException
		// such as "Encountered HTTP status 404: <body>". The colon and body are added only when
		// the body text is non-empty.
		if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
        	final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
            	message += ": " + bodyString;
            }
            throw new IOException(message);
        }

		// The mapper picked by its identifier in the settings builds the table; it receives the
		// same response type string as in configure.
		final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

		if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		}
		// The incoming config object is forwarded untouched so downstream nodes can reuse the same
		// connection settings.
		return new PortObject[] { responseTable, inObjects[0] };
    }

	private String getResponseType() {
		// The fixed empty string keeps the spec from configure and the table from execute built
		// with the same argument.
		return "";
	}

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
			// Any validation message is replaced by one generic message.
			nodeSettings.validateSettings();
		} catch (final InvalidSettingsException e) {
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}

		// The output spec comes from the mapper alone, without contacting the server.
		final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		}
		return new PortObjectSpec[] { responseSpec, inSpecs[0] };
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
    	// validateSettings checks nothing here, so missing keys silently take defaults; the
    	// required-value checks run later in configure and in the dialog.
    	nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {
        // nothing to do
    }

}
