/*
 * Holds the dialog settings for the campaign-message lookup: the message id, the value for the
 * revision header, and which response mapper builds the output. The model calls validateSettings
 * in configure, then calls getResponseMapper and getResponseType in both configure and execute.
 * Because of that, the chosen mapper defines both the announced spec and the table that is
 * produced. MAPPERS offers a Jolt transform into a Type/Id table and a simple mapper that keeps
 * the raw body.
 */
package com.bratavan.nodes.klaviyo.operation.getcampaignidforcampaignmessage;

import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;
import com.bratavan.nodes.klaviyo.TransformToTableMapper;

import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell;
import org.knime.core.node.InvalidSettingsException;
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

@SuppressWarnings("restriction")
class GetCampaignIdForCampaignMessageNodeSettings implements DefaultNodeSettings {

    /**
     * Settings saved without a resultFormat key load as "raw_response" rather than the field
     * default, so such nodes keep that output.
     */
    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            return Arrays.asList(ConfigMigration.builder(t -> "raw_response")
                .withMatcher(t -> t.getString("resultFormat", null) == null)
                .build());
        }
    }
  
    /**
     * Offers one dialog choice per mapper, in MAPPERS order, with the identifier as the stored
     * value and the label as the display text.
     */
    private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
        @Override
        public List<TypedStringChoice> computeState(DefaultNodeSettingsContext context)
            throws StateComputationFailureException {
          return Arrays.stream(MAPPERS)
              .map(m -> new TypedStringChoice(m.identifier(), m.label(), null))
              .toList();
        }
    }
  
    /**
     * Starts as null, so a fresh node fails validateSettings until an id is entered; the widget
     * check only guards the dialog.
     */
    @Widget(title = "Id", description = "\n")
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    @Migrate(loadDefaultIfAbsent = true)
    String id = null;
  
    /**
     * Sent as the revision header; loadDefaultIfAbsent fills in this default when stored settings
     * lack the key.
     */
    @Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    @Migrate(loadDefaultIfAbsent = true)
    String revision = "2025-07-15";
    
    /**
     * The default is the first mapper's identifier. MAPPERS is static, so it already exists when
     * this instance field is set, even though it is declared below.
     */
    @Widget(title = "Result Format", description = """
      <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
      <p><b>Structured Table:</b> Returns a parsed table with data split into rows
      and columns.</p>
      <ul>
      	<li><b>Type:</b> </li>
      	<li><b>Id:</b> The campaign ID</li>
      </ul>
      <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
      <ul>
      	<li><b>body:</b> Response body</li>
      	<li><b>status:</b> HTTP status code</li>
      </ul>
      """)
    @ChoicesProvider(ResponseMapperChoicesProvider.class)
    @Migration(ResponseMapperMigration.class)
    String resultFormat = MAPPERS[0].identifier();
    
    /**
     * The shift copies data.type and data.id of a single-object response into row 0; e.g.
     * {"data":{"type":"t","id":"c1"}} gives one row [t, c1]. The two body columns are String, in
     * that order. The second entry keeps the body unparsed.
     */
    private static final ResponseMapper[] MAPPERS = {
        new TransformToTableMapper.Builder()
            .useJoltMapping("""
              [
                {
                  "operation": "shift",
                  "spec": {
                    "data": {
                      "type": "rows[0][0]",
                      "id": "rows[0][1]"
                    }
                  }
                }
              ]
              """)
            .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
            .build(),
        new SimpleResponseMapper.Builder()
            .withBody()
            .build()
    };
    
    /**
     * Finds the mapper by its stored identifier. An unknown identifier throws
     * NoSuchElementException, because validateSettings checks only for emptiness.
     */
    ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS)
            .filter(m -> m.identifier().equals(resultFormat))
            .findFirst()
            .orElseThrow();
    }
    
    /**
     * Checks the fields in declaration order and throws on the first null or empty value.
     */
    void validateSettings() throws InvalidSettingsException {
        if (id==null || id.isEmpty()) {
            throw new InvalidSettingsException("Value for “Id” is required.");
        }
        if (revision==null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }
        if (resultFormat==null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }
    
    /**
     * A fixed JSON:API media type, used both as the accept header and as the mapper's parse type.
     */
    String getResponseType() {
        return "application/vnd.api+json";
    }

}
