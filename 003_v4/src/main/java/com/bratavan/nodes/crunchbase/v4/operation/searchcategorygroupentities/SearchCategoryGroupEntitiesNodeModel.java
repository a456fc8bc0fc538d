/*
 * Sends one POST search request and turns the reply into a table. configure validates the settings
 * and asks the chosen response mapper for the output table spec. execute builds the URL from the
 * config spec, sends the stored JSON body through an OkHttp client, and hands a successful
 * response to the same mapper. The client carries the config's interceptors plus a debug logger.
 * Both methods read one shared settings object, filled by loadValidatedSettingsFrom, so they use
 * whatever settings were last loaded. The incoming config object goes unchanged to the second
 * output.
 */
package com.bratavan.nodes.crunchbase.v4.operation.searchcategorygroupentities;

import com.bratavan.nodes.crunchbase.v4.port.ConfigPortObjectSpec;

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
 * This is the model implementation of the node which sends a search request to
 * "/searches/category_groups".
 *
 */
class SearchCategoryGroupEntitiesNodeModel extends NodeModel {

    private static final NodeLogger LOGGER =
            NodeLogger.getLogger(SearchCategoryGroupEntitiesNodeModel.class);

    /**
     * Holds the body text and the result-format identifier; written by loadValidatedSettingsFrom
     * and read by configure and execute.
     */
    private final SearchCategoryGroupEntitiesNodeSettings nodeSettings =
        new SearchCategoryGroupEntitiesNodeSettings();

	protected SearchCategoryGroupEntitiesNodeModel(final PortType[] inPorts,
			final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects,
            final ExecutionContext exec) throws Exception {

		final ConfigPortObjectSpec configPortObjectSpec;
		// With no input port the default spec supplies the server URL; otherwise the first input's
		// spec is cast to ConfigPortObjectSpec.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}

        // building the url
        final String serverUrl = configPortObjectSpec.getUrl();
        final String path = "/searches/category_groups";
        // The fixed path is appended to the server URL by plain string concatenation; no query
        // parameters are added before building.
        final HttpUrl.Builder urlBuilder =
            HttpUrl.parse(serverUrl + path).newBuilder();

        final HttpUrl url = urlBuilder.build();

        // building the request body
        RequestBody requestBody;
        requestBody = RequestBody.create(new byte[0], null);
        // The editor text is sent verbatim as application/json; this method neither parses nor
        // checks it.
        requestBody = RequestBody.create(
            nodeSettings.body(),
            MediaType.parse("application/json"));

        // create HTTP client
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		// The config spec adds its interceptors first. The logger is added as a network
		// interceptor, so OkHttp runs it on the request as it goes over the wire, after
		// application interceptors have run.
		configPortObjectSpec.addInterceptors(clientBuilder);
		final HttpLoggingInterceptor loggingInterceptor =
				new HttpLoggingInterceptor(LOGGER::debug);
		// BODY level logs headers and full bodies at debug level; redactHeader hides the
		// X-cb-user-key value in that output.
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("X-cb-user-key");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
        OkHttpClient client = clientBuilder.build();

        // create a request
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("POST", requestBody);
        // The Accept header and the mapper's type argument both come from getResponseType, so they
        // always agree.
        requestBuilder.header("accept", getResponseType());
        Request request = requestBuilder.build();

        // execute the request
        Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // execute blocks this thread until OkHttp returns a response or throws.
        Response response = call.execute();

        // check response code
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // handle the response
        BufferedDataTable responseTable =
            nodeSettings.getResponseMapper()
                .getTable(exec, response, getResponseType());

		// The output array follows the input count: just the table without an input, otherwise the
		// table plus the untouched input object.
		if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		}
		return new PortObject[] { responseTable, inObjects[0] };
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs)
        throws InvalidSettingsException {

        // validate settings
        try {
            // Any validation failure is replaced by a generic prompt to configure the node; the
            // original message is dropped.
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException(
                "Missing configuration – please configure the node.");
        }

        // The spec comes from the mapper, so downstream nodes see the columns before execution.
        DataTableSpec responseSpec =
            nodeSettings.getResponseMapper().getSpec(getResponseType());

		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		}
		return new PortObjectSpec[] { responseSpec, inSpecs[0] };
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadInternals(final File nodeInternDir,
            final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
        // as there is no internal model
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveInternals(final File nodeInternDir,
            final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
        // as there is no internal model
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
        // validateSettings accepts everything, so stored values go straight in; missing keys get
        // the defaults applied by loadSettingsFrom.
        nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {
        // no action
    }

    /**
     * One fixed media type is used both for the Accept header and to tell the mapper how to read
     * the response.
     */
    private String getResponseType() {
        return "application/json";
    }

}
