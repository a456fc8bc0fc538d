/*
 * Runs a search as an HTTP GET and returns the response as a table. It also forwards the incoming
 * configuration object. The base URL and extra request interceptors come from the config spec on
 * the input port. The query parameters come from settings that the framework loads through
 * loadValidatedSettingsFrom before configure and execute read them. configure only validates and
 * predicts the output specs from the selected response mapper. execute builds the URL, sends the
 * request and hands the response to that same mapper.
 */
package com.bratavan.nodes.spotify.v1.operation.search;

import com.bratavan.nodes.spotify.v1.port.ConfigPortObjectSpec;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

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

class SearchNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(SearchNodeModel.class);
    /**
     * Filled by loadValidatedSettingsFrom and read by configure and execute; the model keeps no
     * other state.
     */
    private final SearchNodeSettings nodeSettings = new SearchNodeSettings();

    protected SearchNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        final ConfigPortObjectSpec configPortObjectSpec;
        // With no input port the default config spec supplies the base URL; otherwise the
        // connected config object does.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        final String serverUrl = configPortObjectSpec.getUrl();

        final String path = "/search";
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        urlBuilder.addQueryParameter("q", String.valueOf(nodeSettings.q()));
        // Each type value becomes its own repeated "type" parameter in array order, so two values
        // yield two parameters.
        Arrays.stream(nodeSettings.type()).forEach(value -> urlBuilder.addQueryParameter("type", value));
        // Optional parameters are added only when their flag is set; otherwise they are left out
        // of the URL whatever value is stored.
        if (nodeSettings.marketEnabled()) {
            urlBuilder.addQueryParameter("market", String.valueOf(nodeSettings.market()));
        }
        if (nodeSettings.limitEnabled()) {
            urlBuilder.addQueryParameter("limit", String.valueOf(nodeSettings.limit()));
        }
        if (nodeSettings.offsetEnabled()) {
            urlBuilder.addQueryParameter("offset", String.valueOf(nodeSettings.offset()));
        }
        if (nodeSettings.includeExternalEnabled()) {
            urlBuilder.addQueryParameter("include_external", String.valueOf(nodeSettings.includeExternal()));
        }
        final HttpUrl url = urlBuilder.build();

        // GET carries no body, and OkHttp rejects a non-null body for GET.
        RequestBody requestBody = null;

        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The config spec's interceptors go on the builder before the logging interceptor.
        configPortObjectSpec.addInterceptors(clientBuilder);
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(msg -> LOGGER.debug(msg));
        // BODY level writes headers and full bodies to the debug log.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // keep access tokens out of the debug log
        loggingInterceptor.redactHeader("Authorization");
        // As a network interceptor, it logs the request as sent on the wire, after
        // application-level interceptors have run.
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        OkHttpClient client = clientBuilder.build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);
        // Uses the same media type that is later passed to the mapper, so the requested and parsed
        // formats stay aligned.
        requestBuilder.header("accept", getResponseType());
        Request request = requestBuilder.build();
        Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // Synchronous call that blocks the executing thread until the response arrives.
        Response response = call.execute();
        // A non-2xx status becomes an IOException with the code and any body text, for example
        // "Encountered HTTP status 404: " followed by the body, or only "Encountered HTTP status
        // 404" when the body is empty.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
        // The output array length follows the port count: one table without an input port,
        // otherwise the table plus the unchanged input object.
        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        }
        return new PortObject[]{responseTable, inObjects[0]};
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            // Any validation failure is replaced by a generic message asking the user to configure
            // the node, so the original reason is not shown.
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }
        // The output spec comes from the mapper and the media type alone, without contacting the
        // server.
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        }
        // The config spec is passed through unchanged as the second output spec.
        return new PortObjectSpec[]{responseSpec, inSpecs[0]};
    }

    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
        // Nothing to do
    }

    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
        // Nothing to do
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Incoming settings are not checked here; checking happens in the dialog's save and in
     * configure.
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
        // Nothing
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        // Loads without further checks, since validateSettings accepts everything.
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
        // Nothing
    }

    /**
     * Fixed media type used for both the accept header and the response mapping.
     */
    private String getResponseType() {
        return "application/json";
    }



}
