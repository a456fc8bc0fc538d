/*
 * Sends one GET request for an artist's albums and turns the JSON reply into a KNIME table.
 * configure checks that Id and Result Format are set and returns the table spec the chosen mapper
 * will produce. execute builds the URL from the config port's server URL, the encoded Id, and only
 * those query parameters whose enabled flag is set. It then sends the request and feeds the
 * response to the same mapper. Both steps read the single nodeSettings instance, which
 * loadValidatedSettingsFrom fills.
 */
package com.bratavan.nodes.spotify.v1.operation.getanartistsalbums;

import com.bratavan.nodes.spotify.v1.Utils;
import com.bratavan.nodes.spotify.v1.port.ConfigPortObjectSpec;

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
 * This is the model implementation of GetAnArtistsAlbums.
 */
class GetAnArtistsAlbumsNodeModel extends NodeModel {
	
    /**
     * The HTTP logging interceptor in execute writes request and response traffic to this logger
     * at debug level.
     */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetAnArtistsAlbumsNodeModel.class);

	private final GetAnArtistsAlbumsNodeSettings nodeSettings;

    /**
     * Constructor for the node model.
     */
    protected GetAnArtistsAlbumsNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
		nodeSettings = new GetAnArtistsAlbumsNodeSettings();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects,
            final ExecutionContext exec) throws Exception {
		
		ConfigPortObjectSpec configPortObjectSpec;
		
		// With no input port, the built-in default config spec supplies the server URL and
		// interceptors.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
		}
		
		String serverUrl = configPortObjectSpec.getUrl();
		String path = "/artists/{id}/albums";
		
		// The Id passes through Utils.encodeUrlPathComponent before it replaces the placeholder,
		// so it becomes a single path segment under /artists/.
		path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.id())));
		HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		// Each optional parameter is added only when its flag is true; the stored value is ignored
		// otherwise. Example: limitEnabled true with limit 20 appends limit=20, and with the flag
		// off no limit parameter is sent at all.
		if (nodeSettings.includeGroupsEnabled()) {
			urlBuilder.addQueryParameter("include_groups", String.valueOf(nodeSettings.includeGroups()));
		}
		if (nodeSettings.marketEnabled()) {
			urlBuilder.addQueryParameter("market", String.valueOf(nodeSettings.market()));
		}
		if (nodeSettings.limitEnabled()) {
			urlBuilder.addQueryParameter("limit", String.valueOf(nodeSettings.limit()));
		}
		if (nodeSettings.offsetEnabled()) {
			urlBuilder.addQueryParameter("offset", String.valueOf(nodeSettings.offset()));
		}
		HttpUrl url = urlBuilder.build();
		
		// OkHttp rejects a request body for GET, so the body passed to method below must stay
		// null.
		RequestBody requestBody = null;
		
		OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		// The config spec adds its own interceptors first, ahead of the logging interceptor added
		// next.
		configPortObjectSpec.addInterceptors(clientBuilder);
	
		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(LOGGER::debug);
	    loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
	    // keep credentials out of the debug log
	    loggingInterceptor.redactHeader("Authorization");
	    // Registered as a network interceptor, it sees the request as finally sent, including
	    // headers added earlier in the chain.
	    clientBuilder.addNetworkInterceptor(loggingInterceptor);

		OkHttpClient client = clientBuilder.build();

		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		
		exec.setProgress("Sending request");
		
		requestBuilder.method("GET", requestBody);
		
		requestBuilder.header("accept", getResponseType());
		
		Request request = requestBuilder.build();
		
		Call call = client.newCall(request);

		exec.setProgress("Receiving response");
		
		// This call blocks until the response headers arrive, or throws IOException on a
		// connection failure.
		Response response = call.execute();

		// Any status outside 200 to 299 becomes an IOException carrying the code and any body
		// text. For example, a 404 with a JSON error body reads "Encountered HTTP status 404: "
		// followed by that body.
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}
		
		// The mapper receives the same content type that was sent in the accept header.
		final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
		
		// The output order matches the factory: the table first, then the config object passed
		// through unchanged.
		if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		}

		return new PortObject[] { responseTable, inObjects[0] };
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {
    	// currently nothing to reset...
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs)
            throws InvalidSettingsException {

    	try {
    		// Any validation failure, whether a missing Id or a missing Result Format, is replaced
    		// by one generic message telling the user to configure the node.
    		nodeSettings.validateSettings();
    	} catch (InvalidSettingsException e) {
    		throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
    	}
    	
    	// The spec is built from the mapper before execution, so downstream nodes can configure
    	// against the columns it will produce.
    	DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		}

    	return new PortObjectSpec[]{ responseSpec, inSpecs[0] };
    }

    /**
     * This fixed value serves both as the accept header and as the type the mapper parses.
     */
    private String getResponseType() {
    	return "application/json";
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveInternals(final File nodeInternDir,
            final ExecutionMonitor exec) throws IOException,
            CanceledExecutionException {
        // nothing to save internally...
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadInternals(final File nodeInternDir,
            final ExecutionMonitor exec) throws IOException,
            CanceledExecutionException {
        // nothing to load internally...
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
    	nodeSettings.saveSettingsTo(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings)
            throws InvalidSettingsException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings)
            throws InvalidSettingsException {
    	// Settings are loaded here without checks, with missing keys falling back to defaults.
    	// Required values are only enforced later, in configure.
    	nodeSettings.loadSettingsFrom(settings);
    }

}
