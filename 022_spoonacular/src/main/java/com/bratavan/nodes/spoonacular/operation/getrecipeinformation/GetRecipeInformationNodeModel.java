/*
 * Performs one HTTP GET against the recipe information endpoint and turns the response into a
 * table. The server URL and extra interceptors come from the configuration port's spec. The recipe
 * id and the optional includeNutrition flag come from GetRecipeInformationNodeSettings, which
 * loadValidatedSettingsFrom fills and saveSettingsTo writes. configure validates the settings and
 * derives the output spec from the chosen response mapper. execute builds the request, fails on a
 * non-success status, hands the response to that mapper and passes the configuration input through
 * as the second output.
 */
package com.bratavan.nodes.spoonacular.operation.getrecipeinformation;

import com.bratavan.nodes.spoonacular.Utils;
import com.bratavan.nodes.spoonacular.port.ConfigPortObjectSpec;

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
 * This is the model implementation of GetRecipeInformation.
 * <p>
 * 
 */
class GetRecipeInformationNodeModel extends NodeModel {

    /**
     * Receives the HTTP logging interceptor's request and response lines at debug level.
     */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetRecipeInformationNodeModel.class);

	private final GetRecipeInformationNodeSettings nodeSettings = new GetRecipeInformationNodeSettings();

    /**
     * Constructor for the node model.
     * @param outPorts the output port types
     * @param inPorts the input port types
     */
    protected GetRecipeInformationNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects,
            final ExecutionContext exec) throws Exception {

		ConfigPortObjectSpec configPortObjectSpec;
		// With no input port, the default configuration spec supplies the server URL and
		// interceptors.
		if (this.getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = ((ConfigPortObjectSpec) inObjects[0].getSpec());
		}
        final String serverUrl = configPortObjectSpec.getUrl();
		final String method = "GET";

        String path = "/recipes/{id}/information";        
		// The id is encoded as a path segment before substitution; for example, id 42 gives
		// /recipes/42/information.
		path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(this.nodeSettings.id())));

		final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		// The parameter is added only when enabled. Enabled with value true gives
		// ?includeNutrition=true, while disabled sends no parameter and ignores the stored value.
		if (this.nodeSettings.includeNutritionEnabled()) {
			urlBuilder.addQueryParameter("includeNutrition", String.valueOf(this.nodeSettings.includeNutrition()));
		}

		final HttpUrl url = urlBuilder.build();

		// A GET carries no body, so null is passed to method below.
		RequestBody requestBody = null;

		OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		// Interceptors from the configuration spec are added before the logging interceptor. The
		// logging one is a network interceptor, so it sees the request as it goes over the wire.
		configPortObjectSpec.addInterceptors(clientBuilder);

		HttpLoggingInterceptor logging = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
		// BODY level logs headers and bodies, and the x-api-key header value is redacted from
		// those log lines.
		logging.setLevel(HttpLoggingInterceptor.Level.BODY);
		logging.redactHeader("x-api-key");
		clientBuilder.addNetworkInterceptor(logging);

		OkHttpClient client = clientBuilder.build();

        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

		exec.setProgress("Sending request");
		requestBuilder.method(method, requestBody);
		// The accept header requests the same media type that the mapper later uses to read the
		// response.
		requestBuilder.header("accept", getResponseType());

		final Request request = requestBuilder.build();

		final Call call = client.newCall(request);

		exec.setProgress("Receiving response");
		// A blocking call; connection failures surface here as IOException.
		final Response response = call.execute();

		// A status outside 200–299 fails the node with the code and, if present, the body text,
		// for example "Encountered HTTP status 404: ...".
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			final String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}

		// The mapper selected in the settings reads the response into a table, using the same
		// media type as the accept header.
		BufferedDataTable responseTable = this.nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

		if (this.getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		} else {
			// The incoming configuration object is forwarded unchanged as the second output.
			return new PortObject[] { responseTable, inObjects[0] };
		}
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs)
            throws InvalidSettingsException {

		try {
			// Any validation failure is replaced by a generic message asking the user to configure
			// the node.
			this.nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
		}

		// Derives the output spec from the mapper alone, without contacting the server.
		final DataTableSpec responseSpec = this.nodeSettings.getResponseMapper().getSpec(getResponseType());

		if (this.getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		} else {
			return new PortObjectSpec[] { responseSpec, inSpecs[0] };
		}
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadInternals(final File nodeInternDir,
            final ExecutionMonitor exec) throws IOException,
            CanceledExecutionException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveInternals(final File nodeInternDir,
            final ExecutionMonitor exec) throws IOException,
            CanceledExecutionException {
    }

	/**
	 * {@inheritDoc}
	 */
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {

		// Writes the current id, nutrition flags and result format under their fixed keys.
		this.nodeSettings.saveSettingsTo(settings);
    }

    /**
     * {@inheritDoc}
     * 
     * @throws InvalidSettingsException
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings)
            throws InvalidSettingsException {
    }

    /**
     * {@inheritDoc}
     * 
     * @throws InvalidSettingsException
     */
    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings)
            throws InvalidSettingsException {

        // Missing keys take the defaults from the settings class's loadSettingsFrom.
        this.nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {
    }

	/**
	 * Returns a fixed JSON media type, used for the accept header and for the mapper's spec and
	 * table.
	 */
	private String getResponseType() {


		return "application/json";
    }
}
