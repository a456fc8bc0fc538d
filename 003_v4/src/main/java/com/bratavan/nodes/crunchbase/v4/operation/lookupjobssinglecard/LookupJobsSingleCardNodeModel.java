/*
 * Sends one GET request for a single card of a job entity and turns the JSON reply into a KNIME
 * table. configure validates the settings and announces the output specs without any network
 * access. execute fills the path and query from the same settings, builds an OkHttp client from
 * the config port's interceptors plus a debug logging interceptor, and hands the response to the
 * mapper the settings select. When a config input port exists, its object is passed through
 * unchanged as a second output; without one, the default config supplies the server URL.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookupjobssinglecard;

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

class LookupJobsSingleCardNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(LookupJobsSingleCardNodeModel.class);

    /**
     * One settings instance is shared by configure, execute and the settings load/save methods, so
     * execute always sees the most recently loaded values.
     */
    private final LookupJobsSingleCardNodeSettings nodeSettings;

    /**
     * The given port arrays decide whether a config input exists; every later branch on
     * getNrInPorts depends on this choice.
     */
    protected LookupJobsSingleCardNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
        this.nodeSettings = new LookupJobsSingleCardNodeSettings();
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        final ConfigPortObjectSpec configPortObjectSpec;
        if(getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            // Port 0 is assumed to carry a ConfigPortObjectSpec; the cast fails with a
            // ClassCastException otherwise.
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        String serverUrl = configPortObjectSpec.getUrl();
        String path = "/entities/jobs/{entity_id}/cards/{card_id}";
        // Each id is encoded as a single path segment before replacing its placeholder. configure
        // has already rejected null or empty ids, so String.valueOf never produces the text "null"
        // here.
        path = path.replace("{entity_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.entityId())));
        path = path.replace("{card_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.cardId())));
        // The server URL and the filled path are joined as plain strings before parsing, so the
        // result is exactly the URL text followed by "/entities/jobs/<id>/cards/<id>".
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        // Each optional query parameter is added only when its enabled flag is set. Values pass
        // through String.valueOf, so an enabled field still holding null is sent as the text
        // "null", and a limit of 25 is sent as "25".
        if (nodeSettings.cardFieldIdsEnabled()) {
        urlBuilder.addQueryParameter("card_field_ids", String.valueOf(nodeSettings.cardFieldIds()));
        }
        if (nodeSettings.afterIdEnabled()) {
        urlBuilder.addQueryParameter("after_id", String.valueOf(nodeSettings.afterId()));
        }
        if (nodeSettings.beforeIdEnabled()) {
        urlBuilder.addQueryParameter("before_id", String.valueOf(nodeSettings.beforeId()));
        }
        if (nodeSettings.orderEnabled()) {
        urlBuilder.addQueryParameter("order", String.valueOf(nodeSettings.order()));
        }
        if (nodeSettings.limitEnabled()) {
        urlBuilder.addQueryParameter("limit", String.valueOf(nodeSettings.limit()));
        }
        final HttpUrl url = urlBuilder.build();
        // GET must carry no body; OkHttp's method() rejects a non-null body for GET.
        RequestBody requestBody = null;
        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
    
        configPortObjectSpec.addInterceptors(clientBuilder);
        // The network interceptor logs full request and response bodies at debug level, with the
        // X-cb-user-key header value redacted.
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("X-cb-user-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();
    
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);
        // The accept header and both mapper calls use the same getResponseType value, so the spec
        // announced in configure matches the table built here.
        requestBuilder.header("accept", getResponseType());
        
        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        final Response response = call.execute();
    
        // Any status outside 200–299 fails the node. For example, a 404 with body text B produces
        // "Encountered HTTP status 404: B"; an empty body leaves just the status.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
        // The mapper is resolved from the result format setting on every run.
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
        // The output order here must match the spec order returned by configure.
        if(getNrInPorts() == 0) {
            return new PortObject[] {
                responseTable
            };
        } else {
            return new PortObject[] {
                responseTable, 
                inObjects[0]
            };
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // Any specific validation message is replaced by one generic message.
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
        }
        // The spec comes from the mapper alone, so the output columns are known before any request
        // is sent.
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if(getNrInPorts() == 0) {
            return new PortObjectSpec[] {
                responseSpec
            };
        } else {
            return new PortObjectSpec[] {
                responseSpec, 
                inSpecs[0]
            };
        }
    }

    /**
     * Only the settings are persisted, so there are no internals to load or save.
     */
    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * This is left empty; required values are checked later by configure through
     * nodeSettings.validateSettings.
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
    
    }

    @Override
    protected void reset() {
    }
    
    /**
     * This single media type is used both as the accept header and as the mapper's format
     * argument.
     */
    private String getResponseType() {
        return "application/json";
    }
}
