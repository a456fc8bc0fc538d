/*
 * Fetches the configuration of one sender domain with a GET request and turns the JSON response
 * into a table. configure validates the domain name and result format, and gets the table spec
 * from the chosen response mapper. execute fills the domain name into the URL path, builds an
 * OkHttp client with the config spec's interceptors plus debug logging, and sends the request. It
 * then maps the response with the same mapper and forwards the config input unchanged as the
 * second output.
 */
package com.bratavan.nodes.brevo.v3.operation.getdomainconfiguration;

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

@SuppressWarnings("restriction")
class GetDomainConfigurationNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetDomainConfigurationNodeModel.class);
    
    private final GetDomainConfigurationNodeSettings nodeSettings = new GetDomainConfigurationNodeSettings();
    
    protected GetDomainConfigurationNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        final ConfigPortObjectSpec configPortObjectSpec;
        // With no input port, the default spec supplies the server URL and interceptors; otherwise
        // the connected config object's spec does.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        // Create HTTP request
        
        final String serverUrl = configPortObjectSpec.getUrl();
        
        HttpUrl url;
        {
            String path = "/senders/domains/{domainName}";
            // The domain name is passed through Utils.encodeUrlPathComponent before it replaces
            // {domainName}. String.valueOf would turn null into the text null, but configure
            // rejects a null name first.
            path = path.replace("{domainName}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.domainName())));

            // Server URL and path are joined as text, so base and domain d give
            // base/senders/domains/d. HttpUrl.parse returns null for a non-http(s) string, and
            // newBuilder then throws.
            HttpUrl.Builder urlBuilder = HttpUrl.parse(
                    serverUrl + path).newBuilder();
    
            url = urlBuilder.build();
        }
        
        // A GET sends no body, and OkHttp rejects a non-null body for this method.
        RequestBody requestBody = null;
      
        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        
        configPortObjectSpec.addInterceptors(clientBuilder);
        
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> {
            LOGGER.debug(logMessage);
        });
        // BODY level logs headers and bodies at debug level, with the api-key header value
        // redacted.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("api-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();
        
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        
        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);
        requestBuilder.header("accept", getResponseType());
        final Request request = requestBuilder.build();
        
        final Call call = client.newCall(request);
        
        exec.setProgress("Receiving response");
        final Response response = call.execute();
        // Any status outside 200–299 becomes an IOException carrying the code, with the body text
        // appended when it is non-empty.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message = message + ": " + bodyString;
            }
            throw new IOException(message);
        }
        
        // The accept header and the mapper share getResponseType, so the table is built for the
        // requested media type.
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        } else {
            return new PortObject[] { responseTable, inObjects[0] };
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            // Any failure, including a missing domain name, is reported with this one generic
            // message.
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }
        
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
    }
    
    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {}

    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {}

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {}

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {}

    private String getResponseType() {
        // TODO Make configurable?
        return "application/json";
    }
}
