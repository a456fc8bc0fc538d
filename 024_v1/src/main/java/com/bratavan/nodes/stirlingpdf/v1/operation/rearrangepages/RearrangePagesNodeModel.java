/*
 * Runs the node by posting a multipart form to the server's rearrange-pages endpoint and turning
 * the PDF reply into a table. The server URL comes from the config port's spec, or from
 * ConfigPortObjectSpec.DEFAULT when the node has no input port. execute builds the form from the
 * settings, then builds an OkHttp client with the port's interceptors plus header logging. It
 * wraps the body to report upload progress and sends the call synchronously. A failed status
 * becomes an IOException. With an input port, its object is passed through as a second output, and
 * configure mirrors this in the specs.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.rearrangepages;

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
 * Node model of the "RearrangePages" node.
 *
 * Rearranges pages in a PDF document in a custom order based on page numbers or a
 * custom order.
 *
 */
class RearrangePagesNodeModel extends NodeModel {

  /**
   * Receives the HTTP header log lines at debug level.
   */
  private static final NodeLogger LOGGER = NodeLogger.getLogger(RearrangePagesNodeModel.class);

  /**
   * Filled by loadValidatedSettingsFrom and read by configure and execute.
   */
  private final RearrangePagesNodeSettings nodeSettings;

  /**
   * Constructor for the node model.
   *
   * @param inPorts
   * @param outPorts
   */
  protected RearrangePagesNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
    super(inPorts, outPorts);
    nodeSettings = new RearrangePagesNodeSettings();
  }


  /**
   * {@inheritDoc}
   */
  @Override
  protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec)
      throws Exception {

    ConfigPortObjectSpec configPortObjectSpec;
    // With no input port the default config is used; otherwise the first port's spec is cast to
    // ConfigPortObjectSpec.
    if (getNrInPorts() == 0) {
      configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
    } else {
      configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
    }
    String serverUrl = configPortObjectSpec.getUrl();
    String path = "/api/v1/general/rearrange-pages";
    HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
    HttpUrl url = urlBuilder.build();
    // The empty body is only a placeholder; it is replaced by the built multipart body below.
    RequestBody requestBody = RequestBody.create(new byte[0], null);
      MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
      bodyBuilder.setType(MultipartBody.FORM);
      // The file part is always sent, and Utils derives both its filename and its body from the
      // stored file location.
      bodyBuilder.addFormDataPart("fileInput", Utils.getFilename(nodeSettings.fileInput()), Utils.getRequestBody(nodeSettings.fileInput()));
      // The page-number and custom-mode parts are added only when their enabled flags are set, so
      // an unticked value is never sent.
      if (nodeSettings.pageNumbersEnabled())
        bodyBuilder.addFormDataPart("pageNumbers", String.valueOf(nodeSettings.pageNumbers()));
      if (nodeSettings.customModeEnabled())
        bodyBuilder.addFormDataPart("customMode", String.valueOf(nodeSettings.customMode()));
      requestBody = bodyBuilder.build();



    // A new client is built on every execution, so changes to the config port's interceptors take
    // effect on the next run.
    OkHttpClient.Builder b = new OkHttpClient().newBuilder();
    configPortObjectSpec.addInterceptors(b);
    HttpLoggingInterceptor logging = new HttpLoggingInterceptor(LOGGER::debug);
    logging.setLevel(HttpLoggingInterceptor.Level.HEADERS);
    // The X-API-KEY header value is replaced in the logged headers, so the key does not reach the
    // debug log.
    logging.redactHeader("X-API-KEY");
    b.addNetworkInterceptor(logging);
    OkHttpClient client = b.build();

    Request.Builder r = new Request.Builder();
    r.url(url);
    exec.setProgress("Sending request");
    // The upload gets the first half of the node's progress range.
    ExecutionMonitor uploadProgress = exec.createSubProgress(0.5);
    // Reports bytes written over total length within that half. For example, 512,000 of 1,024,000
    // bytes gives 0.5 of the sub-progress, or 0.25 overall. The size text is built lazily through
    // the supplier.
    requestBody = new CountingRequestBody(requestBody, (bytesWritten, contentLength) -> {
      uploadProgress.setProgress(
          (double) bytesWritten / contentLength,
          () -> Utils.humanReadableByteCountSI(bytesWritten) + " / "
              + Utils.humanReadableByteCountSI(contentLength));
    });
    r.method("POST", requestBody);
    r.header("accept", getResponseType());
    Request request = r.build();
    Call call = client.newCall(request);

    exec.setProgress("Receiving response");
    // Blocks until the server answers or the call fails with an IOException.
    Response response = call.execute();

    if (!response.isSuccessful()) {
      String message = "Encountered HTTP status " + response.code();
      // The whole error body is read so that the server's explanation ends up in the exception
      // message.
      String bodyString = response.body().string();
      if (bodyString != null && !bodyString.isEmpty())
        message += ": " + bodyString;
      throw new IOException(message);
    }

    // The mapper reads the response body and builds the output table, given the same media type
    // that was sent in the Accept header.
    BufferedDataTable responseTable = nodeSettings.getResponseMapper()
        .getTable(exec, response, getResponseType());

    if (getNrInPorts() == 0)
      return new PortObject[] {responseTable};
    return new PortObject[] {responseTable, inObjects[0]};
  }

  @Override
  protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs)
      throws InvalidSettingsException {

    // Any validation failure is replaced with one generic message, so the dialog's specific reason
    // is not shown at configure time.
    try {
      nodeSettings.validateSettings();
    } catch (InvalidSettingsException e) {
      throw new InvalidSettingsException("Missing configuration – please configure the node.");
    }

    // The output spec comes from the mapper alone, without contacting the server.
    DataTableSpec responseSpec = nodeSettings.getResponseMapper()
        .getSpec(getResponseType());

    if (getNrInPorts() == 0)
      return new PortObjectSpec[] {responseSpec};
    return new PortObjectSpec[] {responseSpec, inSpecs[0]};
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
  protected void loadValidatedSettingsFrom(final NodeSettingsRO settings)
      throws InvalidSettingsException {

    nodeSettings.loadSettingsFrom(settings);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void reset() {

  }

    /**
     * The fixed media type serves both as the Accept header and as the type passed to the response
     * mapper.
     */
    private String getResponseType() {
        return "application/pdf";
    }
}
