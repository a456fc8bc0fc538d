/*
 * Sends one HTTP PUT per execution and turns the reply into a table. configure checks the settings
 * and announces the output specs. execute reads the server URL from the incoming configuration
 * spec, fills the child identifier and domain name into the path, sends the JSON body from the
 * settings, and hands the response to the ResponseMapper named by the result format. Settings
 * arrive through loadValidatedSettingsFrom into one settings object that both configure and
 * execute read. The configuration input is passed through unchanged as the second output.
 */
package com.bratavan.nodes.brevo.v3.operation.updatechilddomain;

import com.bratavan.nodes.brevo.v3.Utils;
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

class UpdateChildDomainNodeModel extends NodeModel
{
    /**
     * Serves only as the sink of the HTTP logging interceptor, at debug level.
     */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(UpdateChildDomainNodeModel.class);

    private final UpdateChildDomainNodeSettings nodeSettings = new UpdateChildDomainNodeSettings();

    
    protected UpdateChildDomainNodeModel(PortType[] inPorts, PortType[] outPorts)
    {
        super(inPorts, outPorts);
    }

    
    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception
    {
        ConfigPortObjectSpec configPortObjectSpec;

        // With no input port, the built-in default configuration spec supplies the server URL and
        // interceptors.
        if (this.getNrInPorts() == 0)
        {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        }
        else
        {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        // Server URL

        String serverUrl = configPortObjectSpec.getUrl();

        // Request URL

        String path = "/reseller/children/{childIdentifier}/domains/{domainName}";

        // Parameters
        
        path = path.replace("{childIdentifier}",
            Utils.encodeUrlPathComponent(String.valueOf(this.nodeSettings.childIdentifier())));
        
        // Each placeholder is replaced by its path-encoded value; with plain values c1 and d.test
        // the path becomes /reseller/children/c1/domains/d.test. String.valueOf would turn a null
        // field into the text null, but configure has already rejected null and empty values.
        path = path.replace("{domainName}",
            Utils.encodeUrlPathComponent(String.valueOf(this.nodeSettings.domainName())));
        
        // HttpUrl.parse returns null for a string it cannot parse, so a malformed server URL ends
        // execution with a NullPointerException here.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        HttpUrl url = urlBuilder.build();

        // Request Body
        
        RequestBody requestBody;

        requestBody = RequestBody.create(new byte[0], null);
        
        // The body text from the settings is sent unchanged with a JSON media type.
        requestBody = RequestBody.create(this.nodeSettings.body(), MediaType.parse("application/json"));

        // OkHttpClient
        
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();

        // The configuration spec adds its own interceptors before the logging one is attached.
        configPortObjectSpec.addInterceptors(clientBuilder);

        // Logs request and response headers and bodies at debug level, with the api-key header
        // value redacted.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("api-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        
        OkHttpClient client = clientBuilder.build();

        // Send Request

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        
        exec.setProgress("Sending request");
        
        requestBuilder.method("PUT", requestBody);

        Request request = requestBuilder.build();
        Call call = client.newCall(request);
        
        exec.setProgress("Receiving response");
        
        // Blocks until the server answers, or throws an IOException if the call fails.
        Response response = call.execute();
        
        if (!response.isSuccessful())
        {
            String message = "Encountered HTTP status " + response.code();
            // A non-2xx reply becomes an IOException: status 404 with body {"message":"x"} gives
            // "Encountered HTTP status 404: {"message":"x"}", and an empty body leaves just the
            // status.
            String bodyString = response.body().string();
            
            if (bodyString != null && !bodyString.isEmpty())
            {
                message += ": " + bodyString;
            }
            
            throw new IOException(message);
        }

        // The mapper selected by the result format setting reads the response and writes it into a
        // table through the execution context.
        BufferedDataTable responseTable = this.nodeSettings.getResponseMapper().getTable(exec, response, this.getResponseType());

        if (this.getNrInPorts() == 0)
        {
            return new PortObject[]{responseTable};
        }

        // Same order as the specs from configure: the response table, then the input configuration
        // object itself.
        return new PortObject[]{responseTable, inObjects[0]};
    }

    @Override
    protected void reset()
    {
      // not used
    }

    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException
    {
        try
        {
            this.nodeSettings.validateSettings();
        }
        catch (InvalidSettingsException e)
        {
            // Any specific validation message is replaced by this generic one, and the node stays
            // unconfigured until every required value is set.
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        DataTableSpec responseSpec = this.nodeSettings.getResponseMapper().getSpec(this.getResponseType());

        if (this.getNrInPorts() == 0)
        {
            return new PortObjectSpec[]{responseSpec};
        }

        // The input spec is forwarded so downstream nodes receive the same configuration.
        return new PortObjectSpec[]{responseSpec, inSpecs[0]};
    }

    @Override
    protected void loadInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException
    {
        // do nothing
    }

    @Override
    protected void saveInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException
    {
        // do nothing
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings)
    {
        this.nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException
    {
        // do nothing
    }

    @Override
    protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException
    {
        this.nodeSettings.loadSettingsFrom(settings);
    }

    private String getResponseType()
    {
        return "";
    }
}
