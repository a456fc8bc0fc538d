/*
 * Sends one GET request to the ownership card endpoint of the configured server and turns the
 * response into a KNIME table. configure validates the settings and declares the output spec of
 * the mapper chosen by the result format. execute builds the URL from the same settings, sends it
 * through an OkHttp client that carries the config port's interceptors, and hands a successful
 * response to that mapper. When the node has an input port, both methods pass the config input
 * through unchanged as a second output.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookupownershipssinglecard;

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

class LookupOwnershipsSingleCardNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(LookupOwnershipsSingleCardNodeModel.class);

    /**
     * Single settings instance shared by configure and execute; loadValidatedSettingsFrom mutates
     * it in place, so both see the last loaded values.
     */
    private final LookupOwnershipsSingleCardNodeSettings nodeSettings = new LookupOwnershipsSingleCardNodeSettings();

    protected LookupOwnershipsSingleCardNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        final ConfigPortObjectSpec configPortObjectSpec;
        // Without an input port the default connection config is used; otherwise port 0 must carry
        // a ConfigPortObjectSpec or the cast fails.
        if (this.getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        final var serverUrl = configPortObjectSpec.getUrl();
        String path = "/entities/ownerships/{entity_id}/cards/{card_id}";
        // The placeholders are replaced one after the other on the same string; configure has
        // already rejected a missing or empty entity or card id.
        path = path.replace("{entity_id}", Utils.encodeUrlPathComponent(String.valueOf(this.nodeSettings.entityId())));
        path = path.replace("{card_id}", Utils.encodeUrlPathComponent(String.valueOf(this.nodeSettings.cardId())));
        // HttpUrl.parse needs serverUrl plus path to form a valid http or https URL; the builder
        // then appends the query parameters.
        final var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        // Optional parameters are appended only when their enabled flag is set, in this order:
        // card_field_ids, after_id, before_id, order, limit. For example, an enabled limit of 25
        // adds limit=25, and an enabled limit of 0 still sends limit=0.
        if (this.nodeSettings.cardFieldIdsEnabled()) {
            urlBuilder.addQueryParameter("card_field_ids", String.valueOf(this.nodeSettings.cardFieldIds()));
        }
        if (this.nodeSettings.afterIdEnabled()) {
            urlBuilder.addQueryParameter("after_id", String.valueOf(this.nodeSettings.afterId()));
        }
        if (this.nodeSettings.beforeIdEnabled()) {
            urlBuilder.addQueryParameter("before_id", String.valueOf(this.nodeSettings.beforeId()));
        }
        if (this.nodeSettings.orderEnabled()) {
            urlBuilder.addQueryParameter("order", String.valueOf(this.nodeSettings.order()));
        }
        if (this.nodeSettings.limitEnabled()) {
            urlBuilder.addQueryParameter("limit", String.valueOf(this.nodeSettings.limit()));
        }
        final var url = urlBuilder.build();
        // A GET carries no body, and OkHttp's Request.Builder rejects a non-null body for GET.
        RequestBody requestBody = null;

        final var clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);

        final var loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("X-cb-user-key");
        // Registered as a network interceptor, which OkHttp runs after application interceptors,
        // so it logs the request as actually sent; BODY level includes headers and full bodies at
        // debug level, minus the redacted user key.
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        final var client = clientBuilder.build();
        final var requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);
        // The accept header and the mapper both use getResponseType, so the requested format is
        // the one the mapper parses.
        requestBuilder.header("accept", this.getResponseType());
        final var request = requestBuilder.build();
        final var call = client.newCall(request);

        exec.setProgress("Receiving response");
        final var response = call.execute();
        // A non-2xx status aborts execution with an IOException naming the code and, if non-empty,
        // the body text, e.g. "Encountered HTTP status 404: ...".
        if (!response.isSuccessful()) {
            var message = "Encountered HTTP status " + response.code();
            final var bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
        final var responseTable = this.nodeSettings.getResponseMapper().getTable(exec, response, this.getResponseType());
        // Same port layout as configure: the table alone, or the table followed by the unchanged
        // input object.
        if (this.getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        } else {
            return new PortObject[]{responseTable, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // Any specific validation message is replaced by one generic prompt to configure the node.
        try {
            this.nodeSettings.validateSettings();
        } catch (final InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }
        // The spec comes from the same mapper execute uses, so the declared and produced tables
        // agree.
        final DataTableSpec responseSpec = this.nodeSettings.getResponseMapper().getSpec(this.getResponseType());
        if (this.getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
        }
    }

    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        this.nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Accepts any settings; loading falls back to defaults for missing keys, and required values
     * are checked in configure instead.
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
    }

    private String getResponseType() {
        return "application/json";
    }
}
