/*
 * Sends the configured JSON body as a POST to the categories/batch path of the server URL taken
 * from the incoming configuration, then turns the HTTP response into a table. configure only
 * validates settings and predicts output specs. execute builds an OkHttp client with the
 * configuration's interceptors plus debug logging, calls synchronously and fails on any non-2xx
 * status. The configuration port object is forwarded unchanged as the second output.
 */
package com.bratavan.nodes.brevo.v3.operation.createupdatebatchcategory;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObjectSpec;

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
 * This is the model implementation of CreateUpdateBatchCategory. Create or Update categories in a single call
 *
 */
class CreateUpdateBatchCategoryNodeModel extends NodeModel {

    private static final NodeLogger LOGGER =
            NodeLogger.getLogger(CreateUpdateBatchCategoryNodeModel.class);

    private final CreateUpdateBatchCategoryNodeSettings nodeSettings =
            new CreateUpdateBatchCategoryNodeSettings();

    protected CreateUpdateBatchCategoryNodeModel(final PortType[] inPorts,
        final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec)
        throws Exception {
        final ConfigPortObjectSpec configPortObjectSpec;
        // With no input port the default configuration is used and only the table is returned; the
        // factory always creates one input port, so the else branch is the usual path.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        
        
        final String serverUrl = configPortObjectSpec.getUrl();
        final String path = "/categories/batch";

        // The path is joined by plain string concatenation, so a server URL ending in /v3 yields
        // .../v3/categories/batch. HttpUrl.parse returns null for a string it cannot parse, and
        // newBuilder then throws a NullPointerException.
        HttpUrl.Builder urlBuilder =
            HttpUrl.parse(serverUrl + path).newBuilder();

        final HttpUrl url = urlBuilder.build();
        
        RequestBody requestBody = RequestBody.create(new byte[0], null);
        // The body is sent exactly as typed in the dialog, with an application/json content type.
        requestBody = RequestBody.create(nodeSettings.body(), MediaType.parse("application/json"));
        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();

        
        // Interceptors from the configuration go on first. The logging interceptor is a network
        // interceptor, so it runs after any application interceptors and logs the request as sent.
        configPortObjectSpec.addInterceptors(clientBuilder);

        // BODY level writes headers and full request and response bodies to the debug log; the
        // value of the api-key header is masked in that output.
        final HttpLoggingInterceptor loggingInterceptor =
                new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("api-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        final OkHttpClient client = clientBuilder.build();

        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("POST", requestBody);
        requestBuilder.header("accept", getResponseType());
        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);

        exec.setProgress("Receiving response");
        final Response response = call.execute();
        // isSuccessful covers codes 200 to 299. For example, a 400 with a JSON body becomes an
        // IOException reading "Encountered HTTP status 400: " followed by that body, which fails
        // the node.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body()
                .string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        final BufferedDataTable responseTable = this.nodeSettings.getResponseMapper()
            .getTable(exec, response, getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObject[] {
                responseTable
            };
        }

        return new PortObject[] {
            responseTable,
            inObjects[0]
        };
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // Any validation error is replaced by a generic message, so the specific reason from the
        // settings object does not reach the user.
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }
        // Uses the same mapper and accept type as execute to describe the output table.
        final DataTableSpec responseSpec=this.nodeSettings.getResponseMapper()
                .getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] {
                    responseSpec
            };
        }

        // Passes the incoming configuration spec through as the second output, in the same order
        // as execute.
        return new PortObjectSpec[] {
            responseSpec,
            inSpecs[0]
        };
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
        throws IOException, CanceledExecutionException {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
        throws IOException, CanceledExecutionException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings)
        throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {
    }
    
    
    /**
     * Single source of the media type used for the accept header, the mapper's table and the
     * output spec.
     */
    private String getResponseType() {
        return "application/json";
    }

}
