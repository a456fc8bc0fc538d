/*
 * Uploads the configured file in a multipart POST to the /audio/translations path of a server URL
 * taken from the optional config port, then turns the response into a table. execute builds the
 * form from the settings and sends it through an OkHttp client that carries the config port's
 * interceptors plus a header logger. It then hands a successful response to the mapper chosen by
 * the result format. configure validates the settings and reports that mapper's spec. With a
 * config port present, both methods also pass the port on as a second output.
 */
package com.bratavan.nodes.openai.v1.operation.createtranslation;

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
 * Node model of the "CreateTranslation" node, which uploads an audio file to the translations endpoint.
 */
class CreateTranslationNodeModel extends NodeModel {

  private static final NodeLogger LOGGER = NodeLogger.getLogger(CreateTranslationNodeModel.class);

  private final CreateTranslationNodeSettings nodeSettings;

  /**
   * Constructor for the node model.
   */
  protected CreateTranslationNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
    super(inPorts, outPorts);
    nodeSettings = new CreateTranslationNodeSettings();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
    // Without an input port the built-in default config is used; with one, its spec supplies the
    // server URL and the interceptors.
    final ConfigPortObjectSpec configPortObjectSpec =
        getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT : (ConfigPortObjectSpec) inObjects[0].getSpec();
    final String serverUrl = configPortObjectSpec.getUrl();
    final String path = "/audio/translations";
    // HttpUrl.parse returns null for a URL it cannot parse, which makes newBuilder throw a
    // NullPointerException.
    HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
    final HttpUrl url = urlBuilder.build();
    // Empty body that the multipart form built below replaces.
    RequestBody requestBody = RequestBody.create(new byte[0], null);

    MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
    bodyBuilder.setType(MultipartBody.FORM);
    // The file part takes both its filename and its content from Utils, each derived from the
    // stored path.
    bodyBuilder.addFormDataPart("file", Utils.getFilename(nodeSettings.file()),
        Utils.getRequestBody(nodeSettings.file()));
    // String.valueOf turns a null model into the text "null" rather than leaving the field out.
    bodyBuilder.addFormDataPart("model", String.valueOf(nodeSettings.model()));
    // Optional fields are added only when their flag is set, so a disabled value is not sent even
    // if one was entered.
    if (nodeSettings.promptEnabled()) {
      bodyBuilder.addFormDataPart("prompt", String.valueOf(nodeSettings.prompt()));
    }
    if (nodeSettings.responseFormatEnabled()) {
      bodyBuilder.addFormDataPart("response_format", String.valueOf(nodeSettings.responseFormat()));
    }
    if (nodeSettings.temperatureEnabled()) {
      bodyBuilder.addFormDataPart("temperature", String.valueOf(nodeSettings.temperature()));
    }
    requestBody = bodyBuilder.build();

    final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
    // The config port's interceptors go on first; the logger is added as a network interceptor, so
    // it sees the headers as they go out on the network.
    configPortObjectSpec.addInterceptors(clientBuilder);
    final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(LOGGER::debug);
    // HEADERS level logs the request and response lines and headers but no body, so the uploaded
    // file content is not written to the debug log.
    loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
    // keep credentials out of the debug log
    loggingInterceptor.redactHeader("Authorization");
    clientBuilder.addNetworkInterceptor(loggingInterceptor);
    final OkHttpClient client = clientBuilder.build();

    final Request.Builder requestBuilder = new Request.Builder();

    requestBuilder.url(url);
    exec.setProgress("Sending request");
    // Upload reporting gets half of the node's progress range.
    ExecutionMonitor uploadProgress = exec.createSubProgress(0.5);
    // Reports bytes written as a fraction of the body length; for example 2,000,000 of 8,000,000
    // bytes sets the sub-progress to 0.25, or 0.125 overall. The double cast avoids integer
    // division.
    requestBody = new CountingRequestBody(requestBody, (bytesWritten, contentLength) -> {
      uploadProgress.setProgress((double) bytesWritten / contentLength, //
          () -> Utils.humanReadableByteCountSI(bytesWritten) + " / " + Utils.humanReadableByteCountSI(contentLength));
    });
    requestBuilder.method("POST", requestBody);
    // The Accept header uses the same type the mapper is later asked to read.
    requestBuilder.header("accept", getResponseType());
    final Request request = requestBuilder.build();

    final Call call = client.newCall(request);
    exec.setProgress("Receiving response");

    // Blocking call; the request is sent and the response received on this thread.
    Response response = call.execute();
    // A status outside the success range becomes an IOException carrying the code and, when
    // present, the error body text.
    if (!response.isSuccessful()) {
      String message = "Encountered HTTP status " + response.code();
      final String bodyString = response.body().string();
      if (bodyString != null && !bodyString.isEmpty()) {
        message += ": " + bodyString;
      }
      throw new IOException(message);
    }
    // The mapper chosen by resultFormat turns the successful response into the output table.
    final BufferedDataTable responseTable =
        nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

    // With a config port, that port object is passed through unchanged as the second output.
    if (getNrInPorts() == 0) {
      return new PortObject[] { responseTable };
    } else {
      return new PortObject[] { responseTable, inObjects[0] };
    }
  }

  /**
   * Fixed to JSON; used for the Accept header and for the mapper's spec and table alike.
   */
  private String getResponseType() {
    return "application/json";
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
    try {
      // Any validation failure is replaced with one generic message that asks the user to
      // configure the node.
      nodeSettings.validateSettings();
    } catch (InvalidSettingsException e) {
      throw new InvalidSettingsException("Missing configuration – please configure the node.");
    }

    // The spec comes from the same mapper and response type that execute uses.
    final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
    if (getNrInPorts() == 0) {
      return new PortObjectSpec[] { responseSpec };
    } else {
      return new PortObjectSpec[] { responseSpec, inSpecs[0] };
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
      throws IOException, CanceledExecutionException {}

  /**
   * {@inheritDoc}
   */
  @Override
  protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
      throws IOException, CanceledExecutionException {}

  /**
   * {@inheritDoc}
   */
  @Override
  protected void saveSettingsTo(final NodeSettingsWO settings) {
    // Delegates so that the model and the dialog write settings through the same code.
    nodeSettings.saveSettingsTo(settings);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {}

  /**
   * {@inheritDoc}
   */
  @Override
  protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
    // validateSettings above checks nothing, so any stored settings reach this load; required
    // values are checked later, in configure.
    nodeSettings.loadSettingsFrom(settings);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void reset() {}

}
