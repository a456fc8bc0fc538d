/*
 * Holds the dialog settings for listing a tag's campaigns: the tag id, the value for the revision
 * header, and the response mapper that shapes the output. The model runs validateSettings in
 * configure and uses getResponseMapper and getResponseType in both configure and execute, so the
 * announced spec and the produced table come from the same mapper. The Jolt mapper spreads an
 * array of results over rows, while the simple mapper keeps the body unparsed.
 */
package com.bratavan.nodes.klaviyo.operation.getcampaignidsfortag;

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
class GetCampaignIdsForTagNodeSettings implements DefaultNodeSettings {

    /**
     * Applies when stored settings have no resultFormat key; they then load "raw_response" instead
     * of the first mapper, so such nodes keep that output.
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
     * Builds the dialog choices from MAPPERS in array order: identifier as the stored value, label
     * as the display text, no extra description.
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
     * Null by default, so configure fails until a tag id is given; the widget validation only
     * covers the dialog.
     */
    @Widget(title = "Id", description = "The Tag ID\n")
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    @Migrate(loadDefaultIfAbsent = true)
    String id = null;
  
    /**
     * Becomes the revision header value; this default is used when stored settings lack the key.
     */
    @Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    @Migrate(loadDefaultIfAbsent = true)
    String revision = "2025-07-15";
    
    /**
     * The default is the identifier of MAPPERS[0]. The static array is built before any instance
     * field, so the forward reference works.
     */
    @Widget(title = "Result Format", description = """
      <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
      <p><b>Structured Table:</b> Returns a parsed table with data split into rows
      and columns.</p>
      <ul>
      	<li><b>Type:</b> </li>
      	<li><b>Id:</b> The IDs of all campaigns that are associated with the Tag</li>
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
     * "*" matches each element of the data array and #2 takes that element's position, so each
     * element becomes its own row. E.g. data [{"type":"t","id":"a"},{"type":"t","id":"b"}] gives
     * rows [t, a] and [t, b] under the String columns Type and Id. The second mapper returns the
     * raw body instead.
     */
    private static final ResponseMapper[] MAPPERS = {
        new TransformToTableMapper.Builder()
            .useJoltMapping("""
              [
                {
                  "operation": "shift",
                  "spec": {
                    "data": {
                      "*": {
                        "type": "rows[#2][0]",
                        "id": "rows[#2][1]"
                      }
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
     * Selects the mapper whose identifier equals resultFormat. If none matches, orElseThrow throws
     * NoSuchElementException, since validateSettings tests only for emptiness.
     */
    ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS)
            .filter(m -> m.identifier().equals(resultFormat))
            .findFirst()
            .orElseThrow();
    }
    
    /**
     * Checks the fields in declaration order and stops at the first null or empty one.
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
     * A constant JSON:API media type, sent as the accept header and passed to the mapper as the
     * type to parse.
     */
    String getResponseType() {
        return "application/vnd.api+json";
    }

}
