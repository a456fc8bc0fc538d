/*
 * Fetches one template by ID from an HTTP API and turns the response into a KNIME table. configure
 * checks the settings and takes the output table spec from the chosen response mapper. execute
 * builds the URL from the config spec's base URL, the encoded ID and any fields[template]
 * parameters, then sends a GET with OkHttp and maps a successful response through that same
 * mapper. With an input port, that port's config spec supplies the URL and interceptors, and the
 * input object is passed through as a second output; without one, ConfigPortObjectSpec.DEFAULT is
 * used and only the table is returned.
 */
package com.bratavan.nodes.klaviyo.operation.gettemplate;

import com.bratavan.nodes.klaviyo.Utils;
import com.bratavan.nodes.klaviyo.port.ConfigPortObjectSpec;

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
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeLogger;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.port.PortType;
import org.knime.core.webui.node.impl.WebUINodeConfiguration;
import org.knime.core.webui.node.impl.WebUINodeModel;

class GetTemplateNodeModel extends WebUINodeModel<GetTemplateNodeSettings> {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetTemplateNodeModel.class);

    protected GetTemplateNodeModel(WebUINodeConfiguration configuration) {
        super(configuration, GetTemplateNodeSettings.class);
    }
    
    protected GetTemplateNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts, GetTemplateNodeSettings.class);
    }    

    // Execute node
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec, final GetTemplateNodeSettings modelSettings) throws Exception {
        ConfigPortObjectSpec configPortObjectSpec;
        // The PortType constructor can build the node with no input port, so the default config is
        // the fallback; otherwise port 0 is assumed to carry a ConfigPortObjectSpec and the cast
        // relies on that.
        if(getNrInPorts()==0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        String serverUrl = configPortObjectSpec.getUrl();
        String path = "/api/templates/{id}";
        // The ID is encoded as a single path segment, so characters such as '/' or '?' in it stay
        // inside the {id} segment and cannot change the path or add a query.
        path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id))); 
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        // Add query parameters if enabled
        if( modelSettings.fieldsTemplateEnabled ) {
            // Each selected value adds its own repeated fields[template] parameter, so choosing
            // name and html sends the parameter twice, in list order.
            Arrays.stream(modelSettings.fieldsTemplate).forEach(value -> {
                urlBuilder.addQueryParameter("fields[template]", value.text);
            });
        }

        HttpUrl url = urlBuilder.build();
        // A GET carries no body, so null is passed to method() below.
        RequestBody requestBody = null;

        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // add the interceptors configured by the config port
        configPortObjectSpec.addInterceptors(clientBuilder);
        // Added as a network interceptor after the config interceptors, so it logs the request as
        // sent, including any headers those interceptors add; Authorization is redacted so its
        // value is not written to the debug log.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        OkHttpClient client = clientBuilder.build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        
        requestBuilder.method( "GET", requestBody );
        // The same media type is later handed to the mapper, so the requested format and the
        // parsed format agree.
        requestBuilder.header( "accept", modelSettings.getResponseType() );
        requestBuilder.header( "revision", String.valueOf( modelSettings.revision ) );

        Request request = requestBuilder.build();
        Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // Blocks until the response arrives.
        Response response = call.execute();
        if (response.isSuccessful()) {
            BufferedDataTable responseTable = modelSettings
                .getResponseMapper().getTable(exec, response, modelSettings.getResponseType());
            // The output ports match those declared in configure: the table alone, or the table
            // plus the unchanged input object.
            if (getNrInPorts() == 0) {
                return new PortObject[] { responseTable };
            } else {
                return new PortObject[] { responseTable, inObjects[0]};
            }
        } else {
            // For a non-2xx status, the code and any body text become the exception message, which
            // fails the node; for example, a 404 with body {"errors":[]} gives "Encountered HTTP
            // status 404: {"errors":[]}".
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if( bodyString != null && !bodyString.isEmpty() ) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

    }

    // Configure node
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, final GetTemplateNodeSettings modelSettings) throws InvalidSettingsException {

        // A missing id, revision or result format is rejected here, before execution.
        modelSettings.validateSettings();

        // The spec comes from the mapper alone, so downstream nodes know the columns before any
        // request is sent.
        DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            return new PortObjectSpec[] { responseSpec, inSpecs[0]};
        }
    }


}
