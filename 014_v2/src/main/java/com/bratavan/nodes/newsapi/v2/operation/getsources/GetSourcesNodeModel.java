/*
 * Runs a GET request for news sources and turns the reply into a table. The server URL and the
 * HTTP client interceptors come from the config port spec. The URL is built from
 * "/top-headlines/sources", with a query parameter for each filter whose flag is on. OkHttp sends
 * the request with a JSON accept header and debug logging. A non-2xx reply raises an IOException;
 * otherwise the chosen ResponseMapper turns the body into a table. configure derives the output
 * spec from that same mapper, and the config input passes through unchanged as the second output.
 */
package com.bratavan.nodes.newsapi.v2.operation.getsources;

import com.bratavan.nodes.newsapi.v2.port.ConfigPortObjectSpec;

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

class GetSourcesNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetSourcesNodeModel.class);
    /**
     * Filled by loadValidatedSettingsFrom and read by configure and execute.
     */
    private final GetSourcesNodeSettings nodeSettings = new GetSourcesNodeSettings();

    protected GetSourcesNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        final ConfigPortObjectSpec configPortObjectSpec;
        // With no input port, a default spec supplies the URL and interceptors.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        // create the url
        final String serverUrl = configPortObjectSpec.getUrl();
        final String path = "/top-headlines/sources";
        // Example: with only country enabled, the result is the server URL followed by
        // "/top-headlines/sources?country=" and the selected value, which addQueryParameter
        // URL-encodes.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        if (nodeSettings.categoryEnabled()) {
            urlBuilder.addQueryParameter("category", String.valueOf(nodeSettings.category()));
        }
        if (nodeSettings.languageEnabled()) {
            urlBuilder.addQueryParameter("language", String.valueOf(nodeSettings.language()));
        }
        if (nodeSettings.countryEnabled()) {
            urlBuilder.addQueryParameter("country", String.valueOf(nodeSettings.country()));
        }
        final HttpUrl url = urlBuilder.build();
        // prepare the request body
        final RequestBody requestBody = null;
        // create client
        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The spec's interceptors are added first as application interceptors. The logging
        // interceptor below is a network interceptor, so it logs the request after they have
        // changed it.
        configPortObjectSpec.addInterceptors(clientBuilder);
        // adding the logger
        final HttpLoggingInterceptor loggingInterceptor =
                new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // BODY level logs headers and bodies at debug level; the Authorization header's value is
        // masked in that output.
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();
        // set up request
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        // OkHttp rejects GET with a non-null body, so the body must stay null.
        requestBuilder.method("GET", requestBody);
        // accept headers
        requestBuilder.header("accept", getResponseType());
        final Request request = requestBuilder.build();
        // execute request
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // Blocks until the reply arrives; a network failure throws an IOException that fails the
        // node.
        final Response response = call.execute();
        // isSuccessful covers codes 200 to 299. Example: a 401 whose body is "x" fails with
        // "Encountered HTTP status 401: x".
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
        // The mapper reads the response body; it is given the same content type that was sent as
        // the accept header.
        final BufferedDataTable responseTable =
                nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
        // The array length must match the port count given to the constructor.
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
            // The original validation message is replaced, so the node shows only this generic
            // hint.
            throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
        }
        // The spec depends only on the settings and the response type, not on the input spec, so
        // it can be computed before execution.
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
        }
    }

    /**
     * The node keeps no execution state, so there is nothing to load or save here.
     */
    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Left empty, so incoming settings are not checked before loading; configure does the check
     * instead.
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
     * This single value feeds the accept header, the spec from configure and the table mapping,
     * which keeps all three consistent.
     */
    private String getResponseType() {
        return "application/json";
    }

}
