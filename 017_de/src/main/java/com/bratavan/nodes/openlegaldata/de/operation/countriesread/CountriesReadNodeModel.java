/*
 * Sends one HTTP GET for a single country resource and turns the response into a KNIME data table.
 * The server URL and any extra interceptors come from a connection spec. This spec is taken from
 * the first input port when there is one, and from ConfigPortObjectSpec.DEFAULT otherwise.
 * configure and execute follow the same port-count rule: they return the response table and, when
 * an input exists, return that input object as a second output. The configuration lives in a
 * CountriesReadNodeSettings object that the settings callbacks load and save; no internals are
 * persisted.
 */
package com.bratavan.nodes.openlegaldata.de.operation.countriesread;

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

/**
 * This is the model implementation of CountriesRead.
 * Reads a specific Country
 */
class CountriesReadNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(CountriesReadNodeModel.class);


    /**
     * Holds the id, response type and result format that configure and execute read. It is only
     * refilled through loadValidatedSettingsFrom.
     */
    private final CountriesReadNodeSettings nodeSettings = new CountriesReadNodeSettings();

    /**
     * Constructor for the node model.
     */
    protected CountriesReadNodeModel(final PortType[] inPortTypes, final PortType[] outPortTypes) {
        super(inPortTypes, outPortTypes);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects,
                                   final ExecutionContext exec) throws Exception {

        final ConfigPortObjectSpec configPortObjectSpec;
        // A node built without input ports uses the default spec. Otherwise the first input must
        // carry a ConfigPortObjectSpec, or the cast fails.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        String serverUrl = configPortObjectSpec.getUrl();
        String path = "/countries/{id}/";
        // The id is turned into text and encoded as a single path segment. For example, id 42
        // gives "/countries/42/", which is then appended to the server URL as it is.
        path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.id())));

        HttpUrl.Builder urlBuilder = HttpUrl
            .parse(serverUrl + path)
            .newBuilder();
        final HttpUrl url = urlBuilder.build();

        final RequestBody requestBody;


        // A GET request carries no body, and OkHttp requires null as the body for that method.
        requestBody = null;
        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // Lets the connection spec add its own interceptors before the logging interceptor is
        // attached.
        configPortObjectSpec.addInterceptors(clientBuilder);

        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> {
            LOGGER.debug(message);
        });
        // At BODY level the request and response lines, headers and bodies are written at debug
        // level, with the Authorization header value hidden. As a network interceptor, it sees the
        // request as actually sent.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        final OkHttpClient client = clientBuilder.build();

        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);
        // Asks the server for the media type chosen in the settings. The mapper later reads the
        // body using this same type.
        requestBuilder.header("accept", getResponseType());
        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);

        exec.setProgress("Receiving response");
        // Blocks until the response arrives. The body is read afterwards, either by the error
        // branch or by the mapper.
        final Response response = call.execute();
        if (!response.isSuccessful()) {
            // For a 404 with body "Not found", the message becomes "Encountered HTTP status 404:
            // Not found". An empty body leaves only the status.
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // The mapper selected by the result format reads the response body into a table, using the
        // same type that was sent in the accept header.
        final BufferedDataTable responseTable = nodeSettings
            .getResponseMapper()
            .getTable(exec, response, getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObject[]{
                responseTable,
            };
        }
        // The input connection object is returned as a second output so that later nodes can reuse
        // it.
        return new PortObject[]{
            responseTable,
            inObjects[0],
        };
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            // Any validation failure is replaced by a single generic message that asks the user to
            // configure the node.
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // The output spec comes from the selected mapper for the configured response type, so
        // downstream nodes see the columns before execution.
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{
                responseSpec,
            };
        }
        return new PortObjectSpec[]{
            responseSpec,
            inSpecs[0],
        };
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadInternals(final File internDir, final ExecutionMonitor exec) throws IOException,
            CanceledExecutionException {
        // nothing to do
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveInternals(final File internDir, final ExecutionMonitor exec) throws IOException,
            CanceledExecutionException {
        // nothing to do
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
        // settings are not validated here
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        // validateSettings accepts anything, so stored values are taken as they are. Missing keys
        // fall back to defaults inside loadSettingsFrom.
        nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {
        // nothing to do
    }

    private String getResponseType() {
        return nodeSettings.responseType();
    }

}
