/*
 * Builds the single Options tab of the node's configuration dialog and moves values between its
 * three widgets and a private settings object. When the dialog opens, loadSettingsFrom reads the
 * stored settings into that object and then into the text field, spinner and combo box. When it
 * closes, saveSettingsTo copies the widgets back, validates them and writes them out. The dialog
 * keeps its own settings instance, separate from the model's, so the two share values only through
 * the stored NodeSettings.
 */
package com.bratavan.nodes.sentry.v0.operation.deleteanindividualteam;

import com.bratavan.nodes.sentry.v0.LabelButton;
import com.bratavan.nodes.sentry.v0.ResponseMapper;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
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
 * Dialog to create a "Delete an Individual Team" node.
 */
class DeleteAnIndividualTeamNodeDialog extends NodeDialogPane {

    /**
     * Scratch copy of the node's settings, used only to convert between the widgets and the stored
     * NodeSettings; every load and save overwrites it.
     */
    private final DeleteAnIndividualTeamNodeSettings nodeSettings = new DeleteAnIndividualTeamNodeSettings();

    private JTextField organizationIdOrSlug;

    /**
     * Holds Integer values, because its number model is built from Integer default and step
     * values; saveSettingsTo depends on that in its cast.
     */
    private JSpinner teamId;

    private JComboBox<ResponseMapper> resultFormat;

    DeleteAnIndividualTeamNodeDialog() {
        super();

        final Component tab;
        // The widgets are created here, so every widget field is set before the framework calls
        // loadSettingsFrom.
        tab = createOptionsPanel();
        addTab("Options", tab);
    }

    /**
     * Lays out one row per setting on a three-column GridBag grid: a right-aligned label, an empty
     * spacer label, and the input. Only the input gets horizontal weight, so it takes all the
     * extra width. The same constraints object is reused for every cell, so each column step must
     * reset the weightx, fill and anchor values that the previous cell changed.
     */
    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        // first row
        c.gridy = 0;

        // first column
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.LINE_END;
        final LabelButton organizationIdOrSlugLabel;
        organizationIdOrSlugLabel = new LabelButton("Organization Id or Slug:");
        panel.add(organizationIdOrSlugLabel, c);

        // second column
        c.gridx++;
        c.anchor = GridBagConstraints.LINE_START;
        panel.add(new JLabel(""), c);

        // third column
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;

        organizationIdOrSlug = new JTextField(30);
        panel.add(organizationIdOrSlug, c);

        // second row
        c.gridy++;

        // first column
        c.gridx = 0;
        // These are reset from the previous row's input column; without the reset, this label
        // would stretch like the input.
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.LINE_END;
        final LabelButton teamIdLabel;
        teamIdLabel = new LabelButton("Team Id:");
        panel.add(teamIdLabel, c);

        // second column
        c.gridx++;
        c.anchor = GridBagConstraints.LINE_START;
        panel.add(new JLabel(""), c);

        // third column
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;

        // Null minimum and maximum leave the spinner unbounded, so any int can be entered,
        // including 0 and negatives, in steps of 1.
        teamId = new JSpinner(new SpinnerNumberModel(
                DeleteAnIndividualTeamNodeSettings.TEAM_ID_DEFAULT_VALUE,
                DeleteAnIndividualTeamNodeSettings.TEAM_ID_MINIMUM_VALUE,
                DeleteAnIndividualTeamNodeSettings.TEAM_ID_MAXIMUM_VALUE,
                Integer.valueOf(1)));

        panel.add(teamId, c);

        // third row
        c.gridy++;

        // first column
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.LINE_END;
        panel.add(new LabelButton("Result Format:"), c);

        // second column
        c.gridx++;
        c.anchor = GridBagConstraints.LINE_START;
        panel.add(new JLabel(""), c);

        // third column
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;

        // Offers every mapper defined by the settings, and the custom renderer decides how each
        // entry is shown.
        resultFormat = new JComboBox<ResponseMapper>(DeleteAnIndividualTeamNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());

        panel.add(resultFormat, c);

        c.gridy++;

        return panel;
    }

    private void updateComponents() {
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        // Widgets are copied into the settings before validation, so the checks see exactly what
        // the user entered.
        nodeSettings.organizationIdOrSlug(organizationIdOrSlug.getText());
        // The value is an Integer because the spinner's model was built from Integers; any other
        // Number type would make this cast throw.
        nodeSettings.teamId(Integer.class.cast(teamId.getValue()).intValue());

        // Only the identifier is stored, not the mapper object; getResponseMapper later finds the
        // mapper again by that identifier.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        // An empty organization field throws here, so invalid settings are never written.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        // Missing keys fall back to defaults inside loadSettingsFrom, so a new node shows an empty
        // organization field and team 0.
        nodeSettings.loadSettingsFrom(settings);
        organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());

        teamId.setValue(Integer.valueOf(nodeSettings.teamId()));

        // Selection is by object, matched against the combo entries; getResponseMapper throws if
        // the stored identifier matches no mapper.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        updateComponents();
    }
}
