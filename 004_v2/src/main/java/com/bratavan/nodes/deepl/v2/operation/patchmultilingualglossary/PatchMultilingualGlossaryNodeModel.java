/*
 * Runs the node by sending one HTTP PATCH to /v3/glossaries/{glossary_id} with the enabled
 * optional fields as form data, then turns the JSON response into a table through the chosen
 * response mapper. The server URL and extra interceptors come from a ConfigPortObjectSpec on input
 * port 0, or from ConfigPortObjectSpec.DEFAULT when the node has no input ports. configure
 * validates the settings and predicts the output spec, and execute keeps the same port layout: the
 * response table first, then the unchanged input object when one exists. Settings live in a
 * PatchMultilingualGlossaryNodeSettings instance that the framework loads and saves.
 */
package com.bratavan.nodes.deepl.v2.operation.patchmultilingualglossary;

import com.bratavan.nodes.deepl.v2.Utils;
import com.bratavan.nodes.deepl.v2.port.ConfigPortObjectSpec;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import okhttp3.Call;
import okhttp3.FormBody;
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
 * This is the model implementation of PatchMultilingualGlossary.
 * Edit multilingual glossary information
 *
 */
class PatchMultilingualGlossaryNodeModel extends NodeModel {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(PatchMultilingualGlossaryNodeModel.class);

	/**
	 * Filled by loadValidatedSettingsFrom and read by configure and execute.
	 */
	private final PatchMultilingualGlossaryNodeSettings nodeSettings =
			new PatchMultilingualGlossaryNodeSettings();

    /**
     * Constructor for the node model.
     */
    protected PatchMultilingualGlossaryNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        final ConfigPortObjectSpec configPortObjectSpec;
        // With no input port there is no config object to read, so the default spec supplies the
        // URL and interceptors.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

		final String serverUrl = configPortObjectSpec.getUrl();
		String path = "/v3/glossaries/{glossary_id}";
		// validateSettings in configure rejects a null or empty glossary ID, so the value put into
		// the path here is expected to be non-empty.
		path = path.replace("{glossary_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.glossaryId())));
		// HttpUrl.parse returns null for a URL it cannot parse, and newBuilder then throws a
		// NullPointerException.
		final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

		final HttpUrl url = urlBuilder.build();
		
		// add form parameters
		RequestBody requestBody = RequestBody.create(new byte[0], null);
		// Fields whose flag is off are left out of the form rather than sent empty.
		FormBody.Builder bodyBuilder = new FormBody.Builder();
			if (nodeSettings.nameEnabled()) {
				bodyBuilder.add("name", String.valueOf(nodeSettings.name()));
			}
			// Each entry becomes its own repeated form field; for example, two entries a and b
			// give dictionaries=a&dictionaries=b.
			if (nodeSettings.dictionariesEnabled()) {
				Arrays.stream(nodeSettings.dictionaries()).forEach(value -> bodyBuilder.add("dictionaries", String.valueOf(value)));
			}
    
		// When both flags are off the form has no fields and the PATCH carries an empty form body.
		requestBody = bodyBuilder.build();
		OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		configPortObjectSpec.addInterceptors(clientBuilder);

		// Sends OkHttp's request and response logging, bodies included, to the node's debug log.
		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		// keep the API key out of the debug log
		loggingInterceptor.redactHeader("Authorization");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		OkHttpClient client = clientBuilder.build();

		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");
		requestBuilder.method("PATCH", requestBody);
		// Requests JSON, the same media type later passed to the response mapper.
		requestBuilder.header("accept", getResponseType());

		Request request = requestBuilder.build();
		Call call = client.newCall(request);

		// Send the request
		exec.setProgress("Receiving response");
		// Blocks until the response arrives; network failures surface here as IOException.
		final Response response = call.execute();
		// A non-2xx status stops the node with an IOException holding the status code and, if
		// present, the response body, for example "Encountered HTTP status 404: " followed by the
		// body.
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}

		// Process response

		BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
        // Output order must match configure: the response table at port 0 and the input config
        // object passed through at port 1.
        if (getNrInPorts() == 0) {
			return new PortObject[] {responseTable};
		} else {
			return new PortObject[] {responseTable, inObjects[0]};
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
			// The detailed message is replaced with a generic prompt, so the user is told that
			// configuration is missing rather than which field failed.
			throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
		}

		// The output spec comes from the selected mapper, so changing Result Format changes the
		// column layout before execution.
		DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] {responseSpec};
		} else {
			return new PortObjectSpec[] {responseSpec, inSpecs[0]};
		}
	}

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadInternals(final File internDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveInternals(final File internDir, final ExecutionMonitor exec)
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
		// Stored values are taken over here without checks; they are checked in configure.
		nodeSettings.loadSettingsFrom(settings);
        }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {
    }

	/**
	 * Single fixed media type used for the accept header, the output spec and response parsing.
	 */
	private String getResponseType() {
		return "application/json";
	}
}
