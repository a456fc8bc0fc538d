/*
 * Sends one HTTP DELETE to the configured server at /smtp/blockedContacts/{email}, using the URL
 * and client interceptors taken from the incoming config spec. A non-successful status becomes an
 * IOException carrying the status code and response body. A successful response is turned into a
 * table by the ResponseMapper chosen in the settings. configure validates the settings and derives
 * the table spec without any request. Both execute and configure forward the input config
 * unchanged, so downstream nodes reuse the same connection. The framework fills nodeSettings
 * through loadValidatedSettingsFrom, and both methods read from it.
 */
package com.bratavan.nodes.brevo.v3.operation.deletesmtpblockedcontactsemail;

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
 * Model implementation of the "Delete SMTP Blocked Contacts Email" node.
 */
class DeleteSmtpBlockedContactsEmailNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(DeleteSmtpBlockedContactsEmailNodeModel.class);

    /**
     * Filled by loadValidatedSettingsFrom; execute reads the email and result format from it.
     */
    private final DeleteSmtpBlockedContactsEmailNodeSettings nodeSettings = new DeleteSmtpBlockedContactsEmailNodeSettings();

    /**
     * Constructor for the node model.
     */
    protected DeleteSmtpBlockedContactsEmailNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec)
        throws Exception {
    	ConfigPortObjectSpec configPortObjectSpec;
    	// With no input port, the default spec supplies the server URL and interceptors.
    	if (getNrInPorts() == 0) {
    		configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
    	} else {
    		configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
    	}
    	final String serverUrl = configPortObjectSpec.getUrl();
        // fill the path placeholder with the URL-encoded email
        String path = "/smtp/blockedContacts/{email}";
        // The placeholder is replaced by the encoded email, so with server URL S the request
        // targets S + "/smtp/blockedContacts/" + encoded email.
        path = path.replace("{email}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.email())));
        String reqUrl = serverUrl + path;
        // HttpUrl.parse returns null for a malformed URL, so a bad server URL fails here with a
        // NullPointerException.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(reqUrl).newBuilder();

        
        HttpUrl url = urlBuilder.build();
        // DELETE is sent without a body; OkHttp accepts a null body for this method.
        RequestBody requestBody = null;

        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // Interceptors provided by the config spec are registered on the builder before the
        // logging interceptor is added.
        configPortObjectSpec.addInterceptors(clientBuilder);
        HttpLoggingInterceptor loggingInterceptor =
                new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // At BODY level, headers and bodies go to the debug log; the api-key header value is
        // masked in that output.
        loggingInterceptor.redactHeader("api-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        
        exec.setProgress("Sending request");
        requestBuilder.method("DELETE", requestBody);
        Request request = requestBuilder.build();
        Call call = client.newCall(request);
        
        exec.setProgress("Receiving response");
        // A blocking call; network failures throw IOException and fail the node.
        Response response = call.execute();
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            // Reading the body consumes it; it is appended to the message only when non-empty.
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
        // The mapper converts the successful response, with an empty response type, into the
        // output table.
        BufferedDataTable responseTable =
                nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
        if (getNrInPorts() == 0) {
	        return new PortObject[] { responseTable };
        } else {
        	// The incoming config object is passed through unchanged as the second output.
        	return new PortObject[] { responseTable, inObjects[0] };
        }
    }

    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            // Any validation failure is replaced by this single generic message, so the
            // field-specific text is not shown here.
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }
        // The spec comes from the same mapper as in execute, so downstream nodes can be configured
        // before a request is made.
        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
	        return new PortObjectSpec[] { responseSpec };
        } else {
	        return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
    }


    /**
     * The node keeps no internal state beyond its settings, so there is nothing to load or save
     * here.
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

    private String getResponseType() {
        return "";
    }

}
