/*
 * Sends one GET request for the companies resource and turns the reply into a KNIME table.
 * configure validates the settings and derives the output spec from the selected mapper without
 * any network traffic. execute builds the URL from the base URL in the config input, adding only
 * the enabled query parameters. It builds a client with the config's interceptors plus a debug
 * logger and fails on any non-success status. On success it hands the response to the same mapper.
 * Settings arrive through loadValidatedSettingsFrom, and the config input is forwarded unchanged
 * to the second output.
 */
package com.bratavan.nodes.brevo.v3.operation.getcompanies;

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

class GetCompaniesNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetCompaniesNodeModel.class);

    /**
     * Filled only by loadValidatedSettingsFrom; validateSettings(NodeSettingsRO) does no checking,
     * so configure is where bad values are rejected.
     */
    private final GetCompaniesNodeSettings nodeSettings = new GetCompaniesNodeSettings();

    protected GetCompaniesNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
        // Without an input port the default spec is used; otherwise the connected config object
        // supplies both the base URL and the client interceptors.
        ConfigPortObjectSpec configPortObjectSpec = getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT
                : (ConfigPortObjectSpec) inObjects[0].getSpec();
        String serverUrl = configPortObjectSpec.getUrl();

        String path = "/companies";

        // The path is appended by plain string concatenation, not URL resolution, so the base
        // URL's own path is kept in front of "/companies".
        HttpUrl url = HttpUrl.parse(serverUrl + path);
        HttpUrl.Builder urlBuilder = url.newBuilder();
        // Parameters are appended in this fixed order, and addQueryParameter percent-encodes each
        // value. Example: with only page=2 and limit=50 enabled, the URL ends in
        // "/companies?page=2&limit=50".
        if (nodeSettings.filtersEnabled()) {
            urlBuilder.addQueryParameter("filters", String.valueOf(nodeSettings.filters()));
        }
        if (nodeSettings.linkedContactsIdsEnabled()) {
            urlBuilder.addQueryParameter("linkedContactsIds", String.valueOf(nodeSettings.linkedContactsIds()));
        }
        if (nodeSettings.linkedDealsIdsEnabled()) {
            urlBuilder.addQueryParameter("linkedDealsIds", String.valueOf(nodeSettings.linkedDealsIds()));
        }
        if (nodeSettings.pageEnabled()) {
            urlBuilder.addQueryParameter("page", String.valueOf(nodeSettings.page()));
        }
        if (nodeSettings.limitEnabled()) {
            urlBuilder.addQueryParameter("limit", String.valueOf(nodeSettings.limit()));
        }
        if (nodeSettings.sortEnabled()) {
            urlBuilder.addQueryParameter("sort", String.valueOf(nodeSettings.sort()));
        }
        if (nodeSettings.sortByEnabled()) {
            urlBuilder.addQueryParameter("sortBy", String.valueOf(nodeSettings.sortBy()));
        }
        url = urlBuilder.build();

        // OkHttp rejects a body on GET, so the method call below must receive null.
        RequestBody requestBody = null;

        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The config's interceptors go on first as application interceptors. The logger is a
        // network interceptor, so it sees the headers actually sent, and redactHeader keeps the
        // api-key value out of the debug log even at BODY level.
        configPortObjectSpec.addInterceptors(clientBuilder);
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("api-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        OkHttpClient client = clientBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);

        // Uses the same content type that the mapper is given below, so the requested and parsed
        // formats cannot diverge.
        requestBuilder.header("accept", getResponseType());

        Request request = requestBuilder.build();

        Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        Response response = call.execute();
        // Any status outside 2xx fails the node. The error body is read once into the message, for
        // example "Encountered HTTP status 401: {...}", and the bare status is used when the body
        // is empty.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
        // The mapper reads the response body itself; it receives the same type string as configure
        // used, so the table matches the spec announced there.
        BufferedDataTable responseTable =
                nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        // The output count mirrors the input count, as in configure.
        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        } else {
            return new PortObject[] { responseTable, inObjects[0] };
        }
    }

    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // Any validation error is replaced by one generic message, so the user is told to open the
        // dialog rather than given the specific cause.
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
        }
        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
    }

    /**
     * The node keeps no internal state, so there is nothing to load or save here.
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
    protected void saveSettingsTo(NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Accepts every settings object without checks; invalid values surface later when configure
     * calls nodeSettings.validateSettings.
     */
    @Override
    protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
    }

    @Override
    protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * Nothing to clear, because execute keeps no results or state between runs.
     */
    @Override
    protected void reset() {
    }

    /**
     * Fixed to JSON and used for the accept header, the table conversion and the spec, keeping all
     * three in agreement.
     */
    private String getResponseType() {
        return "application/json";
    }
}
