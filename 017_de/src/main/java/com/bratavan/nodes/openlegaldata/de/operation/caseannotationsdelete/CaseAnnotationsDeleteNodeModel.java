/*
 * Sends an HTTP DELETE for one case annotation, identified by the configured id, to the server URL
 * taken from the optional configuration input, and turns the response into a data table. configure
 * validates the settings and announces the table spec from the selected response mapper. execute
 * builds the URL, an OkHttp client with the configuration's interceptors plus debug logging, runs
 * the call and maps the response. When an input port exists, its object is passed through
 * unchanged as a second output.
 */
package com.bratavan.nodes.openlegaldata.de.operation.caseannotationsdelete;

import com.bratavan.nodes.openlegaldata.de.Utils;
import com.bratavan.nodes.openlegaldata.de.port.ConfigPortObjectSpec;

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

class CaseAnnotationsDeleteNodeModel extends NodeModel {

    private static final NodeLogger LOGGER =
            NodeLogger.getLogger(CaseAnnotationsDeleteNodeModel.class);

    private final CaseAnnotationsDeleteNodeSettings nodeSettings =
            new CaseAnnotationsDeleteNodeSettings();

    /**
     * Constructor for the node model.
     */
    protected CaseAnnotationsDeleteNodeModel(final PortType[] inPorts,
            final PortType[] outPorts) {
        super(inPorts, outPorts);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects,
            final ExecutionContext exec) throws Exception {
        final ConfigPortObjectSpec configPortObjectSpec;
        // With no input port the default configuration is used; otherwise the first input's spec
        // supplies the server URL and the interceptors.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
        }

        final String serverUrl = configPortObjectSpec.getUrl();
        String path = "/case_annotations/{id}/";
        // The id is encoded as a path component before it replaces the placeholder; for id 42 the
        // appended path is /case_annotations/42/.
        path = path.replace("{id}", Utils.encodeUrlPathComponent(String
                .valueOf(nodeSettings.id())));
        final HttpUrl baseUrl = HttpUrl.parse(serverUrl + path);
        final HttpUrl.Builder urlBuilder = baseUrl.newBuilder();
        final HttpUrl url = urlBuilder.build();
        // This DELETE carries no body, so the request method is set with a null body.
        RequestBody requestBody = null;

        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);
        // Logging at BODY level writes request and response headers and bodies to the debug log;
        // the Authorization header is redacted, so its value is not written there.
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(
                (logMessage) -> LOGGER.debug(logMessage));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();

        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");

        requestBuilder.method("DELETE", requestBody);

        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        final Response response = call.execute();

        // A status outside 200–299 aborts execution with an IOException holding the code and, when
        // non-empty, the response body, e.g. "Encountered HTTP status 404: ...".
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (null != bodyString && !bodyString.isEmpty()) {
                message = message + ": " + bodyString;
            }
            throw new IOException(message);
        }
        
        // The mapper chosen by the stored result format identifier builds the output table from
        // the response.
        final BufferedDataTable responseTable =
                nodeSettings.getResponseMapper().getTable(exec, response,
                        getResponseType());
        
        // Output count follows input count: only the table with no input, otherwise the table plus
        // the passed-through input object.
        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        }

		return new PortObject[] { responseTable, inObjects[0] };
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs)
            throws InvalidSettingsException {
        // Any validation error is replaced by one generic message asking the user to configure the
        // node.
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException(
                    "Missing configuration – please configure the node.");
        }
        // Uses the same mapper and response type as execute, so the announced spec matches the
        // table built there.
        final DataTableSpec responseSpec =
                nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        }

		return new PortObjectSpec[] { responseSpec, inSpecs[0] };
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadInternals(final File nodeInternDir,
            final ExecutionMonitor exec)
                    throws IOException, CanceledExecutionException {
       
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveInternals(final File nodeInternDir,
            final ExecutionMonitor exec)
                    throws IOException, CanceledExecutionException {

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
        nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {

    }

   /**
    * Always empty here; configure and execute both pass it to the mapper.
    */
   private String getResponseType() {
        return "";
    }

}
