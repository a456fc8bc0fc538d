/*
 * Sends a GET request for the organization activities resource and turns a successful response
 * into an output table. execute builds the URL from the configuration object on input port 0 and
 * adds each optional query parameter only when its enable flag is set. It then sends the request
 * through an OkHttp client that logs traffic at debug level and maps the response with the mapper
 * chosen in the settings. configure validates the settings and predicts the same port layout that
 * execute returns. The settings object is the only state and is filled from the node's stored
 * settings.
 */
package com.bratavan.nodes.brevo.v3.operation.getaccountactivity;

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

class GetAccountActivityNodeModel extends NodeModel {

    private final static NodeLogger LOGGER = NodeLogger.getLogger(GetAccountActivityNodeModel.class);

    /**
     * Holds the four optional query values with their enable flags and the result format.
     */
    private final GetAccountActivityNodeSettings nodeSettings = new GetAccountActivityNodeSettings();

    protected GetAccountActivityNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
        final ConfigPortObjectSpec configPortObjectSpec;
        // With the single input port from the factory, the configuration always comes from the
        // incoming port object.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        final String serverUrl = configPortObjectSpec.getUrl();
        final String path = "/organization/activities";
        // HttpUrl.parse returns null for a string that is not a valid http or https URL, and
        // newBuilder needs a non-null result.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        // Parameters are appended in the order start date, end date, limit, offset, and disabled
        // ones are left out. For example, with only limit 10 and offset 0 enabled, the URL ends
        // "/organization/activities?limit=10&offset=0".
        if (nodeSettings.startDateEnabled()) {
            urlBuilder.addQueryParameter("startDate", String.valueOf(nodeSettings.startDate()));
        }
        if (nodeSettings.endDateEnabled()) {
            urlBuilder.addQueryParameter("endDate", String.valueOf(nodeSettings.endDate()));
        }
        if (nodeSettings.limitEnabled()) {
            urlBuilder.addQueryParameter("limit", String.valueOf(nodeSettings.limit()));
        }
        if (nodeSettings.offsetEnabled()) {
            urlBuilder.addQueryParameter("offset", String.valueOf(nodeSettings.offset()));
        }
        // addQueryParameter percent-encodes the values, so dates with special characters are sent
        // safely encoded.
        final HttpUrl url = urlBuilder.build();

        // A GET request in OkHttp must have a null body.
        final RequestBody requestBody = null;
        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);
        // BODY level logs headers and bodies of both directions at debug level.
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // The "api-key" header value is masked in those logs.
        loggingInterceptor.redactHeader("api-key");
        // Added after the configuration's interceptors. As a network interceptor it sees the final
        // request as sent.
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

        // Send request and block until response or error
        final Response response = call.execute();

        // Handle response with error status
        if (!response.isSuccessful()) {
            // For example, a 400 with body text gives "Encountered HTTP status 400: <body>".
            // Reading the body with string() consumes it in full.
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // Handle response with non-error status
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        // Matches configure: the table alone without an input port, otherwise the table followed
        // by the untouched configuration object.
        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        } else {
            return new PortObject[]{responseTable, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            nodeSettings.validateSettings();
        } catch (final InvalidSettingsException ex) {
            throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
        }
        // The output spec depends only on the mapper and the accept type, not on the query values.
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
        }
    }

    @Override
    protected void loadInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
    }

    @Override
    protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
    }

    /**
     * Sent as the accept header and given to the mapper, so both agree on JSON.
     */
    private String getResponseType() {
        return "application/json";
    }
}
