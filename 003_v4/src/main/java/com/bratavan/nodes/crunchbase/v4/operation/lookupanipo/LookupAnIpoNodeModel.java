/*
 * Performs a single HTTP GET for one IPO entity and turns the JSON response into a table. The
 * config object on the input port supplies the server URL and the request interceptors. The path
 * is filled in with the encoded entity id, and field_ids and card_ids are added as query
 * parameters only when their flags are on. The response mapper chosen in the settings builds both
 * the output table in execute and its spec in configure. The settings are saved and loaded through
 * a shared settings object, and validateSettings(NodeSettingsRO) accepts anything.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookupanipo;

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
 * Node model of the "LookupAnIpoNode" node.
 */
class LookupAnIpoNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(LookupAnIpoNodeModel.class);

    private final LookupAnIpoNodeSettings nodeSettings = new LookupAnIpoNodeSettings();

    protected LookupAnIpoNodeModel(PortType[] inPorts, PortType[] outPorts) {

        super(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {

        final ConfigPortObjectSpec configPortObjectSpec;
        // The factory passes one input port, so DEFAULT is used only when the model is built with
        // none.
        if (this.getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
        }
        final String serverUrl = configPortObjectSpec.getUrl();

        String path = "/entities/ipos/{entity_id}";
        // The entity id goes through Utils.encodeUrlPathComponent before it replaces the
        // placeholder. String.valueOf turns a null id into the text "null", although configure
        // rejects a null id first.
        path = path.replace("{entity_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.entityId())));

        // HttpUrl.parse returns null when the joined string is not a valid http or https URL, and
        // newBuilder then throws NullPointerException.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        // The parameter is added whenever the flag is on, even if the field text is empty.
        if (nodeSettings.fieldIdsEnabled()) {
            urlBuilder.addQueryParameter("field_ids", String.valueOf(nodeSettings.fieldIds()));
        }
        if (nodeSettings.cardIdsEnabled()) {
            urlBuilder.addQueryParameter("card_ids", String.valueOf(nodeSettings.cardIds()));
        }
        final HttpUrl url = urlBuilder.build();

        // GET carries no body, so the request method is given null.
        RequestBody requestBody = null;

        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The config port's interceptors go on the builder before the logging interceptor is
        // added.
        configPortObjectSpec.addInterceptors(clientBuilder);

        // Whole requests and responses, bodies included, are logged at debug level. The
        // X-cb-user-key header value is redacted in that log.
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("X-cb-user-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        OkHttpClient client = clientBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);

        final String responseTypeString = getResponseType();
        requestBuilder.header("accept", responseTypeString);
        Request request = requestBuilder.build();
        Call call = client.newCall(request);

        exec.setProgress("Receiving response");
        // Blocks until the response headers arrive or the call fails with an IOException.
        final Response response = call.execute();

        // Any status outside 200–299 fails the node with the status and body. For example, a 404
        // with a JSON body gives "Encountered HTTP status 404: {...}".
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // The mapper is chosen by the stored result-format identifier, and it reads the successful
        // response into a table.
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, responseTypeString);

        if (this.getNrInPorts() == 0) {
            return new PortObject[] {responseTable};
        } else {
            // The input config object is returned unchanged as the second output.
            return new PortObject[] {responseTable, inObjects[0]};
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {

        // Any validation failure is replaced by one generic message, so the specific missing field
        // is not shown.
        try {
            nodeSettings.validateSettings();
        } catch (final InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // The output spec comes from the mapper before anything runs, for the same accept type
        // that execute sends.
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (this.getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {

        // do nothing
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {

        // do nothing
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

        // do nothing
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {

        // The settings are loaded as they are; because validateSettings above checks nothing,
        // missing values only surface in configure.
        nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {

        // do nothing
    }

    /**
     * One value drives both the accept request header and the mapper's spec and table building.
     */
    private String getResponseType() {
        return "application/json"; //$NON-NLS$
    }
}
