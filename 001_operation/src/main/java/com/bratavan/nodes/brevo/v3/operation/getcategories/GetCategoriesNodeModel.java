/*
 * Sends a GET request for categories to the server named by the optional config input, or by a
 * default config when the node has no input port, and turns the JSON reply into a KNIME table.
 * execute builds the URL from the enabled query options in the shared settings object. It then
 * builds an OkHttp client with the config's interceptors plus a debug logger, and fails on any
 * unsuccessful status. configure validates the same settings and takes the output table spec from
 * the chosen response mapper. Settings reach both methods through saveSettingsTo and
 * loadValidatedSettingsFrom, which hand them to the settings object.
 */
package com.bratavan.nodes.brevo.v3.operation.getcategories;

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

class GetCategoriesNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetCategoriesNodeModel.class);

    /**
     * One settings instance is shared by configure and execute, and loadValidatedSettingsFrom
     * overwrites it in place, so both read the last loaded values.
     */
    private final GetCategoriesNodeSettings nodeSettings = new GetCategoriesNodeSettings();

    protected GetCategoriesNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
        final ConfigPortObjectSpec configPortObjectSpec;
        // Without an input port the default config is used; with one, the first input's spec
        // supplies the server URL and the interceptors.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = ((ConfigPortObjectSpec) inObjects[0].getSpec());
        }

            /*
        // build url
         */
        // create a builder
        String serverUrl = configPortObjectSpec.getUrl();
        String path = "/categories";
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        // add the query parameters
        if (nodeSettings.limitEnabled()) {
            urlBuilder.addQueryParameter("limit", String.valueOf(nodeSettings.limit()));
        }
        if (nodeSettings.offsetEnabled()) {
            urlBuilder.addQueryParameter("offset", String.valueOf(nodeSettings.offset()));
        }
        if (nodeSettings.sortEnabled()) {
            urlBuilder.addQueryParameter("sort", String.valueOf(nodeSettings.sort()));
        }
        if (nodeSettings.idsEnabled()) {
            // The parameter is repeated once per array element, e.g. ids {"3","7"} gives
            // ids=3&ids=7.
            Arrays.stream(nodeSettings.ids()).forEach(
                value -> urlBuilder.addQueryParameter("ids", value)
            );
        }
        if (nodeSettings.nameEnabled()) {
            urlBuilder.addQueryParameter("name", String.valueOf(nodeSettings.name()));
        }
        if (nodeSettings.modifiedSinceEnabled()) {
            urlBuilder.addQueryParameter("modifiedSince", String.valueOf(nodeSettings.modifiedSince()));
        }
        if (nodeSettings.createdSinceEnabled()) {
            urlBuilder.addQueryParameter("createdSince", String.valueOf(nodeSettings.createdSince()));
        }
        // build the URL
        HttpUrl url = urlBuilder.build();

        // GET request has no body
        RequestBody requestBody = null;



            /*
        // build & send request
         */
        // set client
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The config's interceptors are registered before the logging interceptor is added.
        configPortObjectSpec.addInterceptors(clientBuilder);
        // add logging interceptor
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(LOGGER::debug);
        // BODY level writes request and response headers and bodies through the debug logger, and
        // the api-key header value is redacted so the key is kept out of the log.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("api-key");
        // As a network interceptor it sees the request as it is sent over the connection.
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        // build
        OkHttpClient client = clientBuilder.build();

        // set request
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        // set method
        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);
        // The Accept header uses the same type that the response mapper is later asked to parse.
        requestBuilder.header("accept", getResponseType());
        // build request
        final Request request = requestBuilder.build();



        Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // This blocking call returns once the response arrives, or throws an IOException when the
        // client fails.
        final Response response = call.execute();
        // A status outside 200–299 fails the node, e.g. a 404 with body "not found" becomes
        // "Encountered HTTP status 404: not found"; an empty body leaves only the status.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

            /*
        // format response
         */
        BufferedDataTable responseTable = nodeSettings
                        .getResponseMapper()
                        .getTable(exec, response, getResponseType());

            /*
        // create outputs
         */
        // pass the config through if there is a config input
        if (getNrInPorts() == 0) {
            // Output order matches configure: the table comes first, then the unchanged config
            // input when there is one.
            return new PortObject[]{responseTable};
        } else {
            return new PortObject[]{responseTable, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // Every settings problem is reported with one generic message that replaces the specific
        // one.
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException ignored) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // The spec comes from the mapper chosen by resultFormat, so configure throws here when no
        // mapper matches.
        DataTableSpec responseSpec = nodeSettings
                        .getResponseMapper()
                        .getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
        }
    }



    /**
     * No state is kept between executions, so there is nothing to load or save.
     */
    @Override
    protected void loadInternals(File nodeInternDir, ExecutionMonitor exec)
                                 throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveInternals(File nodeInternDir, ExecutionMonitor exec)
                                 throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Accepts any settings; the check runs later in configure on the loaded values.
     */
    @Override
    protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
    }

    @Override
    protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
    }

    /**
     * Fixed to JSON and used both as the Accept header and as the format given to the response
     * mapper.
     */
    private String getResponseType() {
                return "application/json";
    }

}
