/*
 * Builds the node's single options tab and moves values between its four widgets and a settings
 * object that reads and writes NodeSettings. The constructor lays out the panel once.
 * loadSettingsFrom then loads stored settings into the private settings object and copies each
 * value into its widget. saveSettingsTo does the reverse and validates before it writes anything.
 * The combo box holds the same ResponseMapper instances as the settings class's MAPPERS array, so
 * a mapper resolved from a stored identifier can be selected directly, and its identifier is read
 * back on save.
 */
package com.bratavan.nodes.sentry.v0.operation.retrieveanissuealertruleforaproject;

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

class RetrieveAnIssueAlertRuleForAProjectNodeDialog extends NodeDialogPane {

    /**
     * Serves as a staging object. Load fills it from NodeSettings before the widgets are filled,
     * and save fills it from the widgets before NodeSettings is written, so its contents are
     * overwritten on every call.
     */
    private final RetrieveAnIssueAlertRuleForAProjectNodeSettings nodeSettings = new RetrieveAnIssueAlertRuleForAProjectNodeSettings();
    private JTextField organizationIdOrSlug;
    private JTextField projectIdOrSlug;
    private JSpinner ruleId;
    private JComboBox<ResponseMapper> resultFormat;

    /**
     * The panel is built here once, so the widgets already exist when loadSettingsFrom writes into
     * them.
     */
    RetrieveAnIssueAlertRuleForAProjectNodeDialog() {
        addTab("Options", this.createOptionsPanel());
    }

    /**
     * Lays out four rows in a three-column grid: a right-aligned label, an empty JLabel spacer,
     * and the input, which alone gets weightx 1 and horizontal fill so it takes any extra width.
     * One GridBagConstraints object is reused for every add, since add copies it. That is why each
     * row resets gridx, weightx, fill and anchor; without the resets, the previous row's input
     * settings would carry over to the next label.
     */
    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        final GridBagConstraints constraints = new GridBagConstraints();
        constraints.insets = new Insets(2, 2, 2, 2);

        constraints.gridy = 0;
        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        final LabelButton organizationLabel = new LabelButton("Organization Id or Slug:");
        panel.add(organizationLabel, constraints);
        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), constraints);
        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        this.organizationIdOrSlug = new JTextField(30);
        panel.add(this.organizationIdOrSlug, constraints);

        constraints.gridy++;
        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        final LabelButton projectLabel = new LabelButton("Project Id or Slug:");
        panel.add(projectLabel, constraints);
        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), constraints);
        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        this.projectIdOrSlug = new JTextField(30);
        panel.add(this.projectIdOrSlug, constraints);

        constraints.gridy++;
        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        final LabelButton ruleLabel = new LabelButton("Rule Id:");
        panel.add(ruleLabel, constraints);
        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), constraints);
        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        // The model takes an Integer default and step with a null minimum and maximum, so the
        // spinner is unbounded. Its values are Integers, which saveSettingsTo relies on when it
        // casts getValue().
        this.ruleId = new JSpinner(new SpinnerNumberModel(RetrieveAnIssueAlertRuleForAProjectNodeSettings.RULE_ID_DEFAULT_VALUE,
                RetrieveAnIssueAlertRuleForAProjectNodeSettings.RULE_ID_MINIMUM_VALUE,
                RetrieveAnIssueAlertRuleForAProjectNodeSettings.RULE_ID_MAXIMUM_VALUE, Integer.valueOf(1)));
        panel.add(this.ruleId, constraints);

        constraints.gridy++;
        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), constraints);
        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), constraints);
        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        // The items are the shared MAPPERS instances, so setSelectedItem with a mapper returned by
        // getResponseMapper matches an existing entry. The renderer decides how each mapper is
        // displayed.
        this.resultFormat = new JComboBox<>(RetrieveAnIssueAlertRuleForAProjectNodeSettings.MAPPERS);
        this.resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(this.resultFormat, constraints);

        constraints.gridy++;

        return panel;
    }

    private void updateComponents() {
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        // Every widget value goes into the staging object before validation, so a blank
        // organization or project field raises InvalidSettingsException and nothing is written to
        // settings.
        this.nodeSettings.organizationIdOrSlug(this.organizationIdOrSlug.getText());
        this.nodeSettings.projectIdOrSlug(this.projectIdOrSlug.getText());
        // getValue yields an Integer because the spinner model was built from Integer values.
        this.nodeSettings.ruleId(((Integer) this.ruleId.getValue()).intValue());
        // Only the mapper's identifier string is stored; the dialog and the model look the mapper
        // up again from it.
        this.nodeSettings.resultFormat(((ResponseMapper)this.resultFormat.getSelectedItem()).identifier());
        this.nodeSettings.validateSettings();
        this.nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs) throws NotConfigurableException {
        // Keys missing from settings fall back to the defaults in the settings class. The slugs
        // default to null, which setText shows as an empty field.
        this.nodeSettings.loadSettingsFrom(settings);
        this.organizationIdOrSlug.setText(this.nodeSettings.organizationIdOrSlug());
        this.projectIdOrSlug.setText(this.nodeSettings.projectIdOrSlug());
        this.ruleId.setValue(this.nodeSettings.ruleId());
        // getResponseMapper throws NoSuchElementException when the stored format matches no
        // identifier in MAPPERS, so such settings make this load fail.
        this.resultFormat.setSelectedItem(this.nodeSettings.getResponseMapper());
        this.updateComponents();
    }
}
