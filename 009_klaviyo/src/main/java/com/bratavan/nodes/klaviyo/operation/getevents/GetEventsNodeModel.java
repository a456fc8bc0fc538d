/*
 * Sends one HTTP GET to the events path of the server named by a connection spec and returns the
 * response as a table. execute takes that spec from the first input port, or from
 * ConfigPortObjectSpec.DEFAULT when the node has no inputs. It turns each enabled setting into
 * query parameters, builds an OkHttp client with the spec's interceptors plus a debug logging
 * interceptor, and sends the request with accept and revision headers. A non-2xx status raises an
 * IOException; otherwise the selected response mapper builds the table. configure returns the same
 * output layout from that mapper's spec, and both pass the connection port through as a second
 * output when it exists.
 */
package com.bratavan.nodes.klaviyo.operation.getevents;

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
 * Node model of the "GetEvents" node.
 */
class GetEventsNodeModel extends WebUINodeModel<GetEventsNodeSettings> {

    /**
     * Receives every line from the logging interceptor at debug level.
     */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetEventsNodeModel.class);

    /**
     * Constructor for the node model.
     */
    protected GetEventsNodeModel(final WebUINodeConfiguration configuration) {
        // Passing the settings class lets the framework create, load and save
        // GetEventsNodeSettings for this node.
        super(configuration, GetEventsNodeSettings.class);
    }

    /**
     * Constructor for the node model.
     */
    protected GetEventsNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, GetEventsNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
            final GetEventsNodeSettings modelSettings ) throws Exception {

        final ConfigPortObjectSpec configPortObjectSpec;
        // Without a connection input, the built-in default spec supplies the base URL and
        // interceptors used below.
        if ( getNrInPorts() == 0 )
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        else
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();

        final String serverUrl = configPortObjectSpec.getUrl();
        final String path = "/api/events";

        //-- Build the URL --//
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        // Each parameter is added only when its toggle is on, so a toggled-off value stays saved
        // but is not sent. Array settings add one parameter per entry: two event fields give two
        // fields[event] parameters, in array order.
        if ( modelSettings.fieldsEventEnabled )
            Arrays.stream(modelSettings.fieldsEvent).forEach(value -> urlBuilder.addQueryParameter("fields[event]", value.text));
        if ( modelSettings.fieldsMetricEnabled )
            Arrays.stream(modelSettings.fieldsMetric).forEach(value -> urlBuilder.addQueryParameter("fields[metric]", value.text));
        if ( modelSettings.fieldsProfileEnabled )
            Arrays.stream(modelSettings.fieldsProfile).forEach(value -> urlBuilder.addQueryParameter("fields[profile]", value.text));
        if ( modelSettings.filterEnabled )
            urlBuilder.addQueryParameter("filter", String.valueOf(modelSettings.filter));
        if ( modelSettings.includeEnabled )
            Arrays.stream(modelSettings.include).forEach(value -> urlBuilder.addQueryParameter("include", value.text));
        // Only one request is sent, so each run returns the single page that this cursor selects.
        if ( modelSettings.pageCursorEnabled )
            urlBuilder.addQueryParameter("page[cursor]", String.valueOf(modelSettings.pageCursor));
        if ( modelSettings.sortEnabled )
            urlBuilder.addQueryParameter("sort", String.valueOf(modelSettings.sort));

        final HttpUrl url = urlBuilder.build();

        //-- Build the request body --//
        final RequestBody requestBody = null;

        //-- Build the HTTP client --//
        final OkHttpClient.Builder clientBuilder = new OkHttpClient()
                .newBuilder();
		configPortObjectSpec.addInterceptors(clientBuilder);
		final HttpLoggingInterceptor loggingInterceptor
				= new HttpLoggingInterceptor(message -> LOGGER.debug(message));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY); // set log level
		loggingInterceptor.redactHeader("Authorization"); // keep credentials out of the log
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		final OkHttpClient client = clientBuilder.build();
		
        //-- Build the request --//
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        // OkHttp rejects a body on GET, so requestBody has to stay null here.
        requestBuilder.method("GET", requestBody);
        // The same media type is later handed to the mapper, so the format requested matches the
        // format parsed.
        requestBuilder.header("accept", modelSettings.getResponseType());
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));
        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);

        //-- Send and handle the response --//
        exec.setProgress("Receiving response");
        Response response = call.execute();
        // Any status outside 200 to 299 fails the node. The error body is appended when it is
        // present, e.g. "Encountered HTTP status 400: " followed by the server's text.
        if ( !response.isSuccessful() ) {
            String message = "Encountered HTTP status " + response.code();
            final String body = response.body().string();
            if ( body != null && !body.isEmpty() )
                message += ": " + body;
            throw new IOException(message);
        }

        // This mapper and media type are the same ones configure used, so the table's columns
        // match the spec announced there.
        final BufferedDataTable responseTable = modelSettings.getResponseMapper()
                .getTable(exec, response, modelSettings.getResponseType());
        // Output arity follows input arity, as in configure.
        if ( getNrInPorts() == 0 )
			return new PortObject[]{ responseTable };
		else
			return new PortObject[]{ responseTable, inObjects[0] };
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, final GetEventsNodeSettings modelSettings)
            throws InvalidSettingsException {
        // Validating here makes a blank revision or result format fail at configuration, before
        // any request is made.
        modelSettings.validateSettings();
        final DataTableSpec responseSpec = modelSettings.getResponseMapper()
                .getSpec(modelSettings.getResponseType());
        if ( getNrInPorts() == 0 )
			return new PortObjectSpec[]{ responseSpec };
		else
			return new PortObjectSpec[]{ responseSpec, inSpecs[0] };
    }
}
