/*
 * Builds the options tab for fetching one issue as a grid of rows, each with a label, an optional
 * tick box that switches the option on, and the editor for its value. Issue ID or key and result
 * format have no tick box and always stay editable. The other six options are greyed out until
 * their box is ticked, and clicking an option's label toggles its box just as clicking the box
 * does. loadSettingsFrom fills every widget from a GetIssueNodeSettings object and then syncs the
 * enabled states; saveSettingsTo copies every widget back, runs validation and writes the result.
 */
package com.bratavan.nodes.jira.v3.operation.getissue;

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
import javax.swing.JTextField;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

/**
 * 'Get issue' node dialog.
 */
class GetIssueNodeDialog extends NodeDialogPane {

    /**
     * Carries values between the widgets and the stored node settings; load and save both go
     * through this one object.
     */
    private final GetIssueNodeSettings nodeSettings = new GetIssueNodeSettings();

    private JTextField issueIdOrKey;

    private ArrayInput fields;

    private JCheckBox fieldsEnabled;

    private JCheckBox fieldsByKeys;

    private JCheckBox fieldsByKeysEnabled;

    private JTextField expand;

    private JCheckBox expandEnabled;

    private ArrayInput properties;

    private JCheckBox propertiesEnabled;

    private JCheckBox updateHistory;

    private JCheckBox updateHistoryEnabled;

    private JCheckBox failFast;

    private JCheckBox failFastEnabled;

    /**
     * Items come from GetIssueNodeSettings.MAPPERS; what is saved is the selected mapper's
     * identifier, not the object.
     */
    private JComboBox<ResponseMapper> resultFormat;

    GetIssueNodeDialog() {
        super();
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // One GridBagConstraints is reused for every row: gridy moves down one line per option,
        // gridx runs from 0 to 2, and weightx and fill are reset each time so only the editor
        // column stretches.
        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton issueIdOrKeyLabel = new LabelButton("Issue ID or Key:");
        panel.add(issueIdOrKeyLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // An empty label fills the tick-box column so this row's editor lines up with the editors
        // below it.
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        issueIdOrKey = new JTextField(30);
        panel.add(issueIdOrKey, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton fieldsLabel = new LabelButton("Fields:");
        panel.add(fieldsLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        fieldsEnabled = new JCheckBox();
        // Ticking the box by hand fires this action listener, which applies all enabled states
        // again.
        fieldsEnabled.addActionListener((e) -> updateComponents());
        // setSelected on a check box fires no action event, so the label handler must call
        // updateComponents itself after toggling.
        fieldsLabel.addActionListener((e) -> {
            fieldsEnabled.setSelected(!fieldsEnabled.isSelected());
            updateComponents();
        });
        panel.add(fieldsEnabled, c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        fields = new ArrayInput();
        panel.add(fields, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton fieldsByKeysLabel = new LabelButton("Fields by Keys:");
        panel.add(fieldsByKeysLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        fieldsByKeysEnabled = new JCheckBox();
        fieldsByKeysEnabled.addActionListener((e) -> updateComponents());
        fieldsByKeysLabel.addActionListener((e) -> {
            fieldsByKeysEnabled.setSelected(!fieldsByKeysEnabled.isSelected());
            updateComponents();
        });
        panel.add(fieldsByKeysEnabled, c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        // This box's own state is the option's value, saved separately from fieldsByKeysEnabled,
        // which only makes it editable and is stored as its own flag.
        fieldsByKeys = new JCheckBox("true");
        panel.add(fieldsByKeys, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton expandLabel = new LabelButton("Expand:");
        panel.add(expandLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        expandEnabled = new JCheckBox();
        expandEnabled.addActionListener((e) -> updateComponents());
        expandLabel.addActionListener((e) -> {
            expandEnabled.setSelected(!expandEnabled.isSelected());
            updateComponents();
        });
        panel.add(expandEnabled, c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        expand = new JTextField(30);
        panel.add(expand, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton propertiesLabel = new LabelButton("Properties:");
        panel.add(propertiesLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        propertiesEnabled = new JCheckBox();
        propertiesEnabled.addActionListener((e) -> updateComponents());
        propertiesLabel.addActionListener((e) -> {
            propertiesEnabled.setSelected(!propertiesEnabled.isSelected());
            updateComponents();
        });
        panel.add(propertiesEnabled, c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        properties = new ArrayInput();
        panel.add(properties, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton updateHistoryLabel = new LabelButton("Update History:");
        panel.add(updateHistoryLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        updateHistoryEnabled = new JCheckBox();
        updateHistoryEnabled.addActionListener((e) -> updateComponents());
        updateHistoryLabel.addActionListener((e) -> {
            updateHistoryEnabled.setSelected(!updateHistoryEnabled.isSelected());
            updateComponents();
        });
        panel.add(updateHistoryEnabled, c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        updateHistory = new JCheckBox("true");
        panel.add(updateHistory, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton failFastLabel = new LabelButton("Fail Fast:");
        panel.add(failFastLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        failFastEnabled = new JCheckBox();
        failFastEnabled.addActionListener((e) -> updateComponents());
        failFastLabel.addActionListener((e) -> {
            failFastEnabled.setSelected(!failFastEnabled.isSelected());
            updateComponents();
        });
        panel.add(failFastEnabled, c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        failFast = new JCheckBox("true");
        panel.add(failFast, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        resultFormat = new JComboBox<>(GetIssueNodeSettings.MAPPERS);
        // The combo holds ResponseMapper objects; this renderer decides how each one is shown in
        // the list.
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy++;
        return panel;
    }

    private void updateComponents() {
        // Each editor follows only its own tick box. The issue key field and the result format
        // combo are not touched here, so they stay enabled. For ArrayInput editors this also
        // switches every row's buttons.
        fields.setEnabled(fieldsEnabled.isSelected());
        fieldsByKeys.setEnabled(fieldsByKeysEnabled.isSelected());
        expand.setEnabled(expandEnabled.isSelected());
        properties.setEnabled(propertiesEnabled.isSelected());
        updateHistory.setEnabled(updateHistoryEnabled.isSelected());
        failFast.setEnabled(failFastEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        // Every value is copied, including those of unticked options, so a value entered while its
        // option is off survives a save and reload.
        nodeSettings.issueIdOrKey(issueIdOrKey.getText());
        nodeSettings.fields(fields.getValues());
        nodeSettings.fieldsEnabled(fieldsEnabled.isSelected());
        nodeSettings.fieldsByKeys(fieldsByKeys.isSelected());
        nodeSettings.fieldsByKeysEnabled(fieldsByKeysEnabled.isSelected());
        nodeSettings.expand(expand.getText());
        nodeSettings.expandEnabled(expandEnabled.isSelected());
        nodeSettings.properties(properties.getValues());
        nodeSettings.propertiesEnabled(propertiesEnabled.isSelected());
        nodeSettings.updateHistory(updateHistory.isSelected());
        nodeSettings.updateHistoryEnabled(updateHistoryEnabled.isSelected());
        nodeSettings.failFast(failFast.isSelected());
        nodeSettings.failFastEnabled(failFastEnabled.isSelected());
        // The cast holds because the combo is filled only with ResponseMapper items; only the
        // identifier string is passed on.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        // Validation runs after all values are copied and before anything is written to the
        // settings.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        issueIdOrKey.setText(nodeSettings.issueIdOrKey());
        // setValues rebuilds the rows in an enabled state, so the updateComponents call at the end
        // is needed to disable them again when the option is unticked.
        fields.setValues(nodeSettings.fields());
        fieldsEnabled.setSelected(nodeSettings.fieldsEnabled());
        fieldsByKeys.setSelected(nodeSettings.fieldsByKeys());
        fieldsByKeysEnabled.setSelected(nodeSettings.fieldsByKeysEnabled());
        expand.setText(nodeSettings.expand());
        expandEnabled.setSelected(nodeSettings.expandEnabled());
        properties.setValues(nodeSettings.properties());
        propertiesEnabled.setSelected(nodeSettings.propertiesEnabled());
        updateHistory.setSelected(nodeSettings.updateHistory());
        updateHistoryEnabled.setSelected(nodeSettings.updateHistoryEnabled());
        failFast.setSelected(nodeSettings.failFast());
        failFastEnabled.setSelected(nodeSettings.failFastEnabled());
        // A mapper that equals none of the combo items does not change the selection, because the
        // combo is not editable.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        // The setSelected calls above fired no action events, so the enabled states are applied
        // here once, after every widget holds its loaded value.
        updateComponents();
    }

}
