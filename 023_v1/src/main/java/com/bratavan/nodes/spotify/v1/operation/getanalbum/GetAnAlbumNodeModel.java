/*
 * Sends one HTTP GET for an album and turns the response into a KNIME table. configure validates
 * the settings and gets the output spec from the selected response mapper without contacting the
 * server. execute builds the URL from the config spec's base URL, the encoded id and an optional
 * market query. It then builds an OkHttp client with the config's interceptors plus a debug
 * logger, sends the request and hands the response to that same mapper. The settings object is
 * shared by configure, execute and the load and save methods, and the config input passes through
 * unchanged as the second output.
 */
package com.bratavan.nodes.spotify.v1.operation.getanalbum;

import com.bratavan.nodes.spotify.v1.Utils;
import com.bratavan.nodes.spotify.v1.port.ConfigPortObjectSpec;

import java.io.File;
import java.io.IOException;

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
 * This is the model implementation of GetAnAlbum.
 * Get Spotify catalog information for a single album.
 *
 */
class GetAnAlbumNodeModel extends NodeModel {
    
    /** NodeLogger instance to report to. */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetAnAlbumNodeModel.class);
	
    /** The NodeSettings instance used to store the current configuration. */
    private final GetAnAlbumNodeSettings nodeSettings;

    /**
     * Constructor for the node model.
     *
     * @param inPorts array of input port types
     * @param outPorts array of output port types
     */
    protected GetAnAlbumNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
        // The settings start at their defaults (a null id), so configure fails until settings with
        // an id are loaded.
        this.nodeSettings = new GetAnAlbumNodeSettings();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        ConfigPortObjectSpec configPortObjectSpec;
    	// With no input port the default config is used. With the factory's single input port, the
    	// config is read from that port.
    	if (this.getNrInPorts() == 0) {
        	configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        }
        else {
        	configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
		String serverUrl = configPortObjectSpec.getUrl();

        // construct URL
        String path = "/albums/{id}";
        // The id is encoded as a single path component, so the id "abc" gives "/albums/abc", and a
        // "/" inside an id cannot add another path segment.
        path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.id())));
        // HttpUrl.parse returns null when serverUrl plus path is not a valid http or https URL, so
        // newBuilder then throws NullPointerException.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        if (nodeSettings.marketEnabled()) {
        	// The parameter is added whenever the box is checked, even if the market text is
        	// empty. OkHttp encodes the value itself.
        	urlBuilder.addQueryParameter("market", String.valueOf(nodeSettings.market()));
        }
        HttpUrl url = urlBuilder.build();

        // create the request body
        RequestBody requestBody = null;
        
        // send request
	    okhttp3.OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The config's interceptors are added first. The logging interceptor below is a network
        // interceptor, so it sees the request as it goes out on the wire.
        configPortObjectSpec.addInterceptors(clientBuilder);
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
        // BODY level logs headers and full bodies through LOGGER.debug. The redacted Authorization
        // header appears masked in those lines.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // keep credentials out of the debug log
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        OkHttpClient client = clientBuilder.build();        
        
	    Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        // OkHttp requires a null body for GET, which is why requestBody stays null.
        requestBuilder.method("GET", requestBody);
        // The accept header and the mapper use the same type from getResponseType, so the response
        // format matches what the mapper expects.
        requestBuilder.header("accept", getResponseType());
        okhttp3.Request request = requestBuilder.build();
        okhttp3.Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // The call is synchronous and blocks until the response arrives. Network failures surface
        // as IOException.
        Response response = call.execute();

        // Any status outside 200–299 fails the node. For example, a 404 with a JSON body gives
        // "Encountered HTTP status 404: " followed by that body.
        if (!response.isSuccessful()) {
        	String message = "Encountered HTTP status " + response.code();
        	String bodyString = response.body().string();
        	if (bodyString != null && !bodyString.isEmpty()) {
        		message += ": " + bodyString;
        	}
			throw new IOException(message);
		}

        // process response
        BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
        
		if (this.getNrInPorts() == 0) {
			return new PortObject[]{ responseTable };
		}
		else {
			// The input config object is passed on unchanged, so downstream nodes can reuse the
			// same connection setup.
			return new PortObject[]{ responseTable, inObjects[0] };
		}
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
    	try {
			nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			// Every validation failure is reported with this one generic message, and the specific
			// reason is dropped.
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}
   	
    	// The spec depends only on the mapper and the response type, so downstream nodes know the
    	// columns before execute runs.
    	DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        
		if (this.getNrInPorts() == 0) {
			return new PortObjectSpec[]{ responseSpec };
        }
        else {
			return new PortObjectSpec[]{ responseSpec, inSpecs[0] };
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {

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
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        // validateSettings accepts anything, so bad or missing values fall back to defaults in
        // loadSettingsFrom and are only reported later by configure.
        nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {

    }
    
    private String getResponseType() {
    	// The node only asks for and parses JSON.
    	return "application/json";
    }

}
