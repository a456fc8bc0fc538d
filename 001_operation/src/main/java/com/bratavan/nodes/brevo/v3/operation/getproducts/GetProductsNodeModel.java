/*
 * Sends one GET request for products to a base URL and turns the reply into a table. The URL comes
 * from the first input port's ConfigPortObjectSpec, or from ConfigPortObjectSpec.DEFAULT when the
 * node has no input port. execute builds the query string from the settings object, adding each
 * option only when its enabled flag is set. It then builds an OkHttp client with the spec's
 * interceptors plus a debug logger. A failing HTTP status becomes an IOException, and a successful
 * response goes to the mapper chosen by the settings. configure and execute must return the same
 * number and order of ports.
 */
package com.bratavan.nodes.brevo.v3.operation.getproducts;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObjectSpec;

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

/**
 * Node model of the "GetProducts" node.
 *
 * Get all products
 */
class GetProductsNodeModel extends NodeModel {

    /**
     * Receives the HTTP log lines, at debug level, from the logging interceptor built in execute.
     */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetProductsNodeModel.class);

    /**
     * Single settings instance shared by configure and execute; loadValidatedSettingsFrom replaces
     * its values and saveSettingsTo writes them back.
     */
    private final GetProductsNodeSettings nodeSettings = new GetProductsNodeSettings();

    /**
     * Constructor for the node model.
     *
     * @param inPorts The input ports.
     * @param outPorts The outputs ports.
     */
    protected GetProductsNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects,
            final ExecutionContext exec) throws Exception {

        // The port count decides where the base URL comes from; with an input port, its spec must
        // be a ConfigPortObjectSpec or the cast fails.
        final var configSpec = getNrInPorts() == 0
                ? ConfigPortObjectSpec.DEFAULT
                : (ConfigPortObjectSpec)inObjects[0].getSpec();
        final var server = configSpec.getUrl();
        final var path = "/products";
        // HttpUrl.parse returns null for text that is not an http or https URL, so the spec's URL
        // must be a full base URL onto which "/products" is concatenated.
        final var httpUrlBuilder = HttpUrl.parse(server + path).newBuilder();

        // Each optional parameter is sent only when its flag is true, whatever its stored value.
        // Example: limit enabled at 50 and offset enabled at 100 give limit=50&offset=100, in the
        // order of these blocks.
        if (nodeSettings.limitEnabled()) {
            httpUrlBuilder.addQueryParameter("limit", String.valueOf(nodeSettings.limit()));
        }

        if (nodeSettings.offsetEnabled()) {
            httpUrlBuilder.addQueryParameter("offset", String.valueOf(nodeSettings.offset()));
        }

        if (nodeSettings.sortEnabled()) {
            httpUrlBuilder.addQueryParameter("sort", String.valueOf(nodeSettings.sort()));
        }

        // Array options repeat the key once per element, so ids {"a","b"} yields ids=a&ids=b
        // rather than one joined value.
        if (nodeSettings.idsEnabled()) {
            Arrays.stream(nodeSettings.ids()).forEach(value -> httpUrlBuilder.addQueryParameter("ids", value));
        }

        // String options pass through String.valueOf, so an enabled option whose value is null is
        // sent as the text null.
        if (nodeSettings.nameEnabled()) {
            httpUrlBuilder.addQueryParameter("name", String.valueOf(nodeSettings.name()));
        }

        if (nodeSettings.priceLteEnabled()) {
            httpUrlBuilder.addQueryParameter("price[lte]", String.valueOf(nodeSettings.priceLte()));
        }

        if (nodeSettings.priceGteEnabled()) {
            httpUrlBuilder.addQueryParameter("price[gte]", String.valueOf(nodeSettings.priceGte()));
        }

        if (nodeSettings.priceLtEnabled()) {
            httpUrlBuilder.addQueryParameter("price[lt]", String.valueOf(nodeSettings.priceLt()));
        }

        if (nodeSettings.priceGtEnabled()) {
            httpUrlBuilder.addQueryParameter("price[gt]", String.valueOf(nodeSettings.priceGt()));
        }

        if (nodeSettings.priceEqEnabled()) {
            httpUrlBuilder.addQueryParameter("price[eq]", String.valueOf(nodeSettings.priceEq()));
        }

        if (nodeSettings.priceNeEnabled()) {
            httpUrlBuilder.addQueryParameter("price[ne]", String.valueOf(nodeSettings.priceNe()));
        }

        if (nodeSettings.categoriesEnabled()) {
            Arrays.stream(nodeSettings.categories()).forEach(value -> httpUrlBuilder.addQueryParameter("categories", value));
        }

        if (nodeSettings.modifiedSinceEnabled()) {
            httpUrlBuilder.addQueryParameter("modifiedSince", String.valueOf(nodeSettings.modifiedSince()));
        }

        if (nodeSettings.createdSinceEnabled()) {
            httpUrlBuilder.addQueryParameter("createdSince", String.valueOf(nodeSettings.createdSince()));
        }

        final var httpUrl = httpUrlBuilder.build();

        // GET carries no body, and OkHttp's Request.Builder.method rejects a non-null body for
        // GET.
        RequestBody requestBody = null;

        var clientBuilder = new OkHttpClient().newBuilder();
        // The spec's interceptors are registered first, so the network logger sees the request
        // after them, including any headers they add.
        configSpec.addInterceptors(clientBuilder);

        final var httpLoggingInterceptor = new HttpLoggingInterceptor(LOGGER::debug);
        // BODY level logs headers and full bodies at debug; redacting api-key keeps that header's
        // value out of the log.
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        httpLoggingInterceptor.redactHeader("api-key");
        clientBuilder.addNetworkInterceptor(httpLoggingInterceptor);

        var client = clientBuilder.build();
        var requestBuilder = new Request.Builder();
        requestBuilder.url(httpUrl);

        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);
        // The accept header and the mapper below use the same getResponseType value, so the server
        // is asked for the format the mapper reads.
        requestBuilder.header("accept", getResponseType());
        var request = requestBuilder.build();
        final var call = client.newCall(request);

        // call.execute below blocks and throws IOException on connection failure, before any
        // status check.
        exec.setProgress("Receiving response");

        /* EXECUTE */
        final var response = call.execute();

        // Any status outside 200–299 aborts the run with the body text appended. For example, 404
        // with body {"message":"x"} gives "Encountered HTTP status 404: {"message":"x"}", while an
        // empty body leaves only the status part.
        if (!response.isSuccessful()) {
            String errorMessage = "Encountered HTTP status " + response.code();

            final var errorMessageDetails = response.body().string();
            if (errorMessageDetails != null && !errorMessageDetails.isEmpty()) {
                errorMessage += ": " + errorMessageDetails;
            }

            throw new IOException(errorMessage);
        }

        final var outTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        // With an input port, its object is forwarded unchanged as the second output, matching the
        // spec order returned by configure.
        if (getNrInPorts() == 0) {
            return new PortObject[]{ outTable };
        } else {
            return new PortObject[]{ outTable, inObjects[0] };
        }

    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // Any validation message is replaced by a generic prompt to configure the node.
        try {
            this.nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // The output spec comes from the same mapper lookup as execute; getResponseMapper throws
        // if no mapper matches the stored format.
        DataTableSpec outSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{ outSpec };
        } else {
            return new PortObjectSpec[]{ outSpec, inSpecs[0] };
        }
    }

    /**
     * The model holds no state between runs, so there is nothing to load or save here.
     */
    @Override
    protected void loadInternals(final File nodeInternDir,
            final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveInternals(final File nodeInternDir,
            final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Left empty, so settings reach loadValidatedSettingsFrom unchecked; missing keys fall back to
     * defaults inside loadSettingsFrom.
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
     * Fixed media type, used both as the accept header and as the mapper's response type.
     */
    private String getResponseType() {
        return "application/json";
    }

}
