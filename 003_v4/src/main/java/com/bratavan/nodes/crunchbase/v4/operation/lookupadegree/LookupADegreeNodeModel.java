/*
 * Runs one HTTP GET against the degrees endpoint and turns the JSON reply into a table. The server
 * URL and extra request interceptors come from the config port spec. The entity id is substituted
 * into the path, and field_ids and card_ids are added as query parameters only when their flags
 * are on. configure validates the settings and predicts the output spec from the selected mapper,
 * and execute builds the client, sends the request, fails on a non-success status, and maps the
 * body. Both methods return the table first and forward the config object second.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookupadegree;

import com.bratavan.nodes.crunchbase.v4.Utils;
import com.bratavan.nodes.crunchbase.v4.port.ConfigPortObjectSpec;

import java.io.File;
import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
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
 * This is the model implementation of the degree lookup node.
 *
 *
 */
class LookupADegreeNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(LookupADegreeNodeModel.class);

    /**
     * Written by loadValidatedSettingsFrom and read by configure and execute, so execute always
     * sees the settings last loaded.
     */
    private final LookupADegreeNodeSettings nodeSettings = new LookupADegreeNodeSettings();

    /**
     * Constructor for the node model.
     */
    protected LookupADegreeNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        final ConfigPortObjectSpec configPortObjectSpec;
        // Without an input port the default spec supplies the URL; with the factory's single input
        // port the spec of the incoming config object is used.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
        }
        String serverUrl = configPortObjectSpec.getUrl();

         String path = "/entities/degrees/{entity_id}";

         // String.valueOf turns a null id into "null". configure has already rejected null or
         // empty ids, and the id is encoded before replacing the placeholder.
         path = path.replace("{entity_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.entityId())));

        // HttpUrl.parse returns null when server URL plus path is not a valid http or https URL,
        // and newBuilder would then throw NullPointerException.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        // A parameter is sent only when its flag is on, and text in a disabled field is ignored.
        // addQueryParameter percent-encodes the value.
        if (nodeSettings.fieldIdsEnabled()) {
            urlBuilder.addQueryParameter("field_ids", String.valueOf(nodeSettings.fieldIds()));
        }

        if (nodeSettings.cardIdsEnabled()) {
            urlBuilder.addQueryParameter("card_ids", String.valueOf(nodeSettings.cardIds()));
        }

        var url = urlBuilder.build();

         // GET carries no body, so the request body is null.
         var requestBody = (RequestBody)null;
        var clientBuilder = new OkHttpClient().newBuilder();
        // Interceptors from the config spec are added before the logging interceptor is built.
        configPortObjectSpec.addInterceptors(clientBuilder);
        var loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("X-cb-user-key");
        // Registered as a network interceptor at BODY level, so full headers and bodies go to the
        // debug log with the X-cb-user-key header value redacted.
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        var client = clientBuilder.build();
        var requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");

        requestBuilder.method("GET", requestBody);
        // The same type is passed to the mapper below, so the accept header and the parsing agree.
        requestBuilder.header("accept", getResponseType());

        final var request = requestBuilder.build();
        final var call = client.newCall(request);
        exec.setProgress("Receiving response");
        var response = call.execute();
        // Any non-2xx status fails the node with an IOException. For example, a 404 with a JSON
        // error body gives "Encountered HTTP status 404: " followed by that body, and an empty
        // body gives the status alone.
        if (!response.isSuccessful()) {
            var message = "Encountered HTTP status " + response.code();
            var bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // The mapper chosen in the settings reads the response body; an unknown format identifier
        // throws here, before any table is built.
        BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        // Output layout mirrors configure, so the spec promised at configure time matches the
        // objects returned.
        if (getNrInPorts() == 0) {
            return new PortObject[] {responseTable};
        } else {
            return new PortObject[] {responseTable, inObjects[0]};
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {

        //check settings
        try {
            // Any specific validation message is replaced by one generic message telling the user
            // to configure the node.
            nodeSettings.validateSettings();
        } catch (final InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // Spec comes from the selected mapper, so downstream nodes see the output columns before
        // execution.
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] {responseSpec};
        } else {
            return new PortObjectSpec[] {responseSpec, inSpecs[0]};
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

    /**
     * Fixed media type used both for the accept header and for the mapper's spec and table calls.
     */
    private String getResponseType() {
        return "application/json";
    }



}
