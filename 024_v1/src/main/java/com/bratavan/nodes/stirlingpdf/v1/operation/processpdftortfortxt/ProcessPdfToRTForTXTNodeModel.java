/*
 * Runs one HTTP request per execution. It posts the configured file as multipart form data to a
 * fixed conversion path on the server described by the optional config port, then turns the
 * response into the output table through the selected ResponseMapper. `configure` only validates
 * settings and predicts output specs. `execute` builds the URL, the body and a client carrying the
 * config's interceptors plus header logging. It wraps the body to report upload progress and fails
 * on any unsuccessful status. When an input port exists, its config object is passed through
 * unchanged as a second output, so the output layout depends on `getNrInPorts`.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.processpdftortfortxt;

import com.bratavan.nodes.stirlingpdf.v1.CountingRequestBody;
import com.bratavan.nodes.stirlingpdf.v1.Utils;
import com.bratavan.nodes.stirlingpdf.v1.port.ConfigPortObjectSpec;

import java.io.File;
import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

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
 * Node Model for "Process PDF to RTF/TXT" Node.
 *
 */
class ProcessPdfToRTForTXTNodeModel extends NodeModel {

  /**
   * Receives the HTTP client's header log lines at debug level.
   */
  private static final NodeLogger LOGGER = NodeLogger.getLogger(ProcessPdfToRTForTXTNodeModel.class);

  private final ProcessPdfToRTForTXTNodeSettings nodeSettings;

  /**
   * The port arrays come from the caller; the code below treats port 0, when present, as the
   * config input.
   */
  protected ProcessPdfToRTForTXTNodeModel(PortType[] inPorts, PortType[] outPorts) {
    super(inPorts, outPorts);
    nodeSettings = new ProcessPdfToRTForTXTNodeSettings();
  }

  @Override
  protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec)
      throws Exception {
    // 1. Port Objects
    ConfigPortObjectSpec configPortObjectSpec;
    // With no input port, the default config supplies the server URL and interceptors.
    if (getNrInPorts() == 0) {
      configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
    } else {
      // The cast requires port 0 to carry a ConfigPortObjectSpec.
      configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
    }
    // 2. Build URL
    var serverUrl = configPortObjectSpec.getUrl();
    var path = "/api/v1/convert/pdf/text";
    // The fixed path is appended to the base URL as plain text before parsing.
    var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
    var url = urlBuilder.build();
    // 3. Build Request Body
    RequestBody requestBody = RequestBody.create(new byte[0], null);
    MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
    // FORM type produces a multipart/form-data body.
    bodyBuilder.setType(MultipartBody.FORM);
    // 3.2 Body Parameters
    // fileInput
    bodyBuilder.addFormDataPart("fileInput", Utils.getFilename(nodeSettings.fileInput()),
        Utils.getRequestBody(nodeSettings.fileInput()));
    // outputFormat
    if (nodeSettings.outputFormatEnabled()) {
      // Sent only when the dialog checkbox was ticked; otherwise the part is left out entirely.
      bodyBuilder.addFormDataPart("outputFormat", String.valueOf(nodeSettings.outputFormat()));
    }
    requestBody = bodyBuilder.build();
    // 4. Build Client
    var clientBuilder = new OkHttpClient().newBuilder();
    // Config interceptors go in as application interceptors; logging is added as a network
    // interceptor, so it sees the headers those interceptors set.
    configPortObjectSpec.addInterceptors(clientBuilder);
    var loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
    loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
    // Keeps the X-API-KEY value out of the debug log.
    loggingInterceptor.redactHeader("X-API-KEY");
    clientBuilder.addNetworkInterceptor(loggingInterceptor);
    var client = clientBuilder.build();
    // 5. Build Request
    Request.Builder requestBuilder = new Request.Builder();
    requestBuilder.url(url);
    // 6. Make Request
    exec.setProgress("Sending request");
    // Upload progress covers the first half of this node's progress range.
    var uploadProgress = exec.createSubProgress(0.5d);
    // body
    requestBody = new CountingRequestBody(requestBody, (bytesWritten, contentLength) -> {
      // Example: 5,000,000 of 10,000,000 bytes written gives 0.5 of the sub-progress, which is
      // 0.25 overall. The message supplier builds the byte text only when it is needed.
      uploadProgress.setProgress(bytesWritten / (double) contentLength,
          () -> Utils.humanReadableByteCountSI(bytesWritten) + " / "
              + Utils.humanReadableByteCountSI(contentLength));
    });
    // POST carries the counting wrapper, so progress is reported while OkHttp streams the body.
    requestBuilder.method("POST", requestBody);
    // headers
    requestBuilder.header("accept", getResponseType());
    // execute
    var request = requestBuilder.build();
    // `execute` blocks until the response headers arrive; the upload happens within this call.
    var call = client.newCall(request);
    exec.setProgress("Receiving response");
    var response = call.execute();
    // OkHttp counts only codes 200–299 as successful; anything else becomes an `IOException` whose
    // message carries the status code and any non-empty body text.
    if (!response.isSuccessful()) {
      // HTTP Error occurred
      var message = "Encountered HTTP status " + response.code();
      var bodyString = response.body().string();
      if (bodyString != null && !bodyString.isEmpty()) {
        message += ": " + bodyString;
      }
      throw new IOException(message);
    }
    // 7. Handle Response
    var responseTable =
        nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
    // 8. Return Result
    if (getNrInPorts() == 0) {
      // Result table is always first; the config passes through as the second output only when an
      // input port exists.
      return new PortObject[] {responseTable};
    }
    return new PortObject[] {responseTable, inObjects[0]};
  }

  @Override
  protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs)
      throws InvalidSettingsException {
    // Validate Node Settings
    try {
      nodeSettings.validateSettings();
    } catch (InvalidSettingsException e) {
      // Replaces the specific validation message with a generic prompt to configure the node.
      throw new InvalidSettingsException("Missing configuration – please configure the node.");
    }
    // Return Result
    var responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
    if (getNrInPorts() == 0) {
      // The spec comes from the chosen mapper for the same response type that execute will pass.
      return new PortObjectSpec[] {responseSpec};
    }
    return new PortObjectSpec[] {responseSpec, inSpecs[0]};
  }

  /**
   * No internal state exists, so nothing is loaded or saved here.
   */
  @Override
  protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
      throws IOException, CanceledExecutionException {}

  @Override
  protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
      throws IOException, CanceledExecutionException {}

  @Override
  protected void saveSettingsTo(final NodeSettingsWO settings) {
    nodeSettings.saveSettingsTo(settings);
  }

  /**
   * Accepts any settings; required values are checked later in `configure`.
   */
  @Override
  protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {}

  @Override
  protected void loadValidatedSettingsFrom(final NodeSettingsRO settings)
      throws InvalidSettingsException {
    nodeSettings.loadSettingsFrom(settings);
  }

  /**
   * Holds no per-run state, so there is nothing to clear.
   */
  @Override
  protected void reset() {}

  /**
   * Returns the accept header for the HTTP request.
   */
  private String getResponseType() {
    // Fixed text/plain whatever outputFormat is chosen; it is used as the Accept header and as the
    // type passed to the mapper.
    return "text/plain";
  }
}
