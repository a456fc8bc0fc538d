/*
 * Runs the wine recommendation HTTP GET and turns the reply into a KNIME table. The server base
 * URL and extra client interceptors come from the configuration spec on input 0, or from
 * ConfigPortObjectSpec.DEFAULT when there is no input port. execute appends the fixed path and the
 * query parameters, calls the API with a body-level debug logging interceptor, and fails with an
 * IOException on any unsuccessful status. The response mapper named in the settings builds the
 * output table. The configuration input is passed through unchanged as the second output.
 * configure checks the settings and predicts the table spec from the same mapper and response
 * type.
 */
package com.bratavan.nodes.spoonacular.operation.getwinerecommendation;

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

class GetWineRecommendationNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetWineRecommendationNodeModel.class);

    /**
     * Filled by loadValidatedSettingsFrom; execute and configure read only this instance.
     */
    private final GetWineRecommendationNodeSettings nodeSettings =
        new GetWineRecommendationNodeSettings();

    protected GetWineRecommendationNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        
        ConfigPortObjectSpec configPortObjectSpec;
        // With no input port, the default configuration supplies the URL and interceptors, and
        // only the table is returned at the end.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        String serverUrl = configPortObjectSpec.getUrl();
        String path = "/food/wine/recommendation";
        // The path is appended to the base URL as plain text, so a base URL ending in "/" would
        // produce a double slash.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        // set query parameters
        urlBuilder.addQueryParameter("wine", String.valueOf(nodeSettings.wine()));
        // Optional parameters are added only when enabled. Example: wine "merlot" and Max Price
        // enabled as "50", with the rest disabled, gives the query "?wine=merlot&maxPrice=50".
        if (nodeSettings.maxPriceEnabled()) {
            urlBuilder.addQueryParameter("maxPrice", String.valueOf(nodeSettings.maxPrice()));
        }
        if (nodeSettings.minRatingEnabled()) {
            urlBuilder.addQueryParameter("minRating", String.valueOf(nodeSettings.minRating()));
        }
        if (nodeSettings.numberEnabled()) {
            urlBuilder.addQueryParameter("number", String.valueOf(nodeSettings.number()));
        }
        HttpUrl url = urlBuilder.build();

        // Must stay null, because OkHttp's Request.Builder rejects a request body for the GET
        // method.
        RequestBody requestBody = null;

        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        
        // The configuration's interceptors are registered on the builder before the logging
        // interceptor is added.
        configPortObjectSpec.addInterceptors(clientBuilder);

        // log the raw body of the request and response at DEBUG level
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(LOGGER::debug);
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // The x-api-key header value is masked in the debug log, because level BODY logs headers
        // as well as bodies.
        loggingInterceptor.redactHeader("x-api-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        OkHttpClient client = clientBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);

        // The same content type is later passed to the mapper, so the request and the table
        // conversion agree on JSON.
        requestBuilder.header("accept", getResponseType());

        Request request = requestBuilder.build();
        Call call = client.newCall(request);

        exec.setProgress("Receiving response");
        // This call blocks until a response arrives; network failures surface as an IOException
        // from execute.
        Response response = call.execute();

        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            // The whole error body is read into the message. Example: status 404 with body "not
            // found" gives "Encountered HTTP status 404: not found".
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
        // The returned array must match the output port count, so the configuration is added only
        // when an input port exists to pass through.
        if (getNrInPorts() == 0) {
            return new PortObject[]{ responseTable };
        } else {
            return new PortObject[]{ responseTable, inObjects[0] };
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            // Any validation failure is reported with this one generic message, since an
            // unconfigured node has no Wine value yet.
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }
        // The table spec is derived without a network call, so downstream nodes can configure
        // before execution.
        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{ responseSpec };
        } else {
            return new PortObjectSpec[]{ responseSpec, inSpecs[0] };
        }
    }

    /**
     * No internal state is kept between executions, so there is nothing to load, save or reset.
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
     * Nothing is checked here; loadValidatedSettingsFrom fills any missing key with its default,
     * and configure does the real validation.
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
     * The single content type used for both the accept header and the mapper's spec and table.
     */
    private String getResponseType() {
        return "application/json";
    }

}
