/*
 * Holds the dialog settings for the delete-certificate request and turns them into the parts of
 * that request. The request has one path parameter, certificate_id, no body, and expects a JSON
 * response. The selected Result Format string picks one entry from the static MAPPERS array, which
 * also feeds the dialog's choices through the nested provider. validate rejects a missing ID or
 * format before any request is built.
 */
package com.bratavan.nodes.openai.v1.operation.deletecertificate;

import com.bratavan.nodes.openai.v1.HttpRequestNodeParameters;
import com.bratavan.nodes.openai.v1.NodeParametersUtils;
import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;
import com.bratavan.nodes.openai.v1.TransformToTableMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

class DeleteCertificateNodeParameters implements HttpRequestNodeParameters {

  /**
   * Gives the dialog its Result Format options from the same MAPPERS array that getResponseMapper
   * searches, so every choice shown can be resolved later.
   */
  private static final class DeleteCertificateNodeParametersResponseMapperChoicesProvider
      extends NodeParametersUtils.ResponseMapperChoicesProvider {
    @Override
    public ResponseMapper[] getResponseMappers() {
      return DeleteCertificateNodeParameters.MAPPERS;
    }
  }

  /**
   * Returns the first mapper whose identifier equals resultFormat. If no mapper matches, for
   * example when resultFormat is null or holds an identifier no longer in MAPPERS, orElseThrow
   * throws NoSuchElementException.
   */
  @Override
  public ResponseMapper getResponseMapper() {
    return Arrays.stream(MAPPERS) //
        .filter(m -> m.identifier().equals(resultFormat)) //
        .findFirst() //
        .orElseThrow();
  }

  /**
   * Rejects both null and "" for each setting. A blank ID would otherwise leave an empty segment
   * in the request path.
   */
  @Override
  public void validate() throws InvalidSettingsException {

    // certificateId

    if ((certificateId == null) || certificateId.isEmpty()) {
      throw new InvalidSettingsException("Value for “Certificate Id” is required.");
    }

    // resultFormat

    if ((resultFormat == null) || resultFormat.isEmpty()) {
      throw new InvalidSettingsException("Value for “Result Format” is required.");
    }
  }

  @Override
  public String getResponseType() {
    return "application/json";
  }

  /**
   * Returns a new mutable list on each call with a single entry, whose name must match the
   * {certificate_id} placeholder in the factory's path.
   */
  @Override
  public List<Param> getPathParams() {
    final var params = new ArrayList<Param>();
    params.add(new Param("certificate_id", certificateId));
    return params;
  }

  /**
   * Declares no body, and getJsonBody returns null to match.
   */
  @Override
  public BodyType getBodyType() {
    return BodyType.NONE;
  }

  @Override
  public String getJsonBody() {
    return null;
  }

  // Parameter: Certificate Id
  @Widget(title = "Certificate Id", description = """
Unique ID of the certificate to delete.
""")
  @Migrate(loadDefaultIfAbsent = true)
  @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
  String certificateId = null;

  // Parameter: Result Format
  @Widget(title = "Result Format", description = """
<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
<p><b>Structured Table:</b> Returns a parsed table with data split into rows
and columns.</p>
<ul>
	<li><b>Object:</b> The object type, must be <tt>certificate.deleted</tt>.</li>
	<li><b>Id:</b> The ID of the certificate that was deleted.</li>
</ul>
<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
<ul>
	<li><b>body:</b> Response body</li>
	<li><b>status:</b> HTTP status code</li>
</ul>
""")
  @Migration(NodeParametersUtils.ResponseMapperMigration.class)
  @ChoicesProvider(DeleteCertificateNodeParametersResponseMapperChoicesProvider.class)
  String resultFormat = MAPPERS[0].identifier();

  /**
   * Order matters: resultFormat defaults to the identifier at index 0, the Structured Table
   * mapper. Static fields are set up when the class loads, before any instance field initializer
   * reads MAPPERS. The Jolt shift moves "object" to rows[0][0] and "id" to rows[0][1], so a body
   * {"object":"a","id":"b"} becomes one row with Object "a" and Id "b". Columns follow the order
   * of the addBodyColumn calls. The second entry keeps the response body through withBody().
   */
  private static final ResponseMapper[] MAPPERS = {
      // Structured Table
      new TransformToTableMapper.Builder()
          .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"object\":\"rows[0][0]\",\"id\":\"rows[0][1]\"}}]")
          .addBodyColumn(new DataColumnSpecCreator("Object", StringCell.StringCellFactory.TYPE).createSpec())
          .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
          .build(),
      // Raw Response
      new SimpleResponseMapper.Builder().withBody().build(),
  };
}
