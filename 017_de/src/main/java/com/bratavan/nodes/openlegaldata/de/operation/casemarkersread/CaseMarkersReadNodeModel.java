/*
 * Sends one HTTP GET that fetches a single case marker by id and turns the reply into a KNIME
 * table. configure checks the settings and derives the output spec from the chosen mapper and
 * response type. execute builds the URL from the server address of the optional config input and
 * sends the request through that input's interceptors plus a body logger. It then hands a
 * successful response to the same mapper. When a config input exists, both methods pass it through
 * as the second output, so the port order matches.
 */
package com.bratavan.nodes.openlegaldata.de.operation.casemarkersread;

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

class CaseMarkersReadNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(CaseMarkersReadNodeModel.class);

    /**
     * Filled by loadValidatedSettingsFrom and read by configure and execute. The model keeps no
     * other state.
     */
    private final CaseMarkersReadNodeSettings nodeSettings = new CaseMarkersReadNodeSettings();

    protected CaseMarkersReadNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        final ConfigPortObjectSpec configPortObjectSpec;
        // With no input port, the built-in default configuration supplies the server URL and the
        // interceptors.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            // The first input's spec must be a ConfigPortObjectSpec, since any other spec type
            // fails this cast.
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        final String serverUrl = configPortObjectSpec.getUrl();
        String path = "/case_markers/{id}/";

        // The id is encoded as a single path segment. For example, id 42 gives the server URL
        // followed by /case_markers/42/.
        path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.id())));
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        final HttpUrl url = urlBuilder.build();

        // Stays null because OkHttp's method call below throws if a GET is given a body.
        RequestBody requestBody = null;

        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The config's interceptors are added as application interceptors. The logger below sits
        // at network level.
        configPortObjectSpec.addInterceptors(clientBuilder);

        // Full request and response bodies are sent to the debug log, with the Authorization
        // header value masked.
        final HttpLoggingInterceptor loggingInterceptor =  new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        final OkHttpClient client = clientBuilder.build();
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);
        // The Accept header equals the configured response type, for example application/xml, so
        // the server replies in the format the mapper is told to read.
        requestBuilder.header("accept", getResponseType());

        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);

        exec.setProgress("Receiving response");
        // Blocks until the server replies. Connection failures surface here as IOException.
        final Response response = call.execute();

        // Any status outside 200–299 fails the node. For example, a 404 with body text X yields
        // "Encountered HTTP status 404: X", and an empty body leaves only the status.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // The mapper selected by the result format reads the response using the same media type
        // that was sent in the Accept header.
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        } else {
            return new PortObject[]{responseTable, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            nodeSettings.validateSettings();
        } catch (final InvalidSettingsException e) {
            // Any validation failure is replaced by one generic message that asks the user to
            // configure the node.
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }
        // Uses the same mapper and response type as execute.
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
        }
    }

    /**
     * Nothing is kept between runs, so there is nothing to read from or write to the node
     * directory.
     */
    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
        // nothing to do
    }

    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
        // nothing to do
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Stored settings are accepted as they are. Checks happen in configure and when the dialog
     * saves.
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
        // nothing to do
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * The model holds no results, so there is nothing to clear.
     */
    @Override
    protected void reset() {
        // do nothing
    }

    private String getResponseType() {
        return nodeSettings.responseType();
    }

}
