/*
 * Sends one HTTP DELETE to the /me/shows path of the server named by the config spec, with ids
 * and, optionally, market as query parameters and the configured JSON body. It then turns the
 * response into a table through the selected ResponseMapper. configure validates the settings and
 * derives the output table spec from the same mapper, and appends the input config spec unchanged
 * after it. All settings live in one RemoveShowsUserNodeSettings instance, which
 * loadValidatedSettingsFrom fills and saveSettingsTo writes out.
 */
package com.bratavan.nodes.spotify.v1.operation.removeshowsuser;

import com.bratavan.nodes.spotify.v1.port.ConfigPortObjectSpec;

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

/**
 * This is the model implementation of RemoveShowsUser.
 * Remove user’s saved shows
 *
 * <br/><br/>
 * Remove one or more shows from current Spotify user’s library.
 */
class RemoveShowsUserNodeModel extends NodeModel {
	
    private static final NodeLogger LOGGER = NodeLogger.getLogger(RemoveShowsUserNodeModel.class);
	
	private final RemoveShowsUserNodeSettings nodeSettings;
		
	/**
	 * Constructor for the node model.
     * @param inPorts 
     * @param outPorts 
	 */
	protected RemoveShowsUserNodeModel(PortType[] inPorts, PortType[] outPorts) {
		super(inPorts, outPorts);
		nodeSettings = new RemoveShowsUserNodeSettings();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected PortObject[] execute(final PortObject[] inObjects,
			final ExecutionContext exec) throws Exception {
	    ConfigPortObjectSpec configPortObjectSpec = null;
        // With no input port the default config spec supplies the URL. Otherwise the spec of the
        // incoming config object is used.
        if (this.getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        final String serverUrl = configPortObjectSpec.getUrl();
				
		// building the URL
		final String path = "/me/shows"; 
		// The path is appended as plain text. HttpUrl.parse yields null for a string it cannot
		// parse, and in that case the newBuilder call fails here.
		HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        // set query parameters
		urlBuilder.addQueryParameter("ids", String.valueOf(nodeSettings.ids()));
		// market is added only when its checkbox is ticked, so a stored market value with the box
		// unticked has no effect.
		if (nodeSettings.marketEnabled()) {
		  urlBuilder.addQueryParameter("market", String.valueOf(nodeSettings.market()));
		}
        HttpUrl url = urlBuilder.build();
		
        // building the request
        RequestBody requestBody = null;
                
        // The body is always attached as application/json, even though the method is DELETE.
        requestBody = RequestBody.create(nodeSettings.body(), MediaType.parse("application/json"));
     
        // building the client
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();

        // The config spec adds its own interceptors to the builder. The logging interceptor is
        // registered as a network interceptor, so it sees the request as sent, after any
        // application interceptors have run.
        configPortObjectSpec.addInterceptors(clientBuilder);
        // BODY level writes headers and full bodies to the debug log. redactHeader masks the
        // Authorization value in those lines.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(m -> LOGGER .debug(m));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // keep access tokens out of the debug log
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        
        OkHttpClient client = clientBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("DELETE", requestBody);

        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        
        Response response = call.execute();
        // Any non-2xx status becomes an IOException carrying the code and the response text when
        // there is any, for example "Encountered HTTP status 401: {...}".
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
                
        // getResponseType supplies an empty type name, the same value configure passes to getSpec
        // for the output spec.
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper()
                .getTable(exec, response, getResponseType());
	    // The output count follows the input count: when a config object is present it is
	    // forwarded unchanged as the second output.
	    if (this.getNrInPorts() == 0) {
	        return new PortObject[]{responseTable};
	    } 
        return new PortObject[]{responseTable, inObjects[0]};
	}
		
	private String getResponseType() {
	    return "";
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void reset() {
		
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs)
			throws InvalidSettingsException {

		// Every validation failure is replaced with one generic message, so configure does not
		// report which value was missing or invalid.
		try {
			nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}

		final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
		if (this.getNrInPorts() == 0) {
			return new PortObjectSpec[]{responseSpec};
		}
		return new PortObjectSpec[]{responseSpec, inSpecs[0]};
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
	protected void loadValidatedSettingsFrom(final NodeSettingsRO settings)
			throws InvalidSettingsException {
		nodeSettings.loadSettingsFrom(settings);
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
	protected void loadInternals(final File internDir,
			final ExecutionMonitor exec) throws IOException,
			CanceledExecutionException {
		
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void saveInternals(final File internDir,
			final ExecutionMonitor exec) throws IOException,
			CanceledExecutionException {

	}	
}
