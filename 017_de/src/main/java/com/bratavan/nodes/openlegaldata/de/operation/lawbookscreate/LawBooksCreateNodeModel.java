/*
 * Performs the law-book creation request. configure validates the settings and publishes the
 * chosen mapper's table spec; execute POSTs the stored JSON body to the path /law_books/ and turns
 * the response into a table. The server URL and extra interceptors come from the config spec on
 * input 0, or from ConfigPortObjectSpec.DEFAULT when the node has no input port. When an input
 * exists, its object is returned as a second output after the response table, in the same order
 * configure declares.
 */
package com.bratavan.nodes.openlegaldata.de.operation.lawbookscreate;

import com.bratavan.nodes.openlegaldata.de.port.ConfigPortObjectSpec;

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

class LawBooksCreateNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(LawBooksCreateNodeModel.class);

    /**
     * Filled by loadValidatedSettingsFrom and written by saveSettingsTo; configure and execute
     * only read it.
     */
    private final LawBooksCreateNodeSettings nodeSettings = new LawBooksCreateNodeSettings();

    protected LawBooksCreateNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {

        final ConfigPortObjectSpec configPortObjectSpec;
        // The port count is fixed by the constructor's port types, so the same class serves
        // variants with and without a config input.
        if (getNrInPorts() == 0)
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        else
            configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
        final String serverUrl = configPortObjectSpec.getUrl();

        final String path = "/law_books/";

        // The path is appended by plain concatenation, so a server URL ending in /api yields
        // .../api/law_books/.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        final HttpUrl url = urlBuilder.build();

        RequestBody requestBody;
        requestBody = RequestBody.create(new byte[0], null);

        // The stored body text is sent as application/json whatever response type is chosen.
        requestBody = RequestBody.create(nodeSettings.body(), MediaType.parse("application/json"));


        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // Interceptors from the config spec are added first. The logging interceptor is added as a
        // network interceptor, so it records the request as sent on the wire, at BODY level to the
        // debug log, with the Authorization header masked.
        configPortObjectSpec.addInterceptors(clientBuilder);
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(msg -> LOGGER.debug(msg));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        OkHttpClient client = clientBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");
        requestBuilder.method("POST", requestBody);

        // The Accept header carries the selected response type, so the server answers in the
        // format the mapper expects.
        requestBuilder.header("accept", getResponseType());
        Request request = requestBuilder.build();
        Call call = client.newCall(request);

        exec.setProgress("Receiving response");
        // Synchronous call: it blocks the executing thread until a response arrives or OkHttp
        // throws an IOException.
        Response response = call.execute();
        // A status outside the 2xx range aborts execution. The message holds the code plus any
        // non-empty body, e.g. status 400 with body "bad" gives "Encountered HTTP status 400:
        // bad".
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty())
                message += ": " + bodyString;
            throw new IOException(message);
        }

        // The mapper chosen by resultFormat builds the table from the response, using the response
        // type to interpret it.
        BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObject[]{ responseTable };
        } else {
          return new PortObject[]{ responseTable, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
    	
    	// Any validation failure is replaced by one generic message asking the user to configure
    	// the node.
    	try {
    	    nodeSettings.validateSettings();
    	} catch (InvalidSettingsException e) {
    		throw new InvalidSettingsException("Missing configuration – please configure the node.");
    	}
    	// The spec depends on both the mapper and the response type, matching the table that
    	// execute produces.
    	final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
          return new PortObjectSpec[]{responseSpec, inSpecs[0]};
        }
    }

    @Override
    protected void loadInternals(final File internDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
        // this node does not need internals, so nothing
    }

    @Override
    protected void saveInternals(final File internDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
        // this node does not need internals, so nothing
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
        // settings are not validated here
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        // Values are loaded without prior checks; absent keys fall back to the defaults in
        // LawBooksCreateNodeSettings.loadSettingsFrom.
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
        // this node does not cache results, so nothing
    }
    
    private String getResponseType() {
    	return nodeSettings.responseType();
    }
}
