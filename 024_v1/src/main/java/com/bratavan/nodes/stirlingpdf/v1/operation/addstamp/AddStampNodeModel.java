/*
 * Sends one PDF and its stamp options as a multipart POST to a server's add-stamp endpoint and
 * turns the PDF that comes back into a KNIME table. The server URL and any extra client
 * interceptors come from a config spec, read from input port 0 when that port exists and from
 * ConfigPortObjectSpec.DEFAULT when it does not. configure checks the settings and builds the
 * output spec from the chosen response mapper without contacting the server; execute builds the
 * form, the client and the request, reports upload progress, rejects non-success status codes, and
 * maps the response. When a config port is connected, its object is passed through unchanged as a
 * second output, so the output count follows the input count.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.addstamp;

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
 * Node model whose output arrays hold one entry with no input port and two with one, so the output
 * port types given at construction must match that layout.
 */
class AddStampNodeModel extends NodeModel {

  /**
   * Receives the HTTP header trace from the logging interceptor that execute attaches, at debug
   * level.
   */
  private static final NodeLogger LOGGER = NodeLogger.getLogger(AddStampNodeModel.class);

  /**
   * One settings holder shared by configure, execute, saveSettingsTo and
   * loadValidatedSettingsFrom; loading overwrites its fields in place, so execute reads the most
   * recently loaded values.
   */
  private final AddStampNodeSettings nodeSettings = new AddStampNodeSettings();

  protected AddStampNodeModel(PortType[] inPorts, PortType[] outPorts) {
    super(inPorts, outPorts);
  }

  @Override
  protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
    final ConfigPortObjectSpec configPortObjectSpec;
    // Port 0's spec is cast to ConfigPortObjectSpec, so anything else connected there makes the
    // cast fail with ClassCastException.
    if (getNrInPorts() == 0) {
      configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
    } else {
      configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
    }

    final String serverUrl = configPortObjectSpec.getUrl();

    final String path = "/api/v1/misc/add-stamp";
    HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

    HttpUrl url = urlBuilder.build();

    RequestBody requestBody = RequestBody.create(new byte[0], null);

    MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
    // FORM gives the body the multipart/form-data type; fileInput and stampType are always added,
    // and every other part is added only when its Enabled flag is set.
    bodyBuilder.setType(MultipartBody.FORM);
    bodyBuilder.addFormDataPart("fileInput", Utils.getFilename(nodeSettings.fileInput()), Utils.getRequestBody(nodeSettings.fileInput()));
    if (nodeSettings.pageNumbersEnabled()) {
      // String.valueOf turns a null string into the text "null", so an option that is enabled but
      // has no value sends that literal.
      bodyBuilder.addFormDataPart("pageNumbers", String.valueOf(nodeSettings.pageNumbers()));
    }
    bodyBuilder.addFormDataPart("stampType", String.valueOf(nodeSettings.stampType()));
    if (nodeSettings.stampTextEnabled()) {
      bodyBuilder.addFormDataPart("stampText", String.valueOf(nodeSettings.stampText()));
    }
    if (nodeSettings.stampImageEnabled()) {
      // The stamp image is sent as a file part, like fileInput, with the filename and body both
      // taken from the stored path through Utils.
      bodyBuilder.addFormDataPart("stampImage", Utils.getFilename(nodeSettings.stampImage()), Utils.getRequestBody(nodeSettings.stampImage()));
    }
    if (nodeSettings.alphabetEnabled()) {
      bodyBuilder.addFormDataPart("alphabet", String.valueOf(nodeSettings.alphabet()));
    }
    if (nodeSettings.fontSizeEnabled()) {
      bodyBuilder.addFormDataPart("fontSize", String.valueOf(nodeSettings.fontSize()));
    }
    if (nodeSettings.rotationEnabled()) {
      bodyBuilder.addFormDataPart("rotation", String.valueOf(nodeSettings.rotation()));
    }
    if (nodeSettings.opacityEnabled()) {
      bodyBuilder.addFormDataPart("opacity", String.valueOf(nodeSettings.opacity()));
    }
    if (nodeSettings.positionEnabled()) {
      // position is an int, so it is sent as its decimal text, e.g. 0 becomes "0".
      bodyBuilder.addFormDataPart("position", String.valueOf(nodeSettings.position()));
    }
    if (nodeSettings.overrideXEnabled()) {
      bodyBuilder.addFormDataPart("overrideX", String.valueOf(nodeSettings.overrideX()));
    }
    if (nodeSettings.overrideYEnabled()) {
      bodyBuilder.addFormDataPart("overrideY", String.valueOf(nodeSettings.overrideY()));
    }
    if (nodeSettings.customMarginEnabled()) {
      bodyBuilder.addFormDataPart("customMargin", String.valueOf(nodeSettings.customMargin()));
    }
    if (nodeSettings.customColorEnabled()) {
      bodyBuilder.addFormDataPart("customColor", String.valueOf(nodeSettings.customColor()));
    }


    requestBody = bodyBuilder.build();

    // A new client is built on every execution, and the config spec adds its interceptors before
    // the logging one.
    OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
    configPortObjectSpec.addInterceptors(clientBuilder);

    HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
    // HEADERS logs request and response headers but no bodies, and the X-API-KEY value is masked
    // in that log.
    loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
    loggingInterceptor.redactHeader("X-API-KEY");
    clientBuilder.addNetworkInterceptor(loggingInterceptor);

    OkHttpClient client = clientBuilder.build();

    Request.Builder requestBuilder = new Request.Builder();
    requestBuilder.url(url);

    exec.setProgress("Sending request");
    // Upload gets half of the node's progress range; for example 5 MB written of 10 MB sets the
    // sub-monitor to 0.5, which is 0.25 of the whole node.
    ExecutionMonitor uploadProgress = exec.createSubProgress(0.5);
    requestBody = new CountingRequestBody(
      requestBody,
      (bytesWritten, contentLength) -> uploadProgress.setProgress((double) bytesWritten / contentLength, () -> Utils.humanReadableByteCountSI(bytesWritten) + " / " + Utils.humanReadableByteCountSI(contentLength))
    );
    requestBuilder.method("POST", requestBody);

    // The accept header asks for the same media type that the response mapper later receives.
    requestBuilder.header("accept", getResponseType());

    Request request = requestBuilder.build();
    Call call = client.newCall(request);

    exec.setProgress("Receiving response");
    // Runs synchronously and blocks the node thread until the server answers.
    Response response = call.execute();
    // Any non-2xx status stops the node with an IOException holding the code and, when non-empty,
    // the body text, e.g. "Encountered HTTP status 400: bad input".
    if (!response.isSuccessful()) {
      String message = "Encountered HTTP status " + response.code();
      String bodyString = response.body().string();
      if (bodyString != null && !bodyString.isEmpty()) {
        message += ": " + bodyString;
      }

      throw new IOException(message);
    }

    // The mapper chosen by resultFormat turns the response into the output table.
    BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

    if (getNrInPorts() == 0) {
      return new PortObject[]{responseTable};
    } else {
      // The config object is forwarded unchanged so later nodes can reuse the same server setup.
      return new PortObject[]{responseTable, inObjects[0]};
    }
  }

  @Override
  protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
    try {
      // Any specific validation message is replaced with one generic message, so the user is not
      // told which field is missing.
      nodeSettings.validateSettings();
    } catch (InvalidSettingsException e) {
      throw new InvalidSettingsException("Missing configuration – please configure the node.");
    }

    // The output spec comes only from the mapper and the fixed media type, so configure works
    // without a reachable server.
    DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

    if (getNrInPorts() == 0) {
      return new PortObjectSpec[]{responseSpec};
    } else {
      return new PortObjectSpec[]{responseSpec, inSpecs[0]};
    }
  }

  /**
   * The node keeps no internal state beyond its settings, so there is nothing to load or save
   * here.
   */
  @Override
  protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
  }

  @Override
  protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
  }

  @Override
  protected void saveSettingsTo(final NodeSettingsWO settings) {
    nodeSettings.saveSettingsTo(settings);
  }

  /**
   * Nothing is checked while loading; required values are checked in configure through
   * nodeSettings.validateSettings.
   */
  @Override
  protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
  }

  @Override
  protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
    nodeSettings.loadSettingsFrom(settings);
  }

  /**
   * No cached results are held, so reset has nothing to clear.
   */
  @Override
  protected void reset() {
  }

  /**
   * One fixed media type serves as both the accept header and the mapper's input, keeping request
   * and table spec in step.
   */
  private String getResponseType() {
    return "application/pdf";
  }
}
