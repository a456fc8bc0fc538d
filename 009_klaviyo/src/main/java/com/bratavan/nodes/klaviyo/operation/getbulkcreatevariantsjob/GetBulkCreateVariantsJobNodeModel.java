/*
 * Fetches one bulk variant-creation job by its id over HTTP and turns the reply into a KNIME
 * table. configure validates the settings and announces the output specs. execute reads the server
 * URL from the optional config input and builds a GET URL from the path id and optional repeated
 * query parameters. It then sends the request through an OkHttp client and maps a successful
 * response with the mapper the settings select. Both methods use the same port layout: the table
 * first, then the config input passed through whenever an input port exists.
 */
package com.bratavan.nodes.klaviyo.operation.getbulkcreatevariantsjob;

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
 * This is the model implementation of Klaviyo.
 * API Overview
 *
 */
@SuppressWarnings("restriction")
class GetBulkCreateVariantsJobNodeModel extends WebUINodeModel<GetBulkCreateVariantsJobNodeSettings> {

    /**
     * Receives the debug lines written by the HTTP logging interceptor built in execute.
     */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetBulkCreateVariantsJobNodeModel.class);

    /**
     * Constructor for the node model.
     */
    protected GetBulkCreateVariantsJobNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, GetBulkCreateVariantsJobNodeSettings.class);
    }

    protected GetBulkCreateVariantsJobNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, GetBulkCreateVariantsJobNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
            final GetBulkCreateVariantsJobNodeSettings modelSettings) throws Exception {

        ConfigPortObjectSpec configPortObjectSpec;
        // With no input port the node falls back to ConfigPortObjectSpec.DEFAULT. Otherwise the
        // first input's spec must be a ConfigPortObjectSpec, or the cast throws
        // ClassCastException.
        if (getNrInPorts() == 0) {
        	configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0]
                    .getSpec();
        }

        String serverUrl = configPortObjectSpec.getUrl();

		String path = "/api/catalog-variant-bulk-create-jobs/{job_id}";
		// The id goes through Utils.encodeUrlPathComponent before it replaces the placeholder.
		// String.valueOf would turn a null id into "null", but configure's validateSettings
		// rejects a null or empty id before execute runs.
		path = path.replace("{job_id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.jobId)));
        

        // HttpUrl.parse returns null when serverUrl plus path is not a valid http or https URL,
        // and newBuilder would then throw NullPointerException. The configured URL must therefore
        // include scheme and host.
        HttpUrl url = HttpUrl.parse(serverUrl + path)
                .newBuilder()
                .build();
        HttpUrl.Builder urlBuilder = url.newBuilder();
    	// Each group is sent only while its flag is on. addQueryParameter appends rather than
    	// replaces, so selecting "status" and "errors" yields two parameters with the same name.
    	// An enabled but empty array adds none.
    	if (modelSettings.fieldsCatalogVariantBulkCreateJobEnabled) {
    		Arrays.stream(modelSettings.fieldsCatalogVariantBulkCreateJob).forEach(value -> urlBuilder.addQueryParameter("fields[catalog-variant-bulk-create-job]", value.text));
    	}
    	if (modelSettings.fieldsCatalogVariantEnabled) {
    		Arrays.stream(modelSettings.fieldsCatalogVariant).forEach(value -> urlBuilder.addQueryParameter("fields[catalog-variant]", value.text));
    	}
    	if (modelSettings.includeEnabled) {
    		Arrays.stream(modelSettings.include).forEach(value -> urlBuilder.addQueryParameter("include", value.text));
    	}
        url = urlBuilder.build();

		// OkHttp's Request.Builder rejects a non-null body for GET, so this must stay null.
		RequestBody requestBody = null;

        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // Interceptors from the config spec go on the builder first. The logging interceptor then
        // writes headers and full bodies at debug level, with the Authorization header value
        // masked.
        configPortObjectSpec.addInterceptors(clientBuilder);
        HttpLoggingInterceptor loggingInterceptor =
                new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        OkHttpClient client = clientBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
		requestBuilder.method("GET", requestBody);
        // The accept value comes from getResponseType, the same type later handed to the response
        // mapper, so the requested and parsed formats always match.
        requestBuilder.header("accept", modelSettings.getResponseType());
		requestBuilder.header("revision", String.valueOf(modelSettings.revision));
        Request request = requestBuilder.build();

        Call call = client.newCall(request);
        exec.setProgress("Receiving response");

        // Blocks until the server answers; connection failures surface as IOException from this
        // call.
        Response response = call.execute();

        // isSuccessful covers status 200 to 299. Any other status aborts with an IOException such
        // as "Encountered HTTP status 404: {...}", or just the status when the body is empty.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        BufferedDataTable responseTable = 
        		modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());
 
        // The output order here must match the specs returned by configure.
        if (getNrInPorts() == 0) {
        	return new PortObject[] {responseTable};
        }
        return new PortObject[] {responseTable, inObjects[0]};
    }

	@Override
	protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs,
			GetBulkCreateVariantsJobNodeSettings modelSettings) throws InvalidSettingsException {
        // Running validation here stops a node with no job id or revision at configure time,
        // before any request is built.
        modelSettings.validateSettings();
        DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
        
        if (getNrInPorts() == 0) {
        	return new PortObjectSpec[] {responseSpec};
        }
        return new PortObjectSpec[] {responseSpec, inSpecs[0]};
	}
}
