/*
 * Sends one HTTP POST to the recipes/visualizeEquipment endpoint and turns the response into a
 * data table. execute takes the server URL and client interceptors from the incoming config spec
 * and sets headers from the settings. It throws an IOException for a status outside 200–299;
 * otherwise the mapper chosen in the settings converts the response, and the input config object
 * is passed through as a second output. configure derives the table spec from the same mapper and
 * the fixed response type. Both methods read nodeSettings, which loadValidatedSettingsFrom fills.
 */
package com.bratavan.nodes.spoonacular.operation.visualizeequipment;

import com.bratavan.nodes.spoonacular.port.ConfigPortObjectSpec;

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
 * Node model for the <em>Visualize Equipment</em> node.
 *
 */
class VisualizeEquipmentNodeModel extends NodeModel {

    /**
     * The node logger for this class.
     */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(VisualizeEquipmentNodeModel.class);

    /**
     * Node settings.
     */
    private final VisualizeEquipmentNodeSettings nodeSettings = new VisualizeEquipmentNodeSettings();

    /**
     * Constructor.
     *
     * @param inPorts the input port types
     * @param outPorts the output port types
     */
    protected VisualizeEquipmentNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {

        // get port object spec
        final ConfigPortObjectSpec localSpec;
        // Without an input port, the DEFAULT spec supplies the URL and interceptors.
        if (getNrInPorts() == 0) {
            localSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            localSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        // build endpoint
        final String serverUrl = localSpec.getUrl();
        final String path = "/recipes/visualizeEquipment";
        // The path is joined to the spec URL by string concatenation, so any path already in the
        // base URL stays in front of it.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        // build url
        final HttpUrl url = urlBuilder.build();

        // build HTTP request body
        final RequestBody requestBody = RequestBody.create(new byte[] {}, null);

        // build HTTP client
        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The spec's interceptors are added as application interceptors. The logger is a network
        // interceptor, so it runs after them and logs headers and bodies as actually sent, with
        // the x-api-key value redacted.
        localSpec.addInterceptors(clientBuilder);
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(LOGGER::debug);
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("x-api-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();

        // build HTTP request
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("POST", requestBody);
        // getResponseType supplies text/html here. header() replaces existing values and matches
        // names case-insensitively, so an enabled Accept setting below overwrites it instead of
        // adding a second header.
        requestBuilder.header("accept", getResponseType());
        if (nodeSettings.contentTypeEnabled()) {
            // String.valueOf turns a null setting into the text null instead of throwing.
            requestBuilder.header("Content-Type", String.valueOf(nodeSettings.contentType()));
        }
        if (nodeSettings.acceptEnabled()) {
            requestBuilder.header("Accept", String.valueOf(nodeSettings.accept()));
        }
        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);

        // execute HTTP request
        exec.setProgress("Receiving response");
        // Blocks until the response arrives; a connection failure surfaces as an IOException and
        // fails the node.
        final Response response = call.execute();

        // handle unsuccessful responses
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            // Reading the body consumes it. A 404 with body text X yields "Encountered HTTP status
            // 404: X", and an empty body leaves only the status.
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // parse result
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        // assemble output port objects
        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        } else {
            return new PortObject[] { responseTable, inObjects[0] };
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {

        // check settings
        try {
            nodeSettings.validateSettings();
        } catch (final InvalidSettingsException e) {
            // Any validation failure is replaced by a generic message asking the user to configure
            // the node, and the original detail is dropped.
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // create data table spec
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        // assemble output port specs
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            // The second output spec is the input spec unchanged, matching the object forwarded in
            // execute.
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
    }

    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
        throws IOException, CanceledExecutionException {
        // Internal settings are not used
    }

    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
        throws IOException, CanceledExecutionException {
        // Internal settings are not used
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Incoming settings are accepted as they are; loadSettingsFrom later fills any missing keys
     * with defaults.
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
        // No validation of incoming settings
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
        // Nothing to reset
    }

    /**
     * Returns the expected response type.
     *
     * @return the response type
     */
    private String getResponseType() {
        // This one fixed type feeds the request's accept header and both mapper calls: getTable in
        // execute and getSpec in configure.
        return "text/html"; // MediaType
    }

}
