/*
 * Sends a GET to the acquisition lookup endpoint and turns the JSON reply into a table. The URL is
 * the server URL from the input config spec plus an encoded entity id path segment and optional
 * query parameters. The request is sent with OkHttp, and the selected response mapper turns the
 * reply into a table. configure validates the settings and announces the same mapper's table spec,
 * so downstream nodes see the columns before execution. The incoming config object is passed on
 * unchanged as the second output. A single settings object is filled by loadValidatedSettingsFrom
 * and read by both configure and execute.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookupanacquisition;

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
 * This is the model implementation of LookupAnAcquisition.
 * 
 *
 */
class LookupAnAcquisitionNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(LookupAnAcquisitionNodeModel.class);

    private final LookupAnAcquisitionNodeSettings nodeSettings = new LookupAnAcquisitionNodeSettings();

    /**
     * Constructor for the node model.
     * @param inPorts the input port types
     * @param outPorts the output port types
     */
    protected LookupAnAcquisitionNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
    	
    	final ConfigPortObjectSpec configPortObjectSpec;
    	if (getNrInPorts() == 0) {
    		configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
    	} else {
    		configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
    	}

        final String serverUrl = configPortObjectSpec.getUrl();
		
		String path = "/entities/acquisitions/{entity_id}";
		// The id is encoded by Utils before it replaces the placeholder; String.valueOf turns a
		// null id into the text "null", which configure's validation normally rejects beforehand.
		path = path.replace("{entity_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.entityId())));
		final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		// Each parameter is appended only when its box was ticked, in the order field_ids then
		// card_ids; the disabled value is ignored even if it is non-empty.
		if (nodeSettings.fieldIdsEnabled()) {
			urlBuilder.addQueryParameter("field_ids", String.valueOf(nodeSettings.fieldIds()));
		}
		if (nodeSettings.cardIdsEnabled()) {
			urlBuilder.addQueryParameter("card_ids", String.valueOf(nodeSettings.cardIds()));
		}
		final HttpUrl url = urlBuilder.build();
		// A GET carries no body, and OkHttp requires the body to be null for GET.
		final RequestBody requestBody = null;

        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The config spec adds its interceptors before the logging interceptor is added.
        configPortObjectSpec.addInterceptors(clientBuilder);
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(msg -> LOGGER.debug(msg));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // BODY level writes headers and bodies to the debug log, so this header's value is masked
        // there.
        loggingInterceptor.redactHeader("X-cb-user-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);
        requestBuilder.header("accept", getResponseType());
        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        final Response response = call.execute();
        // A non-2xx status becomes an IOException with the body appended when present, e.g.
        // "Encountered HTTP status 404: {...}".
        if (!response.isSuccessful()) {
        	String message = "Encountered HTTP status " + response.code();
        	final String bodyString = response.body().string();
        	if ((bodyString != null) && !bodyString.isEmpty()) {
        		message = message + ": " + bodyString;
        	}
        	throw new IOException(message);
        }
        // The mapper reads the response body itself; the fixed content type tells it how to parse
        // the body.
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        if (getNrInPorts() == 0) {
        	return new PortObject[] { responseTable };
        } else {
        	// Output order matches the factory: the table first, then the unchanged config object.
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
        } catch (final InvalidSettingsException e) {
            // Any validation failure is replaced with one generic message asking the user to
            // configure the node.
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // The spec comes from the mapper alone, without a call to the server, so it is known
        // before execution.
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts() == 0) {
        	return new PortObjectSpec[] { responseSpec };
        } else {
        	// Forwarding the input spec lets downstream nodes see the config spec during
        	// configure.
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
    protected void validateSettings(final NodeSettingsRO settings)
            throws InvalidSettingsException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings)
            throws InvalidSettingsException {
    	// Because validateSettings above checks nothing, stored values are loaded as they are, and
    	// the required-field checks run in configure.
    	nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {
    }

	private String getResponseType() {
		// The same media type is used for the accept header and for the mapper's spec and table.
		return "application/json";
	}

}
