/*
 * Fetches one menu item by sending a GET request to the server's /food/menuItems/{id} path and
 * turning the JSON response into a table with the selected response mapper. configure validates
 * the settings and asks the same mapper for the table spec, so downstream nodes see columns before
 * anything runs. execute takes the server URL and interceptors from the incoming config spec,
 * builds an OkHttp client with a body logger, sends the request, and throws on a non-success
 * status. It returns the table followed by the unchanged input config. Settings flow through the
 * shared nodeSettings object: loadValidatedSettingsFrom fills it and saveSettingsTo writes it.
 */
package com.bratavan.nodes.spoonacular.operation.getmenuiteminformation;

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

/**
 * Get Menu Item Information
 */
@SuppressWarnings("deprecation")
class GetMenuItemInformationNodeModel extends NodeModel
{
    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetMenuItemInformationNodeModel.class);
    
    /**
     * Holds the id and result format between loading, configure and execute. One instance lives
     * for the life of the model.
     */
    private final GetMenuItemInformationNodeSettings nodeSettings = new GetMenuItemInformationNodeSettings();

    protected GetMenuItemInformationNodeModel(PortType[] inPorts, PortType[] outPorts)
    {
        super(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("deprecation")
    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception
    {
        final ConfigPortObjectSpec configPortObjectSpec;
        // With no input port, the default spec supplies the server URL and interceptors.
        // Otherwise, the spec of the first input object supplies them.
        if (getNrInPorts() == 0)
        {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        }
        else
        {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        // Prepare the HTTP request.
        final String serverUrl = configPortObjectSpec.getUrl();
    	String path = "/food/menuItems/{id}";
        {
        
            // The placeholder is replaced by the id as decimal text, run through the path encoder.
            // For example, id 42 gives /food/menuItems/42.
            path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.id())));
        }
        final HttpUrl url;
        // The path is appended directly to serverUrl, and no query parameters are added, so the
        // built URL is exactly that string.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        url = urlBuilder.build();

        RequestBody requestBody = null;

        // A new client is built on each execution. Interceptors from the config spec are
        // registered first, then the logging interceptor as a network interceptor.
        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);
        // Logs headers and full bodies at debug level, with the x-api-key header value masked in
        // the log output.
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("x-api-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        // GET is sent with a null body, because OkHttp rejects a request body for GET.
        requestBuilder.method("GET", requestBody);
        // The accept header and the mapper below use the same media type from getResponseType.
        requestBuilder.header("accept", getResponseType());
        
        // Send request.
        Request request = requestBuilder.build();
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // This blocks until the response headers arrive, and throws IOException on connection
        // failures.
        final Response response = call.execute();

        // Forward errors.
        if (!response.isSuccessful()) {
            // The message combines the status with the response body when one is present. For
            // example, a 404 with a body becomes "Encountered HTTP status 404: " followed by that
            // body.
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // Map response to a table.
        BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response,
                getResponseType());

        // The output order matches the factory's ports: the response table, then the input config
        // object forwarded unchanged.
        if (getNrInPorts() == 0)
        {
            return new PortObject[] {
                responseTable
            };
        }
        else
        {
            return new PortObject[] {
                responseTable,
                inObjects[0]
            };
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException
    {
        // Any validation failure is replaced by a single generic message asking the user to
        // configure the node.
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // The spec comes from the mapper and the media type alone, so no request is sent during
        // configure.
        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts() == 0)
        {
            return new PortObjectSpec[] {
                responseSpec
            };
        }
        else
        {
            return new PortObjectSpec[] {
                responseSpec,
                inSpecs[0]
            };
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadInternals(File nodeInternDir, ExecutionMonitor exec)
            throws IOException, CanceledExecutionException
    {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveInternals(File nodeInternDir, ExecutionMonitor exec)
            throws IOException, CanceledExecutionException
    {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings)
    {
        // Persistence is delegated to the settings class, so its keys are the single source for
        // both dialog and model.
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException
    {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException
    {
        // Replaces both fields, applying the settings class's fallbacks for keys that are absent.
        nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset()
    {
    }

    /**
     * Returns the response type of this operation.
     *
     * @return the response type
     */
    private String getResponseType()
    {
        // This one media type serves as both the accept header value and the format the mapper
        // reads.
        return "application/json";
    }
}
