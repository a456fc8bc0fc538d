/*
 * Sends one GET request that fetches a recipe's equipment by id and turns the JSON reply into a
 * data table. The server URL and extra client interceptors come from the config spec on the input
 * port. The id and result format come from the settings object, which loadValidatedSettingsFrom
 * fills and saveSettingsTo writes back. configure checks the settings and predicts the output
 * specs from the same mapper and response type that execute uses. The input config is passed on
 * unchanged as a second output.
 */
package com.bratavan.nodes.spoonacular.operation.getrecipeequipmentbyid;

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

class GetRecipeEquipmentByIDNodeModel extends NodeModel
{
    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetRecipeEquipmentByIDNodeModel.class);

    /**
     * The framework loads these settings before configure and execute, and both methods read the
     * id and result format from here.
     */
    private final GetRecipeEquipmentByIDNodeSettings nodeSettings = new GetRecipeEquipmentByIDNodeSettings();

    @SuppressWarnings("java:S1172")
    protected GetRecipeEquipmentByIDNodeModel(final PortType[] inPorts, final PortType[] outPorts)
    {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception
    {
        final ConfigPortObjectSpec configPortObjectSpec;
        // With no input port, the default config spec supplies the URL and interceptors; otherwise
        // the spec of the incoming config object does.
        if (getNrInPorts() == 0)
        {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        }
        else
        {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        final String serverUrl = configPortObjectSpec.getUrl();
        String path = "/recipes/{id}/equipmentWidget.json";

        // The id is turned into text and path-encoded before it replaces the placeholder. For
        // example, id 42 gives /recipes/42/equipmentWidget.json, appended to the server URL.
        path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.id())));

        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path)
            .newBuilder();
        final HttpUrl url = urlBuilder.build();

        // OkHttp rejects a non-null body for GET, so the body stays null.
        final RequestBody requestBody = null;

        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // Interceptors supplied by the config spec are added to the builder before the logging
        // interceptor.
        configPortObjectSpec.addInterceptors(clientBuilder);
        // Logs full requests and responses, bodies included, at debug level, with the x-api-key
        // header value redacted from those log lines.
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("x-api-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();

        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);
        // Both the accept header and the mapper use getResponseType, so the reply is parsed as the
        // type that was requested.
        requestBuilder.header("accept", getResponseType());

        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // This is a blocking call; network errors surface as IOException and fail the node.
        final Response response = call.execute();

        // For a non-2xx status, builds a message from the code plus the body text when present,
        // for example "Encountered HTTP status 404: …", and throws it so the node fails with that
        // message.
        if (!response.isSuccessful())
        {
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty())
            {
                message += ": " + bodyString;
            }

            throw new IOException(message);
        }

        // The selected mapper reads the successful response into a table created through the
        // execution context.
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        // The output order matches the factory's ports: the table first, then the unchanged input
        // config object.
        if (getNrInPorts() == 0)
        {
            return new PortObject[] { responseTable };
        }
        return new PortObject[] { responseTable, inObjects[0] };
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException
    {
        try
        {
            // Any settings error is replaced by a generic message asking the user to configure the
            // node.
            nodeSettings.validateSettings();
        }
        catch (final InvalidSettingsException ex)
        {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // The spec comes from the same mapper and response type that execute uses, so the
        // predicted table spec matches the table produced later.
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts() == 0)
        {
            return new PortObjectSpec[] { responseSpec };
        }
        return new PortObjectSpec[] { responseSpec, inSpecs[0] };
    }

    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException
    {
        // nothing to do
    }

    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException
    {
        // nothing to do
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings)
    {
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException
    {
        // nothing to do
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException
    {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset()
    {
        // nothing to do
    }

    /**
     * A fixed JSON media type, used for both the accept header and the mapper's spec and table.
     */
    private String getResponseType()
    {
        return "application/json";
    }

}
