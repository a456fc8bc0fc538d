/*
 * Sends a POST request to "/searches/addresses" on the server named by the incoming config spec,
 * using the JSON body from the settings, and turns a successful JSON response into a table with
 * the chosen mapper. configure validates the settings and gives the output spec ahead of time.
 * execute builds the URL, an OkHttp client with the spec's interceptors and a debug logger, and
 * then the request. It sends the request, stops on a failed status, and maps the response.
 * Settings are kept in a settings object, and there is no state to save beyond it.
 */
package com.bratavan.nodes.crunchbase.v4.operation.searchaddressentities;

import com.bratavan.nodes.crunchbase.v4.port.ConfigPortObjectSpec;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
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

class SearchAddressEntitiesNodeModel extends NodeModel
{

    private static final NodeLogger LOGGER = NodeLogger
            .getLogger(SearchAddressEntitiesNodeModel.class);

    private final SearchAddressEntitiesNodeSettings nodeSettings;

    protected SearchAddressEntitiesNodeModel(final PortType[] inPorts,
            final PortType[] outPorts)
    {
        super(inPorts, outPorts);
        this.nodeSettings = new SearchAddressEntitiesNodeSettings();
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects,
            final ExecutionContext exec) throws Exception
    {
        ConfigPortObjectSpec configPortObjectSpec;
        // A node with no inputs uses ConfigPortObjectSpec.DEFAULT. Otherwise the spec of port 0
        // supplies the URL and interceptors.
        if (this.getNrInPorts() == 0)
        {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        }
        else
        {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0]
                    .getSpec();
        }
        // Create the URL.
        String serverUrl = configPortObjectSpec.getUrl();
        // Joined to the server URL as plain text. If the result does not parse, HttpUrl.parse
        // returns null and newBuilder fails with a NullPointerException.
        String path = "/searches/addresses";
        // Construct the URL builder using an OkHttp builder.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path)
                .newBuilder();
        // Create the URL.
        HttpUrl url = urlBuilder.build();
        // Add the request body if required.
        RequestBody requestBody = RequestBody.create(new byte[0], null);
        // Replaces the empty body from the line above with the settings' JSON, labelled
        // application/json.
        requestBody = RequestBody.create(nodeSettings.body(),
                MediaType.parse("application/json"));
        // Create a build for the pre-configured OkHttpClient.
        OkHttpClient.Builder clientBuilder = new OkHttpClient()
                .newBuilder();
        // Setup the Authentication.
        configPortObjectSpec.addInterceptors(clientBuilder);
        // Set up Http logging.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(
                logMessage -> LOGGER.debug(logMessage));
        // BODY level logs headers and bodies at debug level. redactHeader keeps the value of
        // X-cb-user-key out of those log lines.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("X-cb-user-key");
        // As a network interceptor, the logger sees the request as it is sent, after any
        // application interceptors added by addInterceptors have run.
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        OkHttpClient client = clientBuilder.build();
        // Create the request.
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        // Execute the request.
        exec.setProgress("Sending request");
        requestBuilder.method("POST", requestBody);
        // Asks for the same type that is later passed to the mapper.
        requestBuilder.header("accept", getResponseType());
        Request request = requestBuilder.build();
        Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // Blocks until the response arrives. A network failure comes out of execute as an
        // IOException.
        Response response = call.execute();
        // Any status outside 2xx stops the node. For example, a 401 with body "denied" gives
        // "Encountered HTTP status 401: denied", and an empty body leaves only the code.
        if (!response.isSuccessful())
        {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty())
            {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
        // The response is successful - map it to a KNIME table.
        final BufferedDataTable responseTable = nodeSettings
                .getResponseMapper().getTable(exec, response,
                        getResponseType());
        // Output ports.
        if (this.getNrInPorts() == 0)
        {
            return new PortObject[] { responseTable };
        }
        else
        {
            // Hands the input config port on unchanged, to match the factory's second output.
            return new PortObject[] { responseTable, inObjects[0] };
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs)
            throws InvalidSettingsException
    {
        try
        {
            // Any validation message is replaced by one generic prompt to configure the node.
            nodeSettings.validateSettings();
        }
        catch (InvalidSettingsException ex)
        {
            throw new InvalidSettingsException(
                    "Missing configuration – please configure the node.");
        }
        // Lets downstream nodes know the columns before execution, using the same mapper and
        // response type as execute.
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper()
                .getSpec(getResponseType());
        if (getNrInPorts() == 0)
        {
            return new PortObjectSpec[] { responseSpec };
        }
        else
        {
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
    }

    @Override
    protected void loadInternals(final File nodeInternDir,
            final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException
    {
    }

    @Override
    protected void saveInternals(final File nodeInternDir,
            final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException
    {
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings)
    {
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void validateSettings(final NodeSettingsRO settings)
            throws InvalidSettingsException
    {
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings)
            throws InvalidSettingsException
    {
        // Missing keys get the defaults of the settings class and do not fail here.
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset()
    {
    }

    /**
     * Used for both the Accept header and the mapper, so the two always agree.
     */
    private String getResponseType()
    {
        return "application/json";
    }
}
