/*
 * Runs a single HTTP GET for one ownership entity and turns the JSON reply into a KNIME table.
 * execute takes the server URL and request interceptors from the incoming config port spec, or
 * from ConfigPortObjectSpec.DEFAULT when there is no input port. It then builds the path and query
 * from the stored settings, sends the request with body logging, and passes the response to the
 * mapper chosen by the result format. configure checks the same settings and predicts the output
 * specs in the same order that execute returns its port objects.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookupanownership;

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

class LookupAnOwnershipNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(LookupAnOwnershipNodeModel.class);

    /**
     * Filled by loadValidatedSettingsFrom; both configure and execute read from it.
     */
    private final LookupAnOwnershipNodeSettings nodeSettings = new LookupAnOwnershipNodeSettings();

    protected LookupAnOwnershipNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }


    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        ConfigPortObjectSpec configPortObjectSpec;
        // The config spec carries the base URL and the interceptors that are added to every
        // request.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        // URL
        String serverUrl = configPortObjectSpec.getUrl();
        String path = "/entities/ownerships/{entity_id}";
        // replace path parameters with actual values
        path = path.replace("{entity_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.entityId())));
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl+path).newBuilder();

        // add query parameters
        if (nodeSettings.fieldIdsEnabled()) {
            urlBuilder.addQueryParameter("field_ids", String.valueOf(nodeSettings.fieldIds()));
        }
        // add query parameters
        if (nodeSettings.cardIdsEnabled()) {
            urlBuilder.addQueryParameter("card_ids", String.valueOf(nodeSettings.cardIds()));
        }
        HttpUrl url = urlBuilder.build();

        // OkHttp requires a null body for GET, which is why no body is built.
        RequestBody requestBody = null;

        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The spec's interceptors are added before the logging one.
        configPortObjectSpec.addInterceptors(clientBuilder);

        // log
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // The value of this header is masked in the log output.
        loggingInterceptor.redactHeader("X-cb-user-key");
        // Added as a network interceptor, so it logs the request as finally sent, including
        // headers added by application interceptors.
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        OkHttpClient client = clientBuilder.build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);
        // The same media type is later given to the response mapper, so the accept header and the
        // parsing always agree.
        requestBuilder.header("accept", getResponseType());


        Request request = requestBuilder.build();
        Call call = client.newCall(request);

        exec.setProgress("Receiving response");
        // Blocking call; the node thread waits here until the server replies or OkHttp fails with
        // an IOException.
        Response response = call.execute();
        // Any non-2xx status fails the node with an IOException; for example, a 404 with a body B
        // gives the message "Encountered HTTP status 404: B".
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // The mapper selected by resultFormat reads the body; its table spec must match what
        // configure returned for the same result format.
        BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObject[]{ responseTable };
        } else {
            // The input config object is passed on unchanged, so later nodes can reuse the same
            // server URL and interceptors.
            return new PortObject[]{ responseTable, inObjects[0] };
        }
    }


    /**
     * Any validation failure is replaced by one generic message, so the exact reason shows only in
     * the dialog. The specs mirror what execute returns.
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{ responseSpec };
        } else {
            return new PortObjectSpec[]{ responseSpec, inSpecs[0] };
        }
    }

    /**
     * Nothing is kept between sessions beyond the settings, so both internals methods are empty.
     */
    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Accepts any settings here; the required values are checked in configure instead.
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

    /**
     * Single media type used both for the accept header and for reading the reply.
     */
    private String getResponseType() {
        return "application/json";
    }
}
