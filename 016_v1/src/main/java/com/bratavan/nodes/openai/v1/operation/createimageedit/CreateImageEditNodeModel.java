/*
 * Sends one multipart POST to the configured server's /images/edits endpoint and turns the reply
 * into a data table. configure validates the settings and asks the chosen response mapper for the
 * output spec. execute reads the server URL and interceptors from the config input port, or from
 * ConfigPortObjectSpec.DEFAULT when the node has no input port, assembles the form, uploads it
 * with progress reporting and maps the response. Both methods read the same nodeSettings, which
 * KNIME fills through loadValidatedSettingsFrom, and both use getResponseType so spec and table
 * agree. When a config port exists it is passed through as a second output.
 */
package com.bratavan.nodes.openai.v1.operation.createimageedit;

import com.bratavan.nodes.openai.v1.CountingRequestBody;
import com.bratavan.nodes.openai.v1.Utils;
import com.bratavan.nodes.openai.v1.port.ConfigPortObjectSpec;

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
 * node model for the "CreateImageEdit" node.
 *
 */
class CreateImageEditNodeModel extends NodeModel {

  private static final NodeLogger LOGGER = NodeLogger.getLogger(CreateImageEditNodeModel.class);

  /**
   * Filled by loadValidatedSettingsFrom and written out by saveSettingsTo; configure and execute
   * only read it.
   */
  private final CreateImageEditNodeSettings nodeSettings;

  /**
   * Constructor for the node model.
   */
  protected CreateImageEditNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
    super(inPorts, outPorts);
    this.nodeSettings = new CreateImageEditNodeSettings();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec)
      throws Exception {

    final ConfigPortObjectSpec configPortObjectSpec;
    // Without an input port the node falls back to the default connection configuration.
    if (this.getNrInPorts() == 0) {
      configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
    } else {
      configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
    }

    final String serverUrl = configPortObjectSpec.getUrl();
    final String path = "/images/edits";
    // The path is joined to the base URL as plain text, so a base ending in /v1 yields
    // .../v1/images/edits, and a base ending in a slash yields a doubled slash.
    final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
    final HttpUrl url = urlBuilder.build();

    RequestBody requestBody = RequestBody.create(new byte[] {}, null);
    final MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
    bodyBuilder.setType(MultipartBody.FORM);

    // Image and prompt are always sent; each later part is added only when its enabled flag is
    // set, so unticked fields are left out of the form instead of being sent empty.
    bodyBuilder.addFormDataPart("image", Utils.getFilename(this.nodeSettings.image()),
        Utils.getRequestBody(this.nodeSettings.image()));
    bodyBuilder.addFormDataPart("prompt", String.valueOf(this.nodeSettings.prompt()));
    if (this.nodeSettings.maskEnabled()) {
      bodyBuilder.addFormDataPart("mask", Utils.getFilename(this.nodeSettings.mask()),
          Utils.getRequestBody(this.nodeSettings.mask()));
    }
    if (this.nodeSettings.modelEnabled()) {
      bodyBuilder.addFormDataPart("model", String.valueOf(this.nodeSettings.model()));
    }
    if (this.nodeSettings.nEnabled()) {
      bodyBuilder.addFormDataPart("n", String.valueOf(this.nodeSettings.n()));
    }
    if (this.nodeSettings.sizeEnabled()) {
      bodyBuilder.addFormDataPart("size", String.valueOf(this.nodeSettings.size()));
    }
    if (this.nodeSettings.responseFormatEnabled()) {
      bodyBuilder.addFormDataPart("response_format",
          String.valueOf(this.nodeSettings.responseFormat()));
    }
    if (this.nodeSettings.userEnabled()) {
      bodyBuilder.addFormDataPart("user", String.valueOf(this.nodeSettings.user()));
    }

    requestBody = bodyBuilder.build();

    final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
    configPortObjectSpec.addInterceptors(clientBuilder);
    // Logs request and response headers at debug level but not bodies, so the uploaded image bytes
    // do not reach the log.
    final HttpLoggingInterceptor loggingInterceptor =
        new HttpLoggingInterceptor(message -> LOGGER.debug(message));
    loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
    // keep the API key out of the debug log
    loggingInterceptor.redactHeader("Authorization");
    // Registered as a network interceptor after the config's interceptors are added, so it logs
    // the headers of the request as it goes over the wire.
    clientBuilder.addNetworkInterceptor(loggingInterceptor);
    final OkHttpClient client = clientBuilder.build();

    final Request.Builder requestBuilder = new Request.Builder();
    requestBuilder.url(url);

    exec.setProgress("Sending request");
    // Upload progress fills the first half of this node's progress.
    final ExecutionMonitor uploadProgress = exec.createSubProgress(0.5);

    // Wraps the multipart body to report bytes written; for example 2,500,000 of 5,000,000 bytes
    // sets the sub-progress to 0.5, which is 0.25 of the whole, with a message from the supplier
    // such as the two byte counts in SI units.
    requestBody = new CountingRequestBody(requestBody,
        (bytesWritten, contentLength) -> uploadProgress
            .setProgress((double) bytesWritten / contentLength, () -> {
              return Utils.humanReadableByteCountSI(bytesWritten) + " / "
                  + Utils.humanReadableByteCountSI(contentLength);
            }));

    requestBuilder.method("POST", requestBody);
    // Asks for JSON, the same type later handed to the mapper.
    requestBuilder.header("accept", this.getResponseType());

    final Request request = requestBuilder.build();
    final Call call = client.newCall(request);

    exec.setProgress("Receiving response");
    // Synchronous call on the execution thread.
    final Response response = call.execute();
    // A non-2xx status fails the node with an IOException carrying the status code and, when
    // non-empty, the response body text, for example "Encountered HTTP status 400: " followed by
    // the body.
    if (!response.isSuccessful()) {
      String message = "Encountered HTTP status " + response.code();
      final String bodyString = response.body().string();
      if ((bodyString != null) && !bodyString.isEmpty()) {
        message += ": " + bodyString;
      }
      throw new IOException(message);
    }

    // The mapper reads the response and builds the table with the same response type that
    // configure passed to getSpec.
    final BufferedDataTable responseTable =
        this.nodeSettings.getResponseMapper().getTable(exec, response, this.getResponseType());

    // Output order matches configure: the table first, then the unchanged config port object when
    // one came in.
    if (this.getNrInPorts() == 0) {
      return new PortObject[] {responseTable};
    } else {
      return new PortObject[] {responseTable, inObjects[0]};
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void reset() {
    // nothing to do
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs)
      throws InvalidSettingsException {

    // Any validation failure is replaced with one generic message, so the specific reason is not
    // shown at configure time.
    try {
      this.nodeSettings.validateSettings();
    } catch (final InvalidSettingsException e) {
      throw new InvalidSettingsException("Missing configuration – please configure the node.");
    }

    final DataTableSpec responseSpec =
        this.nodeSettings.getResponseMapper().getSpec(this.getResponseType());

    if (this.getNrInPorts() == 0) {
      return new PortObjectSpec[] {responseSpec};
    } else {
      return new PortObjectSpec[] {responseSpec, inSpecs[0]};
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void saveSettingsTo(final NodeSettingsWO settings) {
    // Writes the current settings held by nodeSettings into the given settings object.
    this.nodeSettings.saveSettingsTo(settings);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
    // Leave it to the next step.
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void loadValidatedSettingsFrom(final NodeSettingsRO settings)
      throws InvalidSettingsException {
    // Loaded without prior checks because validateSettings accepts everything; checking happens in
    // configure.
    this.nodeSettings.loadSettingsFrom(settings);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void loadInternals(final File internDir, final ExecutionMonitor exec)
      throws IOException, CanceledExecutionException {
    // Nothing to do.
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void saveInternals(final File internDir, final ExecutionMonitor exec)
      throws IOException, CanceledExecutionException {
    // Nothing to do.
  }

  /**
   * Single response type shared by the accept header, the mapper's spec and its table.
   */
  private String getResponseType() {
    return "application/json";
  }
}
