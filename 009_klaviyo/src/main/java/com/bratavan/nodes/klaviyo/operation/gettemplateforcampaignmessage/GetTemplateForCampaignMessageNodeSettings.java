/*
 * Holds the dialog settings for the campaign-message template request: the message id, an optional
 * list of template fields, the revision header value and the result format. The fields list is
 * saved as a plain string array by its own persistor and is shown only while its enable flag is
 * set. resultFormat stores the identifier of one entry in MAPPERS, which getResponseMapper
 * resolves at configure and execute time, and a migration supplies that value for settings saved
 * without it. validateSettings checks the required text values before the model builds a request.
 */
package com.bratavan.nodes.klaviyo.operation.gettemplateforcampaignmessage;

class GetTemplateForCampaignMessageNodeSettings implements org.knime.core.webui.node.dialog.defaultdialog.DefaultNodeSettings {

    /**
     * Offers one choice per mapper, using its identifier as the stored value and its label as the
     * displayed text, in MAPPERS order.
     */
    private static final class ResponseMapperChoicesProvider implements org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoicesProvider {
        @Override
        public java.util.List<org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoice> computeState(
            org.knime.core.webui.node.dialog.defaultdialog.DefaultNodeSettings.DefaultNodeSettingsContext context)
            throws org.knime.core.webui.node.dialog.defaultdialog.util.updates.StateComputationFailureException {
            return java.util.Arrays.stream(MAPPERS)
                .map(m -> {
                    return new org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoice(m.identifier(), m.label(), null);
                }).toList();
        }
    }

    /**
     * Saves each entry's text under one key as a string array, and loading builds one wrapper per
     * string, so {"name","html"} round-trips as two entries and an empty array as an empty list.
     */
    private static final class Fields_TemplatePersistor implements org.knime.core.webui.node.dialog.defaultdialog.persistence.api.NodeSettingsPersistor<Fields_Template[]> {
        static String CONFIG_KEY = "fieldsTemplate";

        @Override
        public Fields_Template[] load(org.knime.core.node.NodeSettingsRO settings) throws org.knime.core.node.InvalidSettingsException {
            return java.util.Arrays.stream(settings.getStringArray(CONFIG_KEY))
                .map(Fields_Template::new).toArray(Fields_Template[]::new);
        }

        @Override
        public void save(Fields_Template[] obj, org.knime.core.node.NodeSettingsWO settings) {
            var array = java.util.Arrays.stream(obj)
                .map(v -> v.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, array);
        }

        /**
         * Reports the single key this persistor writes, so the framework knows which config path
         * the field occupies.
         */
        @Override
        public String[][] getConfigPaths() {
            return new String[][]{{CONFIG_KEY}};
        }
    }


    /**
     * Wraps one field name so the array widget can render each entry as its own dropdown.
     */
    static final class Fields_Template implements org.knime.core.webui.node.dialog.defaultdialog.layout.WidgetGroup {

        private static final class Fields_TemplateChoicesProvider implements org.knime.core.webui.node.dialog.defaultdialog.widget.choices.StringChoicesProvider {
            @Override
            public java.util.List<String> choices(
                org.knime.core.webui.node.dialog.defaultdialog.DefaultNodeSettings.DefaultNodeSettingsContext context) {
                // Every entry picks from the same fixed list of field names.
                return java.util.Arrays.asList(FIELDS_TEMPLATE_VALUES);
            }
        }

        @org.knime.core.webui.node.dialog.defaultdialog.widget.Widget(title = "", description = "")
        @org.knime.core.webui.node.dialog.defaultdialog.widget.choices.ChoicesProvider(Fields_TemplateChoicesProvider.class)
        String text;

        Fields_Template(){}
        Fields_Template(String text) {
            this.text = text;
        }
    }

    /**
     * The default is null, and both the non-empty input check and validateSettings reject an unset
     * id, so a freshly added node fails configure until an id is entered.
     */
    @org.knime.core.webui.node.dialog.defaultdialog.widget.Widget(title = "Id", description = """
            
            """)
    @org.knime.core.webui.node.dialog.defaultdialog.persistence.api.Migrate(loadDefaultIfAbsent = true)
    @org.knime.core.webui.node.dialog.defaultdialog.widget.TextInputWidget(minLengthValidation = org.knime.core.webui.node.dialog.defaultdialog.widget.validation.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String id = null;

    /**
     * Links the enable flag to the Effect on fieldsTemplate, so the list is shown only while the
     * box is ticked.
     */
    private static final class FieldsTemplateEnabledRef implements org.knime.core.webui.node.dialog.defaultdialog.widget.updates.BooleanReference {}
    @org.knime.core.webui.node.dialog.defaultdialog.widget.Widget(title = "Set Fields[template]", description = "Enable to set the optional field <b>Fields[template]</b>")
    @org.knime.core.webui.node.dialog.defaultdialog.widget.updates.ValueReference(FieldsTemplateEnabledRef.class)
    @org.knime.core.webui.node.dialog.defaultdialog.persistence.api.Migrate(loadDefaultIfAbsent = true)
    boolean fieldsTemplateEnabled = false;

    @org.knime.core.webui.node.dialog.defaultdialog.widget.Widget(title = "Fields[template]", description = """
            For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets
            """)
    @org.knime.core.webui.node.dialog.defaultdialog.persistence.api.Migrate(loadDefaultIfAbsent = true)
    @org.knime.core.webui.node.dialog.defaultdialog.widget.updates.Effect(predicate = FieldsTemplateEnabledRef.class, type = org.knime.core.webui.node.dialog.defaultdialog.widget.updates.Effect.EffectType.SHOW)
    @org.knime.core.webui.node.dialog.defaultdialog.widget.ArrayWidget
    @org.knime.core.webui.node.dialog.defaultdialog.persistence.api.Persistor(Fields_TemplatePersistor.class)
    Fields_Template[] fieldsTemplate = {new Fields_Template(FIELDS_TEMPLATE_VALUES[0])};

    /**
     * Being static, this array is set up before any instance exists, so the fieldsTemplate
     * initializer above can index it.
     */
    private final static String[] FIELDS_TEMPLATE_VALUES = new String[]{"name","editor_type","html","text","amp","created","updated"};

    /**
     * Sent as the revision header on every request; an empty value is rejected both by the widget
     * and by validateSettings.
     */
    @org.knime.core.webui.node.dialog.defaultdialog.widget.Widget(title = "Revision", description = """
            API endpoint revision (format: YYYY-MM-DD[.suffix])
            """)
    @org.knime.core.webui.node.dialog.defaultdialog.persistence.api.Migrate(loadDefaultIfAbsent = true)
    @org.knime.core.webui.node.dialog.defaultdialog.widget.TextInputWidget(minLengthValidation = org.knime.core.webui.node.dialog.defaultdialog.widget.validation.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String revision = "2025-07-15";

    @org.knime.core.webui.node.dialog.defaultdialog.widget.Widget(title = "Result Format", description = """
        <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
        <p><b>Structured Table:</b> Returns a parsed table with data split into rows
        and columns.</p>
        <ul>
        	<li><b>Type:</b> </li>
        	<li><b>Id:</b> The ID of template</li>
        	<li><b>Attributes:</b> </li>
        	<li><b>Links:</b> </li>
        </ul>
        <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
        <ul>
        	<li><b>body:</b> Response body</li>
        	<li><b>status:</b> HTTP status code</li>
        </ul>
        """)
    @org.knime.core.webui.node.dialog.defaultdialog.persistence.api.Migration(ResponseMapperMigration.class)
    @org.knime.core.webui.node.dialog.defaultdialog.widget.choices.ChoicesProvider(ResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();
    /**
     * Order matters: index 0 is the default format, and the body columns must follow the
     * rows[0][n] indices. The first mapper shifts data.type, data.id, data.attributes and
     * data.links into columns 0 to 3 of a single row, with Type and Id as strings and Attributes
     * and Links as JSON cells. The second returns the raw body.
     */
    private final static com.bratavan.nodes.klaviyo.ResponseMapper[] MAPPERS = new com.bratavan.nodes.klaviyo.ResponseMapper[] {
            new com.bratavan.nodes.klaviyo.TransformToTableMapper.Builder()
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"links\":\"rows[0][3]\"}}}]")
            .addBodyColumn(new org.knime.core.data.DataColumnSpecCreator("Type", org.knime.core.data.def.StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new org.knime.core.data.DataColumnSpecCreator("Id", org.knime.core.data.def.StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new org.knime.core.data.DataColumnSpecCreator("Attributes", org.knime.core.data.json.JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new org.knime.core.data.DataColumnSpecCreator("Links", org.knime.core.data.json.JSONCellFactory.TYPE).createSpec())
            .build(),
        new com.bratavan.nodes.klaviyo.SimpleResponseMapper.Builder()
            .withBody()
            .build(),
    };

    /**
     * Fires only when saved settings lack a resultFormat string and then loads "raw_response",
     * which must equal one of the MAPPERS identifiers for getResponseMapper to succeed.
     */
    private static final class ResponseMapperMigration implements org.knime.core.webui.node.dialog.defaultdialog.persistence.api.NodeSettingsMigration<String> {
        @Override
        public java.util.List<org.knime.core.webui.node.dialog.configmapping.ConfigMigration<String>> getConfigMigrations() {
            return java.util.Arrays.asList(org.knime.core.webui.node.dialog.configmapping.ConfigMigration.builder(settings -> "raw_response")
                .withMatcher(config -> config.getString("resultFormat", null) == null)
                .build());
        }
    }

    /**
     * Scans MAPPERS for the first identifier equal to resultFormat; if none matches, orElseThrow
     * throws NoSuchElementException and the node fails.
     */
    com.bratavan.nodes.klaviyo.ResponseMapper getResponseMapper() {
        return java.util.Arrays.stream(MAPPERS)
            .filter(mapper -> mapper.identifier().equals(resultFormat))
            .findFirst()
            .orElseThrow();
    }

    /**
     * Repeats the widget checks for settings that reach the model without the dialog; a value made
     * only of spaces still passes, because isEmpty checks only the length.
     */
    void validateSettings() throws org.knime.core.node.InvalidSettingsException {
        if(this.id == null || this.id.isEmpty()) {
            throw new org.knime.core.node.InvalidSettingsException("Value for “Id” is required.");
        }
        if(this.revision == null || this.revision.isEmpty()) {
            throw new org.knime.core.node.InvalidSettingsException("Value for “Revision” is required.");
        }
        if(this.resultFormat == null || this.resultFormat.isEmpty()) {
            throw new org.knime.core.node.InvalidSettingsException("Value for “Result Format” is required.");
        }

    }

    /**
     * Fixed media type, used both as the Accept header and by the mapper when building the spec
     * and the table.
     */
    String getResponseType() {
        return "application/vnd.api+json";
    }

}
