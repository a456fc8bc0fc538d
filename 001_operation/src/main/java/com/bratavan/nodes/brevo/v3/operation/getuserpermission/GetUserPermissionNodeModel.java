/*
 * Sends a GET request for the permissions of one organization user, named by the email setting in
 * the URL path, and turns the JSON reply into the output table through the chosen response mapper.
 * The server URL and interceptors come from the config spec on input port 0. That input object is
 * returned as is as the second output. configure checks that email and result format are set and
 * derives the output spec from the same mapper execute uses, so both follow one result format.
 */
package com.bratavan.nodes.brevo.v3.operation.getuserpermission;

import com.bratavan.nodes.brevo.v3.Utils;
import com.bratavan.nodes.brevo.v3.port.ConfigPortObjectSpec;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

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

class GetUserPermissionNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetUserPermissionNodeModel.class);
    private final GetUserPermissionNodeSettings nodeSettings = new GetUserPermissionNodeSettings();

    protected GetUserPermissionNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
        // reading config from port
        ConfigPortObjectSpec configPortObjectSpec;
        // With the factory's single config input the else branch runs, and port 0 must carry a
        // ConfigPortObjectSpec.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        var serverUrl = configPortObjectSpec.getUrl();

        var urlSuffix = "/organization/user/{email}/permissions";
        HttpUrl url;
        // The email replaces the {email} placeholder after passing through
        // Utils.encodeUrlPathComponent; a null email would become the text "null", but configure
        // rejects a null or empty email before execute runs.
        urlSuffix = urlSuffix.replace("{email}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.email())));
        // No query parameters are added; the builder only turns the text into an HttpUrl, which
        // must parse as an http or https URL.
        var builder = HttpUrl.parse(serverUrl + urlSuffix).newBuilder();


        url = builder.build();

        // create http client and request
        RequestBody requestData = null;

        // A new client is built on each run, with the config spec's interceptors registered before
        // the logging interceptor.
        var clientBuilder = new OkHttpClient().newBuilder();

        configPortObjectSpec.addInterceptors(clientBuilder);

        // Logs headers and bodies at debug level through the node logger, with the value of the
        // api-key header masked.
        var httpLoggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        httpLoggingInterceptor.redactHeader("api-key");
        clientBuilder.addNetworkInterceptor(httpLoggingInterceptor);

        OkHttpClient client = clientBuilder.build();
        var requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        // send request
        exec.setProgress("Sending request");
        // requestData stays null because OkHttp rejects a request body for GET.
        requestBuilder.method("GET", requestData);
        // The same media type goes into the accept header and to the mapper, so the reply is read
        // as the type that was requested.
        requestBuilder.header("accept", getResponseType());

        Request request = requestBuilder.build();
        Call call = client.newCall(request);

        // receive response
        exec.setProgress("Receiving response");
        // Blocking call; connection failures surface as IOException and fail the node.
        Response response = call.execute();
        // Any status outside 200 to 299 fails the node; e.g. a 404 with an empty body gives just
        // "Encountered HTTP status 404", while a non-empty body is appended after a colon.
        if (!response.isSuccessful()) {
            var message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // The mapper is looked up from resultFormat at run time, so a format that matches no
        // mapper raises NoSuchElementException here.
        var dataTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        // With the factory's one input port this branch is not taken, and the node returns the
        // table plus the input config object.
        if (getNrInPorts() == 0) {
            return new PortObject[]{dataTable};
        }
        return new PortObject[]{dataTable, inObjects[0]};
    }

    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            // A missing email and a missing format both produce the same general message.
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }
        // The spec comes from the mapper alone, without a server call.
        var outSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{outSpec};
        }
        return new PortObjectSpec[]{outSpec, inSpecs[0]};
    }

    /**
     * Nothing is kept beyond the settings, so there is nothing to load or save.
     */
    @Override
    protected void loadInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Accepts any settings; checks happen in configure and in the dialog's saveSettingsTo.
     */
    @Override
    protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
    }

    @Override
    protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * No cached state to clear.
     */
    @Override
    protected void reset() {
    }


    /**
     * One media type shared by the accept header, the mapper spec and the mapper table.
     */
    private String getResponseType() {
        return "application/json";
    }
}
