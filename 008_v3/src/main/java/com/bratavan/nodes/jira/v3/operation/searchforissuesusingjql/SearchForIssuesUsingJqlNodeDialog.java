/*
 * Builds the node's single "Options" tab and moves values between its widgets and a
 * `SearchForIssuesUsingJqlNodeSettings` holder. Each optional search parameter gets a row of three
 * cells: a clickable label, an "enabled" checkbox, and an editor. Both the label and the checkbox
 * end in `updateComponents`, which greys out the editor of every unchecked row. `loadSettingsFrom`
 * fills the holder from persisted settings, copies it into the widgets and then syncs the enabled
 * states. `saveSettingsTo` goes the other way and validates before anything is written. The result
 * format row has no checkbox and stays editable at all times.
 */
package com.bratavan.nodes.jira.v3.operation.searchforissuesusingjql;

import com.bratavan.nodes.jira.v3.ArrayInput;
import com.bratavan.nodes.jira.v3.LabelButton;
import com.bratavan.nodes.jira.v3.ResponseMapper;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

/**
 * Dialog of the node.
 */
@SuppressWarnings("serial")
class SearchForIssuesUsingJqlNodeDialog extends NodeDialogPane {

    /**
     * Scratch holder shared by load and save: load copies it into the widgets and save overwrites
     * it from them, so while the dialog is open the widgets hold the current values.
     */
    private final SearchForIssuesUsingJqlNodeSettings nodeSettings = new SearchForIssuesUsingJqlNodeSettings();

    /**
     * Each parameter is kept as a value editor paired with an `...Enabled` checkbox; the flag is
     * saved next to the value and decides whether the parameter is used, while the value is kept
     * either way.
     */
    private JTextField jql;
    private JCheckBox jqlEnabled;
    private JSpinner startAt;
    private JCheckBox startAtEnabled;
    private JSpinner maxResults;
    private JCheckBox maxResultsEnabled;
    private JComboBox<String> validateQuery;
    private JCheckBox validateQueryEnabled;
    private ArrayInput fields;
    private JCheckBox fieldsEnabled;
    private JTextField expand;
    private JCheckBox expandEnabled;
    private ArrayInput properties;
    private JCheckBox propertiesEnabled; 
    private JCheckBox fieldsByKeys;
    private JCheckBox fieldsByKeysEnabled;
    private JCheckBox failFast;   
    private JCheckBox failFastEnabled;
    /**
     * The only mandatory setting, so it has no paired enable checkbox and `updateComponents` never
     * touches it.
     */
    private JComboBox<ResponseMapper> resultFormat;

    /**
     * The whole layout is built once here, so every widget field is non-null before any load or
     * save callback runs.
     */
    SearchForIssuesUsingJqlNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    /**
     * One `GridBagConstraints` is reused for every row. Each block sets `gridx` back to 0 after
     * `gridy` moves down one row, so cells land in three columns. Weight 0 on the label and
     * checkbox columns and weight 1 on the editor column lets only the editors stretch when the
     * dialog widens.
     */
    private Component createOptionsPanel() {

        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        final GridBagConstraints c = new GridBagConstraints();
        // A 2-pixel gap on every side of each cell, shared by all rows through the reused
        // constraints.
        c.insets = new Insets(2, 2, 2, 2);

        // JQL

        c.gridy = 0;
        c.gridx = 0;
        {
            // Resets weight and fill because the previous row's editor cell left them at 1 and
            // `HORIZONTAL`; without this the label would stretch.
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            final LabelButton jqlLabel = new LabelButton("JQL:");
            panel.add(jqlLabel, c);

            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            jqlEnabled = new JCheckBox();
            // Ticking the box directly already changes its state, so only the editor's enabled
            // state has to follow.
            jqlEnabled.addActionListener(e -> {
                updateComponents();
            });
            // Clicking the label flips the checkbox in code. `JCheckBox.setSelected` fires no
            // ActionEvent, so the checkbox listener above does not run and `updateComponents` must
            // be called here as well.
            jqlLabel.addActionListener(e -> {
                jqlEnabled.setSelected(!jqlEnabled.isSelected());
                updateComponents();
            });
            panel.add(jqlEnabled, c);

            c.gridx++;
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            jql = new JTextField(30);
            panel.add(jql, c);
        }

        // StartAt

        c.gridy++;
        c.gridx = 0;
        {
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            final LabelButton startAtLabel = new LabelButton("Start At:");
            panel.add(startAtLabel, c);

            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            startAtEnabled = new JCheckBox();
            startAtEnabled.addActionListener(e -> {
                updateComponents();
            });
            startAtLabel.addActionListener(e -> {
                startAtEnabled.setSelected(!startAtEnabled.isSelected());
                updateComponents();
            });
            panel.add(startAtEnabled, c);

            c.gridx++;
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            // Bounds and default come from the settings constants with a step of 1.
            // `SpinnerNumberModel` throws `IllegalArgumentException` if the default lies outside
            // minimum..maximum, so those constants must stay consistent.
            startAt = new JSpinner(new SpinnerNumberModel(SearchForIssuesUsingJqlNodeSettings.START_AT_DEFAULT_VALUE,
                    SearchForIssuesUsingJqlNodeSettings.START_AT_MINIMUM_VALUE,
                    SearchForIssuesUsingJqlNodeSettings.START_AT_MAXIMUM_VALUE, Integer.valueOf(1)));
            panel.add(startAt, c);
        }

        // MaxResults

        c.gridy++;
        c.gridx = 0;
        {
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            final LabelButton maxResultsLabel = new LabelButton("Max Results:");
            panel.add(maxResultsLabel, c);

            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            maxResultsEnabled = new JCheckBox();
            maxResultsEnabled.addActionListener(e -> {
                updateComponents();
            });
            maxResultsLabel.addActionListener(e -> {
                maxResultsEnabled.setSelected(!maxResultsEnabled.isSelected());
                updateComponents();
            });
            panel.add(maxResultsEnabled, c);

            c.gridx++;
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            // Same pattern as Start At, with its own bound constants; the step of 1 means each
            // arrow click changes the count by one.
            maxResults = new JSpinner(new SpinnerNumberModel(SearchForIssuesUsingJqlNodeSettings.MAX_RESULTS_DEFAULT_VALUE,
                    SearchForIssuesUsingJqlNodeSettings.MAX_RESULTS_MINIMUM_VALUE,
                    SearchForIssuesUsingJqlNodeSettings.MAX_RESULTS_MAXIMUM_VALUE, Integer.valueOf(1)));
            panel.add(maxResults, c);
        }

        // Validate Query

        c.gridy++;
        c.gridx = 0;
        {
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            final LabelButton validateQueryLabel = new LabelButton("Validate Query:");
            panel.add(validateQueryLabel, c);

            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            validateQueryEnabled = new JCheckBox();
            validateQueryEnabled.addActionListener(e -> {
                updateComponents();
            });
            validateQueryLabel.addActionListener(e -> {
                validateQueryEnabled.setSelected(!validateQueryEnabled.isSelected());
                updateComponents();
            });
            panel.add(validateQueryEnabled, c);

            c.gridx++;
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            // Choices are the fixed `VALIDATE_QUERY_VALUES` strings. The combo is not editable, so
            // a loaded string that is not in this list leaves the current selection unchanged.
            validateQuery = new JComboBox<String>(SearchForIssuesUsingJqlNodeSettings.VALIDATE_QUERY_VALUES);
            panel.add(validateQuery, c);
        }

        // Fields

        c.gridy++;
        c.gridx = 0;
        {
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            final LabelButton fieldsLabel = new LabelButton("Fields:");
            panel.add(fieldsLabel, c);

            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            fieldsEnabled = new JCheckBox();
            fieldsEnabled.addActionListener(e -> {
                updateComponents();
            });
            fieldsLabel.addActionListener(e -> {
                fieldsEnabled.setSelected(!fieldsEnabled.isSelected());
                updateComponents();
            });
            panel.add(fieldsEnabled, c);

            c.gridx++;
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            // Holds a list of strings rather than one text; `getValues` and `setValues` carry it
            // to and from the settings as an array.
            fields = new ArrayInput();
            panel.add(fields, c);
        }

        // Expand

        c.gridy++;
        c.gridx = 0;
        {
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            final LabelButton expandLabel = new LabelButton("Expand:");
            panel.add(expandLabel, c);

            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            expandEnabled = new JCheckBox();
            expandEnabled.addActionListener(e -> {
                updateComponents();
            });
            expandLabel.addActionListener(e -> {
                expandEnabled.setSelected(!expandEnabled.isSelected());
                updateComponents();
            });
            panel.add(expandEnabled, c);

            c.gridx++;
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            // Free text sent as one value, unlike Fields and Properties, which are lists.
            expand = new JTextField(30);
            panel.add(expand, c);
        }

        // Properties

        c.gridy++;
        c.gridx = 0;
        {
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            final LabelButton propertiesLabel = new LabelButton("Properties:");
            panel.add(propertiesLabel, c);

            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            propertiesEnabled = new JCheckBox();
            propertiesEnabled.addActionListener(e -> {
                updateComponents();
            });
            propertiesLabel.addActionListener(e -> {
                propertiesEnabled.setSelected(!propertiesEnabled.isSelected());
                updateComponents();
            });
            panel.add(propertiesEnabled, c);

            c.gridx++;
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            // Same list editor as Fields; its array is saved under the properties setting.
            properties = new ArrayInput();
            panel.add(properties, c);
        }

        // Fields by keys

        c.gridy++;
        c.gridx = 0;
        {
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            final LabelButton fieldsByKeysLabel = new LabelButton("Fields by Keys:");
            panel.add(fieldsByKeysLabel, c);

            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            fieldsByKeysEnabled = new JCheckBox();
            fieldsByKeysEnabled.addActionListener(e -> {
                updateComponents();
            });
            fieldsByKeysLabel.addActionListener(e -> {
                fieldsByKeysEnabled.setSelected(!fieldsByKeysEnabled.isSelected());
                updateComponents();
            });
            panel.add(fieldsByKeysEnabled, c);

            c.gridx++;
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            // The checked state of this box is the boolean value itself, separate from the enable
            // box. An enabled row with this unchecked therefore stores false rather than omitting
            // the value.
            fieldsByKeys = new JCheckBox("true");
            panel.add(fieldsByKeys, c);
        }

        // Fail Fast

        c.gridy++;
        c.gridx = 0;
        {
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            final LabelButton failFastLabel = new LabelButton("Fail Fast:");
            panel.add(failFastLabel, c);

            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            failFastEnabled = new JCheckBox();
            failFastEnabled.addActionListener(e -> {
                updateComponents();
            });
            failFastLabel.addActionListener(e -> {
                failFastEnabled.setSelected(!failFastEnabled.isSelected());
                updateComponents();
            });
            panel.add(failFastEnabled, c);

            c.gridx++;
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            // Boolean value for fail fast, kept apart from its enable flag in the same way as
            // Fields by Keys.
            failFast = new JCheckBox("true");
            panel.add(failFast, c);
        }

        // Result format

        c.gridy++;
        c.gridx = 0;
        {
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            // The label is not wired to any listener, since there is no checkbox to toggle.
            panel.add(new LabelButton("Result Format:"), c);

            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            panel.add(new JLabel(""), c); // no "enable" checkbox for mandatory non-connection parameters

            c.gridx++;
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            // Items are the `ResponseMapper` objects from `MAPPERS`; the renderer decides how each
            // one is shown in the list.
            resultFormat = new JComboBox<ResponseMapper>(SearchForIssuesUsingJqlNodeSettings.MAPPERS);
            resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
            panel.add(resultFormat, c);
        }

        c.gridy++;

        return panel;
    }

    /**
     * Only the enabled state changes here; disabled editors keep their contents, and
     * `saveSettingsTo` still stores them. Must run after every flag change made in code, because
     * `setSelected` triggers no listener.
     */
    private void updateComponents() {
        jql.setEnabled(jqlEnabled.isSelected());
        startAt.setEnabled(startAtEnabled.isSelected());
        maxResults.setEnabled(maxResultsEnabled.isSelected());
        validateQuery.setEnabled(validateQueryEnabled.isSelected());
        fields.setEnabled(fieldsEnabled.isSelected());
        expand.setEnabled(expandEnabled.isSelected());
        properties.setEnabled(propertiesEnabled.isSelected());
        fieldsByKeys.setEnabled(fieldsByKeysEnabled.isSelected());
        failFast.setEnabled(failFastEnabled.isSelected());
    }

    /**
     * Copies every widget into the holder, including values of unchecked rows, then validates. A
     * failing `validateSettings` throws `InvalidSettingsException` before `saveSettingsTo` runs,
     * so the given settings object receives nothing.
     */
    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        // JQL
        nodeSettings.jql(jql.getText());
        nodeSettings.jqlEnabled(jqlEnabled.isSelected());
        // StartAt
        nodeSettings.startAt((int) startAt.getValue());
        nodeSettings.startAtEnabled(startAtEnabled.isSelected());
        // MaxResults
        nodeSettings.maxResults((int) maxResults.getValue());
        nodeSettings.maxResultsEnabled(maxResultsEnabled.isSelected());
        // Validate Query
        nodeSettings.validateQuery((String) validateQuery.getSelectedItem());
        nodeSettings.validateQueryEnabled(validateQueryEnabled.isSelected());
        // Fields
        nodeSettings.fields(fields.getValues());
        nodeSettings.fieldsEnabled(fieldsEnabled.isSelected());
        // Expand
        nodeSettings.expand(expand.getText());
        nodeSettings.expandEnabled(expandEnabled.isSelected());
        // Property Keys
        nodeSettings.properties(properties.getValues());
        nodeSettings.propertiesEnabled(propertiesEnabled.isSelected());
        // Fields by keys
        nodeSettings.fieldsByKeys(fieldsByKeys.isSelected());
        nodeSettings.fieldsByKeysEnabled(fieldsByKeysEnabled.isSelected());
        // Fail fast
        nodeSettings.failFast(failFast.isSelected());
        nodeSettings.failFastEnabled(failFastEnabled.isSelected());
        // Result format
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * The holder is loaded first so every getter below reads the persisted values.
     * `updateComponents` comes last so the editors' enabled states match the loaded flags.
     */
    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {

        nodeSettings.loadSettingsFrom(settings);
        // JQL
        jql.setText(nodeSettings.jql());
        jqlEnabled.setSelected(nodeSettings.jqlEnabled());
        // StartAt
        startAt.setValue(nodeSettings.startAt());
        startAtEnabled.setSelected(nodeSettings.startAtEnabled());
        // MaxResults
        maxResults.setValue(nodeSettings.maxResults());
        maxResultsEnabled.setSelected(nodeSettings.maxResultsEnabled());
        // Validate Query
        validateQuery.setSelectedItem(nodeSettings.validateQuery());
        validateQueryEnabled.setSelected(nodeSettings.validateQueryEnabled());
        // Fields
        fields.setValues(nodeSettings.fields());
        fieldsEnabled.setSelected(nodeSettings.fieldsEnabled());
        // Expand
        expand.setText(nodeSettings.expand());
        expandEnabled.setSelected(nodeSettings.expandEnabled());
        // Property Keys
        properties.setValues(nodeSettings.properties());
        propertiesEnabled.setSelected(nodeSettings.propertiesEnabled());
        // Fields by keys
        fieldsByKeys.setSelected(nodeSettings.fieldsByKeys());
        fieldsByKeysEnabled.setSelected(nodeSettings.fieldsByKeysEnabled());
        // fail fast
        failFast.setSelected(nodeSettings.failFast());
        failFastEnabled.setSelected(nodeSettings.failFastEnabled());
        // Result format
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        updateComponents();
    }
}
