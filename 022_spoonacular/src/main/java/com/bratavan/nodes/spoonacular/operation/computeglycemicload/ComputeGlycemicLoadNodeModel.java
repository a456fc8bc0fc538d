/*
 * Sends a single HTTP POST to "/food/ingredients/glycemicLoad" on the server named by the input
 * config port and turns the response into a table. execute builds the URL, optionally with a
 * language query parameter, attaches the JSON body from the settings, and adds the config port's
 * interceptors plus a debug logger. It then runs the call synchronously and hands the response to
 * the chosen ResponseMapper. configure asks the same mapper for the output spec ahead of
 * execution. The settings reach nodeSettings only through loadValidatedSettingsFrom, which has to
 * run before configure or execute can read them.
 */
package com.bratavan.nodes.spoonacular.operation.computeglycemicload;

import com.bratavan.nodes.spoonacular.port.ConfigPortObjectSpec;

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

/**
 * This is the model implementation of ComputeGlycemicLoad.
 */
class ComputeGlycemicLoadNodeModel extends NodeModel
{

    private final static NodeLogger LOGGER = NodeLogger
        .getLogger(ComputeGlycemicLoadNodeModel.class);

    /**
     * This is the model's own copy of the settings, filled by loadValidatedSettingsFrom and read
     * by configure and execute.
     */
    private final ComputeGlycemicLoadNodeSettings nodeSettings =
        new ComputeGlycemicLoadNodeSettings();

    protected ComputeGlycemicLoadNodeModel(final PortType[] inPorts,
        final PortType[] outPorts)
    {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects,
        final ExecutionContext exec) throws Exception
    {
        final ConfigPortObjectSpec configPortObjectSpec;
        // With no input port the built-in DEFAULT spec is used. With one input port, the spec of
        // the incoming config object supplies the URL and the interceptors.
        if (getNrInPorts() == 0)
        {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        }
        else
        {
            configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
        }

        final String serverUrl = configPortObjectSpec.getUrl();
        final String path = "/food/ingredients/glycemicLoad";

        // The fixed path is joined onto the server URL by plain string concatenation before
        // parsing, so any base path in the server URL is kept ahead of it.
        final HttpUrl.Builder urlBuilder =
            HttpUrl.parse(serverUrl + path).newBuilder();
        // The query parameter is added only when the checkbox was ticked, and HttpUrl.Builder
        // percent-encodes its value.
        if (this.nodeSettings.languageEnabled())
        {
            urlBuilder.addQueryParameter(
                "language", String.valueOf(this.nodeSettings.language()));
        }

        final HttpUrl url = urlBuilder.build();

        RequestBody requestBody = RequestBody.create(new byte[0], null);

        // The body text is sent exactly as stored, labelled application/json. It is not parsed or
        // checked against a schema here.
        requestBody = RequestBody.create(this.nodeSettings.body(),
            MediaType.parse("application/json"));

        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The config port adds its interceptors first. The logger below is a network interceptor,
        // so it sees the request as it is sent, including headers that the earlier interceptors
        // added.
        configPortObjectSpec.addInterceptors(clientBuilder);

        final HttpLoggingInterceptor loggingInterceptor
            = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        // BODY level logs the headers and full bodies of both the request and the response at
        // debug level, and redactHeader hides the value of the x-api-key header in those logs.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("x-api-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        
        final OkHttpClient client = clientBuilder.build();
        
        final Request.Builder requestBuilder
            = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");
            requestBuilder.method("POST", requestBody);
        // The accept header and the mapper call below both use getResponseType, so the media type
        // requested and the media type parsed always agree.
        requestBuilder.header("accept", getResponseType());
        final Request request = requestBuilder.build();

        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // Blocks until the response arrives. Network failures surface here as IOException and fail
        // the execution.
        final Response response = call.execute();
        
        // Any status outside 200 to 299 fails the node. For example, a 404 with a JSON body
        // produces "Encountered HTTP status 404: " followed by that body.
        if (!response.isSuccessful())
        {
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty())
                message += ": " + bodyString;
            throw new IOException(message);
        }
        
        // The mapper is looked up from the stored result format, so configure and execute produce
        // the same table structure.
        final BufferedDataTable responseTable
            = this.nodeSettings.getResponseMapper()
                .getTable(exec, response, getResponseType());

        // The length of the returned array must match the output ports that the factory declared,
        // and the input config object is forwarded unchanged.
        if (getNrInPorts() == 0)
        {
            return new PortObject[] { responseTable };
        }
        else
        {
            return new PortObject[] { responseTable, inObjects[0] };
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs)
        throws InvalidSettingsException
    {
        try
        {
            // Any validation failure is replaced by a generic "please configure" message, and the
            // original detail is dropped.
            this.nodeSettings.validateSettings();
        }
        catch (InvalidSettingsException e)
        {
            throw new InvalidSettingsException(
                "Missing configuration \u2013 please configure the node.");
        }

        // The output spec is derived from the mapper and the media type alone, without contacting
        // the server, so downstream nodes can be configured before this node runs.
        final DataTableSpec responseSpec
            = this.nodeSettings.getResponseMapper()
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

    /**
     * The node keeps no state beyond its output ports, so there is nothing to load here or to save
     * in saveInternals.
     */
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
        this.nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Because nothing is checked here, loadValidatedSettingsFrom accepts any settings, and missing
     * keys fall back to their defaults.
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings)
        throws InvalidSettingsException
    {
        // no-op
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings)
        throws InvalidSettingsException
    {
        this.nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * There is nothing to clear, because execute keeps no state between runs.
     */
    @Override
    protected void reset()
    {
        // no-op
    }

    /**
     * Returns the node's only accepted media type. It is used both for the accept header and for
     * mapping the response.
     */
    private String getResponseType()
    {
        return "application/json";
    }

}
