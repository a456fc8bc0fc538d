/*
 * Runs the metadata-update operation as a KNIME node. execute builds a multipart POST to the
 * server's update-metadata endpoint from the values held in nodeSettings, sends it with OkHttp and
 * turns the PDF response into a table through the response mapper chosen in the settings. The
 * server URL and client interceptors come from the configuration port spec, or from a default spec
 * when the node has no input port. The output layout follows the same split: just the table
 * without an input port, otherwise the table plus the passed-through config object. configure
 * validates the settings and returns specs in that same layout, and the settings are filled by
 * loadValidatedSettingsFrom and written by saveSettingsTo.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.metadata;

import com.bratavan.nodes.stirlingpdf.v1.CountingRequestBody;
import com.bratavan.nodes.stirlingpdf.v1.Utils;
import com.bratavan.nodes.stirlingpdf.v1.port.ConfigPortObjectSpec;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MultipartBody;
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
 * This is the model implementation of Metadata.
 *
 */
class MetadataNodeModel extends NodeModel {

	/**
	 * Receives the HTTP header lines from the logging interceptor at debug level.
	 */
	private static final NodeLogger LOGGER = NodeLogger.getLogger(MetadataNodeModel.class);

	/**
	 * Settings instance owned by this model; configure and execute both read it, so the values
	 * last loaded by loadValidatedSettingsFrom are what the next run sends.
	 */
	private final MetadataNodeSettings nodeSettings = new MetadataNodeSettings();

	/**
	 * Constructor for the node model.
	 */
	protected MetadataNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
		// The number of input ports set here decides later behaviour: with zero ports the node
		// uses the default config spec and emits a single output.
		super(inPorts, outPorts);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {

		final ConfigPortObjectSpec configPortObjectSpec;
		// No config input port: the default spec supplies the server URL and interceptors.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			// Port 0 must carry a ConfigPortObjectSpec; any other spec type makes this cast throw
			// ClassCastException.
			configPortObjectSpec = ((ConfigPortObjectSpec) inObjects[0].getSpec());
		}

		final String serverUrl = configPortObjectSpec.getUrl();
		final String endpoint = "/api/v1/misc/update-metadata";
		// The fixed endpoint path is joined to the configured server URL by plain string
		// concatenation, then parsed by OkHttp.
		final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + endpoint).newBuilder();

		final HttpUrl url = urlBuilder.build();
		RequestBody requestBody = RequestBody.create(new byte[0], null);
		final MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
		bodyBuilder.setType(MultipartBody.FORM);
		// The file part is added unconditionally, because configure has already rejected a null or
		// empty fileInput setting.
		bodyBuilder.addFormDataPart("fileInput", Utils.getFilename(nodeSettings.fileInput()), Utils.getRequestBody(nodeSettings.fileInput()));
		// Each optional part is sent only when its Enabled flag is set, as text from
		// String.valueOf. An enabled String field whose value is null goes out as the text "null",
		// and a disabled field is left out of the form entirely.
		if (nodeSettings.deleteAllEnabled()) { bodyBuilder.addFormDataPart("deleteAll", String.valueOf(nodeSettings.deleteAll())); }
		if (nodeSettings.authorEnabled()) { bodyBuilder.addFormDataPart("author", String.valueOf(nodeSettings.author())); }
		if (nodeSettings.creationDateEnabled()) { bodyBuilder.addFormDataPart("creationDate", String.valueOf(nodeSettings.creationDate())); }
		if (nodeSettings.creatorEnabled()) { bodyBuilder.addFormDataPart("creator", String.valueOf(nodeSettings.creator())); }
		if (nodeSettings.keywordsEnabled()) { bodyBuilder.addFormDataPart("keywords", String.valueOf(nodeSettings.keywords())); }
		if (nodeSettings.modificationDateEnabled()) { bodyBuilder.addFormDataPart("modificationDate", String.valueOf(nodeSettings.modificationDate())); }
		if (nodeSettings.producerEnabled()) { bodyBuilder.addFormDataPart("producer", String.valueOf(nodeSettings.producer())); }
		if (nodeSettings.subjectEnabled()) { bodyBuilder.addFormDataPart("subject", String.valueOf(nodeSettings.subject())); }
		if (nodeSettings.titleEnabled()) { bodyBuilder.addFormDataPart("title", String.valueOf(nodeSettings.title())); }
		if (nodeSettings.trappedEnabled()) { bodyBuilder.addFormDataPart("trapped", String.valueOf(nodeSettings.trapped())); }
		if (nodeSettings.allRequestParamsEnabled()) { bodyBuilder.addFormDataPart("allRequestParams", String.valueOf(nodeSettings.allRequestParams())); }
		requestBody = bodyBuilder.build();
		final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		// Interceptors from the config spec are registered on the client before the logging
		// interceptor is added.
		configPortObjectSpec.addInterceptors(clientBuilder);
		final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
		// HEADERS level logs request and response lines and headers but no bodies, with the
		// X-API-KEY value redacted.
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
		loggingInterceptor.redactHeader("X-API-KEY");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		final OkHttpClient client = clientBuilder.build();
		final Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");
		// Upload progress fills the first half of the node's progress. For example, a callback
		// reporting 5 MB written of 10 MB sets the sub-progress to 0.5, which is 0.25 of the whole
		// node.
		final ExecutionMonitor uploadProgress = exec.createSubProgress(0.5);
		requestBody = new CountingRequestBody(requestBody, (bytesWritten, contentLength) -> {
			uploadProgress.setProgress((double) bytesWritten / contentLength,
					() -> Utils.humanReadableByteCountSI(bytesWritten) +
							" / " + Utils.humanReadableByteCountSI(contentLength));
		});
		requestBuilder.method("POST", requestBody);

		// Asks for PDF; the same type string is passed to the response mapper.
		requestBuilder.header("accept", getResponseType());
		final Request request = requestBuilder.build();
		final Call call = client.newCall(request);
		exec.setProgress("Receiving response");
		// Blocking call: the node thread waits here until the response arrives or an IOException
		// is raised.
		final Response response = call.execute();
		if (!response.isSuccessful()) {
		       // For a non-2xx status the node fails with the code plus any body text. For
		       // example, 400 with body "bad input" gives "Encountered HTTP status 400: bad
		       // input".
		       String message = "Encountered HTTP status " + response.code();
		       final String bodyString = response.body().string();
		       if (bodyString != null && !bodyString.isEmpty()) message += ": " + bodyString;
		       throw new IOException(message);
		}
		// The mapper selected by resultFormat turns the response into the output table.
		final BufferedDataTable responseTable =
				nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
		// The output layout must match configure: the table alone without an input port, otherwise
		// the table followed by the unchanged config object.
		if (getNrInPorts() == 0) {
		       return new PortObject[]{responseTable};
		}
		return new PortObject[]{responseTable, inObjects[0]};
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		// Any settings error is replaced by one generic message, so the detailed text from
		// validateSettings is not shown.
		try {
			nodeSettings.validateSettings();
		} catch (final InvalidSettingsException e) {
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}
		// The spec comes from the same mapper and response type that execute uses, so the table
		// built at run time fits it.
		final DataTableSpec responseSpec =
				nodeSettings.getResponseMapper().getSpec(getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[]{responseSpec};
		}
		return new PortObjectSpec[]{responseSpec, inSpecs[0]};
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {
		// Nothing to be loaded here.
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {
		// Nothing to be saved here.
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) {
		// Delegates to the settings object, which writes each value and its Enabled flag under
		// separate keys.
		nodeSettings.saveSettingsTo(settings);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
		// Nothing to be validated here.
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
		// Loads without prior checks, since validateSettings above accepts anything; the required
		// values are checked later in configure.
		nodeSettings.loadSettingsFrom(settings);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void reset() {
		// Nothing to be reset here.
	}

	/**
	 * A fixed type shared by the accept header and both mapper calls.
	 */
	private String getResponseType() {
		return "application/pdf";
	}

}
