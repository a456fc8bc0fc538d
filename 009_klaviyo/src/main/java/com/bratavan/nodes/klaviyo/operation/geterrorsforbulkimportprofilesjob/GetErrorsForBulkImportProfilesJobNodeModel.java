/*
 * Sends one GET request for a bulk profile import job's error list and turns the reply into a
 * table. execute reads the connection spec from the optional first input, or uses a default when
 * the node has no inputs. It builds the URL from the job id and the enabled query options, then
 * adds the spec's interceptors plus a debug logger to an OkHttp client. The successful response
 * goes to the mapper chosen in the settings. configure validates the settings and derives the
 * output spec from that same mapper, so both methods return the table first and, when an input
 * port exists, pass the config through as the second output.
 */
package com.bratavan.nodes.klaviyo.operation.geterrorsforbulkimportprofilesjob;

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

/**
 * WebUI Node Model for the Get Errors For Bulk Import Profiles Job node. The connection configuration is taken
 * from the optional config input port.
 *
 */
class GetErrorsForBulkImportProfilesJobNodeModel extends WebUINodeModel<GetErrorsForBulkImportProfilesJobNodeSettings> {

    /**
     * Receives the HTTP log lines at debug level; the logging interceptor in execute is its only
     * writer.
     */
    private final static NodeLogger LOGGER = NodeLogger.getLogger(GetErrorsForBulkImportProfilesJobNodeModel.class);

    /**
     * Constructor of the node model.
     *
     * @param configuration WebUI Node configuration for the node model
     */
    protected GetErrorsForBulkImportProfilesJobNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, GetErrorsForBulkImportProfilesJobNodeSettings.class);
    }

    /**
     * Constructor of the node model.
     *
     * @param inPorts ports that the node model should have
     * @param outPorts ports that the node model should have
     */
    protected GetErrorsForBulkImportProfilesJobNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, GetErrorsForBulkImportProfilesJobNodeSettings.class);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
        final GetErrorsForBulkImportProfilesJobNodeSettings modelSettings) throws Exception {
        
        // With no input port the default connection spec is used; otherwise the first input's spec
        // supplies the server URL and the interceptors.
        ConfigPortObjectSpec configPortObjectSpec;
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        var serverUrl = configPortObjectSpec.getUrl();

        String path = "/api/profile-bulk-import-jobs/{id}/import-errors";
        // The id goes through the path-component encoder before substitution, e.g. id abc yields
        // /api/profile-bulk-import-jobs/abc/import-errors; validateSettings in configure has
        // already rejected a null or empty id.
        path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));

        // HttpUrl.parse returns null for text that is not a full http or https URL, so the spec's
        // URL must carry a scheme and host.
        HttpUrl.Builder urlBuilder
            = HttpUrl.parse(serverUrl + path).newBuilder();
        if (modelSettings.fieldsImportErrorEnabled) {
            // Each selected field becomes its own repeated fields[import-error] parameter, so
            // choosing code and title adds two parameters rather than one comma list; an empty
            // array adds none.
            Arrays.stream(modelSettings.fieldsImportError).forEach(value -> urlBuilder.addQueryParameter("fields[import-error]", value.text));
        }
        if (modelSettings.pageCursorEnabled) {
            urlBuilder.addQueryParameter("page[cursor]", String.valueOf(modelSettings.pageCursor));
        }
        // The toggles only decide whether a parameter is sent; the 1 to 100 range for the page
        // size is enforced by the dialog widget, not here.
        if (modelSettings.pageSizeEnabled) {
            urlBuilder.addQueryParameter("page[size]", String.valueOf(modelSettings.pageSize));
        }
        HttpUrl httpUrl = urlBuilder.build();

        RequestBody requestBody = null;
        
        // The base client only supplies default settings; newBuilder starts a builder from them,
        // the interceptors are added to it, and the built client replaces the base one.
        OkHttpClient client = new OkHttpClient();
        OkHttpClient.Builder clientBuilder = client.newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);
        var loggingInterceptor = new HttpLoggingInterceptor(m -> LOGGER.debug(m));
        // BODY level writes headers and bodies to the debug log; the Authorization header value is redacted.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        // As a network interceptor it logs the request as it goes on the wire, after any
        // application interceptors have altered it.
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        client = clientBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(httpUrl);

        exec.setProgress("Sending request");
        // OkHttp rejects a request body for GET, which is why requestBody stays null.
        requestBuilder.method("GET", requestBody);
        // The accept value is the same media type that is later handed to the response mapper.
        requestBuilder.header("accept", modelSettings.getResponseType());
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));
        
        Request request = requestBuilder.build();
        Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // Blocks until the response headers arrive; the body is read afterwards by either the
        // mapper or the error branch below.
        Response response = call.execute();
        // Any non-2xx status fails the node with the status and body text, e.g. status 404 with
        // body {} gives "Encountered HTTP status 404: {}"; an empty body leaves only the status.
        if(!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // The mapper selected by resultFormat reads the response body and builds the output table.
        BufferedDataTable responseTable = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObject[] {responseTable};
        } else {
            // The config input object is passed through unchanged as a second output, so the
            // connection can be reused downstream.
            return new PortObject[] {responseTable, inObjects[0]};
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
        final GetErrorsForBulkImportProfilesJobNodeSettings modelSettings) throws InvalidSettingsException {   
            
        // Throws InvalidSettingsException on a missing id, revision or result format, which leaves
        // the node unconfigured.
        modelSettings.validateSettings();
        
        // The spec comes from the mapper alone, so the output columns are known before any request
        // is sent.
        DataTableSpec spec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
        
        if(getNrInPorts() == 0) {
            return new PortObjectSpec[] {spec};
        } else {
            return new PortObjectSpec[] {spec, inSpecs[0]};
        }
    }
    
}
