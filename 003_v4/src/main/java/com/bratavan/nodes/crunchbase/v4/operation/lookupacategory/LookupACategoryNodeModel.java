/*
 * Performs one GET request for a single category and turns the JSON response into a table.
 * Execution takes the server URL and interceptors from the incoming config spec and fills the
 * encoded entity id into the path. It adds field_ids and card_ids query parameters only when their
 * switches are on, then sends the request with a debug logging interceptor. A successful response
 * goes to the selected response mapper. configure validates the same settings and gets the output
 * spec from that mapper. With an input port, both methods pass the config port through unchanged
 * on the second output.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookupacategory;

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

class LookupACategoryNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(LookupACategoryNodeModel.class);

    private final LookupACategoryNodeSettings nodeSettings;

    protected LookupACategoryNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
        nodeSettings = new LookupACategoryNodeSettings();
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        final ConfigPortObjectSpec configPortObjectSpec;
        // With no input port the default config spec is used. Otherwise the connected config
        // port's spec supplies the server URL and interceptors.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        final var serverUrl = configPortObjectSpec.getUrl();
        var path = "/entities/categories/{entity_id}";
        path = path.replace("{entity_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.entityId())));
        // The server URL must be an absolute http or https URL. Otherwise HttpUrl.parse returns
        // null and newBuilder throws a NullPointerException.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        // Each parameter is added only when its switch is on. For example, with field ids "name"
        // enabled and card ids off, the query becomes ?field_ids=name with no card_ids parameter.
        if (nodeSettings.fieldIdsEnabled()) {
            // String.valueOf turns an unset value into the text "null", which is then sent as the
            // parameter value.
            urlBuilder.addQueryParameter("field_ids", String.valueOf(nodeSettings.fieldIds()));
        }
        if (nodeSettings.cardIdsEnabled()) {
            urlBuilder.addQueryParameter("card_ids", String.valueOf(nodeSettings.cardIds()));
        }
        final HttpUrl url = urlBuilder.build();
        // OkHttp requires a GET request to have no body, hence the null passed to method below.
        RequestBody requestBody = null;
        // A new client is built for each execution, so the interceptors added here affect only
        // this call.
        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);
        // Logs full headers and bodies at debug level with the X-cb-user-key header value
        // redacted. It is added as a network interceptor after the config's interceptors.
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("X-cb-user-key");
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
        final Response response = call.execute();
        // Any non-2xx status becomes an IOException carrying the code and any body text, for
        // example "Encountered HTTP status 404: " followed by the body.
        if (!response.isSuccessful()) {
            var message = "Encountered HTTP status " + response.code();
            final var bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
        // Uses the same mapper and response type that configure used to build the output spec.
        final var responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        } else {
            return new PortObject[] { responseTable, inObjects[0] };
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // Any validation failure is replaced by one generic message, so the user is not told which
        // field is missing.
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
        }
        final var responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
    }

    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
        throws IOException, CanceledExecutionException {
        // nothing to be done
    }

    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
        throws IOException, CanceledExecutionException {
        // nothing to be done
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
        // nothing to be done
    }

    /**
     * The only response type: it is sent as the accept header and also passed to the mapper.
     */
    private String getResponseType() { return "application/json"; }
}
