/*
 * Builds the node's single "Options" tab and copies values between its input widgets and a
 * DeleteAnIssueAlertRuleNodeSettings instance. createOptionsPanel lays out four rows:
 * organization, project, rule id and result format. loadSettingsFrom reads the stored NodeSettings
 * into the helper and then fills the widgets. saveSettingsTo goes the other way: it pushes widget
 * values into the helper, validates them and writes them out. The helper is the only state the two
 * directions share.
 */
package com.bratavan.nodes.sentry.v0.operation.deleteanissuealertrule;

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

class DeleteAnIssueAlertRuleNodeDialog extends NodeDialogPane {
    /**
     * Scratch holder reused by both load and save; the model never sees it, only the NodeSettings
     * that saveSettingsTo writes from it.
     */
    private final DeleteAnIssueAlertRuleNodeSettings nodeSettings;
	private JTextField organizationIdOrSlug;
	private JTextField projectIdOrSlug;
	private JSpinner ruleId;
	private JComboBox<ResponseMapper> resultFormat;

    DeleteAnIssueAlertRuleNodeDialog() {
        this.nodeSettings = new DeleteAnIssueAlertRuleNodeSettings();
        addTab("Options", createOptionsPanel());
    }

    /**
     * Every row uses the same three columns. Column 0 holds a right-aligned label that does not
     * stretch, column 1 holds an empty spacer label, and column 2 holds the input, which fills
     * horizontally and takes all extra width through weightx 1.0. gridx and weightx are reset to 0
     * before each new row, because the single constraints object is shared by every add call.
     */
    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2,2,2,2);

        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton organizationIdOrSlugLabel = new LabelButton("Organization Id or Slug:");
        panel.add(organizationIdOrSlugLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        organizationIdOrSlug = new JTextField(30);
        panel.add(organizationIdOrSlug, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton projectIdOrSlugLabel = new LabelButton("Project Id or Slug:");
        panel.add(projectIdOrSlugLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        projectIdOrSlug = new JTextField(30);
        panel.add(projectIdOrSlug, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton ruleIdLabel = new LabelButton("Rule Id:");
        panel.add(ruleIdLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        // SpinnerNumberModel treats a null minimum or maximum as no bound, so with both constants
        // null the spinner accepts any Integer. The step is 1 and the start value is the settings
        // default of 0.
        ruleId = new JSpinner(new SpinnerNumberModel(DeleteAnIssueAlertRuleNodeSettings.RULE_ID_DEFAULT_VALUE, DeleteAnIssueAlertRuleNodeSettings.RULE_ID_MINIMUM_VALUE, DeleteAnIssueAlertRuleNodeSettings.RULE_ID_MAXIMUM_VALUE, Integer.valueOf(1)));
        panel.add(ruleId, c);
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
        // The choices are exactly the settings' MAPPERS array. The renderer decides how each
        // mapper is shown in the list.
        resultFormat = new JComboBox<>(DeleteAnIssueAlertRuleNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy++;

        return panel;
    }

    private void updateComponents() {
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        // Widget values go into the helper before validation, so an empty text field makes the
        // save fail with the helper's "is required" message and nothing is written.
        nodeSettings.organizationIdOrSlug(organizationIdOrSlug.getText());
        nodeSettings.projectIdOrSlug(projectIdOrSlug.getText());
        // The cast holds because the spinner model was built from Integer values with an Integer
        // step, so getValue returns an Integer.
        nodeSettings.ruleId((Integer) ruleId.getValue());
        // The combo is not editable and is filled from MAPPERS, so the selected item is one of
        // those mappers. Only its identifier string is stored.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        // Keys missing from the stored settings fall back to the helper's defaults. A missing
        // organization or project therefore comes back as null, and the text field shows it as
        // empty.
        nodeSettings.loadSettingsFrom(settings);
        organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());
        projectIdOrSlug.setText(nodeSettings.projectIdOrSlug());
        ruleId.setValue(nodeSettings.ruleId());
        // getResponseMapper throws if the stored result format matches no mapper identifier, so an
        // unknown format stops the dialog from opening.
        resultFormat.setSelectedItem(this.nodeSettings.getResponseMapper());
        updateComponents();
    }
}
