/*
 * Defines the dialog settings for updating a catalog variant, and the mappers that turn its
 * response into a table. Result Format stores the identifier of one MAPPERS entry. The choices
 * provider lists those identifiers, getResponseMapper looks the stored one up again, and a
 * migration supplies a value when saved settings have none. The node model relies on
 * validateSettings in configure before it resolves the mapper, and reads the fields and
 * getResponseType when it builds the request.
 */
package com.bratavan.nodes.klaviyo.operation.updatecatalogvariant;

import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;
import com.bratavan.nodes.klaviyo.TransformToTableMapper;

import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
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

class UpdateCatalogVariantNodeSettings implements DefaultNodeSettings {

   /**
    * Offers every mapper in MAPPERS order, using the identifier as the saved value and the label
    * as the displayed text.
    */
   private final static class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {

       @Override
       public List<TypedStringChoice> computeState(DefaultNodeSettingsContext context)
               throws StateComputationFailureException {
           return Arrays.stream(MAPPERS)
              .map(m -> new TypedStringChoice(m.identifier(), m.label(), null))
              .toList();
       }

   }

    /**
     * No default Id, so validation fails until the user enters one. With loadDefaultIfAbsent,
     * settings saved without this key still load and then fail the same check.
     */
    @Widget(title = "Id", description = "The catalog variant ID is a compound ID (string), with format: <tt>{integration}:::{catalog}:::{external_id}</tt>. Currently, the only supported integration type is <tt>$custom</tt>, and the only supported catalog is <tt>$default</tt>.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String id = null;

    /**
     * Becomes the revision header of the request. An empty value is rejected by validateSettings.
     */
    @Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2025-07-15";

    /**
     * Becomes the JSON request body. It is not among the values validateSettings requires, and a
     * null value makes the model send an empty body with no content type.
     */
    @Widget(title = "Body", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String body = null;

    /**
     * Stores an identifier that getResponseMapper resolves. The default reads MAPPERS[0], which
     * works because static fields are set up before any instance field initializer runs, even
     * though MAPPERS is declared below.
     */
    @Widget(title = "Result Format", description = "<p>Specify how the response should be mapped to the table output. The following formats are available:</p>\n<p><b>Structured Table:</b> Returns a parsed table with data split into rows\nand columns.</p>\n<ul>\n\t<li><b>Type:</b> </li>\n\t<li><b>Id:</b> The catalog variant ID is a compound ID (string), with format: <tt>{integration}:::{catalog}:::{external_id}</tt>. Currently, the only supported integration type is <tt>$custom</tt>, and the only supported catalog is <tt>$default</tt>.</li>\n\t<li><b>Attributes:</b> </li>\n\t<li><b>Relationships:</b> </li>\n\t<li><b>Links:</b> </li>\n</ul>\n<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n<ul>\n\t<li><b>body:</b> Response body</li>\n\t<li><b>status:</b> HTTP status code</li>\n</ul>\n")
    @Migration(ResponseMapperMigration.class)
    @ChoicesProvider(ResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * The first mapper uses a Jolt shift to place data.type, data.id, data.attributes,
     * data.relationships and data.links into row 0 at cells 0 to 4. Its five body columns are
     * added in that same order, so the indexes and columns must stay aligned. For example,
     * {"data":{"type":"t","id":"y",...}} gives one row whose first two cells are the strings "t"
     * and "y" and whose last three are JSON. The second mapper is built with the body included.
     */
    private static final ResponseMapper[] MAPPERS = {
                new TransformToTableMapper.Builder()
                        .useJoltMapping("""
                                [{
                                    "operation": "shift",
                                    "spec": {
                                        "data": {
                                            "type": "rows[0][0]",
                                            "id": "rows[0][1]",
                                            "attributes": "rows[0][2]",
                                            "relationships": "rows[0][3]",
                                            "links": "rows[0][4]"
                                        }
                                    }
                                }]
                                """)
                        .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.TYPE).createSpec())
                        .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.TYPE).createSpec())
                        .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
                        .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
                        .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
                        .build(),
                new SimpleResponseMapper.Builder()
                        .withBody()
                        .build() };

    /**
     * Fires only for saved settings without a resultFormat string, and sets it to "raw_response".
     * getResponseMapper then looks for a mapper with that identifier.
     */
    private final static class ResponseMapperMigration implements NodeSettingsMigration<String> {

        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            return Arrays.asList(ConfigMigration.builder(settings -> "raw_response")
                    .withMatcher(t -> t.getString("resultFormat", null) == null)
                    .build());
        }

    }

    /**
     * Takes the first MAPPERS entry whose identifier equals resultFormat. If none does, or
     * resultFormat is null, orElseThrow raises NoSuchElementException, which is why
     * validateSettings runs before this in configure.
     */
    ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }

    /**
     * Reports only the first missing value, checking Id, then Revision, then Result Format.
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
     * A constant JSON:API media type. It serves as the accept header and is passed to the mapper
     * for both the output spec and the reading of the reply.
     */
    String getResponseType() {
        return "application/vnd.api+json";
    }

}
