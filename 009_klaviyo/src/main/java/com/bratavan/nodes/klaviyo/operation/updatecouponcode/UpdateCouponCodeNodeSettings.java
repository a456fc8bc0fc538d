/*
 * Holds the dialog-backed settings of the coupon-code update node: the id, API revision, JSON body
 * and result format, plus the fixed array of response mappers that the format selects from. The
 * model calls validateSettings and getResponseMapper from configure, calls getResponseMapper again
 * in execute, and uses getResponseType both as the accept header and as the mapper's media type.
 * The result format is stored as a mapper identifier; the choices provider offers the same array,
 * and a migration supplies a value for saved settings that lack the key.
 */
package com.bratavan.nodes.klaviyo.operation.updatecouponcode;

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

class UpdateCouponCodeNodeSettings implements DefaultNodeSettings {

  /**
   * With loadDefaultIfAbsent, saved settings that lack this key load the field default, here null,
   * which validateSettings then rejects.
   */
  @Widget(title = "Id", description = "The id of a coupon code is a combination of its unique code and the id of the coupon it is associated with.\n")
  @Migrate(loadDefaultIfAbsent = true)
  @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
  String id = null;
  
  @Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
  @Migrate(loadDefaultIfAbsent = true)
  @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
  String revision = "2025-07-15";

  /**
   * The dialog asks for a non-empty body, but validateSettings does not check it; when it is null
   * the model sends an empty request body.
   */
  @Widget(title = "Body", description = "\n")
  @Migrate(loadDefaultIfAbsent = true)
  @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
  String body = null;

  /**
   * Defaults to the first mapper, the structured table; MAPPERS is static, so it is initialized
   * before any instance reads it here.
   */
  @Widget(title = "Result Format", description = """
      <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
      <p><b>Structured Table:</b> Returns a parsed table with data split into rows
      and columns.</p>
      <ul>
      	<li><b>Type:</b> </li>
      	<li><b>Id:</b> The id of a coupon code is a combination of its unique code and the id of the coupon it is associated with.</li>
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
   * Lists every mapper in array order, using its identifier as the stored value and its label as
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
      // The matcher fires only when the saved settings hold no resultFormat string (getString
      // returns its null default), and the loaded value is then the identifier "raw_response".
      return Arrays.asList(ConfigMigration.builder((NodeSettingsRO settings) -> "raw_response")
          .withMatcher(t -> t.getString("resultFormat", null) == null).build());
    }
  }

	/**
	 * The shift spec moves data.type, data.id, data.attributes, data.relationships and data.links
	 * into row 0, cells 0 to 4, in the same order as the addBodyColumn calls, so Type and Id
	 * become string cells and the other three become JSON cells; the second mapper is the
	 * raw-response choice.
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
	 * Searches the array for the first identifier equal to resultFormat; orElseThrow raises
	 * NoSuchElementException if no mapper has that identifier.
	 */
	ResponseMapper getResponseMapper() {
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}

	/**
	 * The checks run in field order and stop at the first failure, so a configuration missing both
	 * id and revision reports only the id.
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
	 * This fixed media type goes into the accept header and is given to the mapper for both the
	 * spec and the table.
	 */
	String getResponseType() {
		return "application/vnd.api+json";
	}

}
