/*
 * Runs the RSS feed request. At execute time it takes the server URL and HTTP interceptors from
 * the incoming configuration and adds the configured website URL and analyze flag as query
 * parameters on the /feed.rss path. It then sends a GET asking for XML and turns a successful
 * response into a table through the selected response mapper. configure validates the settings and
 * predicts the same output specs without contacting the server. The settings object is the shared
 * state: loadValidatedSettingsFrom fills it, configure and execute read it, and saveSettingsTo
 * writes it back.
 */
package com.bratavan.nodes.worldnewsapi.v1.operation.newswebsitetorssfeed;

import com.bratavan.nodes.worldnewsapi.v1.port.ConfigPortObjectSpec;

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
 * This is the model implementation of the "News Website To RSS Feed" node.
 *
 */
class NewsWebsiteToRSSFeedNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(NewsWebsiteToRSSFeedNodeModel.class);

    private final NewsWebsiteToRSSFeedNodeSettings nodeSettings = new NewsWebsiteToRSSFeedNodeSettings();

    /** Create a new model. */
    protected NewsWebsiteToRSSFeedNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        ConfigPortObjectSpec configPortObjectSpec;
        // Without an input port the built-in DEFAULT spec supplies the server; otherwise the spec
        // of the incoming object is used, and the cast expects it to be a ConfigPortObjectSpec.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        var serverUrl = configPortObjectSpec.getUrl();
        var path = "/feed.rss";
        // HttpUrl.parse returns null if the joined string is not a valid http or https URL, in
        // which case newBuilder fails with a NullPointerException.
        var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        // addQueryParameter encodes the value, so a website URL containing & or = stays inside the
        // single url parameter.
        urlBuilder.addQueryParameter("url", String.valueOf(nodeSettings.url()));
        // The flag is sent as the literal text true or false.
        urlBuilder.addQueryParameter("analyze", String.valueOf(nodeSettings.analyze()));
        var url = urlBuilder.build();

        // A GET carries no body, and OkHttp's method() accepts only a null body for GET.
        final RequestBody requestBody = null;

        var clientBuilder = new OkHttpClient().newBuilder();
        // Interceptors from the configuration go on this per-call client; the logging one is added
        // as a network interceptor, so it sees the request as it goes on the wire.
        configPortObjectSpec.addInterceptors(clientBuilder);

        // add logging
        var loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        // BODY level logs headers and full bodies at debug level; redactQueryParams masks the
        // api-key query value in those log lines.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactQueryParams("api-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        var client = clientBuilder.build();
        var requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);
        // The accept header comes from getResponseType, so the request, the table built from the
        // response and the spec from configure all use application/xml.
        requestBuilder.header("accept", getResponseType());
        var request = requestBuilder.build();
        Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // The call blocks until the response arrives; network failures surface as IOException and
        // fail the node.
        Response response = call.execute();
        // Non-2xx statuses fail the node with the code plus the body text if there is one; for
        // example a 400 with body "bad url" gives "Encountered HTTP status 400: bad url".
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
        // The mapper named by the stored result format reads the response into a table through the
        // execution context.
        BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        // The output array follows the input count: with a config input, that object is passed
        // through unchanged as the second output.
        if (getNrInPorts() == 0) {
            return new PortObject[]{ responseTable };
        } else {
            return new PortObject[]{ responseTable, inObjects[0] };
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            // Any validation message is replaced with one generic prompt, so a missing URL and a
            // missing format show the same text.
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // The output spec is known from the mapper and the fixed XML type alone, so downstream
        // nodes can configure before any request is sent.
        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{ responseSpec };
        } else {
            return new PortObjectSpec[]{ responseSpec, inSpecs[0] };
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
    }

    private String getResponseType() {
        return "application/xml";
    }
}
