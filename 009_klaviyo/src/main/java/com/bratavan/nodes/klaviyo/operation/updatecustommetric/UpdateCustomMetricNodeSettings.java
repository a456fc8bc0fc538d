/*
 * Defines the settings of the custom-metric update node: the metric id, API revision, JSON body
 * and result format, with the fixed array of response mappers that the format names. The model
 * calls validateSettings and getResponseMapper during configure and uses the mapper again in
 * execute, with getResponseType serving as both the accept header and the mapper's media type. The
 * result format is stored as a mapper identifier, the choices provider lists those identifiers,
 * and a migration fills in a value when saved settings lack the key.
 */
package com.bratavan.nodes.klaviyo.operation.updatecustommetric;

import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;
import com.bratavan.nodes.klaviyo.TransformToTableMapper;

import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.webui.node.dialog.configmapping.ConfigMigration;
import org.knime.core.webui.node.dialog.defaultdialog.DefaultNodeSettings;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.Migrate;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.Migration;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.NodeSettingsMigration;
import org.knime.core.webui.node.dialog.defaultdialog.util.updates.StateComputationFailureException;
import org.knime.core.webui.node.dialog.defaultdialog.widget.TextInputWidget;
import org.knime.core.webui.node.dialog.defaultdialog.widget.Widget;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.ChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoice;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

class UpdateCustomMetricNodeSettings implements DefaultNodeSettings {

  /**
   * loadDefaultIfAbsent makes saved settings without this key load the null default, which
   * validateSettings reports as missing.
   */
  @Widget(title = "Id", description = "The ID of the custom metric\n")
  @Migrate(loadDefaultIfAbsent = true)
  @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
  String id = null;
  
  @Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
  @Migrate(loadDefaultIfAbsent = true)
  @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
  String revision = "2025-07-15";

  /**
   * The dialog enforces a non-empty body, but validateSettings skips it; a null body reaches the
   * model, which then sends an empty body.
   */
  @Widget(title = "Body", description = "Update a custom metric by ID.\n")
  @Migrate(loadDefaultIfAbsent = true)
  @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
  String body = null;

  /**
   * The first mapper, the structured table, is the default; MAPPERS is a static field and is ready
   * before any instance is created.
   */
  @Widget(title = "Result Format", description = """
      <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
      <p><b>Structured Table:</b> Returns a parsed table with data split into rows
      and columns.</p>
      <ul>
      	<li><b>Type:</b> </li>
      	<li><b>Id:</b> The ID of the custom metric</li>
      	<li><b>Attributes:</b> </li>
      	<li><b>Relationships:</b> </li>
      	<li><b>Links:</b> </li>
      </ul>
      <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
      <ul>
      	<li><b>body:</b> Response body</li>
      	<li><b>status:</b> HTTP status code</li>
      </ul>
      """)
  @Migration(ResponseMapperMigration.class)
  @ChoicesProvider(ResponseMapperChoicesProvider.class)
  String resultFormat = MAPPERS[0].identifier();


  /**
   * Offers each mapper in array order, with its identifier as the stored value and its label as
   * the displayed text.
   */
  private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {

    @Override
    public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext context)
        throws StateComputationFailureException {
      return Arrays.stream(MAPPERS).map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();
    }
  }

  // settings saved without a result format fall back to the raw response
  private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {

    @Override
    public List<ConfigMigration<String>> getConfigMigrations() {
      // Applies only when getString finds no saved resultFormat and returns its null default; the
      // field then loads the identifier "raw_response".
      return Arrays.asList(ConfigMigration.builder((NodeSettingsRO settings) -> "raw_response")
          .withMatcher(t -> t.getString("resultFormat", null) == null).build());
    }
  }

	/**
	 * The shift spec copies the type, id, attributes, relationships and links fields under data
	 * into row 0, cells 0 to 4, whose indices follow the order of the addBodyColumn calls: two
	 * string columns, then three JSON columns; the second entry is the raw-response mapper.
	 */
	private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
  new TransformToTableMapper.Builder().useJoltMapping("""
  [{"operation":"shift","spec":{"data":{"type":"rows[0][0]","id":"rows[0][1]","attributes":"rows[0][2]","relationships":"rows[0][3]","links":"rows[0][4]"}}}]""")
      .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
      .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
      .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
      .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
      .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
  .build(), 
  new SimpleResponseMapper.Builder().withBody().build() };

	/**
	 * Returns the first mapper whose identifier equals resultFormat; an identifier not present in
	 * MAPPERS makes orElseThrow raise NoSuchElementException.
	 */
	ResponseMapper getResponseMapper() {
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}

	/**
	 * Fails on the first missing value, checking id, then revision, then result format, so only
	 * one message is shown at a time.
	 */
	void validateSettings() throws InvalidSettingsException {
		if (id == null || id.isEmpty()) {
			throw new InvalidSettingsException("Value for “Id” is required.");
		}
		if (revision == null || revision.isEmpty()) {
			throw new InvalidSettingsException("Value for “Revision” is required.");
		}
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	/**
	 * The model sends this constant as the accept header and hands it to the mapper for both the
	 * table and the spec.
	 */
	String getResponseType() {
		return "application/vnd.api+json";
	}

}
