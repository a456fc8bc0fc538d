/*
 * Implements a KNIME node that sends one GET request to a search-news endpoint and turns the JSON
 * reply into a data table. configure checks the settings and reports the output table spec from
 * the response mapper. execute reads the server URL from the optional config input, adds a query
 * parameter for each enabled setting, and sends the request through an OkHttp client. It then
 * hands a successful response to the same mapper. One settings object is shared by both paths and
 * is filled by loadValidatedSettingsFrom. When an input port exists, its object or spec is passed
 * through as the second output.
 */
package com.bratavan.nodes.worldnewsapi.v1.operation.searchnews;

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
 * Node model of the "SearchNews" node.
 *
 */
class SearchNewsNodeModel extends NodeModel {

    /**
     * Receives the HTTP traffic written by the network logging interceptor in execute, at debug
     * level.
     */
    private static final NodeLogger LOGGER = NodeLogger
            .getLogger(SearchNewsNodeModel.class);

    /**
     * Holds every query value together with its enabled flag; loadValidatedSettingsFrom fills it
     * and configure and execute read it.
     */
    private final SearchNewsNodeSettings nodeSettings = new SearchNewsNodeSettings(); 

    /**
     * Constructor for the node model.
     */
    protected SearchNewsNodeModel(final PortType[] inPortTypes,
            final PortType[] outPortTypes) {
        super(inPortTypes, outPortTypes);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects,
            final ExecutionContext exec) throws Exception {
        // With no input port the default config spec supplies the server URL. Otherwise the spec
        // of the connected config port object is used, so its URL and interceptors shape the
        // request.
        final ConfigPortObjectSpec configPortObjectSpec = getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT : (ConfigPortObjectSpec) inObjects[0].getSpec();
        final String serverUrl = configPortObjectSpec.getUrl();
        
        final String path = "/search-news";
        
        // The fixed path is appended to the server URL by plain string concatenation before
        // parsing.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        
        // Each parameter is added only when its enabled flag is set, so disabled settings are left
        // out of the URL rather than sent empty. For example, with only text set to mars and
        // number set to 10 enabled, the URL ends in /search-news?text=mars&number=10. Parameters
        // appear in the order of these checks, and the builder encodes their values.
        if (nodeSettings.textEnabled())
            urlBuilder.addQueryParameter("text", String.valueOf(nodeSettings.text()));
        
        if (nodeSettings.sourceCountriesEnabled())
            urlBuilder.addQueryParameter("source-countries", String.valueOf(nodeSettings.sourceCountries()));
        
        if (nodeSettings.languageEnabled())
            urlBuilder.addQueryParameter("language", String.valueOf(nodeSettings.language()));
        
        if (nodeSettings.minSentimentEnabled())
            urlBuilder.addQueryParameter("min-sentiment", String.valueOf(nodeSettings.minSentiment()));
        
        if (nodeSettings.maxSentimentEnabled())
            urlBuilder.addQueryParameter("max-sentiment", String.valueOf(nodeSettings.maxSentiment()));
        
        if (nodeSettings.earliestPublishDateEnabled())
            urlBuilder.addQueryParameter("earliest-publish-date", String.valueOf(nodeSettings.earliestPublishDate()));
        
        if (nodeSettings.latestPublishDateEnabled())
            urlBuilder.addQueryParameter("latest-publish-date", String.valueOf(nodeSettings.latestPublishDate()));
        
        if (nodeSettings.newsSourcesEnabled())
            urlBuilder.addQueryParameter("news-sources", String.valueOf(nodeSettings.newsSources()));
        
        if (nodeSettings.authorsEnabled())
            urlBuilder.addQueryParameter("authors", String.valueOf(nodeSettings.authors()));
        
        if (nodeSettings.entitiesEnabled())
            urlBuilder.addQueryParameter("entities", String.valueOf(nodeSettings.entities()));
        
        if (nodeSettings.locationFilterEnabled())
            urlBuilder.addQueryParameter("location-filter", String.valueOf(nodeSettings.locationFilter()));
        
        if (nodeSettings.sortEnabled())
            urlBuilder.addQueryParameter("sort", String.valueOf(nodeSettings.sort()));
        
        if (nodeSettings.sortDirectionEnabled())
            urlBuilder.addQueryParameter("sort-direction", String.valueOf(nodeSettings.sortDirection()));
        
        if (nodeSettings.offsetEnabled())
            urlBuilder.addQueryParameter("offset", String.valueOf(nodeSettings.offset()));
        
        if (nodeSettings.numberEnabled())
            urlBuilder.addQueryParameter("number", String.valueOf(nodeSettings.number()));
        
        final HttpUrl url = urlBuilder.build();
        // A GET request carries no body, so null is passed to the builder's method call.
        final RequestBody requestBody = null;
        
        // Interceptors from the config spec go in first as application interceptors. The logging
        // interceptor is added as a network interceptor, so it sees the request as it goes over
        // the wire.
        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);
        
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // Logging at body level would print the full URL, so the api-key query parameter is masked
        // in the logged output.
        loggingInterceptor.redactQueryParams("api-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();
        final Request.Builder requestBuilder = new Request.Builder();
        
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);
        // The accept header uses the same content type that the response mapper is later asked to
        // parse.
        requestBuilder.header("accept", getResponseType());
        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);
        
        exec.setProgress("Receiving response");
        final Response response = call.execute();
        // A status outside the 2xx range fails the node with an IOException. Its message carries
        // the code and, when the body is not empty, the body text, as in "Encountered HTTP status
        // 401: " followed by the body.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message = message + ": " + bodyString; 
            }
            throw new IOException(message);
        }
        
        // The mapper reads the response with the same content type given to getSpec in configure,
        // so the table matches the spec announced there.
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
        
        // Output order mirrors configure: the table first, then the unchanged config port object
        // when one is connected.
        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        } else {
            return new PortObject[] { responseTable, inObjects[0] };
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs)
            throws InvalidSettingsException {
        // Any validation failure is rethrown with a single generic message asking the user to
        // configure the node, in place of the message from validateSettings.
        try { 
            nodeSettings.validateSettings();
        } catch (final InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }
        
        // The spec comes only from the mapper and the fixed JSON type, so configure makes no
        // network call.
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadInternals(final File internDir,
            final ExecutionMonitor exec) throws IOException,
            CanceledExecutionException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveInternals(final File internDir,
            final ExecutionMonitor exec) throws IOException,
            CanceledExecutionException {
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
    protected void validateSettings(final NodeSettingsRO settings)
            throws InvalidSettingsException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings)
            throws InvalidSettingsException {
        // Replaces the shared settings; validateSettings above performs no checks, so invalid
        // values surface in configure.
        nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * Fixed content type used for the accept header and for both mapper calls.
     */
    private String getResponseType() {
        return "application/json";
    }
}
