/*
 * Sends an HTTP DELETE for one item on a user's shopping list and turns the response into a table.
 * configure checks the settings and derives the output specs without any network access. execute
 * reads the server URL and interceptors from the incoming config spec and builds the path and the
 * hash query. It sends the request through OkHttp with debug logging, fails on any non-success
 * status, and maps the body through the chosen ResponseMapper. The settings holder is filled by
 * loadValidatedSettingsFrom before configure and execute read it.
 */
package com.bratavan.nodes.spoonacular.operation.deletefromshoppinglist;

import com.bratavan.nodes.spoonacular.Utils;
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

class DeleteFromShoppingListNodeModel extends NodeModel {

    /**
     * The logger instance.
     */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(DeleteFromShoppingListNodeModel.class);

    /**
     * Filled by the framework through loadValidatedSettingsFrom and then read by configure and
     * execute.
     */
    private final DeleteFromShoppingListNodeSettings nodeSettings = new DeleteFromShoppingListNodeSettings();

    protected DeleteFromShoppingListNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        
        final ConfigPortObjectSpec configPortObjectSpec;
        // The factory creates one input port, so the else branch runs and uses that port's spec;
        // DEFAULT covers a model built without inputs.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        final String serverUrl = configPortObjectSpec.getUrl();
        String path = "/mealplanner/{username}/shopping-list/items/{id}";
        // Each placeholder is replaced by the encoded value; for example, id 42 gives
        // "/mealplanner/<encoded username>/shopping-list/items/42".
        path = path.replace("{username}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.username())));
        path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.id())));
        // HttpUrl.parse returns null if serverUrl plus path is not a valid http(s) URL, and
        // newBuilder then throws NullPointerException.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        RequestBody requestBody = null;
        // The hash is sent as the "hash" query parameter on the DELETE URL.
        urlBuilder.addQueryParameter("hash", String.valueOf(nodeSettings.hash()));

        final HttpUrl url = urlBuilder.build();

        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The config's own interceptors are added as application interceptors before the
        // network-level logging interceptor.
        configPortObjectSpec.addInterceptors(clientBuilder);
        // The body-level log goes to the debug log; the x-api-key header and the hash query value
        // are masked, so neither appears in logs.
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("x-api-key");
        loggingInterceptor.redactQueryParams("hash");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();

        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");

        // OkHttp accepts DELETE with a null body, so the request goes out with no payload.
        requestBuilder.method("DELETE", requestBody);

        // The same media type is sent as the accept header and handed to the mapper, so the
        // request and the parsing agree.
        requestBuilder.header("accept", getResponseType());
        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");

        // Blocks until the server answers or the client's timeouts fire.
        final Response response = call.execute();
        // A failed call includes the server's body in the error when there is one; for example,
        // status 404 with body "x" becomes "Encountered HTTP status 404: x".
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        // The returned array must match the declared output ports: a table only without inputs,
        // otherwise the table plus the passed-on config.
        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        }
        return new PortObject[] { responseTable, inObjects[0] };
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // Any field-specific validation message is replaced with one generic prompt to configure
        // the node.
        try {
            nodeSettings.validateSettings();
        } catch (final InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // The mapper derives the table spec from the response type alone, so downstream nodes can
        // configure before execution.
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        }
        return new PortObjectSpec[] { responseSpec, inSpecs[0] };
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
        // validateSettings accepts everything, so settings load unchecked; missing keys take
        // defaults and configure reports any required value left empty.
        nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {
    }
    
    /**
     * Fixed JSON media type used for both the accept header and the table mapping.
     */
    private String getResponseType() {
        return "application/json";
    }

}
